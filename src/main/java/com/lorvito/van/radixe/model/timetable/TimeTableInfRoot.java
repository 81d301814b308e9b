/*
 * Serializable container whose courses field holds a list of TimeTableInf entries.
 */
package com.lorvito.van.radixe.model.timetable;

import java.io.Serializable;
import java.util.List;

public class TimeTableInfRoot implements Serializable {
    public List<TimeTableInf> courses;
}
