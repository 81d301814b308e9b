/*
 * Binds each ExamScoreInf to an item_exam_score row: the course name, a detail line with semester,
 * credit and grade point, and the total score.
 */
package com.lorvito.van.radixe.adapters;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.StaticMethod;
import com.lorvito.van.radixe.model.grades.ExamScoreInf;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 课程成绩：课程名，学期、学分和绩点，总成绩
 */
public class ExamScoreAdapter extends BaseQuickAdapter<ExamScoreInf, BaseViewHolder> {
    /**
     * "0.##" drops trailing zeros and keeps at most two decimals, so 3.0 shows as "3" and 3.456 as
     * "3.46".
     */
    private static final DecimalFormat NUMBER = new DecimalFormat("0.##");

    public ExamScoreAdapter(List<ExamScoreInf> data) {
        super(R.layout.item_exam_score, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExamScoreInf item) {
        helper.setText(R.id.score_course_name, item.name);
        // The semester goes through termYearTran, so "2018-2019-1" is shown as "2018-2019 第一学期".
        helper.setText(R.id.score_detail, StaticMethod.termYearTran(item.semester) + "  学分 " + NUMBER.format(item.credit)
                + "  绩点 " + NUMBER.format(item.gpa));
        helper.setText(R.id.score_text, NUMBER.format(item.score));
    }
}
