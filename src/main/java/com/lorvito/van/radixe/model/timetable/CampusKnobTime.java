/*
 * A named schedule with an id and a list of strings, initially empty.
 */
package com.lorvito.van.radixe.model.timetable;

import java.util.ArrayList;
import java.util.List;

public class CampusKnobTime {
    public int id = 0;
    public String name = "";
    public List<String> schedule = new ArrayList<>();
}
