/*
 * The data of the server replacement (see ApiServer), as seed.json gives it.
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.model.exams.ExamInf;
import com.lorvito.van.radixe.model.grades.ExamScoreInf;
import com.lorvito.van.radixe.model.university.CollegeInf;

import java.util.ArrayList;
import java.util.List;

public class Seed {
    public List<CollegeInf> universities = new ArrayList<>();
    /** the accounts of the universities' own systems, with what those systems hold for them */
    public List<AcademyRecord> academy_records = new ArrayList<>();

    public static class AcademyRecord {
        public int university_id;
        public String account;
        public String password;
        public String real_name;
        public String subject;
        public String institute;
        public String grade;
        public String clas;
        /** the course grades, and the exams with their period "2019年1月10日(09:00-11:00)" ("" while unscheduled) */
        public List<ExamScoreInf> grades = new ArrayList<>();
        public List<ExamInf> exams = new ArrayList<>();
    }
}
