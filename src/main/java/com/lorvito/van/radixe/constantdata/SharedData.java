/*
 * Keeps the app's session in public static fields, which any code in the process reads and writes
 * directly. These include the login token and account id, the academic profile, the credit and
 * grade totals, and lists of timetable, exam, score, note, college and album data. Values live
 * only in memory, for as long as the process does. clearData is the one reset path: it sets most
 * login and profile fields back to their starting values and empties most of the lists.
 */
package com.lorvito.van.radixe.constantdata;

import com.lorvito.van.radixe.model.ScoreAnalyseInf;
import com.lorvito.van.radixe.model.config.ConfigInf;
import com.lorvito.van.radixe.model.document.CategoryGroupInf;
import com.lorvito.van.radixe.model.exams.ExamInf;
import com.lorvito.van.radixe.model.grades.ExamScoreInf;
import com.lorvito.van.radixe.model.notes.NoteInf;
import com.lorvito.van.radixe.model.timetable.CampusKnobTime;
import com.lorvito.van.radixe.model.timetable.CurrentSemesterInf;
import com.lorvito.van.radixe.model.timetable.TimeTableInf;
import com.lorvito.van.radixe.model.university.CollegeInf;
import com.lorvito.van.radixe.model.user.AcademyAccountInf;
import com.lorvito.van.radixe.model.user.UserInf;
import com.lorvito.van.radixe.model.user.UserLogin;
import com.lorvito.van.radixe.module.common.model.AlbumInf;
import com.lorvito.van.radixe.module.common.model.ImageList;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *    desc   :共享数据
 * </pre>
 */
public class SharedData {


    public static TimeTableInf timeTableInf = new TimeTableInf();
    /**
     * This starts as null, unlike most object fields here, so it must be assigned before it is
     * read; configInf below is the same.
     */
    public static ImageList addImageList;

    public static NoteInf noteInf = new NoteInf();

    public static String deviceToken = "";


    /**
     * -1 is both the starting value and the value clearData restores, so comparing against -1
     * tells a cleared state from a set one; collegeId follows the same rule.
     */
    public static int loginAccountId = -1;

    public static String token = "";

    public static long timeStamp = 0;

    public static boolean hasPassWord = false;

    public static String phoneNumber = "";

    public static String country = "";
    public static String academyUserId = "";

    public static int collegeId = -1;

    public static int campusId = 0;


    public static boolean isPushOn = false;
    public static int pushBeforeMin = 0;
    public static String rollClass = "";
    public static String academy = "";
    public static String learningPeriod = "";
    public static String dateOfentran = "";
    public static String grade = "";
    public static String realName = "";
    public static String learnType = "";

    public static String major = "";

    public static String acountDataUpdate = "";


    public static int currentWeek = 0;
    public static String currentSemester = "";
    /**
     * The credit, GPA and weighted-grade totals start at 0 as doubles, and clearData sets each
     * back to 0.
     */
    public static double gainedCreditAll = 0;
    public static double electivedCreditAll = 0;
    public static double gpaAll = 0;
    public static double weightedGrdesAll = 0;
    public static int unPassedCountAll = 0;

    public static int colorType = 0;

    public static UserInf userInf = new UserInf();

    public static UserLogin userLogin = new UserLogin();

    public static ConfigInf configInf;


    public static AcademyAccountInf academyAccountInf = new AcademyAccountInf();
    public static CurrentSemesterInf currentSemesterInf = new CurrentSemesterInf();


    /**
     * Each inner list holds one group of TimeTableInf entries; clearData empties both outer lists
     * rather than replacing them.
     */
    public static List<List<TimeTableInf>> timeTableList = new ArrayList<>();
    public static List<List<TimeTableInf>> currentTimeTableList = new ArrayList<>();
    public static List<CampusKnobTime> campusKnobTimeList = new ArrayList<>();
    public static List<ExamScoreInf> examScoreInfList = new ArrayList<>();
    public static List<String> userSemesterList = new ArrayList<>();
    public static List<String> userSemesterDeList = new ArrayList<>();
    public static List<ScoreAnalyseInf> scoreAnalyseInfList = new ArrayList<>();
    public static List<NoteInf> noteInfList = new ArrayList<>();
    public static List<NoteInf> noteInfFinishedList = new ArrayList<>();
    public static List<CollegeInf> collegeInfList = new ArrayList<>();
    public static List<ExamInf> examScheduledFinishList = new ArrayList<>();
    public static List<ExamInf> examScheduledUnfinishList = new ArrayList<>();
    public static List<ExamInf> examInScheduleList = new ArrayList<>();
    public static List<CategoryGroupInf> categoryGroupInfList = new ArrayList<>();
    public static List<AlbumInf> albumInfs = new ArrayList<>();


    /**
     * 用户退出登录清除除自动登录选择外其它数据
     */
    public static void clearData() {
        // Fields are reset in place. The list fields are emptied with clear() instead of being
        // given new lists, so any reference another class holds to them sees the empty list
        // afterwards.
        loginAccountId = -1;

        token = "";
        timeStamp = 0;

        hasPassWord = false;
        phoneNumber = "";
        country = "";
        academyUserId = "";
        collegeId = -1;
        rollClass = "";
        academy = "";
        learningPeriod = "";
        dateOfentran = "";
        grade = "";
        realName = "";
        learnType = "";
        major = "";
        currentWeek = 0;
        currentSemester = "";
        gainedCreditAll = 0;
        electivedCreditAll = 0;
        gpaAll = 0;
        weightedGrdesAll = 0;
        unPassedCountAll = 0;

        // Some fields are left untouched and survive this reset: deviceToken, campusId, the push
        // settings, colorType and acountDataUpdate. So do the timeTableInf, noteInf, addImageList,
        // userInf, userLogin, configInf, academyAccountInf and currentSemesterInf objects, and the
        // noteInfList, noteInfFinishedList, categoryGroupInfList and albumInfs lists.
        scoreAnalyseInfList.clear();
        timeTableList.clear();
        currentTimeTableList.clear();
        examScoreInfList.clear();
        userSemesterList.clear();
        userSemesterDeList.clear();
        examScheduledFinishList.clear();
        examScheduledUnfinishList.clear();
        examInScheduleList.clear();
        campusKnobTimeList.clear();

        collegeInfList.clear();

    }

}
