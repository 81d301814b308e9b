/*
 * Robolectric tests that drive the grades screens and the exam list against the test server: grade
 * tabs per semester, pull-to-refresh, reloading from SQLite, the credit and GPA analysis, the
 * course search, and the sorting and folding of exams. Each test starts from a cleared SharedData
 * and a freshly signed-in user on the main screen's other tab. Tests fill that user's academy
 * record with the score and exam helpers at the bottom, then tap through. They read screens back
 * as plain strings through rows, which flattens every text in a list row into one line, so each
 * expectation is one readable sentence per row.
 */
package com.lorvito.van.radixe.module.grades;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.model.ScoreAnalyseInf;
import com.lorvito.van.radixe.model.exams.ExamInf;
import com.lorvito.van.radixe.model.grades.ExamScoreInf;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.other.ExamInfActivity;
import com.lorvito.van.radixe.module.other.MainScreenTest;
import com.lorvito.van.radixe.server.Seed;
import com.lorvito.van.radixe.server.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class GradesAndExamsTest extends AppTestCase {
    private User user;
    private MainActivity main;

    /** Scores in memory stay from earlier tests: start as after a logout. */
    @Before
    public void logIn() {
        SharedData.clearData();
        // The phone number ends in the server's current user count padded to four digits, so with
        // 3 users it is 13300170003, eleven digits like a real number.
        user = signIn("1330017" + String.format("%04d", server.users.size()));
        main = MainScreenTest.otherTab(user);
    }

    @Test
    public void gradesShowOneTabPerSemesterNewestFirst() {
        GradesActivity grades = openGrades();
        assertEquals(Arrays.asList("2019-2020 第一学期", "2018-2019 第二学期", "2018-2019 第一学期"), tabs(grades));
        // The first fragment belongs to the first tab, the newest semester, and its root view is
        // the list of that semester's courses.
        RecyclerView page = (RecyclerView) grades.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(Arrays.asList("离散数学 2019-2020 第一学期  学分 3  绩点 3 79", "计算机组成原理 2019-2020 第一学期  学分 4  绩点 4 90"), rows(page));
    }

    @Test
    public void aPullRefetchesAndReopeningFromSqliteKeepsOneTabPerSemester() throws Exception {
        // The semester code 2018-2019-1 is shown as the tab title 2018-2019 第一学期.
        user.academy = record(score("高等数学A(1)", "2018-2019-1", 5, 88, 3.7f));
        // The first opening loads this one score, and the screen is closed so the next opening
        // starts anew.
        openGrades().finish();
        user.academy.grades.add(score("数据结构", "2018-2019-2", 4, 85, 3.7f));
        GradesActivity grades = openGrades();
        // A score added on the server after the first load is not shown on reopening; only a pull
        // fetches it.
        assertEquals(1, tabs(grades).size());
        pull(grades.findViewById(R.id.scoreSwipeRefreshLayout));
        idleUntil(() -> tabs(grades).size() == 2);
        grades.finish();
        // The memory is lost, the server can't answer: the scores come from SQLite, twice.
        user.academy = null;
        // Two rounds with the memory cleared each time check that a second load from SQLite adds
        // no repeated tabs.
        for (int i = 0; i < 2; i++) {
            SharedData.examScoreInfList.clear();
            GradesActivity again = openGrades();
            assertEquals(Arrays.asList("2018-2019 第二学期", "2018-2019 第一学期"), tabs(again));
            // The semester list kept in SharedData must match the tabs exactly, with no
            // duplicates.
            assertEquals(tabs(again), SharedData.userSemesterDeList);
            again.finish();
        }
    }

    @Test
    public void analysisWorksOutCreditsGpaAverageAndFailuresPerSemesterAndOverall() {
        // Worked figures: credits 4+2+3 give 9 taken, and with the 50 failed, 4+3 give 7 gained.
        // GPA by credit is (4·4+2·0+3·3)/9 = 25/9 = 2.78. The weighted score is (90·4+50·2+80·3)/9
        // = 700/9 = 77.78. The first semester alone gives 16/6 = 2.67 and 460/6 = 76.67.
        user.academy = record(score("操作系统", "2018-2019-1", 4, 90, 4), score("大学物理", "2018-2019-1", 2, 50, 0),
                score("编译原理", "2018-2019-2", 3, 80, 3));
        GradesActivity grades = openGrades();
        grades.findViewById(R.id.score_analyse).performClick();
        ScoreAnalyseActivity analyse = next(grades, ScoreAnalyseActivity.class);
        List<String> figures = new ArrayList<>();
        // The list holds the overall entry 全部 first, then one entry per semester, newest first.
        for (ScoreAnalyseInf inf : SharedData.scoreAnalyseInfList) {
            figures.add(String.format("%s %.1f/%.1f %.2f %.2f %d", inf.semester, inf.gainedCredit, inf.electivedCredit,
                    inf.gpa, inf.weightedGrades, inf.unPassedCount));
        }
        assertEquals(Arrays.asList("全部 7.0/9.0 2.78 77.78 1", "2018-2019 第二学期 3.0/3.0 3.00 80.00 0",
                "2018-2019 第一学期 4.0/6.0 2.67 76.67 1"), figures);
        assertEquals(1, SharedData.unPassedCountAll);
        assertEquals("全部 已获学分 7.0 / 已修学分 9.0 平均绩点 2.78 加权平均分 77.78 未通过 1 门",
                rows(analyse.findViewById(R.id.scoreAnalyseRecyclerView)).get(0));
    }

    @Test
    public void scoreSearchFindsCoursesByName() {
        GradesActivity grades = openGrades();
        grades.findViewById(R.id.score_search).performClick();
        ScoreSearchActivity search = next(grades, ScoreSearchActivity.class);
        EditText input = search.findViewById(R.id.score_search_input);
        RecyclerView list = search.findViewById(R.id.scoreSearchRecyclerView);
        // Setting the text alone runs the search; no button is pressed. The word matches three
        // courses in the seeded record, across three semesters.
        input.setText("数学");
        assertEquals(Arrays.asList("高等数学A(1) 2018-2019 第一学期  学分 5  绩点 3.7 88",
                "高等数学A(2) 2018-2019 第二学期  学分 5  绩点 3 81", "离散数学 2019-2020 第一学期  学分 3  绩点 3 79"), rows(list));
        input.setText("化学");
        assertEquals(0, rows(list).size());
    }

    @Test
    public void examsSplitIntoFinishedUnfinishedAndInScheduleAndFold() throws Exception {
        // An exam ten days from now lies in the future, so it lands under unfinished; its date
        // changes with today, so only its name is checked.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.DAY_OF_MONTH, 10);
        user.academy = record();
        // A past date with a time range counts as finished. The row shows it as 2019-1-10 with its
        // weekday, a Thursday.
        user.academy.exams.add(exam("数据结构", "2019年1月10日(09:00-11:00)"));
        user.academy.exams.add(exam("编译原理", String.format("%d年%d月%d日(14:00-16:00)", soon.get(Calendar.YEAR),
                soon.get(Calendar.MONTH) + 1, soon.get(Calendar.DAY_OF_MONTH))));
        // An empty period puts the exam in the schedule list as 时间待定.
        user.academy.exams.add(exam("大学物理", ""));
        // A date with no time goes to the schedule list too, not to finished.
        user.academy.exams.add(exam("线性代数", "2019年1月12日"));
        main.findViewById(R.id.exams).performClick();
        ExamInfActivity exams = next(main, ExamInfActivity.class);
        TextView finished = exams.findViewById(R.id.examFinishHeaderText);
        // The header count shows once the exams have loaded, so the test waits for it before
        // reading any list.
        idleUntil(() -> "已完成考试 (1)".contentEquals(finished.getText()));
        assertEquals("未完成考试 (1)", ((TextView) exams.findViewById(R.id.examHeaderUnfinishText)).getText().toString());
        RecyclerView finishedList = exams.findViewById(R.id.examFinishRecyclerView);
        assertEquals(Arrays.asList("数据结构 期末考试 2019-1-10 09:00-11:00 周四 教1-201"), rows(finishedList));
        assertEquals(Arrays.asList("编译原理"), names(exams.findViewById(R.id.examUnfinishRecyclerView)));
        assertEquals(Arrays.asList("大学物理 期末考试 时间待定 教1-201", "线性代数 期末考试 2019-1-12  教1-201"),
                rows(exams.findViewById(R.id.examInscheduleRecyclerView)));

        // A tap on the header folds the finished list and turns its colour marker snow white; a
        // second tap unfolds it.
        View marker = exams.findViewById(R.id.examFinishHeaderColor);
        exams.findViewById(R.id.examFinishHeaderLayout).performClick();
        assertEquals(View.GONE, finishedList.getVisibility());
        assertEquals(exams.getColor(R.color.snow_white), ((ColorDrawable) marker.getBackground()).getColor());
        exams.findViewById(R.id.examFinishHeaderLayout).performClick();
        assertEquals(View.VISIBLE, finishedList.getVisibility());

        // This exam is added last but is earlier, on 8 January, so after the pull it is listed
        // before the one on the 10th.
        user.academy.exams.add(exam("离散数学", "2019年1月8日(09:00-11:00)"));
        pull(exams.findViewById(R.id.messageFragmentSwipRefreshLayout));
        idleUntil(() -> "已完成考试 (2)".contentEquals(finished.getText()));
        assertEquals(Arrays.asList("离散数学", "数据结构"), names(finishedList));
    }

    private GradesActivity openGrades() {
        main.findViewById(R.id.grades).performClick();
        GradesActivity grades = next(main, GradesActivity.class);
        SwipeRefreshLayout refresh = grades.findViewById(R.id.scoreSwipeRefreshLayout);
        // Waits for the first load to end, so callers see the tabs and rows it fills.
        idleUntil(() -> !refresh.isRefreshing());
        return grades;
    }


    private static List<String> tabs(GradesActivity grades) {
        TabLayout tabs = grades.findViewById(R.id.examScoreTabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    /** The texts of each row that a list shows, joined by spaces. */
    private static List<String> rows(RecyclerView list) {
        // Runs pending main-looper work first, so adapter changes reach the list before it is laid
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        // Without a layout pass a RecyclerView under Robolectric has no child rows. A width of
        // 1080 exactly and at most 5000 pixels of height are given, and rows past that height are
        // not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)).trim());
        return rows;
    }

    private static String texts(View view) {
        // Each text ends with a space, so an empty TextView adds a second space to the row.
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        // The instanceof test sits in the loop condition, so a view that is neither text nor group
        // adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static List<String> names(RecyclerView list) {
        // Takes the row's first space-separated word, which is the course name for these rows.
        return rows(list).stream().map(row -> row.split(" ")[0]).collect(Collectors.toList());
    }

    /** The user's university record, holding these grades. */
    private static Seed.AcademyRecord record(ExamScoreInf... scores) {
        // The record's grades and exams lists already exist, so the helpers only add to them; with
        // no scores, the grades list stays empty.
        Seed.AcademyRecord record = new Seed.AcademyRecord();
        record.grades.addAll(Arrays.asList(scores));
        return record;
    }

    private static ExamScoreInf score(String name, String semester, float credit, float score, float gpa) {
        ExamScoreInf inf = new ExamScoreInf();
        inf.name = name;
        inf.semester = semester;
        inf.credit = credit;
        inf.score = score;
        inf.gpa = gpa;
        return inf;
    }

    private static ExamInf exam(String name, String period) {
        ExamInf inf = new ExamInf();
        inf.name = name;
        // Every exam gets the same type and room, which is why each expected row ends in 期末考试 …
        // 教1-201.
        inf.type = "期末考试";
        inf.period = period;
        inf.address = "教1-201";
        return inf;
    }
}
