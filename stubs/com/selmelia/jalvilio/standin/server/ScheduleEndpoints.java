/* Stand-in for the school's HTTP backend ("etoh"): the timetable page (课程表) that the app's ScheduleActivity shows in
 * its web view. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.selmelia.jalvilio.standin.server.AccountEndpoints.array;
import static com.selmelia.jalvilio.standin.server.AccountEndpoints.str;

/**
 * Table timetables: a class's week (classId, days: one text a weekday from Monday, the subject codes of its lessons
 * in order, separated by spaces). Who teaches a lesson is the class member whose subjectCodes hold its subject.
 */
final class ScheduleEndpoints {

    static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    private ScheduleEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/user/2/schedule.htm", ScheduleEndpoints::schedule);
    }

    /**
     * userId (the signed-in teacher or student, or the child of a parent's tab), mapType (the map area of the
     * signed-in user's school, as the login reply gives it): the user's week as an HTML page, none for a user
     * outside a school of that area. In a class where the user teaches, the week holds the lessons of the user's
     * subjects with the class; in another (a student's), all its lessons with their teacher. No ticket: the web view
     * sends none.
     */
    static Object schedule(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject u = store.userById(call.text("userId"));
            JSONObject school = u == null ? null : store.first("schools", "id", str(u, "schoolId"));
            if (u == null || call.intParam("mapType", -1) != (school == null ? 0 : school.getIntValue("mapType"))) {
                return null;
            }
            List<List<StringBuilder>> grid = new ArrayList<List<StringBuilder>>();
            int lessons = 0;
            for (JSONObject m : store.where("classMembers", "userId", u.getString("userId"))) {
                JSONObject c = store.first("classes", "id", m.getString("classId"));
                JSONObject week = store.first("timetables", "classId", m.getString("classId"));
                if (c == null || week == null) {
                    continue;
                }
                JSONArray teaches = array(m, "subjectCodes");
                JSONArray days = week.getJSONArray("days");
                for (int d = 0; d < days.size(); d++) {
                    String[] codes = days.getString(d).trim().split("\\s+");
                    lessons = Math.max(lessons, codes.length);
                    for (int l = 0; l < codes.length; l++) {
                        StringBuilder cell = cell(grid, d, l);
                        if (!teaches.isEmpty() && !teaches.contains(codes[l])) {
                            continue;
                        }
                        JSONObject subject = store.first("subjects", "code", codes[l]);
                        String who = teaches.isEmpty() ? teacherOf(store, c.getString("id"), codes[l]) : str(c, "name");
                        cell.append(cell.length() == 0 ? "" : "<br>")
                                .append(SeedFiles.xml(subject == null ? codes[l] : str(subject, "name")))
                                .append(who.isEmpty() ? "" : "<br>" + SeedFiles.xml(who));
                    }
                }
            }
            String title = SeedFiles.xml(str(u, "realName")) + "的课程表";
            StringBuilder body = new StringBuilder("<h3>" + title + "</h3>");
            if (grid.isEmpty()) {
                body.append("<p>暂无课程</p>");
            } else {
                body.append("<table border=\"1\"><tr><th></th>");
                for (int d = 0; d < grid.size(); d++) {
                    body.append("<th>").append(WEEKDAYS[d]).append("</th>");
                }
                body.append("</tr>");
                for (int l = 0; l < lessons; l++) {
                    body.append("<tr><th>第").append(l + 1).append("节</th>");
                    for (int d = 0; d < grid.size(); d++) {
                        body.append("<td>").append(cell(grid, d, l)).append("</td>");
                    }
                    body.append("</tr>");
                }
                body.append("</table>");
            }
            String html = "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + body
                    + "</body></html>";
            return new Store.StoredFile("schedule.htm", "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8),
                    "");
        }
    }

    /** The cell of weekday d and lesson l (from 0), made empty when new */
    private static StringBuilder cell(List<List<StringBuilder>> grid, int d, int l) {
        while (grid.size() <= d) {
            grid.add(new ArrayList<StringBuilder>());
        }
        List<StringBuilder> day = grid.get(d);
        while (day.size() <= l) {
            day.add(new StringBuilder());
        }
        return day.get(l);
    }

    /** The name of the class's member who teaches the subject, or "" */
    private static String teacherOf(Store store, String classId, String code) {
        for (JSONObject m : store.where("classMembers", "classId", classId)) {
            JSONObject t = store.userById(m.getString("userId"));
            if (t != null && array(m, "subjectCodes").contains(code)) {
                return str(t, "realName");
            }
        }
        return "";
    }
}
