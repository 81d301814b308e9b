/*
 * University record with an id, a name and an abbreviation in abbr.
 */
package com.lorvito.van.radixe.model.university;

public class CollegeInf {
    public String abbr;
    public int id;
    public String name;
}
