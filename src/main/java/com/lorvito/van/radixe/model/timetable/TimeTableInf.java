/*
 * Models one timetable class; ordering depends only on whether week_binary marks the class as held
 * in the static weekNo, as decided by StaticMethod.isCurrentWeek, while equals and hashCode
 * compare all twelve instance fields.
 */
package com.lorvito.van.radixe.model.timetable;

import androidx.annotation.NonNull;

import com.lorvito.van.radixe.constantdata.StaticMethod;

import java.io.Serializable;
import java.util.Objects;

public class TimeTableInf implements Comparable<TimeTableInf>, Serializable {
    /**
     * One static value shared by every instance drives every compareTo call, so set it before
     * sorting; changing it during a sort gives inconsistent ordering.
     */
    public static int weekNo = 1;//当前周

    public String semester = "";
    public String title = "";
    public String location = "";
    public String teacher_name = "";
    public String weekTime = "";
    public String id = "";
    public int weekday = 0;
    public int course_start = 0;
    public int course_end = 0;
    public String week_binary = "";
    public String desc = "";
    public int colorIndex = 0;

    /**
     * Classes held in the current week sort after the rest; two classes both held, or both not
     * held, this week are equal.
     */
    @Override
    public int compareTo(@NonNull TimeTableInf o) {
        //若此课时在本周上课，则视为较大
        if (StaticMethod.isCurrentWeek(weekNo, this.week_binary)) {
            // A stable sort such as Collections.sort keeps the existing order inside each group,
            // because every pair within a group compares 0.
            return StaticMethod.isCurrentWeek(weekNo, o.week_binary) ? 0 : 1;
        }
        return StaticMethod.isCurrentWeek(weekNo, o.week_binary) ? -1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeTableInf)) return false;
        TimeTableInf that = (TimeTableInf) o;
        return weekday == that.weekday &&
                course_start == that.course_start &&
                course_end == that.course_end &&
                colorIndex == that.colorIndex &&
                Objects.equals(semester, that.semester) &&
                Objects.equals(title, that.title) &&
                Objects.equals(location, that.location) &&
                Objects.equals(teacher_name, that.teacher_name) &&
                Objects.equals(weekTime, that.weekTime) &&
                Objects.equals(id, that.id) &&
                Objects.equals(week_binary, that.week_binary) &&
                Objects.equals(desc, that.desc);
    }

    @Override
    public int hashCode() {
        // Uses the same twelve fields as equals, so equal classes hash alike; since the fields are
        // public and mutable, changing one while the object is in a hash set or map key leaves it
        // under the old hash.
        return Objects.hash(semester, title, location, teacher_name, weekTime, id, weekday, course_start, course_end, week_binary, desc, colorIndex);
    }
}
