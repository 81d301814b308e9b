/*
 * Container whose universities field holds a list of CollegeInf entries.
 */
package com.lorvito.van.radixe.model.university;

import java.util.List;

public class CollegeInfRoot {
    public List<CollegeInf> universities;
}
