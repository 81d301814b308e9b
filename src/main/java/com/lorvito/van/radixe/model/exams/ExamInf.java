/*
 * Models one exam; equals and hashCode use only name and course_id, while compareTo orders by the
 * date and start time parsed from period, so two equal exams can still compare nonzero.
 */
package com.lorvito.van.radixe.model.exams;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class ExamInf implements Comparable<ExamInf> {
    public String name = "";
    public String type = "";
    public String period = "";
    public String address = "";
    public String course_id = "";
    public String timesWeek = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExamInf)) return false;
        ExamInf examInf = (ExamInf) o;
        return Objects.equals(name, examInf.name) &&
                Objects.equals(course_id, examInf.course_id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, course_id);
    }

    @Override
    public String toString() {
        return "ExamInf{" +
                "category_name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", period='" + period + '\'' +
                ", location='" + address + '\'' +
                ", loginAccountId='" + course_id + '\'' +
                ", timesWeek='" + timesWeek + '\'' +
                '}';
    }

    /**
     * Expects period as a yyyy-MM-dd date, a space, then a start-end time range; two periods on
     * the same day starting 09:00 and 13:00 tie on date, so the 09:00 one returns -1.
     */
    @Override
    public int compareTo(@NonNull ExamInf o) {
        // 比较日期
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = dateFormat.parse(period.split(" ")[0]);
            Date d2 = dateFormat.parse(o.period.split(" ")[0]);
            if (d1.getTime() < d2.getTime()) {
                return -1;
            } else if (d1.getTime() > d2.getTime()) {
                return 1;
            }
            // else -> 日期一样,比较时间
            DateFormat timeFormat = new SimpleDateFormat("HH:mm");
            // Times parse onto the same base day, so getTime compares the clock time alone.
            Date time1 = timeFormat.parse(period.split(" ")[1].split("-")[0]);
            Date time2 = timeFormat.parse(o.period.split(" ")[1].split("-")[0]);
            if (time1.getTime() < time2.getTime()) {
                return -1;
            }
            // else (time1>=time2): equal start times give 0
            return time1.getTime() > time2.getTime() ? 1 : 0;
        } catch (ParseException e) {
            // A ParseException prints its trace and falls through to return 0, so an unparsable
            // period ranks equal to anything.
            e.printStackTrace();
        }
        return 0;
    }
}
