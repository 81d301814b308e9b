/*
 * Binds each ScoreAnalyseInf to an item_score_analyse row as five lines of text: semester name,
 * gained over attempted credits, average grade point, weighted average score and the number of
 * failed courses.
 */
package com.lorvito.van.radixe.adapters;

import android.annotation.SuppressLint;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.model.ScoreAnalyseInf;

import java.util.List;

/**
 * 成绩分析：每个学期（和全部学期）的学分、绩点、加权平均分和未通过课程数
 */
public class ScoreAnalyseRecyclerViewAdapter extends BaseQuickAdapter<ScoreAnalyseInf, BaseViewHolder> {

    public ScoreAnalyseRecyclerViewAdapter(List<ScoreAnalyseInf> data) {
        super(R.layout.item_score_analyse, data);
    }

    /**
     * String.format here uses the default locale, which is what the lint suppression allows.
     * Credits get one decimal and the averages two, so credits 20.5 and 24 show as "已获学分 20.5 /
     * 已修学分 24.0".
     */
    @SuppressLint("DefaultLocale")
    @Override
    protected void convert(BaseViewHolder helper, ScoreAnalyseInf item) {
        helper.setText(R.id.analyse_semester, item.semester);
        helper.setText(R.id.analyse_credit, String.format("已获学分 %.1f / 已修学分 %.1f", item.gainedCredit, item.electivedCredit));
        helper.setText(R.id.analyse_gpa, String.format("平均绩点 %.2f", item.gpa));
        helper.setText(R.id.analyse_grades, String.format("加权平均分 %.2f", item.weightedGrades));
        helper.setText(R.id.analyse_unpassed, String.format("未通过 %d 门", item.unPassedCount));
    }
}
