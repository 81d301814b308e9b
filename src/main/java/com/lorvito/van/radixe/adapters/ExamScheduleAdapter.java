/*
 * Binds ExamInf items to item_exam rows with the name, exam type, time and address. The type given
 * to the constructor decides how the time is written, and type 1 draws the name in silver_sand
 * while the others draw it in black.
 */
package com.lorvito.van.radixe.adapters;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.model.exams.ExamInf;
import com.lorvito.van.radixe.module.other.ExamInfActivity;

import java.util.List;

/**
 * 考试列表，type：1 已完成（灰色），2 未完成，3 待安排（没有时间）
 */
public class ExamScheduleAdapter extends BaseQuickAdapter<ExamInf, BaseViewHolder> {
    private final int type;
    private final ExamInfActivity activity;

    public ExamScheduleAdapter(List<ExamInf> data, int type, ExamInfActivity activity) {
        super(R.layout.item_exam, data);
        this.type = type;
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, ExamInf item) {
        helper.setText(R.id.exam_name, item.name);
        helper.setText(R.id.exam_type, item.type);
        // For type 3 only the period is shown, or 时间待定 when it is null or empty. Other types join
        // the period, a space and timesWeek, so period "A" and timesWeek "B" give "A B".
        helper.setText(R.id.exam_time, type == 3 ? (TextUtils.isEmpty(item.period) ? "时间待定" : item.period)
                : item.period.concat(" ").concat(item.timesWeek));
        helper.setText(R.id.exam_address, item.address);
        ((TextView) helper.getView(R.id.exam_name)).setTextColor(ContextCompat.getColor(activity, type == 1 ? R.color.silver_sand : R.color.black));
    }
}
