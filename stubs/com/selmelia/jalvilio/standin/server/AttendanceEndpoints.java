/* Stand-in for the school's OA backend: teacher attendance (tacherAttendance/...), on the store's
 * attendancePlaces, attendanceClocks and attendanceApplies tables. Registered by AttendanceEndpoints.register(routes). */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import static com.selmelia.jalvilio.standin.server.OaCalls.check;
import static com.selmelia.jalvilio.standin.server.OaCalls.text;

/**
 * One shift a working day (Monday to Friday): to work at {@code workStart} (type "1", late from then on, open
 * until {@code split}), off work at {@code workEnd} (type "2", early before it, open from {@code split}); the
 * times come from the school's row in {@code attendancePlaces}, with its place (latitude, longitude, range in
 * metres). Rest days are its restDays (by default Saturday and Sunday). A past working day's slot with no clock is reported as state 98 (缺卡);
 * an apply for it is stored with state 1 (审批中) and shown on that slot.
 */
final class AttendanceEndpoints {

    static final String BASE = "/remote/openapi/office/tacherAttendance/";
    static final String TO_WORK = "1";
    static final String OFF_WORK = "2";
    static final int NO_CLOCK = 98;

    private AttendanceEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        OaCalls.putSignedIn(routes, BASE + "attendanceDetail", AttendanceEndpoints::detail);
        OaCalls.putSignedIn(routes, BASE + "attendanceSubmit", AttendanceEndpoints::submit);
        OaCalls.putSignedIn(routes, BASE + "attendanceMonth", AttendanceEndpoints::month);
        OaCalls.putSignedIn(routes, BASE + "attendanceApply", AttendanceEndpoints::apply);
        OaCalls.putSignedIn(routes, BASE + "attendanceCount", AttendanceEndpoints::count);
    }

    // ---- time helpers ----

    static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(zone()).toLocalDate();
    }

    static long at(LocalDate d, String hhmm) {
        return d.atTime(LocalTime.parse(hhmm)).atZone(zone()).toInstant().toEpochMilli();
    }

    static long start(LocalDate d) {
        return d.atStartOfDay(zone()).toInstant().toEpochMilli();
    }

    /** Rest days of the school: its row's restDays (ISO day numbers, 1 Monday .. 7 Sunday), by default 6 and 7 */
    static boolean rest(JSONObject p, LocalDate d) {
        JSONArray days = p.getJSONArray("restDays");
        if (days == null) {
            return d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
        }
        return days.contains(d.getDayOfWeek().getValue());
    }

    /** The caller's school's attendance settings */
    static JSONObject place(Store store, JSONObject user) {
        JSONObject p = store.first("attendancePlaces", "schoolId", user.getString("schoolId"));
        if (p == null) {
            throw new OaCalls.OaFail("本单位未开通考勤");
        }
        return p;
    }

    /** The shift of a day: [{workTimeInfo, offWorkTimeInfo}], empty on a rest day */
    static JSONArray timeInfo(JSONObject p, LocalDate d) {
        JSONArray list = new JSONArray();
        if (rest(p, d)) {
            return list;
        }
        JSONObject work = new JSONObject(true);
        work.put("startTime", at(d, p.getString("workStart")));
        work.put("startTimeStr", p.getString("workStart"));
        work.put("lateTime", at(d, p.getString("workStart")) + 60_000L);
        work.put("startTimeType", TO_WORK);
        work.put("startTimeTypeStr", "上班");
        work.put("stopClockTime", at(d, p.getString("split")));
        JSONObject off = new JSONObject(true);
        off.put("endTime", at(d, p.getString("workEnd")));
        off.put("endTimeStr", p.getString("workEnd"));
        off.put("earlyTime", at(d, p.getString("workEnd")));
        off.put("endTimeType", OFF_WORK);
        off.put("endTimeTypeStr", "下班");
        off.put("startClockTime", at(d, p.getString("split")));
        JSONObject ti = new JSONObject(true);
        ti.put("workTimeInfo", work);
        ti.put("offWorkTimeInfo", off);
        list.add(ti);
        return list;
    }

    static String stateName(int state) {
        switch (state) {
        case 0:
            return "正常";
        case 1:
            return "迟到";
        case 2:
            return "早退";
        case 3:
            return "地点异常";
        default:
            return "缺卡";
        }
    }

    /** The clocks of a user's day as the app's ClockInfo, with 98 for a past working day's missing slot */
    static JSONArray clockInfos(Store store, JSONObject p, String userId, LocalDate d) {
        JSONArray out = new JSONArray();
        LocalDate today = LocalDate.now(zone());
        for (String type : new String[] { TO_WORK, OFF_WORK }) {
            JSONObject clock = null;
            for (JSONObject c : store.where("attendanceClocks", "userId", userId)) {
                if (Store.same(c.get("date"), d.toString()) && Store.same(c.get("type"), type)) {
                    clock = c;
                }
            }
            JSONObject info = new JSONObject(true);
            String timeStr = TO_WORK.equals(type) ? p.getString("workStart") : p.getString("workEnd");
            info.put("type", type);
            info.put("attendanceTime", timeStr);
            info.put("attendanceTimeLong", start(d));
            info.put("attendanceRangeTime", at(d, timeStr));
            if (clock != null) {
                info.put("clockState", clock.getString("clockState"));
                info.put("clockStateName", stateName(clock.getIntValue("clockState")));
                info.put("clockTime", clock.getLongValue("clockTime"));
                info.put("clockPlace", clock.getString("clockPlace"));
                info.put("remark", clock.getString("remark"));
            } else if (!rest(p, d) && d.isBefore(today)) {
                info.put("clockState", String.valueOf(NO_CLOCK));
                info.put("clockStateName", stateName(NO_CLOCK));
                info.put("clockTime", at(d, timeStr));
            } else {
                continue;
            }
            JSONObject applyRow = null;
            for (JSONObject a : store.where("attendanceApplies", "userId", userId)) {
                if (Store.same(a.get("date"), d.toString()) && Store.same(a.get("type"), type)) {
                    applyRow = a;
                }
            }
            if (applyRow != null) {
                JSONObject ai = new JSONObject(true);
                ai.put("state", applyRow.getIntValue("state"));
                ai.put("stateName", applyRow.getString("stateName"));
                ai.put("url", "");
                info.put("applyInfo", ai);
            }
            out.add(info);
        }
        return out;
    }

    static JSONArray places(JSONObject p) {
        JSONArray list = new JSONArray();
        JSONObject pl = new JSONObject(true);
        pl.put("name", p.getString("name"));
        pl.put("latitude", p.getString("latitude"));
        pl.put("longitude", p.getString("longitude"));
        pl.put("range", p.getDoubleValue("range"));
        list.add(pl);
        return list;
    }

    static LocalDate requestedDay(JSONObject params) {
        String t = text(params, "attendanceDate");
        return t.isEmpty() ? LocalDate.now(zone()) : day(Long.parseLong(t));
    }

    /** The first day of the params' year and month (each by default today's) */
    static LocalDate requestedMonth(JSONObject params, LocalDate today) {
        int year = text(params, "year").isEmpty() ? today.getYear() : Integer.parseInt(text(params, "year"));
        int month = text(params, "month").isEmpty() ? today.getMonthValue() : Integer.parseInt(text(params, "month"));
        return LocalDate.of(year, month, 1);
    }

    static Object detail(Call call, Store store, JSONObject params, JSONObject user) {
        JSONObject p = place(store, user);
        LocalDate d = requestedDay(params);
        LocalDate today = LocalDate.now(zone());
        JSONObject o = new JSONObject(true);
        o.put("attendanceDate", start(d));
        o.put("currTime", System.currentTimeMillis());
        o.put("dataType", d.isBefore(today) ? -1 : d.isAfter(today) ? 1 : 0);
        o.put("holiday", rest(p, d));
        o.put("timeInfo", timeInfo(p, d));
        o.put("clockInfos", clockInfos(store, p, user.getString("userId"), d));
        o.put("leaves", new JSONArray());
        o.put("places", places(p));
        // the latest missing clock of the last seven days, offered for an apply after clocking in
        for (int back = 1; back <= 7 && d.equals(today); back++) {
            LocalDate prev = today.minusDays(back);
            for (Object ci : clockInfos(store, p, user.getString("userId"), prev)) {
                JSONObject c = (JSONObject) ci;
                if (c.getIntValue("clockState") == NO_CLOCK && c.get("applyInfo") == null && o.get("noClock") == null) {
                    JSONObject nc = new JSONObject(true);
                    nc.put("attendanceDate", start(prev));
                    nc.put("type", c.getIntValue("type"));
                    nc.put("typeStr", TO_WORK.equals(c.getString("type")) ? "上班" : "下班");
                    nc.put("timeStr", c.getString("attendanceTime"));
                    o.put("noClock", nc);
                }
            }
        }
        return o;
    }

    /** Metres between two points (haversine) */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static Object submit(Call call, Store store, JSONObject params, JSONObject user) {
        JSONObject p = place(store, user);
        check(!text(params, "clockPlace").isEmpty(), "未获取到打卡地点");
        String type = text(params, "type");
        check(TO_WORK.equals(type) || OFF_WORK.equals(type), "打卡类型错误");
        LocalDate d = requestedDay(params);
        check(!d.isAfter(LocalDate.now(zone())), "不能为以后的日期打卡");
        int state;
        try {
            state = Integer.parseInt(text(params, "clockState"));
        } catch (NumberFormatException e) {
            state = 0;
        }
        String lat = text(params, "latitude");
        String lng = text(params, "longitude");
        if (!lat.isEmpty() && !lng.isEmpty() && distance(Double.parseDouble(lat), Double.parseDouble(lng),
                p.getDoubleValue("latitude"), p.getDoubleValue("longitude")) > p.getDoubleValue("range")) {
            state = 3;
        }
        long clockTime = text(params, "clockTime").isEmpty() ? System.currentTimeMillis() : Long.parseLong(text(params, "clockTime"));
        JSONObject row;
        synchronized (store) {
            row = null;
            for (JSONObject c : store.where("attendanceClocks", "userId", user.getString("userId"))) {
                if (Store.same(c.get("date"), d.toString()) && Store.same(c.get("type"), type)) {
                    row = c;
                }
            }
            if (row == null) {
                row = new JSONObject(true);
                row.put("userId", user.getString("userId"));
                row.put("date", d.toString());
                row.put("type", type);
                store.insert("attendanceClocks", row);
            }
            row.put("clockState", String.valueOf(state));
            row.put("clockTime", clockTime);
            row.put("clockPlace", text(params, "clockPlace"));
            row.put("remark", text(params, "remark"));
            row.put("latitude", lat);
            row.put("longitude", lng);
        }
        JSONObject info = new JSONObject(true);
        info.put("attendanceTime", TO_WORK.equals(type) ? p.getString("workStart") : p.getString("workEnd"));
        info.put("clockPlace", row.getString("clockPlace"));
        info.put("clockState", row.getString("clockState"));
        info.put("clockStateName", stateName(state));
        info.put("clockTime", clockTime);
        info.put("remark", row.getString("remark"));
        info.put("type", type);
        return info;
    }

    static Object month(Call call, Store store, JSONObject params, JSONObject user) {
        JSONObject p = place(store, user);
        LocalDate today = LocalDate.now(zone());
        LocalDate first = requestedMonth(params, today);
        int month = first.getMonthValue();
        JSONArray dayInfos = new JSONArray();
        JSONArray dates = new JSONArray();
        for (LocalDate d = first; d.getMonthValue() == month; d = d.plusDays(1)) {
            JSONArray clocks = clockInfos(store, p, user.getString("userId"), d);
            JSONObject di = new JSONObject(true);
            di.put("holiday", rest(p, d));
            di.put("timeInfo", timeInfo(p, d));
            di.put("clockInfos", clocks);
            di.put("remarks", new JSONArray());
            dayInfos.add(di);
            if (!clocks.isEmpty()) {
                boolean abnormal = false;
                for (Object c : clocks) {
                    abnormal |= ((JSONObject) c).getIntValue("clockState") != 0;
                }
                JSONObject cd = new JSONObject(true);
                cd.put("year", d.getYear());
                cd.put("month", d.getMonthValue());
                cd.put("day", d.getDayOfMonth());
                cd.put("week", d.getDayOfWeek().getValue() % 7);
                cd.put("state", abnormal ? 2 : 1);
                dates.add(cd);
            }
        }
        JSONObject o = new JSONObject(true);
        boolean thisMonth = first.getYear() == today.getYear() && month == today.getMonthValue();
        o.put("currDate", start(thisMonth ? today : first));
        o.put("currServerDate", System.currentTimeMillis());
        o.put("dayInfos", dayInfos);
        o.put("dates", dates);
        return o;
    }

    static Object apply(Call call, Store store, JSONObject params, JSONObject user) {
        JSONObject p = place(store, user);
        check(!text(params, "attendanceDate").isEmpty(), "请选择补卡日期");
        String type = text(params, "type");
        check(TO_WORK.equals(type) || OFF_WORK.equals(type), "请选择补卡班次");
        LocalDate d = requestedDay(params);
        check(d.isBefore(LocalDate.now(zone())) || d.equals(LocalDate.now(zone())), "不能为以后的日期补卡");
        synchronized (store) {
            for (JSONObject a : store.where("attendanceApplies", "userId", user.getString("userId"))) {
                check(!(Store.same(a.get("date"), d.toString()) && Store.same(a.get("type"), type)), "该班次已申请补卡");
            }
            JSONObject row = new JSONObject(true);
            row.put("userId", user.getString("userId"));
            row.put("date", d.toString());
            row.put("type", type);
            row.put("remark", text(params, "remark"));
            row.put("state", 1);
            row.put("stateName", "审批中");
            row.put("createTime", System.currentTimeMillis());
            store.insert("attendanceApplies", row);
        }
        for (Object c : clockInfos(store, p, user.getString("userId"), d)) {
            if (type.equals(((JSONObject) c).getString("type"))) {
                return c;
            }
        }
        throw new OaCalls.OaFail("补卡失败");
    }

    static Object count(Call call, Store store, JSONObject params, JSONObject user) {
        JSONObject p = place(store, user);
        LocalDate today = LocalDate.now(zone());
        LocalDate first = requestedMonth(params, today);
        int[] n = new int[5];
        String[] names = { "正常", "迟到", "早退", "地点异常", "缺卡" };
        JSONArray abnormal = new JSONArray();
        List<JSONObject> perName = new java.util.ArrayList<JSONObject>();
        for (int i = 0; i < names.length; i++) {
            JSONObject ai = new JSONObject(true);
            ai.put("name", names[i]);
            ai.put("attInfos", new JSONArray());
            perName.add(ai);
        }
        for (LocalDate d = first; d.getMonthValue() == first.getMonthValue() && !d.isAfter(today); d = d.plusDays(1)) {
            for (Object c : clockInfos(store, p, user.getString("userId"), d)) {
                JSONObject ci = (JSONObject) c;
                int s = ci.getIntValue("clockState");
                int k = s == NO_CLOCK ? 4 : Math.min(s, 3);
                n[k]++;
                if (k > 0) {
                    JSONObject info = new JSONObject(true);
                    info.put("attendanceDate", start(d));
                    info.put("timeStr", ci.getString("attendanceTime"));
                    info.put("weekDayStr", "星期" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1));
                    perName.get(k).getJSONArray("attInfos").add(info);
                }
            }
        }
        int total = n[0] + n[1] + n[2] + n[3] + n[4];
        JSONArray counts = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            JSONObject ac = new JSONObject(true);
            ac.put("name", names[i]);
            ac.put("numStr", n[i] + "次");
            ac.put("percentageInt", total == 0 ? 0 : n[i] * 100 / total);
            counts.add(ac);
            if (i > 0 && n[i] > 0) {
                abnormal.add(perName.get(i));
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("groupName", p.getString("name"));
        o.put("attCounts", counts);
        o.put("attRemarkCounts", new JSONArray());
        o.put("attAbnormalInfos", abnormal);
        o.put("currDate", start(first));
        return o;
    }
}
