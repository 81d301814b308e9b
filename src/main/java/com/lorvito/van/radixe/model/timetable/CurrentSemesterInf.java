/*
 * Serializable holder of the current semester name, its start, week number and daydelta.
 */
package com.lorvito.van.radixe.model.timetable;

import java.io.Serializable;

public class CurrentSemesterInf implements Serializable {
    public int daydelta;
    public int week;
    public String current_semester;
    public String current_semester_start;
}
