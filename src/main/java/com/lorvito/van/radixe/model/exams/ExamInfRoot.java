/*
 * Container whose exams field holds a list of ExamInf entries.
 */
package com.lorvito.van.radixe.model.exams;

import java.util.List;

public class ExamInfRoot {
    public List<ExamInf> exams;
}
