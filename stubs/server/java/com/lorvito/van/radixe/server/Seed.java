/*
 * The data of the server replacement (see ApiServer), as seed.json gives it.
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.model.document.AdInf;
import com.lorvito.van.radixe.model.document.CategoryGroupInf;
import com.lorvito.van.radixe.model.document.CommentInf;
import com.lorvito.van.radixe.model.config.ConfigInf;
import com.lorvito.van.radixe.model.document.file.FileInf;
import com.lorvito.van.radixe.model.exams.ExamInf;
import com.lorvito.van.radixe.model.grades.ExamScoreInf;
import com.lorvito.van.radixe.model.timetable.TimeTableInf;
import com.lorvito.van.radixe.model.university.CollegeInf;
import com.lorvito.van.radixe.module.integral.model.AliPayInf;
import com.lorvito.van.radixe.module.feedback.model.AbuseInf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Seed {
    /** users who logged in before, bound to an account of academy_records */
    public List<User> users = new ArrayList<>();
    public List<CollegeInf> universities = new ArrayList<>();
    /** the semesters of each university and the day each begins ("2026-09-07") */
    public List<Semester> semesters = new ArrayList<>();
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
        /** the course grades, and the exams with their period "2019年1月10日(09:00-11:00)" ("" while unscheduled) */
        public List<ExamScoreInf> grades = new ArrayList<>();
        public List<ExamInf> exams = new ArrayList<>();
        /** the account's courses, of every semester */
        public List<TimeTableInf> courses = new ArrayList<>();
    }

    /** the files shared; each file_url is a path on this server (see FilesApi) */
    public List<FileInf> files = new ArrayList<>();
    /** the text of each file, by its file_url path */
    public Map<String, String> file_contents = new LinkedHashMap<>();
    /** the reasons a report can give; 1000 is "other", with the user's own words */
    public List<AbuseInf> abuse_list = new ArrayList<>();
    /** the reports made */
    public List<Abuse> abuses = new ArrayList<>();

    public static class Abuse {
        public int user_id;
        public String reason;
        public String content;
        public int content_id;
        /** share, file, comment or subcomment */
        public String type;
        public long time_created;
    }

    public static class Semester {
        public int university_id;
        public String semester;
        public String start;
    }

    /** the groups of the shares' categories; each category's counts come from the shares (ShareApi) */
    public List<CategoryGroupInf> category_groups = new ArrayList<>();
    /** the shares, oldest first (ShareApi) */
    public List<Share> shares = new ArrayList<>();
    /** the ads of the share home (a stand-in for an ad service): url and res_url are paths on this server */
    public List<AdInf> ads = new ArrayList<>();

    /**
     * A share as stored: its author's id and nickname as they were when it was posted (the seeded
     * ones' authors, 9001 on, are no users of this server), its category, its text, the names of
     * its stored images (ImageApi), the ids of its files (files above), the users who upvoted it,
     * and its comments, oldest first, each with all its replies (children, oldest first).
     */
    public static class Share {
        public int share_id;
        public int user_id;
        public String nickname;
        public int category_id;
        public long time_created;
        public String intro;
        public List<String> images = new ArrayList<>();
        public List<Integer> files = new ArrayList<>();
        public List<Integer> upvotes = new ArrayList<>();
        public List<CommentInf> comments = new ArrayList<>();
    }
    /** the settings /v2/config gives: the file types and the largest size (bytes) an upload may have */
    public ConfigInf config;
}
