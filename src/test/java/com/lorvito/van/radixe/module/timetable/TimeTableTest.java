/*
 * Robolectric tests of the main screen's timetable. Each test signs in its own phone number and
 * moves the seeded 2026-2027-1 semester start so that today falls in a chosen week. It then opens
 * the main screen through MainScreenTest and waits until the week and course list are filled.
 * Assertions compare the list's flattened text with the state left in SharedData and SQLite after
 * loading, picking a week, restarting with the server withholding data, pulling to refresh, and
 * tapping a course.
 */
package com.lorvito.van.radixe.module.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.model.timetable.TimeTableInf;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.RemindEditActivity;
import com.lorvito.van.radixe.module.other.MainScreenTest;
import com.lorvito.van.radixe.saves.sqlite.SqliteHandle;
import com.lorvito.van.radixe.server.Seed;
import com.lorvito.van.radixe.server.User;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TimeTableTest extends AppTestCase {

    /** The main screen of a bound account whose semester (2026-2027-1) is in its week-th week. */
    private static MainActivity timetable(User user, int week) {
        for (Seed.Semester semester : server.data.semesters) {
            if (semester.semester.equals("2026-2027-1")) {
                // Shifting the start back by week - 1 weeks puts today in that week: with week 2
                // the start is today minus one week, and with week 1 it is today.
                semester.start = LocalDate.now().minusWeeks(week - 1).toString();
            }
        }
        MainActivity main = MainScreenTest.mainScreen(user);
        // Waits for both the static week number and at least one list row, so assertions never see
        // a screen that is only partly loaded.
        idleUntil(() -> TimeTableInf.weekNo == week && !shown(main).isEmpty());
        return main;
    }

    /** The texts of the timetable's days and courses. */
    private static String shown(MainActivity main) {
        StringBuilder text = new StringBuilder();
        ViewGroup list = main.findViewById(R.id.course_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child is cast to TextView, and '|' follows each one including the last, so
            // expected strings end with '|' and day headers and courses appear in list order.
            text.append(((TextView) list.getChildAt(i)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void theCurrentWeeksCoursesComeFromTheServerAndAreSaved() {
        MainActivity main = timetable(signIn("13300135000"), 2);
        assertEquals("第2周", ((TextView) main.findViewById(R.id.week_title)).getText().toString());
        assertEquals("星期一|数据结构\n一教201  第1-2节|概率论与数理统计\n二教105  第5-6节|星期二|计算机组成原理\n一教305  第3-4节|"
                + "星期四|体育（篮球）\n东操场  第3-4节|星期五|大学英语（四）\n二教310  第1-2节|", shown(main));
        assertEquals(2, SharedData.currentWeek);
        assertEquals("2026-2027-1", SharedData.currentSemester);
        // A non-empty table shows that the courses fetched from the server were also written to
        // SQLite.
        assertFalse(SqliteHandle.isTimeTableEmpty(main));
        // one colour per title: Wednesday's lab is Monday's 数据结构
        assertEquals(SharedData.timeTableList.get(0).get(0).colorIndex, SharedData.timeTableList.get(2).get(0).colorIndex);
    }

    @Test
    public void aPickedWeekShowsItsCoursesAndItsDots() {
        MainActivity main = timetable(signIn("13300135001"), 2);
        RecyclerView weeks = main.findViewById(R.id.week_choose);
        assertEquals(18, weeks.getAdapter().getItemCount());
        // Measuring and laying out the week strip at a fixed size creates the holders for
        // positions 8 and 9; without a layout pass findViewHolderForAdapterPosition returns null.
        weeks.measure(0, 0);
        weeks.layout(0, 0, 1200, 200);
        // Adapter positions start at 0, so position 8 is week 9 and position 9 is week 10.
        View week9 = weeks.findViewHolderForAdapterPosition(8).itemView, week10 = weeks.findViewHolderForAdapterPosition(9).itemView;
        week9.performClick();
        assertEquals("第9周", ((TextView) main.findViewById(R.id.week_title)).getText().toString());
        assertTrue(shown(main).contains("操作系统"));
        assertFalse(shown(main).contains("计算机组成原理"));
        // Wednesday's lab (periods 7-8) is held in odd weeks only
        assertTrue(shown(main).contains("实验楼412"));
        // The same indicator cell uses the tree background in week 9 and the plain one in week 10,
        // matching the odd-week lab.
        assertEquals(R.drawable.time_table_week_choose_indicator_background_tree,
                shadowOf(week9.findViewById(R.id.indicator_3_2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.time_table_week_choose_indicator_background,
                shadowOf(week10.findViewById(R.id.indicator_3_2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aRestartReadsTheSavedCoursesAndAPullRefreshesThem() throws Exception {
        User user = signIn("13300135002");
        timetable(user, 2);
        // the next start: the process forgot them, the server answers no more
        user.academy = null;
        // Emptying the in-memory list forces the new activity to fill the screen from the SQLite
        // rows saved by the first load.
        SharedData.timeTableList.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main).contains("计算机组成原理\n一教305  第3-4节"));
        assertEquals("2026-2027-1", SharedData.timeTableList.get(1).get(0).semester);

        // A different academy record makes the refresh return a different timetable, so the old
        // courses must vanish.
        user.academy = server.data.academy_records.get(1);
        SwipeRefreshLayout refresh = main.findViewById(R.id.time_table_swipe_refresh);
        pull(refresh);
        idleUntil(() -> shown(main).contains("软件工程导论"));
        assertFalse(shown(main).contains("数据结构"));
        assertFalse(refresh.isRefreshing());
        // Reloading from SQLite proves the refreshed courses were stored, not only shown.
        SqliteHandle.loadTimeTableData(main);
        assertEquals("数据库原理", SharedData.timeTableList.get(3).get(0).title);
    }

    @Test
    public void aTappedCourseOpensANewNoteForIt() {
        MainActivity main = timetable(signIn("13300135003"), 2);
        ViewGroup list = main.findViewById(R.id.course_list);
        // Child 4 is Tuesday's first course: child 0 is the Monday header, children 1 and 2 are
        // Monday's courses, and child 3 is the Tuesday header.
        list.getChildAt(4).performClick();
        TimeTableInf course = SharedData.timeTableList.get(1).get(0);
        // The tap must store the very object held in the day list, not a copy.
        assertSame(course, SharedData.timeTableInf);
        assertEquals("计算机组成原理", SharedData.timeTableInf.title);
        RemindEditActivity note = next(main, RemindEditActivity.class);
        assertEquals("计算机组成原理", ((TextView) note.findViewById(R.id.class_title_dis)).getText().toString());
    }
}
