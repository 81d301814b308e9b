package com.lorvito.van.radixe.model;

/**
 * 一个学期（或全部学期）的成绩分析
 */
public class ScoreAnalyseInf {
    public String semester = "";      // 学期名，全部学期为 "全部"
    public double gainedCredit;       // 已获学分
    public double electivedCredit;    // 已修学分
    public double gpa;                // 平均绩点（按学分加权）
    public double weightedGrades;     // 加权平均分
    public int unPassedCount;         // 未通过课程数
}
