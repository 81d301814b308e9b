/*
 * Container whose grades field holds a list of ExamScoreInf entries.
 */
package com.lorvito.van.radixe.model.grades;

import java.util.List;

public class ExamScoreInfRoot {
    public List<ExamScoreInf> grades;
}
