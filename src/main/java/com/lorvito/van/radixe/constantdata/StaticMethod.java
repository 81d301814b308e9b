/*
 * Semester string helpers, a week bitmask test, a date check, and the grade analysis that fills
 * SharedData. gradeInfAnalyse reads SharedData.examScoreInfList and userSemesterList, so both must
 * be loaded before it is called. Each call replaces the previous analysis list.
 */
package com.lorvito.van.radixe.constantdata;

import com.lorvito.van.radixe.model.ScoreAnalyseInf;
import com.lorvito.van.radixe.model.grades.ExamScoreInf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <pre>
 *    desc   : 公用的静态方法
 * </pre>
 * Semesters are written "2018-2019-1": the school year, then the term.
 */
public class StaticMethod {
    /**
     * The array is indexed by term minus one, so terms 1 to 4 are covered.
     */
    private static final String[] TERM_CHAR = {"一", "二", "三", "四"};
    /** 及格分 */
    private static final float PASS_SCORE = 60;

    /**
     * 第 week 周是否有课：week_binary 的第 week 位（从 1 数起）为 1
     */
    public static boolean isCurrentWeek(int week, String week_binary) {
        // week_binary is a string of '0' and '1' whose first character is week 1, so "0110" has
        // classes in weeks 2 and 3. A week outside the string gives false.
        return week >= 1 && week <= week_binary.length() && week_binary.charAt(week - 1) == '1';
    }

    /**
     * "2018-2019-1" → 20181, larger for later semesters
     */
    public static int semesterInt(String semester) {
        String[] parts = semester.split("-");
        // Only the first and last parts are used, so "2018-2019-2" gives 2018*10+2 = 20182.
        // Ordering by this number orders by year first, then by term.
        return Integer.parseInt(parts[0]) * 10 + Integer.parseInt(parts[parts.length - 1]);
    }

    /**
     * "2018-2019-1" → "2018-2019 第一学期"
     */
    public static String termYearTran(String semester) {
        int split = semester.lastIndexOf('-');
        // The string is split at the last hyphen, so for "2018-2019-2" term 2 picks TERM_CHAR[1],
        // giving "2018-2019 第二学期".
        return semester.substring(0, split) + " 第" + TERM_CHAR[Integer.parseInt(semester.substring(split + 1)) - 1] + "学期";
    }

    /**
     * 成绩分析：全部学期一项在前，然后每个学期一项（userSemesterList 的顺序），放入
     * SharedData.scoreAnalyseInfList；全部学期的结果也存入 SharedData 的 …All
     */
    public static void gradeInfAnalyse() {
        // The list is cleared first so repeated calls don't stack results.
        SharedData.scoreAnalyseInfList.clear();
        ScoreAnalyseInf all = analyse("全部", SharedData.examScoreInfList);
        SharedData.gainedCreditAll = all.gainedCredit;
        SharedData.electivedCreditAll = all.electivedCredit;
        SharedData.gpaAll = all.gpa;
        SharedData.weightedGrdesAll = all.weightedGrades;
        SharedData.unPassedCountAll = all.unPassedCount;
        SharedData.scoreAnalyseInfList.add(all);
        for (String semester : SharedData.userSemesterList) {
            List<ExamScoreInf> scores = new ArrayList<>();
            // Scores whose semester is missing from userSemesterList count only toward 全部. A
            // listed semester with no scores still gets a row of zeros.
            for (ExamScoreInf score : SharedData.examScoreInfList) {
                if (semester.equals(score.semester)) scores.add(score);
            }
            SharedData.scoreAnalyseInfList.add(analyse(termYearTran(semester), scores));
        }
    }

    /**
     * 已修学分为全部课程的学分，已获学分只算及格的；绩点和成绩按学分加权平均
     */
    private static ScoreAnalyseInf analyse(String semester, List<ExamScoreInf> scores) {
        ScoreAnalyseInf inf = new ScoreAnalyseInf();
        inf.semester = semester;
        double gpaSum = 0, scoreSum = 0;
        for (ExamScoreInf score : scores) {
            inf.electivedCredit += score.credit;
            // A score of exactly 60 passes. Each course below 60 adds to the failed count.
            if (score.score >= PASS_SCORE) inf.gainedCredit += score.credit;
            else inf.unPassedCount++;
            gpaSum += score.gpa * score.credit;
            scoreSum += score.score * score.credit;
        }
        // With no credits, gpa and weightedGrades stay 0 instead of dividing by zero. Example: 4
        // credits at gpa 3.0 and score 80, plus 2 credits at gpa 1.0 and score 50, give 6
        // attempted, 4 gained, 1 failed, gpa 14/6 ≈ 2.33 and weighted score 420/6 = 70.
        if (inf.electivedCredit > 0) {
            inf.gpa = gpaSum / inf.electivedCredit;
            inf.weightedGrades = scoreSum / inf.electivedCredit;
        }
        return inf;
    }

    /**
     * date（"2019-6-20 09:00"）不晚于现在
     */
    public static boolean dateSmallThanNow(String date) throws ParseException {
        // Parsing accepts single-digit months and days, as in "2019-6-20 09:00". A time equal to
        // now counts as not later, and text that does not match the pattern throws ParseException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(date).getTime() <= System.currentTimeMillis();
    }
}
