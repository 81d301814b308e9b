/*
 * Container whose schedules field holds a list of CampusKnobTime entries.
 */
package com.lorvito.van.radixe.model.timetable;

import java.util.List;

public class CampusKnobTimeRoot {
    public List<CampusKnobTime> schedules;
}
