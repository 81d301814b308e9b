/*
 * The data of the server replacement (see ApiServer), as seed.json gives it.
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.model.university.CollegeInf;
import com.lorvito.van.radixe.module.integral.model.AliPayInf;

import java.util.ArrayList;
import java.util.List;

public class Seed {
    public List<CollegeInf> universities = new ArrayList<>();
    /** the accounts of the universities' own systems, with what those systems hold for them */
    public List<AcademyRecord> academy_records = new ArrayList<>();
    /** the stored images, by name: each is data/images/name_{thumbnail,large,origin}.png */
    public List<String> images = new ArrayList<>();
    /** the top-up packages: yuan for points */
    public List<AliPayInf> prices = new ArrayList<>();

    public static class AcademyRecord {
        public int university_id;
        public String account;
        public String password;
        public String real_name;
        public String subject;
        public String institute;
        public String grade;
        public String clas;
    }
}
