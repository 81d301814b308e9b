/*
 * The timetable tab shows the courses of one chosen week, grouped by weekday, under a horizontal
 * week picker. On creation it loads the saved timetable from SQLite into SharedData.timeTableList,
 * and it fetches /v2/courses when the database is empty or on pull-to-refresh. It also asks
 * /v2/today for the current week. Network callbacks parse off the main thread and post the shared
 * updates and redraws to handler. chooseWeek is the only redraw path: it rebuilds the week labels,
 * marks the picker and inflates day headers and course cards. Tapping a card opens
 * RemindEditActivity for that course through SharedData.timeTableInf.
 */
package com.lorvito.van.radixe.module.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.CommonValues;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.constantdata.StaticMethod;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.timetable.CurrentSemesterInfRoot;
import com.lorvito.van.radixe.model.timetable.TimeTableInf;
import com.lorvito.van.radixe.model.timetable.TimeTableInfRoot;
import com.lorvito.van.radixe.module.RemindEditActivity;
import com.lorvito.van.radixe.module.timetable.adapter.TimeTableWeekChooseItemAdapter;
import com.lorvito.van.radixe.saves.sqlite.SqliteHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * “课表”标签：所选一周每天上的课，周选择器，点击课程为它写一条记录
 */
public class TimeTableFragment extends Fragment {
    /**
     * Moves work from the OkHttp callbacks onto the main thread, because chooseWeek and the
     * refresh layout touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The picker's labels, "1" to "n". They are rebuilt in place by chooseWeek, because the
     * adapter holds this list.
     */
    private final List<String> weeks = new ArrayList<>();
    private Context context;
    private TextView weekTitle, noCourse;
    private LinearLayout courseList;
    private RecyclerView weekChoose;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TimeTableWeekChooseItemAdapter weekChooseAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_table, container, false);
        // The application context is kept for the database, colors and intents because it outlives
        // this view.
        context = requireContext().getApplicationContext();
        weekTitle = view.findViewById(R.id.week_title);
        noCourse = view.findViewById(R.id.no_course);
        courseList = view.findViewById(R.id.course_list);
        swipeRefreshLayout = view.findViewById(R.id.time_table_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.tree_poppy);
        swipeRefreshLayout.setOnRefreshListener(this::loadCourses);
        weekChoose = view.findViewById(R.id.week_choose);
        weekChoose.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter reads the day lists of SharedData.timeTableList, which are refilled in place.
        weekChooseAdapter = new TimeTableWeekChooseItemAdapter(R.layout.item_time_table_week_choose, weeks, SharedData.timeTableList);
        weekChooseAdapter.setOnItemClickListener((adapter, itemView, position) -> chooseWeek(position));
        weekChoose.setAdapter(weekChooseAdapter);
        // 从数据库读取保存的课表（没有时是七个空的日子），数据库为空时从服务器获取
        SqliteHandle.loadTimeTableData(context);
        // The week drawn just below comes from the loaded data, and the fetch posts a redraw once
        // the server answers.
        if (SqliteHandle.isTimeTableEmpty(context)) {
            swipeRefreshLayout.setRefreshing(true);
            loadCourses();
        }
        // weekNo is 1-based and picker positions are 0-based. Until loadToday answers, this uses
        // whatever weekNo already holds.
        chooseWeek(TimeTableInf.weekNo - 1);
        loadToday();
        return view;
    }

    /**
     * 获取当前学期和当前周，并选中当前周
     */
    private void loadToday() {
        OkHttpUtils.doGet("/v2/today", new OkCallBack() {
            @Override
            public void onOK(String json) {
                JsonRootBean<CurrentSemesterInfRoot> root = OkHttpUtils.gson.fromJson(json, new TypeToken<JsonRootBean<CurrentSemesterInfRoot>>() {
                }.getType());
                SharedData.currentSemesterInf = root.data.today;
                SharedData.currentWeek = root.data.today.week;
                SharedData.currentSemester = root.data.today.current_semester;
                // Updating the static weekNo means the next time this fragment is created it opens
                // on the current week.
                TimeTableInf.weekNo = root.data.today.week;
                handler.post(() -> {
                    chooseWeek(TimeTableInf.weekNo - 1);
                    // Scrolls the picker so the selected week is on screen.
                    weekChoose.scrollToPosition(TimeTableInf.weekNo - 1);
                });
            }
        });
    }

    /**
     * 从服务器获取课表：按星期分组，同名课程同一种颜色，保存到数据库
     */
    private void loadCourses() {
        OkHttpUtils.doGet("/v2/courses", new OkCallBack() {
            @Override
            public void onOK(String json) {
                JsonRootBean<TimeTableInfRoot> root = OkHttpUtils.gson.fromJson(json, new TypeToken<JsonRootBean<TimeTableInfRoot>>() {
                }.getType());
                // Seven lists indexed by weekday - 1, so weekday must be between 1 and 7, or the
                // get below throws.
                List<List<TimeTableInf>> days = new ArrayList<>();
                for (int i = 0; i < 7; i++) {
                    days.add(new ArrayList<>());
                }
                List<String> titles = new ArrayList<>();
                for (TimeTableInf course : root.data.courses) {
                    if (!titles.contains(course.title)) {
                        titles.add(course.title);
                    }
                    // Each course's color index is the position where its title first appeared,
                    // modulo the palette size. With a palette of 5 and titles A, B, A, C, the
                    // indices are 0, 1, 0, 2, and a sixth distinct title wraps back to 0.
                    course.colorIndex = titles.indexOf(course.title) % CommonValues.TIME_TABLE_COLOR_DEFAULT.length;
                    days.get(course.weekday - 1).add(course);
                }
                handler.post(() -> {
                    // The picker adapter holds this same list, so it is refilled in place and not
                    // replaced. The database is refreshed only after the list is filled.
                    SharedData.timeTableList.clear();
                    SharedData.timeTableList.addAll(days);
                    SqliteHandle.creatOrRefreshTimeTableSQLite(context);
                    swipeRefreshLayout.setRefreshing(false);
                    // Redraws whichever week is selected, rather than jumping back to the current
                    // week.
                    chooseWeek(weekChooseAdapter.chooseWeek);
                });
            }
        });
    }

    /**
     * 选择第 position + 1 周：周选择器上标出，并列出这周每天上的课
     */
    @SuppressLint("DefaultLocale")
    private void chooseWeek(int position) {
        // The picker offers every week that a course's week_binary covers, and the current week.
        int weekCount = Math.max(position + 1, TimeTableInf.weekNo);
        for (List<TimeTableInf> day : SharedData.timeTableList) {
            for (TimeTableInf course : day) {
                weekCount = Math.max(weekCount, course.week_binary.length());
            }
        }
        weeks.clear();
        for (int week = 1; week <= weekCount; week++) {
            weeks.add(String.valueOf(week));
        }
        // Setting chooseWeek on the adapter highlights that item when the picker redraws.
        weekChooseAdapter.chooseWeek = position;
        weekChooseAdapter.notifyDataSetChanged();
        weekTitle.setText(String.format("第%d周", position + 1));
        courseList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(courseList.getContext());
        // The day index also selects the weekday character from DAY_IN_WEEK_CHAR.
        for (int day = 0; day < SharedData.timeTableList.size(); day++) {
            List<TimeTableInf> held = new ArrayList<>();
            for (TimeTableInf course : SharedData.timeTableList.get(day)) {
                // isCurrentWeek is given the 1-based week number.
                if (StaticMethod.isCurrentWeek(position + 1, course.week_binary)) {
                    held.add(course);
                }
            }
            // Days with no course in this week get no header at all.
            if (held.isEmpty()) {
                continue;
            }
            // Sorts the courses by starting period, so a day's cards read from first period to
            // last.
            Collections.sort(held, (a, b) -> a.course_start - b.course_start);
            TextView dayView = (TextView) inflater.inflate(R.layout.item_time_table_day, courseList, false);
            dayView.setText("星期" + CommonValues.DAY_IN_WEEK_CHAR.get(day));
            courseList.addView(dayView);
            for (TimeTableInf course : held) {
                TextView courseView = (TextView) inflater.inflate(R.layout.item_time_table_course, courseList, false);
                // course_start and course_end count the periods from 0
                courseView.setText(String.format("%s\n%s  第%d-%d节", course.title, course.location, course.course_start + 1, course.course_end + 1));
                courseView.setBackgroundColor(ContextCompat.getColor(context, CommonValues.TIME_TABLE_COLOR_DEFAULT[course.colorIndex]));
                courseView.setOnClickListener(v -> addNote(course));
                courseList.addView(courseView);
            }
        }
        // The empty-week notice depends only on whether any view was added above.
        noCourse.setVisibility(courseList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 为课程写一条新记录
     */
    private void addNote(TimeTableInf course) {
        // The course is passed through SharedData rather than intent extras, so RemindEditActivity
        // must read it from there.
        SharedData.timeTableInf = course;
        Intent intent = new Intent(context, RemindEditActivity.class);
        intent.putExtra("isView", false);
        startActivity(intent);
    }
}
