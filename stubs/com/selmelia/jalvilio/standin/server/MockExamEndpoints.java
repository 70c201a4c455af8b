/* Stand-in for the learning modules' backend (the BuildConfigs URLs): the mock-exam module's papers, sittings
 * (tasks), answers and scores. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.selmelia.jalvilio.standin.server.AccountEndpoints.str;
import static com.selmelia.jalvilio.standin.server.ModuleEndpoints.signedIn;
import static com.selmelia.jalvilio.standin.server.SchoolServer.moduleFail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.moduleOk;

/**
 * A paper ({@code mockPapers}) is a tree of parts and questions in the form the exam screen reads
 * ({@code /examination/pager/view}: id, category, stitle_type, astring, child ...); a question with a
 * {@code score} counts towards the paper's score. A choice question keeps its right option's text in {@code key},
 * which the view leaves out; any other scored question is a spoken one, scored by the speech engine on the device.
 * <p>
 * A sitting is a task ({@code mockTasks}) of one user and paper: {@code /examination/task/publish} (POST, paper_id,
 * mock_task_id, paper_type) opens one, or hands back the user's unfinished one for that paper ({@code is_old} 1)
 * with the time left; {@code /examination/task/start} (task_id) tells where it stands; {@code /examination/task}
 * (POST, task_id, time, completed, problem_id, answers[question id] = the chosen option's text or the engine's
 * overall score 0..100) keeps the answers, and with completed=1 scores the sitting: a choice scores in full when
 * it matches the key, a spoken question its score times overall/100.
 * <p>
 * {@code /examination/pager/summary} (paper_id) and {@code /examination/pager/transcript} (mock_task_id: the task)
 * answer the paper with its parts, the transcript with the scores; {@code /examination/pager/screening} and
 * {@code /examination/pager/filter} (area, page, num) the areas and the papers; {@code unfinishedPaper},
 * {@code completedPaper} (page, num) and {@code /student/pager/haveScore} (task_id) the user's sittings. Members-only
 * papers ({@code vip_need} 1) are refused, as no account is a member here.
 */
final class MockExamEndpoints {

    static final int PAGE_SIZE = 10;

    private MockExamEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/examination/pager/screening", signedIn(MockExamEndpoints::screening));
        routes.put("/examination/pager/filter", signedIn(MockExamEndpoints::filter));
        routes.put("/examination/pager/unfinishedPaper",
                signedIn((call, store, me) -> records(call, store, me, false)));
        routes.put("/examination/pager/completedPaper", signedIn((call, store, me) -> records(call, store, me, true)));
        routes.put("/student/pager/haveScore", signedIn(MockExamEndpoints::haveScore));
        routes.put("/examination/pager/summary", signedIn(MockExamEndpoints::summary));
        routes.put("/examination/pager/transcript", signedIn(MockExamEndpoints::transcript));
        routes.put("/examination/pager/view", signedIn(MockExamEndpoints::view));
        routes.put("/examination/task/publish", signedIn(MockExamEndpoints::publish));
        routes.put("/examination/task/start", signedIn(MockExamEndpoints::start));
        routes.put("/examination/task", signedIn(MockExamEndpoints::submit));
    }

    // ---- papers ----

    static Object screening(Call call, Store store, JSONObject me) {
        String area = call.text("area");
        JSONArray areas = new JSONArray();
        JSONArray current = new JSONArray();
        for (JSONObject a : store.table("mockAreas")) {
            JSONObject province = new JSONObject(true);
            province.put("id", a.getString("id"));
            province.put("name", str(a, "name"));
            JSONArray cities = new JSONArray();
            for (Object o : AccountEndpoints.array(a, "citys")) {
                JSONObject c = (JSONObject) o;
                boolean selected = area.isEmpty() ? current.isEmpty() : Store.same(c.get("id"), area);
                if (selected && current.isEmpty()) {
                    current.add(a.getString("id"));
                    current.add(c.getString("id"));
                }
                JSONObject city = new JSONObject(true);
                city.put("id", c.getString("id"));
                city.put("name", str(c, "name"));
                city.put("isSelect", selected);
                cities.add(city);
            }
            province.put("citys", cities);
            areas.add(province);
        }
        JSONObject cur = new JSONObject(true);
        cur.put("area", current);
        JSONObject dic = new JSONObject(true);
        dic.put("area", areas);
        JSONObject d = new JSONObject(true);
        d.put("cur_condition", cur);
        d.put("has_unfinished", hasUnfinished(store, me) ? 1 : 0);
        d.put("dic_condition", dic);
        return moduleOk(d);
    }

    static Object filter(Call call, Store store, JSONObject me) {
        String area = call.text("area");
        int page = Math.max(1, call.intParam("page", 1));
        int num = Math.max(1, call.intParam("num", PAGE_SIZE));
        List<JSONObject> matching = new ArrayList<JSONObject>();
        for (JSONObject p : Store.newestFirst(store.table("mockPapers"), "created")) {
            if (area.isEmpty() || "0".equals(area) || Store.same(p.get("area"), area)) {
                matching.add(p);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * num; i < matching.size() && i < page * num; i++) {
            JSONObject p = matching.get(i);
            JSONObject item = new JSONObject(true);
            item.put("id", p.getString("id"));
            item.put("aname", str(p, "aname"));
            item.put("tag", str(p, "tag"));
            item.put("completed", lastCompleted(store, me, p) == null ? "0" : "1");
            item.put("free", p.getIntValue("free"));
            item.put("is_vip", 0);
            list.add(item);
        }
        JSONObject d = new JSONObject(true);
        d.put("paper", list);
        d.put("has_unfinished", hasUnfinished(store, me) ? 1 : 0);
        d.put("is_vip", 0);
        return moduleOk(d);
    }

    static Object view(Call call, Store store, JSONObject me) {
        JSONObject p = store.first("mockPapers", "id", call.text("id"));
        if (p == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "试卷不存在");
        }
        String taskId = call.text("task_id");
        if (!taskId.isEmpty() && ownTask(store, me, taskId) == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "考试任务不存在");
        }
        JSONObject pager = new JSONObject(true);
        pager.put("id", p.getString("id"));
        pager.put("aname", str(p, "aname"));
        pager.put("category", p.getIntValue("category"));
        pager.put("period", p.getIntValue("period"));
        pager.put("area_code", str(p, "area"));
        pager.put("total_score", (int) totalScore(p));
        pager.put("total_time", p.getIntValue("totalTime"));
        JSONObject root = new JSONObject(true);
        root.put("id", p.getString("id"));
        root.put("pager_id", p.getString("id"));
        root.put("is_pager", 1);
        root.put("astring", str(p, "aname"));
        root.put("pager", pager);
        JSONArray parts = JSON.parseArray(JSON.toJSONString(AccountEndpoints.array(p, "parts")));
        for (int i = 0; i < parts.size(); i++) {
            withoutKeys(parts.getJSONObject(i), p.getString("id"));
        }
        root.put("child", parts);
        return moduleOk(root);
    }

    static Object summary(Call call, Store store, JSONObject me) {
        JSONObject p = store.first("mockPapers", "id", call.text("paper_id"));
        if (p == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "试卷不存在");
        }
        return moduleOk(paperReport(p, lastCompleted(store, me, p), false));
    }

    static Object transcript(Call call, Store store, JSONObject me) {
        JSONObject t = ownTask(store, me, call.text("mock_task_id"));
        if (t == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "考试记录不存在");
        }
        if (t.getIntValue("completed") != 1) {
            return moduleFail(ModuleEndpoints.BAD_PARAM, "试卷尚未交卷，没有成绩");
        }
        JSONObject p = store.first("mockPapers", "id", t.getString("paperId"));
        if (p == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "试卷不存在");
        }
        return moduleOk(paperReport(p, t, true));
    }

    // ---- sittings ----

    static Object publish(Call call, Store store, JSONObject me) {
        JSONObject p = store.first("mockPapers", "id", call.text("paper_id"));
        if (p == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "试卷不存在");
        }
        if (p.getIntValue("vipNeed") == 1) {
            return moduleFail(ModuleEndpoints.BAD_PARAM, "该试卷仅限会员使用");
        }
        JSONObject t = null;
        for (JSONObject o : store.where("mockTasks", "userId", me.getString("userId"))) {
            if (Store.same(o.get("paperId"), p.get("id")) && o.getIntValue("completed") == 0) {
                t = o;
            }
        }
        boolean old = t != null;
        if (t == null) {
            long now = System.currentTimeMillis();
            t = new JSONObject(true);
            t.put("userId", me.getString("userId"));
            t.put("paperId", p.getString("id"));
            t.put("mockTaskId", call.text("mock_task_id"));
            t.put("paperType", call.text("paper_type"));
            t.put("created", now);
            t.put("updated", now);
            t.put("time", 0);
            t.put("completed", 0);
            t.put("answers", new JSONObject(true));
            t.put("lastProblemId", "");
            store.insert("mockTasks", t);
        }
        JSONObject d = new JSONObject(true);
        d.put("task_id", t.getString("id"));
        d.put("is_old", old ? 1 : 0);
        d.put("remaining_time", String.valueOf(remaining(p, t)));
        return moduleOk(d);
    }

    static Object start(Call call, Store store, JSONObject me) {
        JSONObject t = ownTask(store, me, call.text("task_id"));
        if (t == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "考试任务不存在");
        }
        JSONObject p = store.first("mockPapers", "id", t.getString("paperId"));
        JSONObject d = new JSONObject(true);
        d.put("starttime", t.getLongValue("created") / 1000);
        d.put("retime", p == null ? 0 : remaining(p, t));
        d.put("resultid", t.getString("id"));
        d.put("result_end_time", t.getIntValue("completed") == 1 ? time(t.getLongValue("scoreTime")) : "");
        JSONObject last = new JSONObject(true);
        String lastId = str(t, "lastProblemId");
        last.put("id", lastId);
        last.put("supid", p == null || lastId.isEmpty() ? "" : partOf(p, lastId));
        last.put("endid", lastId);
        d.put("lastProblem", last);
        return moduleOk(d);
    }

    static Object submit(Call call, Store store, JSONObject me) {
        JSONObject t = ownTask(store, me, call.text("task_id"));
        if (t == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "考试任务不存在");
        }
        if (t.getIntValue("completed") == 1) {
            return moduleFail(ModuleEndpoints.BAD_PARAM, "该试卷已交卷");
        }
        JSONObject p = store.first("mockPapers", "id", t.getString("paperId"));
        if (p == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "试卷不存在");
        }
        String problemId = call.text("problem_id");
        if (!problemId.isEmpty() && find(AccountEndpoints.array(p, "parts"), problemId) == null) {
            return moduleFail(ModuleEndpoints.BAD_PARAM, "题目不属于该试卷");
        }
        List<JSONObject> questions = scored(p);
        JSONObject answers = t.getJSONObject("answers");
        for (Map.Entry<String, String> e : call.params().entrySet()) {
            String k = e.getKey();
            if (k.startsWith("answers[") && k.endsWith("]")) {
                String id = k.substring("answers[".length(), k.length() - 1);
                String questionId = id.contains("_") ? id.substring(0, id.indexOf('_')) : id;
                for (JSONObject q : questions) {
                    if (Store.same(q.get("id"), questionId)) {
                        answers.put(id, e.getValue());
                    }
                }
            }
        }
        t.put("time", Math.max(t.getIntValue("time"), call.intParam("time", 0)));
        if (!problemId.isEmpty()) {
            t.put("lastProblemId", problemId);
        }
        t.put("updated", System.currentTimeMillis());
        if ("1".equals(call.text("completed"))) {
            score(p, t);
        }
        return moduleOk(t.getString("id"));
    }

    static Object records(Call call, Store store, JSONObject me, boolean completed) {
        int page = Math.max(1, call.intParam("page", 1));
        int num = Math.max(1, call.intParam("num", PAGE_SIZE));
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject t : store.where("mockTasks", "userId", me.getString("userId"))) {
            if ((t.getIntValue("completed") == 1) == completed) {
                mine.add(t);
            }
        }
        mine.sort((a, b) -> Long.compare(b.getLongValue("updated"), a.getLongValue("updated")));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * num; i < mine.size() && i < page * num; i++) {
            list.add(record(store, mine.get(i)));
        }
        return moduleOk(list);
    }

    static Object haveScore(Call call, Store store, JSONObject me) {
        String id = call.text("task_id").isEmpty() ? call.text("id") : call.text("task_id");
        JSONObject t = ownTask(store, me, id);
        if (t == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "考试记录不存在");
        }
        return moduleOk(record(store, t));
    }

    // ---- scoring ----

    /** Scores a sitting from its answers and closes it */
    static void score(JSONObject paper, JSONObject task) {
        JSONObject answers = task.getJSONObject("answers");
        JSONObject partScores = new JSONObject(true);
        BigDecimal total = BigDecimal.ZERO;
        for (Object o : AccountEndpoints.array(paper, "parts")) {
            JSONObject part = (JSONObject) o;
            BigDecimal sum = BigDecimal.ZERO;
            for (JSONObject q : scored(part)) {
                sum = sum.add(questionScore(q, answers.getString(q.getString("id"))));
            }
            partScores.put(part.getString("id"), sum.stripTrailingZeros().toPlainString());
            total = total.add(sum);
        }
        task.put("partScores", partScores);
        task.put("score", total.stripTrailingZeros().toPlainString());
        task.put("completed", 1);
        task.put("scoreTime", System.currentTimeMillis());
    }

    static BigDecimal questionScore(JSONObject q, String answer) {
        BigDecimal full = q.getBigDecimal("score");
        if (answer == null || answer.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        if (q.containsKey("key")) {
            return q.getString("key").trim().equalsIgnoreCase(answer.trim()) ? full : BigDecimal.ZERO;
        }
        try {
            double overall = Math.max(0, Math.min(100, Double.parseDouble(answer.trim())));
            return full.multiply(BigDecimal.valueOf(overall)).divide(BigDecimal.valueOf(100), 1, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    // ---- helpers ----

    /**
     * The paper with its parts: name, time, full score, number of questions; with a scored sitting the user's
     * score (of the paper and each part)
     */
    static JSONObject paperReport(JSONObject p, JSONObject task, boolean withParts) {
        boolean scored = task != null && task.getIntValue("completed") == 1;
        JSONObject paper = new JSONObject(true);
        paper.put("id", p.getString("id"));
        paper.put("aname", str(p, "aname"));
        paper.put("my_score", scored ? str(task, "score") : "");
        paper.put("total_time", p.getLongValue("totalTime"));
        paper.put("total_score", totalScore(p));
        paper.put("category", p.getIntValue("category"));
        paper.put("now_time", time(System.currentTimeMillis()));
        paper.put("total_question", scored(p).size());
        paper.put("vip_need", p.getIntValue("vipNeed"));
        JSONArray parts = new JSONArray();
        for (Object o : AccountEndpoints.array(p, "parts")) {
            JSONObject part = (JSONObject) o;
            List<JSONObject> qs = scored(part);
            BigDecimal full = BigDecimal.ZERO;
            int answered = 0;
            for (JSONObject q : qs) {
                full = full.add(q.getBigDecimal("score"));
                if (task != null && task.getJSONObject("answers").containsKey(q.getString("id"))) {
                    answered++;
                }
            }
            JSONObject item = new JSONObject(true);
            item.put("category", String.valueOf(part.getIntValue("category")));
            item.put("name", str(part, "astring"));
            item.put("score", scored && withParts ? task.getJSONObject("partScores").getString(part.getString("id")) : "");
            item.put("quantity", qs.size());
            item.put("total_score", full.stripTrailingZeros().toPlainString());
            item.put("completed", answered);
            parts.add(item);
        }
        JSONObject d = new JSONObject(true);
        d.put("paper", paper);
        d.put("category", parts);
        d.put("is_vip", 0);
        return d;
    }

    static JSONObject record(Store store, JSONObject t) {
        JSONObject p = store.first("mockPapers", "id", t.getString("paperId"));
        boolean done = t.getIntValue("completed") == 1;
        JSONObject r = new JSONObject(true);
        r.put("id", t.getString("id"));
        r.put("client_id", "");
        r.put("create_id", t.getString("userId"));
        r.put("created", time(t.getLongValue("created")));
        r.put("update_id", t.getString("userId"));
        r.put("updated", time(t.getLongValue("updated")));
        r.put("state", "1");
        r.put("task_id", str(t, "mockTaskId").isEmpty() ? t.getString("id") : str(t, "mockTaskId"));
        r.put("category", p == null ? "" : String.valueOf(p.getIntValue("category")));
        r.put("target_id", t.getString("userId"));
        r.put("pager_id", t.getString("paperId"));
        r.put("student_id", t.getString("userId"));
        r.put("score", done ? str(t, "score") : "");
        r.put("score_status", done ? 1 : 0);
        r.put("score_time", done ? time(t.getLongValue("scoreTime")) : "");
        r.put("completed", done ? "1" : "0");
        r.put("start_date", time(t.getLongValue("created")));
        r.put("end_date", done ? time(t.getLongValue("scoreTime")) : "");
        r.put("memo", "");
        r.put("astring", p == null ? "" : str(p, "aname"));
        r.put("machine_score", done ? str(t, "score") : "");
        r.put("tearcher_score", "");
        r.put("tearcher_date", "");
        r.put("etype", str(t, "paperType"));
        r.put("task_status", done ? "2" : "1");
        r.put("exa_startdate", time(t.getLongValue("created")));
        r.put("exa_enddate", done ? time(t.getLongValue("scoreTime")) : "");
        r.put("client", "android");
        r.put("total_score", p == null ? 0 : totalScore(p));
        r.put("time", t.getIntValue("time"));
        return r;
    }

    /** The user's task with this id, or null */
    static JSONObject ownTask(Store store, JSONObject me, String taskId) {
        JSONObject t = store.first("mockTasks", "id", taskId);
        return t != null && Store.same(t.get("userId"), me.get("userId")) ? t : null;
    }

    static JSONObject lastCompleted(Store store, JSONObject me, JSONObject p) {
        JSONObject last = null;
        for (JSONObject t : store.where("mockTasks", "userId", me.getString("userId"))) {
            if (Store.same(t.get("paperId"), p.get("id")) && t.getIntValue("completed") == 1
                    && (last == null || t.getLongValue("scoreTime") >= last.getLongValue("scoreTime"))) {
                last = t;
            }
        }
        return last;
    }

    static boolean hasUnfinished(Store store, JSONObject me) {
        for (JSONObject t : store.where("mockTasks", "userId", me.getString("userId"))) {
            if (t.getIntValue("completed") == 0) {
                return true;
            }
        }
        return false;
    }

    /** Seconds left of the paper's time after what the sitting has used */
    static long remaining(JSONObject p, JSONObject t) {
        return Math.max(0, p.getLongValue("totalTime") - t.getLongValue("time"));
    }

    /** The scored questions under a node (a paper's parts, or a part) */
    static List<JSONObject> scored(JSONObject node) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        collect(node.containsKey("parts") ? AccountEndpoints.array(node, "parts") : AccountEndpoints.array(node, "child"), out);
        return out;
    }

    private static void collect(JSONArray nodes, List<JSONObject> out) {
        for (Object o : nodes) {
            JSONObject n = (JSONObject) o;
            if (n.getDoubleValue("score") > 0) {
                out.add(n);
            }
            collect(AccountEndpoints.array(n, "child"), out);
        }
    }

    static double totalScore(JSONObject p) {
        double sum = 0;
        for (JSONObject q : scored(p)) {
            sum += q.getDoubleValue("score");
        }
        return sum;
    }

    static JSONObject find(JSONArray nodes, String id) {
        for (Object o : nodes) {
            JSONObject n = (JSONObject) o;
            if (Store.same(n.get("id"), id)) {
                return n;
            }
            JSONObject f = find(AccountEndpoints.array(n, "child"), id);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The id of the part a question is in */
    static String partOf(JSONObject p, String questionId) {
        for (Object o : AccountEndpoints.array(p, "parts")) {
            JSONObject part = (JSONObject) o;
            if (find(AccountEndpoints.array(part, "child"), questionId) != null || Store.same(part.get("id"), questionId)) {
                return part.getString("id");
            }
        }
        return "";
    }

    /** A node of the view: the answer key taken out, the paper id and level put in */
    private static void withoutKeys(JSONObject node, String paperId) {
        node.remove("key");
        node.put("pager_id", paperId);
        for (Object o : AccountEndpoints.array(node, "child")) {
            JSONObject c = (JSONObject) o;
            c.put("pid", node.getString("id"));
            withoutKeys(c, paperId);
        }
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }
}
