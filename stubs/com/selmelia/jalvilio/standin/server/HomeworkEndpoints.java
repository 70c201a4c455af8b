/* Stand-in for the school's HTTP backend ("etoh"): written and spoken homework (list, answer, save, finish, overview,
 * report card, ranking, error book, the teachers' lists and study reports) and exam scores (the teacher's exam list,
 * sending a transcript, a child's received transcripts, a subject's ranking, the transcript page). Spoken scores come
 * from the app's speech-scoring stand-in and are only stored here. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.selmelia.jalvilio.standin.server.AccountEndpoints.array;
import static com.selmelia.jalvilio.standin.server.AccountEndpoints.str;
import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;
import static com.selmelia.jalvilio.standin.server.SchoolServer.okWith;

/**
 * Tables: homework (read: id, classId, teacherId, subjectCode, title, deadline, createTime, type 1 written / 2 spoken,
 * status, seeAnswerType, questions with questionLibId, questionType, scoreValue, correctAnswer ...), homeworkWork (one
 * row a student and homework: answers {qid: answer}, scores {qid: score}, finishedStatus 1 not started / 2 finished /
 * 3 in progress, usedSecond, currentNum, totalScore, finishTime), problems (a student's error book: userId,
 * questionLibId, homeworkId, subjectCode), exams (state 1 unsent / 2 sent, sendTime), scores (examId, studentId,
 * subjectCode, score), subjects (code, name), classes, classMembers, users, readings (a spoken word's or sentence's
 * reading: text, subtitles, media). Every endpoint needs a valid ticket.
 */
final class HomeworkEndpoints {

    /** FinishedStatusEnum: not started, finished, in progress */
    static final int NOT_STARTED = 1;
    static final int FINISHED = 2;
    static final int IN_PROGRESS = 3;
    /** HomeworkStatusEnum.TASK_NOW */
    static final int TASK_NOW = 2;
    /** HomeworkStatusEnum.HAS_MARKED: a handed-in work is marked (choice and fill-in answers at once) */
    static final int HAS_MARKED = 6;
    static final int WRITTEN = 1;
    static final int SPOKEN = 2;
    /** questionType of a choice question (QuestionTypeEnum.XZT) */
    static final int CHOICE = 1;

    private HomeworkEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        put(routes, "/family/homework/myHomework.htm", (c, s, me) -> myHomework(c, s, me, WRITTEN));
        put(routes, "/family/homework/index.htm", (c, s, me) -> myHomework(c, s, me, SPOKEN));
        put(routes, "/family/homework/exercise.htm", onHomework("homeworkId", HomeworkEndpoints::exercise));
        put(routes, "/student/homework/saveAnswer.htm", HomeworkEndpoints::saveAnswer);
        put(routes, "/student/homework/finished.htm", onHomework("wid", HomeworkEndpoints::finished));
        put(routes, "/family/homework/overview.htm", onHomework("wid", HomeworkEndpoints::overview));
        put(routes, "/family/homework/reportcard.htm", (c, s, me) -> reportCard(c, s, me, WRITTEN));
        put(routes, "/family/homework/report.htm", (c, s, me) -> reportCard(c, s, me, SPOKEN));
        put(routes, "/family/homework/ranking.htm", onHomework("homeworkId", HomeworkEndpoints::ranking));
        put(routes, "/family/homework/getRank.htm", onHomework("homeworkId", HomeworkEndpoints::ranking));
        put(routes, "/family/homework/problem.htm", HomeworkEndpoints::problems);
        put(routes, "/family/homework/hasProblem.htm", HomeworkEndpoints::hasProblem);
        put(routes, "/student/homework/addError.htm", HomeworkEndpoints::addError);
        put(routes, "/family/homework/delProblem.htm", HomeworkEndpoints::delProblem);
        put(routes, "/family/homework/delQuestionInProblem.htm", HomeworkEndpoints::delQuestionInProblem);
        put(routes, "/family/homework/spokenDetail.htm", onHomework("homeworkId", HomeworkEndpoints::spokenDetail));
        put(routes, "/student/homework/getWordUrl.htm", HomeworkEndpoints::wordUrl);
        put(routes, "/student/homework/saveDetail.htm", HomeworkEndpoints::saveDetail);
        put(routes, "/teacher/homework/hasarranged.htm", (c, s, me) -> arranged(c, s, me, WRITTEN));
        put(routes, "/teacher/homework/hasArrangedEng.htm", (c, s, me) -> arranged(c, s, me, SPOKEN));
        put(routes, "/teacher/homework/studyReport.htm", onHomework("homeworkId", HomeworkEndpoints::studyReport));
        put(routes, "/exam/teaExamList.htm", HomeworkEndpoints::teacherExams);
        put(routes, "/exam/sendTranscript.htm", HomeworkEndpoints::sendTranscript);
        put(routes, "/message/updateScoreStatue.htm", HomeworkEndpoints::sendTranscript);
        put(routes, "/exam/stuExamList.htm", HomeworkEndpoints::studentExams);
        put(routes, "/message/getExamScoreDetail.htm", HomeworkEndpoints::examScoreDetail);
        routes.put("/exam/transcript.htm", HomeworkEndpoints::transcriptPage);
    }

    /** Registers a handler for the signed-in user */
    private static void put(Map<String, SchoolServer.Endpoint> routes, String path, SchoolServer.UserCall h) {
        routes.put(path, SchoolServer.signedIn(h));
    }

    /** A handler on the homework whose id is the parameter */
    private static SchoolServer.UserCall onHomework(String param, SchoolServer.RowCall h) {
        return SchoolServer.withRow("homework", param, "作业不存在", h);
    }

    // ---------------------------------------------------------------- helpers

    static String time(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** The classes the user is a member of (any member type) */
    static List<String> classIdsOf(Store store, String userId) {
        List<String> ids = new ArrayList<String>();
        for (JSONObject m : store.where("classMembers", "userId", userId)) {
            ids.add(str(m, "classId"));
        }
        return ids;
    }

    /** The student's work on a homework, created (not started) when absent */
    static JSONObject work(Store store, String homeworkId, String userId) {
        for (JSONObject w : store.where("homeworkWork", "homeworkId", homeworkId)) {
            if (userId.equals(str(w, "userId"))) {
                return w;
            }
        }
        JSONObject w = new JSONObject(true);
        w.put("homeworkId", homeworkId);
        w.put("userId", userId);
        w.put("answers", new JSONObject(true));
        w.put("scores", new JSONObject(true));
        w.put("finishedStatus", NOT_STARTED);
        w.put("usedSecond", 0);
        w.put("currentNum", 0);
        w.put("totalScore", 0);
        return store.insert("homeworkWork", w);
    }

    /** The student's work if there is any, without creating it */
    static JSONObject existingWork(Store store, String homeworkId, String userId) {
        for (JSONObject w : store.where("homeworkWork", "homeworkId", homeworkId)) {
            if (userId.equals(str(w, "userId"))) {
                return w;
            }
        }
        return null;
    }

    static JSONObject question(JSONObject hw, String qid) {
        for (Object o : array(hw, "questions")) {
            JSONObject q = (JSONObject) o;
            if (qid.equals(str(q, "questionLibId"))) {
                return q;
            }
        }
        return null;
    }

    /** Whether the answer (choice or fill-in) equals the question's correct answer */
    static boolean right(JSONObject q, String answer) {
        return answer != null && answer.trim().equalsIgnoreCase(str(q, "correctAnswer").trim());
    }

    /** Marks a written work: a choice or fill-in answer equal to the correct answer earns the question's score */
    static int mark(JSONObject hw, JSONObject work) {
        int total = 0;
        JSONObject answers = work.getJSONObject("answers");
        for (Object o : array(hw, "questions")) {
            JSONObject q = (JSONObject) o;
            String answer = answers.getString(str(q, "questionLibId"));
            if (right(q, answer)) {
                total += q.getIntValue("scoreValue");
            }
        }
        return total;
    }

    /** A spoken work's score: the mean of its questions' scores over all questions */
    static int spokenTotal(JSONObject hw, JSONObject work) {
        JSONArray qs = array(hw, "questions");
        if (qs.isEmpty()) {
            return 0;
        }
        int sum = 0;
        JSONObject scores = work.getJSONObject("scores");
        for (Object o : qs) {
            sum += scores.getIntValue(str((JSONObject) o, "questionLibId"));
        }
        return Math.round((float) sum / qs.size());
    }

    /** A question as the app's question lists read it: its id, type, options and tip */
    static JSONObject questionView(JSONObject q) {
        JSONObject e = new JSONObject(true);
        e.put("questionLibId", str(q, "questionLibId"));
        e.put("questionType", q.getIntValue("questionType"));
        e.put("optionType", q.getIntValue("optionType"));
        e.put("questionOptionList", array(q, "questionOptionList"));
        e.put("tip", str(q, "tip"));
        return e;
    }

    /** The homework summary the app's HomeworkDto reads */
    static JSONObject summary(JSONObject hw, JSONObject work) {
        JSONObject o = new JSONObject(true);
        o.put("id", str(hw, "id"));
        o.put("title", str(hw, "title"));
        o.put("subjectCode", str(hw, "subjectCode"));
        o.put("homeworkType", hw.getIntValue("type"));
        o.put("status", hw.getIntValue("status"));
        o.put("startTime", hw.getLongValue("createTime"));
        o.put("endTime", hw.getLongValue("deadline"));
        o.put("seeAnswerType", hw.getIntValue("seeAnswerType"));
        o.put("totalQuestionNum", array(hw, "questions").size());
        if (work != null) {
            o.put("totalUsedSecond", work.getIntValue("usedSecond"));
            o.put("currentQuestionNum", work.getIntValue("currentNum"));
            o.put("doneNum", work.getJSONObject("answers").size());
        }
        return o;
    }

    /** Homework of one type for the classes of the user, newest first */
    static List<JSONObject> homeworkFor(Store store, String userId, int type) {
        List<String> classIds = classIdsOf(store, userId);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject hw : store.table("homework")) {
            int t = hw.containsKey("type") ? hw.getIntValue("type") : WRITTEN;
            if (t == type && classIds.contains(str(hw, "classId"))) {
                list.add(hw);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")));
        return list;
    }

    /** Paging by creationTime: eventType 1 (page down) newer than salt, 2 (page up) older than salt */
    static boolean inPage(long creationTime, Call call) {
        String salt = call.text("salt");
        if (salt.isEmpty()) {
            return true;
        }
        long s = Long.parseLong(salt);
        return "2".equals(call.text("eventType")) ? creationTime < s : creationTime > s;
    }

    // ---------------------------------------------------------------- student / parent

    /** userId (the student), subjectCode (empty = all), salt, eventType: the student's homework of a type */
    static Object myHomework(Call call, Store store, JSONObject me, int type) {
        String userId = call.text("userId");
        String subject = call.text("subjectCode");
        JSONArray list = new JSONArray();
        for (JSONObject hw : homeworkFor(store, userId, type)) {
            if ((!subject.isEmpty() && !subject.equals(str(hw, "subjectCode")))
                    || !inPage(hw.getLongValue("createTime"), call)) {
                continue;
            }
            JSONObject w = existingWork(store, str(hw, "id"), userId);
            JSONObject teacher = store.userById(str(hw, "teacherId"));
            JSONObject e = new JSONObject(true);
            e.put("homeworkId", str(hw, "id"));
            e.put("homeworkName", str(hw, "title"));
            e.put("groupId", str(hw, "classId"));
            e.put("groupName", className(store, str(hw, "classId")));
            e.put("teacherName", teacher == null ? "" : str(teacher, "realName"));
            e.put("avatarUrl", teacher == null ? "" : str(teacher, "avatarUrl"));
            e.put("teacherSrartTime", time(hw.getLongValue("createTime"), "yyyy-MM-dd HH:mm:ss"));
            e.put("teacherEndTime", time(hw.getLongValue("deadline"), "yyyy-MM-dd HH:mm"));
            e.put("endTime", time(hw.getLongValue("deadline"), "MM-dd HH:mm"));
            e.put("creationTime", String.valueOf(hw.getLongValue("createTime")));
            e.put("fStatus", String.valueOf(w == null ? NOT_STARTED : w.getIntValue("finishedStatus")));
            e.put("hStatus", String.valueOf(w != null && w.getIntValue("finishedStatus") == FINISHED
                    ? HAS_MARKED : hw.getIntValue("status")));
            e.put("totalScore", String.valueOf(w == null ? 0 : w.getIntValue("totalScore")));
            list.add(e);
        }
        return okWith("homeworkList", list);
    }

    /** userId, homeworkId, groupId: the questions with the answers given so far; the work is started */
    static Object exercise(Call call, Store store, JSONObject me, JSONObject hw) {
        String userId = call.text("userId");
        if (!classIdsOf(store, userId).contains(str(hw, "classId"))) {
            return fail("你已不在该班级");
        }
        JSONObject w = work(store, str(hw, "id"), userId);
        if (w.getIntValue("finishedStatus") == FINISHED) {
            return fail("作业已提交");
        }
        JSONArray qlibList = new JSONArray();
        int order = 0;
        for (Object o : array(hw, "questions")) {
            JSONObject q = (JSONObject) o;
            JSONObject e = questionView(q);
            e.put("homeworkId", str(hw, "id"));
            e.put("homeworkType", WRITTEN);
            e.put("scoreValue", q.getIntValue("scoreValue"));
            e.put("displayOrder", ++order);
            e.put("currentNum", order);
            e.put("titleTxt", str(q, "titleTxt"));
            e.put("title", str(q, "titleTxt"));
            e.put("subjectCode", str(hw, "subjectCode"));
            String given = w.getJSONObject("answers").getString(str(q, "questionLibId"));
            e.put("answer", given == null ? "" : given);
            qlibList.add(e);
        }
        JSONObject o = ok();
        o.put("homework", summary(hw, w));
        o.put("qlibList", qlibList);
        return o;
    }

    /** userId, wid, groupId, qid, answer: stores one answer; the work is then in progress */
    static Object saveAnswer(Call call, Store store, JSONObject me) {
        JSONObject hw = store.first("homework", "id", call.text("wid"));
        if (hw == null || question(hw, call.text("qid")) == null) {
            return fail("题目不存在");
        }
        JSONObject w = work(store, str(hw, "id"), call.text("userId"));
        if (w.getIntValue("finishedStatus") == FINISHED) {
            return fail("作业已提交");
        }
        w.getJSONObject("answers").put(call.text("qid"), call.text("answer"));
        w.put("finishedStatus", IN_PROGRESS);
        return ok("答案已保存");
    }

    /** userId, wid, groupId, usedTimeStr (seconds), status (3 save, 2 finish), currentNum: saves or hands in */
    static Object finished(Call call, Store store, JSONObject me, JSONObject hw) {
        JSONObject w = work(store, str(hw, "id"), call.text("userId"));
        if (w.getIntValue("finishedStatus") == FINISHED) {
            return fail("作业已提交");
        }
        w.put("usedSecond", call.intParam("usedTimeStr", 0));
        w.put("currentNum", call.intParam("currentNum", 0));
        if (call.intParam("status", IN_PROGRESS) == FINISHED) {
            w.put("finishedStatus", FINISHED);
            w.put("totalScore", mark(hw, w));
            w.put("finishTime", System.currentTimeMillis());
        } else {
            w.put("finishedStatus", IN_PROGRESS);
        }
        return ok();
    }

    /** userId, wid, groupId: every question with the student's answer, the correct answer and the score earned */
    static Object overview(Call call, Store store, JSONObject me, JSONObject hw) {
        JSONObject w = work(store, str(hw, "id"), call.text("userId"));
        JSONArray detailList = new JSONArray();
        for (Object o : array(hw, "questions")) {
            JSONObject q = (JSONObject) o;
            String answer = w.getJSONObject("answers").getString(str(q, "questionLibId"));
            JSONObject e = questionView(q);
            e.put("homeworkId", str(hw, "id"));
            e.put("subjectCode", str(hw, "subjectCode"));
            e.put("title", str(q, "titleTxt"));
            e.put("answer", answer == null ? "" : answer);
            e.put("correctAnswer", str(q, "correctAnswer"));
            e.put("scoreValue", q.getIntValue("scoreValue"));
            e.put("score", String.valueOf(right(q, answer) ? q.getIntValue("scoreValue") : 0));
            detailList.add(e);
        }
        JSONObject finished = new JSONObject(true);
        finished.put("finishedStatus", w.getIntValue("finishedStatus"));
        finished.put("auditStatus", w.getIntValue("finishedStatus") == FINISHED ? 1 : 0);
        finished.put("totalScore", String.valueOf(w.getIntValue("totalScore")));
        JSONObject o = ok();
        o.put("homework", summary(hw, w));
        o.put("finished", finished);
        o.put("detailList", detailList);
        return o;
    }

    /** The students of the homework's class (their user ids) */
    static List<String> students(Store store, JSONObject hw) {
        List<String> ids = new ArrayList<String>();
        for (JSONObject m : store.where("classMembers", "classId", str(hw, "classId"))) {
            if (m.getIntValue("memberType") == 1) {
                ids.add(str(m, "userId"));
            }
        }
        return ids;
    }

    /** The finished works of a homework, best score first, then the quicker */
    static List<JSONObject> rankedWorks(Store store, String homeworkId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject w : store.where("homeworkWork", "homeworkId", homeworkId)) {
            if (w.getIntValue("finishedStatus") == FINISHED) {
                list.add(w);
            }
        }
        Collections.sort(list, (a, b) -> a.getIntValue("totalScore") != b.getIntValue("totalScore")
                ? b.getIntValue("totalScore") - a.getIntValue("totalScore")
                : a.getIntValue("usedSecond") - b.getIntValue("usedSecond"));
        return list;
    }

    static int rankOf(Store store, String homeworkId, String userId) {
        List<JSONObject> list = rankedWorks(store, homeworkId);
        for (int i = 0; i < list.size(); i++) {
            if (userId.equals(str(list.get(i), "userId"))) {
                return i + 1;
            }
        }
        return 0;
    }

    /** userId, messageId (the last id shown, for the next page): the student's finished homework of a type */
    static Object reportCard(Call call, Store store, JSONObject me, int type) {
        String userId = call.text("userId");
        String after = call.text("messageId");
        boolean skipping = !after.isEmpty();
        JSONArray list = new JSONArray();
        for (JSONObject hw : homeworkFor(store, userId, type)) {
            JSONObject w = existingWork(store, str(hw, "id"), userId);
            if (w == null || w.getIntValue("finishedStatus") != FINISHED) {
                continue;
            }
            if (skipping) {
                skipping = !after.equals(str(w, "id"));
                continue;
            }
            JSONObject e = new JSONObject(true);
            e.put("id", str(w, "id"));
            e.put("homeworkId", str(hw, "id"));
            e.put("groupId", str(hw, "classId"));
            e.put("homeworkTitle", str(hw, "title"));
            e.put("homeworkSubject", str(hw, "subjectCode"));
            e.put("homeworkTimeStr", time(w.getLongValue("finishTime"), "yyyy-MM-dd"));
            e.put("homeworkScore", w.getIntValue("totalScore"));
            // choice and fill-in answers are marked when handed in, spoken ones when scored
            e.put("homeworkStatus", HAS_MARKED);
            e.put("rankNum", String.valueOf(rankOf(store, str(hw, "id"), userId)));
            list.add(e);
        }
        return okWith("reportList", list);
    }

    /** homeworkId, groupId, userId: the class's ranking on a homework; those not finished come last */
    static Object ranking(Call call, Store store, JSONObject me, JSONObject hw) {
        JSONArray rankList = new JSONArray();
        List<String> done = new ArrayList<String>();
        int rank = 0;
        for (JSONObject w : rankedWorks(store, str(hw, "id"))) {
            rankList.add(rankRow(store, str(w, "userId"), ++rank, String.valueOf(w.getIntValue("totalScore")),
                    FINISHED));
            done.add(str(w, "userId"));
        }
        for (String id : students(store, hw)) {
            if (!done.contains(id)) {
                rankList.add(rankRow(store, id, 0, "", NOT_STARTED));
            }
        }
        return okWith("rankList", rankList);
    }

    static JSONObject rankRow(Store store, String userId, int rank, String score, int finishedStatus) {
        JSONObject u = store.userById(userId);
        JSONObject e = new JSONObject(true);
        e.put("rank", rank == 0 ? "" : String.valueOf(rank));
        e.put("userId", userId);
        e.put("name", u == null ? "" : str(u, "realName"));
        e.put("avatarUrl", u == null ? "" : str(u, "avatarUrl"));
        e.put("score", score);
        e.put("finishedStatus", String.valueOf(finishedStatus));
        return e;
    }

    // ---------------------------------------------------------------- error book

    /** userId: the error book, each entry with its question */
    static Object problems(Call call, Store store, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject p : store.where("problems", "userId", call.text("userId"))) {
            JSONObject hw = store.first("homework", "id", str(p, "homeworkId"));
            JSONObject q = hw == null ? null : question(hw, str(p, "questionLibId"));
            if (q == null) {
                continue;
            }
            JSONObject e = questionView(q);
            e.put("id", str(p, "id"));
            e.put("subjectCode", str(p, "subjectCode"));
            e.put("titleTxt", str(q, "titleTxt"));
            e.put("correctAnswer", str(q, "correctAnswer"));
            list.add(e);
        }
        return okWith("problemList", list);
    }

    static JSONObject problem(Store store, String userId, String qid) {
        for (JSONObject p : store.where("problems", "userId", userId)) {
            if (qid.equals(str(p, "questionLibId"))) {
                return p;
            }
        }
        return null;
    }

    /** userId, qid: whether the question is in the error book */
    static Object hasProblem(Call call, Store store, JSONObject me) {
        return okWith("hasProblem", problem(store, call.text("userId"), call.text("qid")) != null);
    }

    /** userId, qid, wid, subjectCode: adds the question to the error book (once) */
    static Object addError(Call call, Store store, JSONObject me) {
        JSONObject hw = store.first("homework", "id", call.text("wid"));
        if (hw == null || question(hw, call.text("qid")) == null) {
            return fail("题目不存在");
        }
        if (problem(store, call.text("userId"), call.text("qid")) != null) {
            return fail("已加入错题本");
        }
        JSONObject p = new JSONObject(true);
        p.put("userId", call.text("userId"));
        p.put("questionLibId", call.text("qid"));
        p.put("homeworkId", str(hw, "id"));
        p.put("subjectCode", call.text("subjectCode").isEmpty() ? str(hw, "subjectCode") : call.text("subjectCode"));
        store.insert("problems", p);
        return ok("已加入错题本");
    }

    /** userId, qid: removes the question from the error book */
    static Object delProblem(Call call, Store store, JSONObject me) {
        JSONObject p = problem(store, call.text("userId"), call.text("qid"));
        if (p == null) {
            return fail("错题本中没有该题");
        }
        store.remove("problems", "id", str(p, "id"));
        return ok("已移出错题本");
    }

    /** errorId: removes one entry of the caller's error book */
    static Object delQuestionInProblem(Call call, Store store, JSONObject me) {
        JSONObject p = store.first("problems", "id", call.text("errorId"));
        if (p == null) {
            return fail("错题不存在");
        }
        store.remove("problems", "id", str(p, "id"));
        return ok("已移出错题本");
    }

    // ---------------------------------------------------------------- spoken homework

    /** userId, homeworkId, groupId: the words and sentences with the best score so far */
    static Object spokenDetail(Call call, Store store, JSONObject me, JSONObject hw) {
        JSONObject w = work(store, str(hw, "id"), call.text("userId"));
        JSONArray qlibList = new JSONArray();
        for (Object o : array(hw, "questions")) {
            JSONObject q = (JSONObject) o;
            JSONObject e = new JSONObject(true);
            e.put("questionLibId", str(q, "questionLibId"));
            e.put("questionType", q.getIntValue("questionType"));
            e.put("word", str(q, "word"));
            e.put("wordType", str(q, "wordType"));
            e.put("sentence", str(q, "sentence"));
            e.put("sentenceList", array(q, "sentenceList"));
            e.put("path", readingUrl(call, store, str(q, "word").isEmpty() ? str(q, "sentence") : str(q, "word")));
            Integer score = w.getJSONObject("scores").getInteger(str(q, "questionLibId"));
            // the best score so far, a number ("0" before the first reading): the screen compares new scores with it
            e.put("scoreStr", String.valueOf(score == null ? 0 : score));
            qlibList.add(e);
        }
        JSONObject o = ok();
        o.put("homework", summary(hw, w));
        o.put("qlibList", qlibList);
        o.put("totalScore", String.valueOf(w.getIntValue("totalScore")));
        return o;
    }

    /** word, wordType: where the word's reading is */
    static Object wordUrl(Call call, Store store, JSONObject me) {
        return okWith("wordUrl", readingUrl(call, store, call.text("word")));
    }

    /** Where a word's or sentence's reading is: made once, as the dubbing tracks, a tone of half a second a word */
    static String readingUrl(Call call, Store store, String text) {
        JSONObject r = store.first("readings", "text", text);
        if (r == null) {
            JSONObject line = new JSONObject(true);
            line.put("beginTime", 0);
            line.put("endTime", 500 * text.trim().split("\\s+").length);
            r = new JSONObject(true);
            r.put("text", text);
            r.put("subtitles", new JSONArray(Collections.<Object>singletonList(line)));
            store.insert("readings", r);
        }
        return call.baseUrl() + FileEndpoints.FILES + "/"
                + VideoDubEndpoints.track(store, r, "org", "reading" + str(r, "id"));
    }

    /**
     * userId, homeworkId, groupId, qid, score: keeps the question's best score; once every question has a score the
     * work is finished. Replies the homework's score finalScore
     */
    static Object saveDetail(Call call, Store store, JSONObject me) {
        JSONObject hw = store.first("homework", "id", call.text("homeworkId"));
        if (hw == null || question(hw, call.text("qid")) == null) {
            return fail("题目不存在");
        }
        int score;
        try {
            score = (int) Math.round(Double.parseDouble(call.text("score")));
        } catch (NumberFormatException e) {
            return fail("成绩无效");
        }
        JSONObject w = work(store, str(hw, "id"), call.text("userId"));
        JSONObject scores = w.getJSONObject("scores");
        Integer best = scores.getInteger(call.text("qid"));
        if (best == null || score > best) {
            scores.put(call.text("qid"), score);
        }
        w.put("totalScore", spokenTotal(hw, w));
        if (scores.size() >= array(hw, "questions").size()) {
            if (w.getIntValue("finishedStatus") != FINISHED) {
                w.put("finishTime", System.currentTimeMillis());
            }
            w.put("finishedStatus", FINISHED);
        } else {
            w.put("finishedStatus", IN_PROGRESS);
        }
        return okWith("finalScore", String.valueOf(w.getIntValue("totalScore")));
    }

    // ---------------------------------------------------------------- teacher

    /** The name of a class, or "" */
    static String className(Store store, String classId) {
        JSONObject c = store.first("classes", "id", classId);
        return c == null ? "" : str(c, "name");
    }

    /** The homework's class (groupList, one row) with how many of its students finished */
    static JSONArray groupList(Store store, JSONObject hw, int finished, int total) {
        JSONObject g = new JSONObject(true);
        g.put("groupId", str(hw, "classId"));
        g.put("groupName", className(store, str(hw, "classId")));
        g.put("finishedNum", finished);
        g.put("totalNum", total);
        JSONArray groups = new JSONArray();
        groups.add(g);
        return groups;
    }

    /** userId, messageId, getNewer: the homework of a type the teacher set, with each class's finished count */
    static Object arranged(Call call, Store store, JSONObject me, int type) {
        String userId = call.text("userId");
        JSONArray list = new JSONArray();
        for (JSONObject hw : store.where("homework", "teacherId", userId)) {
            int t = hw.containsKey("type") ? hw.getIntValue("type") : WRITTEN;
            if (t != type) {
                continue;
            }
            int total = students(store, hw).size();
            JSONObject e = new JSONObject(true);
            e.put("id", str(hw, "id"));
            e.put("title", str(hw, "title"));
            e.put("status", hw.getLongValue("deadline") < System.currentTimeMillis() ? "已结束" : "作业中");
            e.put("startTime", time(hw.getLongValue("createTime"), "MM-dd HH:mm"));
            e.put("endTime", "截止" + time(hw.getLongValue("deadline"), "MM-dd HH:mm"));
            e.put("groupList", groupList(store, hw, rankedWorks(store, str(hw, "id")).size(), total));
            list.add(e);
        }
        JSONObject o = ok();
        o.put("homeworkList", list);
        o.put("noPermission", me.getIntValue("ownerType") != 2);
        return o;
    }

    /**
     * homeworkId, groupId: the class's study report on a homework; those not finished come last; the errors per
     * question for written homework only
     */
    static Object studyReport(Call call, Store store, JSONObject me, JSONObject hw) {
        List<JSONObject> works = rankedWorks(store, str(hw, "id"));
        JSONArray userList = new JSONArray();
        List<String> done = new ArrayList<String>();
        int rank = 0;
        double sum = 0;
        int used = 0;
        JSONObject stat = new JSONObject(true);
        for (JSONObject w : works) {
            JSONObject u = store.userById(str(w, "userId"));
            JSONObject e = new JSONObject(true);
            e.put("id", str(w, "id"));
            e.put("rank", String.valueOf(++rank));
            e.put("name", u == null ? "" : str(u, "realName"));
            e.put("score", String.valueOf(w.getIntValue("totalScore")));
            e.put("finishedStatus", String.valueOf(FINISHED));
            e.put("finishedStatusStr", "已完成");
            userList.add(e);
            done.add(str(w, "userId"));
            sum += w.getIntValue("totalScore");
            used += w.getIntValue("usedSecond");
        }
        int total = done.size();
        for (String id : students(store, hw)) {
            if (!done.contains(id)) {
                JSONObject e = rankRow(store, id, 0, "", NOT_STARTED);
                e.put("finishedStatusStr", "未完成");
                userList.add(e);
                total++;
            }
        }
        stat.put("finishedNum", works.size());
        stat.put("totalNum", total);
        stat.put("totalScore", works.isEmpty() ? 0 : sum / works.size());
        // the average time of those who finished, as the report shows it
        int avg = works.isEmpty() ? 0 : used / works.size();
        stat.put("avgUsedSecond", avg / 60 + "分" + avg % 60 + "秒");
        if (!works.isEmpty()) {
            JSONObject hi = store.userById(str(works.get(0), "userId"));
            JSONObject lo = store.userById(str(works.get(works.size() - 1), "userId"));
            stat.put("highestScore", works.get(0).getIntValue("totalScore"));
            stat.put("highestUserName", hi == null ? "" : str(hi, "realName"));
            stat.put("lowestScore", works.get(works.size() - 1).getIntValue("totalScore"));
            stat.put("lowestUserName", lo == null ? "" : str(lo, "realName"));
            // the score bands: 90 and above (优秀), 80 to 89 (良好), 60 to 79 (及格), below 60 (不及格)
            int[] bands = new int[4];
            for (JSONObject w : works) {
                int score = w.getIntValue("totalScore");
                bands[score >= 90 ? 0 : score >= 80 ? 1 : score >= 60 ? 2 : 3]++;
            }
            stat.put("moreNintyScoreNum", bands[0]);
            stat.put("moreEightyScoreNum", bands[0] + bands[1]);
            stat.put("moreSixtyScoreNum", bands[0] + bands[1] + bands[2]);
            String[] rates = { "fullMarkRate", "middleMarkRate", "bottomMarkRate", "lowMarkRate" };
            for (int i = 0; i < rates.length; i++) {
                stat.put(rates[i], String.valueOf(bands[i] * 100 / works.size()));
            }
        }
        JSONArray counts = new JSONArray();
        int order = 0;
        for (Object o : array(hw, "questions")) {
            JSONObject q = (JSONObject) o;
            int errors = 0;
            for (JSONObject w : works) {
                if (!right(q, w.getJSONObject("answers").getString(str(q, "questionLibId")))) {
                    errors++;
                }
            }
            JSONObject c = new JSONObject(true);
            c.put("aorder", String.valueOf(++order));
            c.put("typeName", q.getIntValue("questionType") == CHOICE ? "选择题" : "填空题");
            c.put("errorNum", String.valueOf(errors));
            counts.add(c);
        }
        JSONObject o = ok();
        o.put("groupList", groupList(store, hw, works.size(), total));
        o.put("homeworkGroupRefDto", stat);
        o.put("userList", userList);
        if (hw.getIntValue("type") != SPOKEN) {
            o.put("homeworkQlibCountDtoList", counts);
        }
        return o;
    }

    // ---------------------------------------------------------------- exam scores

    /** An exam as the app's Exam reads it, with the class's transcript page */
    static JSONObject exam(Call call, Store store, JSONObject e) {
        JSONObject o = new JSONObject(true);
        o.put("id", str(e, "id"));
        o.put("name", str(e, "name"));
        o.put("classId", str(e, "classId"));
        o.put("className", className(store, str(e, "classId")));
        o.put("subjects", String.join(",", array(e, "subjectCodes").toJavaList(String.class)));
        o.put("state", e.getIntValue("state") == 2 ? "SEND" : "UNSEND");
        o.put("creationTime", e.getLongValue("creationTime"));
        o.put("transcriptUrl", call.baseUrl() + "/exam/transcript.htm?examId=" + str(e, "id"));
        if (e.containsKey("sendTime")) {
            o.put("sendTime", e.getLongValue("sendTime"));
        }
        return o;
    }

    static JSONArray examsOf(Call call, Store store, String classId) {
        JSONArray list = new JSONArray();
        for (JSONObject e : store.where("exams", "classId", classId)) {
            list.add(exam(call, store, e));
        }
        return list;
    }

    /** userId, groupId: the class's exams (the caller must teach the class) */
    static Object teacherExams(Call call, Store store, JSONObject me) {
        if (ClassCircleEndpoints.memberType(store, call.text("groupId"), str(me, "userId")) != 2) {
            return fail("你不是该班的老师");
        }
        return okWith("examList", examsOf(call, store, call.text("groupId")));
    }

    /** examId, userId: sends the exam's transcript to the class (once); replies the class's exams */
    static Object sendTranscript(Call call, Store store, JSONObject me) {
        JSONObject e = store.first("exams", "id", call.text("examId"));
        if (e == null) {
            return fail("考试不存在");
        }
        if (ClassCircleEndpoints.memberType(store, str(e, "classId"), str(me, "userId")) != 2) {
            return fail("你不是该班的老师");
        }
        if (e.getIntValue("state") == 2) {
            return fail("成绩单已发送");
        }
        e.put("state", 2);
        e.put("sendTime", System.currentTimeMillis());
        store.changed("exams", e);
        JSONObject o = ok("成绩单已发送");
        o.put("sendTime", e.getLongValue("sendTime"));
        o.put("examList", examsOf(call, store, str(e, "classId")));
        return o;
    }

    /** userId (a child), parentId: the transcripts sent to the child's classes, one row a subject */
    static Object studentExams(Call call, Store store, JSONObject me) {
        String childId = call.text("userId");
        if (!childId.equals(str(me, "userId")) && !array(me, "childIds").contains(childId)) {
            return fail("不是你的孩子");
        }
        List<String> classIds = classIdsOf(store, childId);
        JSONArray list = new JSONArray();
        for (JSONObject e : store.table("exams")) {
            if (e.getIntValue("state") != 2 || !classIds.contains(str(e, "classId"))) {
                continue;
            }
            for (JSONObject s : store.where("scores", "examId", str(e, "id"))) {
                if (!childId.equals(str(s, "studentId"))) {
                    continue;
                }
                JSONObject r = new JSONObject(true);
                r.put("id", str(e, "id") + "-" + str(s, "subjectCode"));
                r.put("examName", str(e, "name"));
                r.put("subjectName", str(store.first("subjects", "code", str(s, "subjectCode")), "name") + ":"
                        + s.getIntValue("score"));
                r.put("creationTime", e.getLongValue("creationTime"));
                r.put("sendTime", e.getLongValue("sendTime"));
                r.put("transcriptUrl", call.baseUrl() + "/exam/transcript.htm?examId=" + str(e, "id")
                        + "&userId=" + childId);
                list.add(r);
            }
        }
        return okWith("examList", list);
    }

    /**
     * examId, userId (a student; none: the class): the exam's scores as an HTML page, a line a student with a score a
     * subject; none for an unknown exam. No ticket: the web view sends none.
     */
    static Object transcriptPage(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject e = store.first("exams", "id", call.text("examId"));
            if (e == null) {
                return null;
            }
            Map<String, String> lines = new LinkedHashMap<String, String>();
            for (JSONObject s : store.where("scores", "examId", str(e, "id"))) {
                if (call.text("userId").isEmpty() || call.text("userId").equals(str(s, "studentId"))) {
                    lines.merge(str(s, "studentId"), str(store.first("subjects", "code", str(s, "subjectCode")), "name")
                            + " " + str(s, "score"), (a, b) -> a + "，" + b);
                }
            }
            JSONArray page = new JSONArray();
            page.add(className(store, str(e, "classId")) + " " + str(e, "name"));
            lines.forEach((id, scores) -> page.add(str(store.userById(id), "realName") + "：" + scores));
            return new Store.StoredFile("transcript.htm", "text/html;charset=UTF-8", SeedFiles.html(page), "");
        }
    }

    /** examId, subjectCode: the class's ranking in one subject */
    static Object examScoreDetail(Call call, Store store, JSONObject me) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject s : store.where("scores", "examId", call.text("examId"))) {
            if (call.text("subjectCode").equals(str(s, "subjectCode"))) {
                rows.add(s);
            }
        }
        Collections.sort(rows, (a, b) -> Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score")));
        JSONArray rankList = new JSONArray();
        int rank = 0;
        for (JSONObject s : rows) {
            JSONObject u = store.userById(str(s, "studentId"));
            JSONObject r = new JSONObject(true);
            r.put("rank", ++rank);
            r.put("name", u == null ? "" : str(u, "realName"));
            r.put("score", str(s, "score"));
            rankList.add(r);
        }
        return okWith("rankList", rankList);
    }
}
