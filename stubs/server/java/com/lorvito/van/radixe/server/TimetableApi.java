/*
 * Server replacement (see ApiServer): the timetable of the bound university account, and where
 * today falls in its university's semester.
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.model.timetable.CurrentSemesterInf;
import com.lorvito.van.radixe.model.timetable.TimeTableInf;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

public class TimetableApi {
    private final ApiServer server;

    private TimetableApi(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        TimetableApi api = new TimetableApi(server);
        server.on("GET", "/v2/today", api::today);
        server.on("GET", "/v2/courses", api::courses);
    }

    /** The semester of the user's university begun last on the server's date, null if none. */
    private Seed.Semester semester(User user) {
        Seed.Semester current = null;
        for (Seed.Semester semester : server.data.semesters) {
            if (semester.university_id == user.academy.university_id
                    && !LocalDate.parse(semester.start).isAfter(LocalDate.now())
                    && (current == null || semester.start.compareTo(current.start) > 0)) {
                current = semester;
            }
        }
        return current;
    }

    /** GET /v2/today: the current semester, the days since it began and the week (from 1). */
    private MockResponse today(ApiServer.Req req) {
        Seed.Semester semester = req.user.academy == null ? null : semester(req.user);
        if (semester == null) {
            return server.fail(404, req.user.academy == null ? "未绑定教务处帐号" : "学期尚未开始");
        }
        CurrentSemesterInf today = new CurrentSemesterInf();
        today.daydelta = (int) ChronoUnit.DAYS.between(LocalDate.parse(semester.start), LocalDate.now());
        today.week = today.daydelta / 7 + 1;
        today.current_semester = semester.semester;
        today.current_semester_start = semester.start;
        return server.ok(ApiServer.map("today", today));
    }

    /** GET /v2/courses: the account's courses of the current semester. */
    private MockResponse courses(ApiServer.Req req) {
        Seed.Semester semester = req.user.academy == null ? null : semester(req.user);
        if (semester == null) {
            return server.fail(404, req.user.academy == null ? "未绑定教务处帐号" : "学期尚未开始");
        }
        List<TimeTableInf> courses = new ArrayList<>();
        for (TimeTableInf course : req.user.academy.courses) {
            if (course.semester.equals(semester.semester)) {
                courses.add(course);
            }
        }
        return server.ok(ApiServer.map("courses", courses));
    }
}
