/*
 * Container whose today field holds a single CurrentSemesterInf.
 */
package com.lorvito.van.radixe.model.timetable;

public class CurrentSemesterInfRoot {
    public CurrentSemesterInf today;
}
