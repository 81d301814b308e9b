/*
 * The data of the server replacement (see ApiServer), as seed.json gives it.
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.model.timetable.TimeTableInf;
import com.lorvito.van.radixe.model.university.CollegeInf;

import java.util.ArrayList;
import java.util.List;

public class Seed {
    public List<CollegeInf> universities = new ArrayList<>();
    /** the semesters of each university and the day each begins ("2026-09-07") */
    public List<Semester> semesters = new ArrayList<>();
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
        /** the account's courses, of every semester */
        public List<TimeTableInf> courses = new ArrayList<>();
    }

    public static class Semester {
        public int university_id;
        public String semester;
        public String start;
    }
}
