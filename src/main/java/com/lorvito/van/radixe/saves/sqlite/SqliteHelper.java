/*
 * Opens the app's single SQLite file and defines its two tables: timeTable for course slots and
 * examScoreInf for grade records. SQLiteOpenHelper calls onCreate only when the file does not yet
 * exist, so both CREATE TABLE statements run together once. SqliteHandle constructs this helper
 * anew for every read or write.
 */
package com.lorvito.van.radixe.saves.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {
    /**
     * A different name opens a separate file, which onCreate builds empty; rows in the old file
     * are not carried over.
     */
    public static final String DATABASE_NAME = "crazyEDataSql_0_5.db";
    /**
     * Raising this number makes the framework call onUpgrade on an existing file instead of
     * onCreate, and onUpgrade here leaves the tables as they are.
     */
    public static final int DATABASE_VERSION = 1;

    public SqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables use _id INTEGER PRIMARY KEY AUTOINCREMENT, which gives sqlite_sequence the
        // entries that SqliteHandle's clear methods reset. The column names here are the exact
        // strings SqliteHandle inserts and queries by.
        db.execSQL("CREATE TABLE "
                + "timeTable"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"//标题
                + "semester TEXT,"//学期
                + "location TEXT,"//地点
                + "teacher_name TEXT,"//教师
                + "weekTime TEXT,"//上课时间（周）
                + "course_id TEXT,"//课号
                + "weekday INTEGER,"//上课时间（星期几）
                + "course_start INTEGER,"//上课时间（开始于）（节）
                + "course_end INTEGER,"//上课时间（结束于）（节）
                + "week_binary TEXT,"//上课时间
                + "colorIndex INTEGER);");// 课表颜色
        //创建成绩表
        db.execSQL("CREATE TABLE "
                + "examScoreInf"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "course_id TEXT,"
                + "name TEXT,"
                + "score FLOAT,"
                + "semester TEXT,"//学期
                + "EXAM_GPA FLOAT,"//绩点
                + "EXAM_CREDIT FLOAT," //学分
                + "EXAM_USUAL_PERFORMANCE FLOAT," //平时成绩
                + "EXAM_MIDTERM_PERFORMANCE FLOAT," //期中成绩
                + "EXAM_FINAL_PERFORMANCE FLOAT," //期末成绩
                + "EXAM_USUAL_PERFORMANCE_RATIO FLOAT," //平时成绩比例
                + "EXAM_MIDTERM_PERFORMANCE_RATIO FLOAT," //期中成绩比例
                + "EXAM_FINAL_PERFORMANCE_RATIO FLOAT," //期末成绩比例
                + "EXAM_TYPE TEXT,"
                + "EXAM_ACADEMY TEXT,"
                + "EXAM_PASS TEXT,"
                + "EXAM_VALIDITY TEXT,"
                + "EXAM_TIME TEXT,"
                + "EXAM_WAY TEXT,"
                + "EXAM_PERIOD TEXT,"
                + "EXAM_NATU TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
