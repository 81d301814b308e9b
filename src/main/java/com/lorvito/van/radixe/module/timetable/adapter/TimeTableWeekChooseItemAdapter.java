/*
 * Draws one cell per week in a week picker, labels it with its week number, highlights it when it
 * is chooseWeek, and fills a 5 by 5 grid of indicators that marks which course slots fall in that
 * week. A cell's layout position is its zero-based week, and chooseTimetable supplies the courses,
 * with one inner list per indicator column.
 */
package com.lorvito.van.radixe.module.timetable.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.text.Html;

import androidx.annotation.NonNull;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.StaticMethod;
import com.lorvito.van.radixe.model.timetable.TimeTableInf;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TimeTableWeekChooseItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Zero-based position of the highlighted cell; convert compares it with each cell's layout
     * position, so a change only shows once the cells are bound again.
     */
    public int chooseWeek = 0;
    public List<List<TimeTableInf>> chooseTimetable;

    public TimeTableWeekChooseItemAdapter(int layoutResId, @NonNull List<String> data
            , @NonNull List<List<TimeTableInf>> chooseTimetableItem) {
        super(layoutResId, data);
        chooseTimetable = chooseTimetableItem;
    }

    /**
     * Indicator view ids, indexed first by row (course_start / 2) and then by column (the index
     * into chooseTimetable).
     */
    private int[][] incators = {
        {
            R.id.indicator_0_0, R.id.indicator_0_1, R.id.indicator_0_2, R.id.indicator_0_3, R.id.indicator_0_4
        },{
            R.id.indicator_1_0, R.id.indicator_1_1, R.id.indicator_1_2, R.id.indicator_1_3, R.id.indicator_1_4
        },{
            R.id.indicator_2_0, R.id.indicator_2_1, R.id.indicator_2_2, R.id.indicator_2_3, R.id.indicator_2_4
        },{
            R.id.indicator_3_0, R.id.indicator_3_1, R.id.indicator_3_2, R.id.indicator_3_3, R.id.indicator_3_4
        },{
            R.id.indicator_4_0, R.id.indicator_4_1, R.id.indicator_4_2, R.id.indicator_4_3, R.id.indicator_4_4
        }
    };

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    protected void convert(BaseViewHolder helper, String item) {
        int position = helper.getLayoutPosition();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Position 0 is shown as week 1; on Android N and later the number is rendered larger
            // through HTML, and on older versions it is plain text.
            helper.setText(R.id.week_dis, Html.fromHtml(String.format("第<big>%d</big>周", position + 1), Html.FROM_HTML_MODE_LEGACY));
        } else {
            helper.setText(R.id.week_dis, String.format("第%d周", position + 1));
        }
        //背景指示器
        if (position == chooseWeek) {
             helper.setBackgroundRes(R.id.indicator_background, R.drawable.time_table_week_choose_background_white);
        } else {
            helper.setBackgroundRes(R.id.indicator_background, R.color.white_inpute);
        }

        //课程指示
        //初始化所有
        for (int[] indicatorline :incators) {
            for (int indicator : indicatorline) {
                helper.setBackgroundRes(indicator, R.drawable.time_table_week_choose_indicator_background);
            }
        }

        // Only the first five inner lists are read, and only when chooseTimetable has more than
        // five entries; with five or fewer, no marks are drawn.
        for (int i = 0; i < 5 && chooseTimetable.size() > 5; i++) {
            List<TimeTableInf> timetableItem = chooseTimetable.get(i);
            for (TimeTableInf timeTableInf: timetableItem
                    ) {
                //判断是本周的并且在10节课以内
                if(StaticMethod.isCurrentWeek(position + 1, timeTableInf.week_binary) && timeTableInf.course_start < 10) {
                    helper.setBackgroundRes(
                        incators[timeTableInf.course_start / 2][i], R.drawable.time_table_week_choose_indicator_background_tree);
                }
            }
        }

    }
}
