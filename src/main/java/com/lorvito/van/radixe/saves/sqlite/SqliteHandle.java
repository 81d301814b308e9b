/*
 * Copies the in-memory timetable and exam-score lists held in SharedData into two SQLite tables,
 * and reads them back. The creatOrRefresh methods first empty a table through the matching clear
 * method, then insert every in-memory record. The load methods clear the in-memory list and
 * rebuild it from all rows; the score loader also derives the semester lists. Each method opens
 * its own SqliteHelper database and closes it before returning, so the methods share no open
 * connection, only the database file and the static SharedData lists.
 */
package com.lorvito.van.radixe.saves.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.constantdata.StaticMethod;
import com.lorvito.van.radixe.model.grades.ExamScoreInf;
import com.lorvito.van.radixe.model.timetable.TimeTableInf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds only static methods. The column name strings used here must match those created in
 * SqliteHelper.onCreate, because inserts and queries address every column by these names.
 */
public class SqliteHandle {

    //课表数据填充数据库
    public static void creatOrRefreshTimeTableSQLite(Context context) {
        // Emptying the table first makes each call a full replace; without it, every call would
        // append another copy of every course. The clear runs on its own connection, which is
        // closed before this method opens its own.
        clearTimeTableData(context);//清空原有课表数据
        SqliteHelper crazyE_Helper = new SqliteHelper(context);
        SQLiteDatabase db = crazyE_Helper.getWritableDatabase();
        //创建TABLE表数据
        for (int n = 0; n < 7; n++) {
            // timeTableList must hold at least seven per-day lists, as loadTimeTableData builds
            // it; fewer would throw IndexOutOfBoundsException at get(n). Rows are inserted day by
            // day in list order, so _id order follows that order.
            for (int i = 0; i < SharedData.timeTableList.get(n).size(); i++) {
                TimeTableInf timeTableInf = SharedData.timeTableList.get(n).get(i);
                ContentValues values = new ContentValues();
                values.put("title", timeTableInf.title);
                values.put("semester", timeTableInf.semester);
                values.put("location", timeTableInf.location);
                values.put("teacher_name", timeTableInf.teacher_name);
                values.put("weekTime", timeTableInf.weekTime);
                // The record's id field is stored under the course_id column, and
                // loadTimeTableData reads that column back into id.
                values.put("course_id", timeTableInf.id);
                values.put("weekday", timeTableInf.weekday);
                values.put("course_start", timeTableInf.course_start);
                values.put("course_end", timeTableInf.course_end);
                values.put("week_binary", timeTableInf.week_binary);
                values.put("colorIndex", timeTableInf.colorIndex);
                db.insert("timeTable", null, values);
            }
        }
        db.close();
    }

    //成绩数据填充数据库
    public static void creatOrRefreshExamScoreInfSQLite(Context context) {
        // Same replace pattern as the timetable: the table is emptied first, then one row is
        // inserted per entry of examScoreInfList, in list order.
        clearExamScoreInfData(context);//清空原有成绩数据
        SqliteHelper crazyE_Helper = new SqliteHelper(context);
        SQLiteDatabase db = crazyE_Helper.getWritableDatabase();
        for (int i = 0; i < SharedData.examScoreInfList.size(); i++) {
            ExamScoreInf examScoreInf = SharedData.examScoreInfList.get(i);
            ContentValues values = new ContentValues();
            values.put("course_id", examScoreInf.course_id);
            values.put("name", examScoreInf.name);
            values.put("score", examScoreInf.score);
            values.put("semester", examScoreInf.semester);
            // From here on, field names and column names differ (gpa to EXAM_GPA, insitute to
            // EXAM_ACADEMY, learning_status to EXAM_WAY and so on). loadExamScoreInfData must use
            // the same pairing, or values land in the wrong fields.
            values.put("EXAM_GPA", examScoreInf.gpa);
            values.put("EXAM_CREDIT", examScoreInf.credit);
            values.put("EXAM_USUAL_PERFORMANCE", examScoreInf.ususal_score);
            values.put("EXAM_MIDTERM_PERFORMANCE", examScoreInf.midterm_exam_score);
            values.put("EXAM_FINAL_PERFORMANCE", examScoreInf.final_exam_score);
            values.put("EXAM_USUAL_PERFORMANCE_RATIO", examScoreInf.usual_score_ratio);
            values.put("EXAM_MIDTERM_PERFORMANCE_RATIO", examScoreInf.midterm_exam_score_ratio);
            values.put("EXAM_FINAL_PERFORMANCE_RATIO", examScoreInf.final_exam_score_ratio);
            values.put("EXAM_TYPE", examScoreInf.course_type);
            values.put("EXAM_ACADEMY", examScoreInf.insitute);
            values.put("EXAM_PASS", examScoreInf.passed);
            values.put("EXAM_VALIDITY", examScoreInf.valid);
            values.put("EXAM_TIME", examScoreInf.time_start);
            values.put("EXAM_WAY", examScoreInf.learning_status);
            values.put("EXAM_PERIOD", examScoreInf.examPeriod);
            values.put("EXAM_NATU", examScoreInf.course_property);
            db.insert("examScoreInf", null, values);
        }
        db.close();
    }

    //从课程表数据库读取数据，存入SharedData
    public static void loadTimeTableData(Context context) {
        // Lists every stored column except _id. Each index is looked up below with getColumnIndex
        // by name, so a name's position in this array does not matter.
        String[] projection = {"title", "semester", "location", "teacher_name",
                "weekTime", "course_id", "weekday", "course_start",
                "course_end", "week_binary", "colorIndex"};
        SqliteHelper crazyE_Helper = new SqliteHelper(context);
        SQLiteDatabase db = crazyE_Helper.getWritableDatabase();
        // No selection and no ORDER BY, so every row is returned and SQLite chooses the order;
        // courses keep that order inside each day list.
        Cursor cursor = db.query("timeTable", projection, null, null, null, null, null);
        //未排序
        int key_title = cursor.getColumnIndex("title");
        int key_semester = cursor.getColumnIndex("semester");
        int key_location = cursor.getColumnIndex("location");
        int key_teacher_name = cursor.getColumnIndex("teacher_name");
        int key_weekTime = cursor.getColumnIndex("weekTime");
        int key_course_id = cursor.getColumnIndex("course_id");
        int key_weekday = cursor.getColumnIndex("weekday");
        int key_course_start = cursor.getColumnIndex("course_start");
        int key_course_end = cursor.getColumnIndex("course_end");
        int key_week_binary = cursor.getColumnIndex("week_binary");
        int key_colorIndex = cursor.getColumnIndex("colorIndex");
        // The shared list is rebuilt from scratch: it is cleared, then refilled with seven empty
        // day lists. A day without courses still has an entry, so index n always stands for
        // weekday n + 1.
        SharedData.timeTableList.clear();
        for (int i = 0; i < 7; i++) {
            SharedData.timeTableList.add(new ArrayList<TimeTableInf>());
        }
        while (cursor.moveToNext()) {
            TimeTableInf tableInf = new TimeTableInf();
            tableInf.title = cursor.getString(key_title);
            tableInf.semester = cursor.getString(key_semester);
            tableInf.location = cursor.getString(key_location);
            tableInf.teacher_name = cursor.getString(key_teacher_name);
            tableInf.weekTime = cursor.getString(key_weekTime);
            tableInf.id = cursor.getString(key_course_id);
            tableInf.weekday = cursor.getInt(key_weekday);
            tableInf.course_start = cursor.getInt(key_course_start);
            tableInf.course_end = cursor.getInt(key_course_end);
            tableInf.week_binary = cursor.getString(key_week_binary);
            tableInf.colorIndex = cursor.getInt(key_colorIndex);
            // weekday is 1-based: a row with weekday 3 goes into index 2. A stored weekday outside
            // 1..7 throws IndexOutOfBoundsException here.
            SharedData.timeTableList.get(tableInf.weekday - 1).add(tableInf);
        }
        cursor.close();
        db.close();
    }

    //从成绩数据库读取数据，存入SharedData
    public static void loadExamScoreInfData(Context context) {
        // The same column set as the insert in creatOrRefreshExamScoreInfSQLite, with _id left
        // out.
        String[] projection = {"course_id", "name", "score", "semester",
                "EXAM_GPA", "EXAM_CREDIT", "EXAM_USUAL_PERFORMANCE",
                "EXAM_MIDTERM_PERFORMANCE", "EXAM_FINAL_PERFORMANCE",
                "EXAM_USUAL_PERFORMANCE_RATIO", "EXAM_MIDTERM_PERFORMANCE_RATIO",
                "EXAM_FINAL_PERFORMANCE_RATIO", "EXAM_TYPE", "EXAM_ACADEMY",
                "EXAM_PASS", "EXAM_VALIDITY", "EXAM_TIME", "EXAM_WAY", "EXAM_PERIOD", "EXAM_NATU"};
        SqliteHelper crazyE_Helper = new SqliteHelper(context);
        SQLiteDatabase db = crazyE_Helper.getWritableDatabase();
        Cursor cursor = db.query("examScoreInf", projection, null, null, null, null, null);
        int key_course_id = cursor.getColumnIndex("course_id");
        int key_name = cursor.getColumnIndex("name");
        int key_score = cursor.getColumnIndex("score");
        int key_semester = cursor.getColumnIndex("semester");
        int key_gpa = cursor.getColumnIndex("EXAM_GPA");
        int key_credit = cursor.getColumnIndex("EXAM_CREDIT");
        int key_usual_performance = cursor.getColumnIndex("EXAM_USUAL_PERFORMANCE");
        int key_midterm_exam_performance = cursor.getColumnIndex("EXAM_MIDTERM_PERFORMANCE");
        int key_final_exam_performance = cursor.getColumnIndex("EXAM_FINAL_PERFORMANCE");
        int key_usual_performance_ratio = cursor.getColumnIndex("EXAM_USUAL_PERFORMANCE_RATIO");
        int key_midterm_exam_performance_ratio = cursor.getColumnIndex("EXAM_MIDTERM_PERFORMANCE_RATIO");
        int key_final_exam_performance_ratio = cursor.getColumnIndex("EXAM_FINAL_PERFORMANCE_RATIO");
        int key_course_type = cursor.getColumnIndex("EXAM_TYPE");
        int key_institute = cursor.getColumnIndex("EXAM_ACADEMY");
        int key_passed = cursor.getColumnIndex("EXAM_PASS");
        int key_valid = cursor.getColumnIndex("EXAM_VALIDITY");
        int key_time_start = cursor.getColumnIndex("EXAM_TIME");
        int key_learning_status = cursor.getColumnIndex("EXAM_WAY");
        int key_exam_period = cursor.getColumnIndex("EXAM_PERIOD");
        int key_course_property = cursor.getColumnIndex("EXAM_NATU");
        // Only the score list is cleared. userSemesterList keeps any earlier entries, and the
        // duplicate check below stops a semester already in it from being added twice.
        SharedData.examScoreInfList.clear();
        while (cursor.moveToNext()) {
            ExamScoreInf tempScoreInf = new ExamScoreInf();
            tempScoreInf.course_id = cursor.getString(key_course_id);
            tempScoreInf.name = cursor.getString(key_name);
            tempScoreInf.score = cursor.getFloat(key_score);
            tempScoreInf.semester = cursor.getString(key_semester);
            tempScoreInf.gpa = cursor.getFloat(key_gpa);
            tempScoreInf.credit = cursor.getFloat(key_credit);
            tempScoreInf.ususal_score = cursor.getFloat(key_usual_performance);
            tempScoreInf.midterm_exam_score = cursor.getFloat(key_midterm_exam_performance);
            tempScoreInf.final_exam_score = cursor.getFloat(key_final_exam_performance);
            tempScoreInf.usual_score_ratio = cursor.getFloat(key_usual_performance_ratio);
            tempScoreInf.midterm_exam_score_ratio = cursor.getFloat(key_midterm_exam_performance_ratio);
            tempScoreInf.final_exam_score_ratio = cursor.getFloat(key_final_exam_performance_ratio);
            tempScoreInf.course_type = cursor.getString(key_course_type);
            tempScoreInf.insitute = cursor.getString(key_institute);
            tempScoreInf.passed = cursor.getString(key_passed);
            tempScoreInf.valid = cursor.getString(key_valid);
            tempScoreInf.time_start = cursor.getString(key_time_start);
            tempScoreInf.learning_status = cursor.getString(key_learning_status);
            tempScoreInf.examPeriod = cursor.getString(key_exam_period);
            tempScoreInf.course_property = cursor.getString(key_course_property);
            // A linear equals scan keeps each distinct semester once, in first-seen order until
            // the sort. For example, rows with semesters A, B, A add A and then B.
            boolean repeat_semester = false;
            for (int i = 0; i < SharedData.userSemesterList.size(); i++) {
                if (SharedData.userSemesterList.get(i).equals(tempScoreInf.semester)) {
                    repeat_semester = true;
                    break;
                }
            }
            if (!repeat_semester) {
                SharedData.userSemesterList.add(tempScoreInf.semester);
            }
            SharedData.examScoreInfList.add(tempScoreInf);
        }
        // Sorts in descending order of StaticMethod.semesterInt, because the arguments are
        // swapped. If s1 maps to 3 and s2 to 5, compare returns Integer.compare(5, 3) = 1, and s2
        // is placed first.
        Collections.sort(SharedData.userSemesterList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return Integer.compare(StaticMethod.semesterInt(s2), StaticMethod.semesterInt(s1));
            }
        });
        // Rebuilt to run parallel to the sorted userSemesterList: entry i is termYearTran of
        // semester i, so both lists must be read with the same index.
        SharedData.userSemesterDeList.clear();
        for (int i = 0; i < SharedData.userSemesterList.size(); i++) {
            SharedData.userSemesterDeList.add(StaticMethod.termYearTran(SharedData.userSemesterList.get(i)));
        }
        cursor.close();
        db.close();
    }

    //检查该数据库|表是否为空
    public static boolean isTimeTableEmpty(Context context) {
        SqliteHelper crazyE_Helper = new SqliteHelper(context);
        SQLiteDatabase db = crazyE_Helper.getWritableDatabase();
        // Selects every row only to count them; the method uses just zero versus nonzero.
        Cursor cursor = db.rawQuery("select * from timeTable", null);
        if (cursor.getCount() == 0) {
            db.close();
            cursor.close();
            return true;
        } else {
            db.close();
            cursor.close();
            return false;
        }
    }

    //检查该数据库|表是否为空
    public static boolean isExamScoreInfEmpty(Context context) {
        SqliteHelper crazyE_Helper = new SqliteHelper(context);
        SQLiteDatabase db = crazyE_Helper.getWritableDatabase();
        // The same zero-row check as isTimeTableEmpty, applied to the examScoreInf table.
        Cursor cursor = db.rawQuery("select * from examScoreInf", null);
        if (cursor.getCount() == 0) {
            db.close();
            cursor.close();
            return true;
        } else {
            db.close();
            cursor.close();
            return false;
        }
    }


    //清空TimeTable表数据
    public static void clearTimeTableData(Context context) {
        SqliteHelper crazyE_Helper = new SqliteHelper(context);
        SQLiteDatabase db = crazyE_Helper.getWritableDatabase();
        try {
            // A null where clause deletes every row of the table.
            db.delete("timeTable", null, null);
            // sqlite_sequence keeps the last AUTOINCREMENT value for each table. Setting it to 0
            // makes the next insert start _id at 1 again, instead of continuing after the highest
            // id of the deleted rows.
            db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'timeTable'");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        db.close();
    }

    //清空examScoreInf表数据
    public static void clearExamScoreInfData(Context context) {
        SqliteHelper crazyE_Helper = new SqliteHelper(context);
        SQLiteDatabase db = crazyE_Helper.getWritableDatabase();
        try {
            db.delete("examScoreInf", null, null);
            // Resets the examScoreInf AUTOINCREMENT counter the same way clearTimeTableData does
            // for timeTable.
            db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'examScoreInf'");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        db.close();
    }

}
