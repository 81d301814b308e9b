package com.lorvito.van.radixe.model.grades;

import java.io.Serializable;

/**
 * One course grade record. course_id has no default, unlike the other strings, so it stays null
 * when the response leaves it out.
 */
public class ExamScoreInf implements Serializable {
    public String name = "";              // 课程名 name
    public String semester = "";          // 学期 semester
    public String course_type = "";       // 课程类型 course_type
    public String insitute = "";          // 开课学院
    public String passed = "";            // 是否均及格
    public String valid = "";             // 是否已登记在册
    public String time_start = "";        // 开课时间
    public float credit;                  // 课程学分 credit
    public String learning_status = "";   // 修读状态
    public String examPeriod = "";        // 考试时间

    public String course_id;
    public String course_property = "";   // 课程性质 course_property
    /**
     * The three ratios give the weight of the usual, midterm and final scores within score.
     */
    public float usual_score_ratio;       // 平时成绩占评定总成绩比例
    public float midterm_exam_score_ratio;// 期中考试成绩占评定总成绩比例
    public float final_exam_score_ratio; // 期末考试成绩占评定总成绩比例

    public float score;                   // 课程总成绩 score
    public float ususal_score;            // 平时成绩
    public float midterm_exam_score;      // 期中考试成绩 midterm_exam_score
    public float final_exam_score;        // 期末成绩 final_exam_score

    public float gpa;                     // gpa
}
