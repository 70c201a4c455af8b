/*
 * Builds TestPaperEntity trees from the test-paper JSON response. analysisTestPager checks the
 * status and hands the data object to analysisChild. That method copies scalar fields with
 * org.json opt getters, so missing keys become empty strings, 0 or NaN instead of errors. It then
 * calls helpers that fill answers, key points, nested children, preload lists and pager info.
 * Children are parsed by calling analysisChild again for each element, so nesting of any depth
 * becomes a tree of the same entity type.
 */
package com.ixnevel.mockexam.utils;

import com.ixnevel.mockexam.entity.testpager.AnswersEntity;
import com.ixnevel.mockexam.entity.testpager.PagerEntity;
import com.ixnevel.mockexam.entity.testpager.PrepareLoadListEntity;
import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 解析试卷
     */
    public static TestPaperEntity analysisTestPager(String requestStr) {
        JSONObject object = null;
        try {
            object = new JSONObject(requestStr);
            // Any status other than 1000, a missing data object, or text that is not valid JSON
            // yields null, so callers must handle null.
            if (object.optInt("status") == 1000) {
                JSONObject dataJson = object.optJSONObject("data");
                return analysisChild(dataJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static TestPaperEntity analysisChild(JSONObject dataJson) {
        // Also guards the recursive calls from analysisChilds, where a child element that is not
        // an object arrives as null.
        if (dataJson == null) {
            return null;
        }
        TestPaperEntity paperEntity = new TestPaperEntity();
        //解析试卷
        paperEntity.id = dataJson.optString("id");
        paperEntity.created = dataJson.optString("created");
        paperEntity.supid = dataJson.optInt("supid");
        paperEntity.level = dataJson.optInt("level");
        paperEntity.pid = dataJson.optString("pid");
        paperEntity.pagerId = dataJson.optString("pager_id");
        paperEntity.category = dataJson.optInt("category");
        paperEntity.moduleId = dataJson.optInt("module_id");
        paperEntity.areaType = dataJson.optInt("area_type");
        paperEntity.isPager = dataJson.optInt("is_pager");
        paperEntity.pageFlag = dataJson.optInt("page_flag");
        paperEntity.flag = dataJson.optString("flag");
        paperEntity.astring = dataJson.optString("astring");
        paperEntity.sense = dataJson.optString("sense");
        paperEntity.soundEngPieces = dataJson.optString("sound_eng_pieces");
        paperEntity.soundEng = dataJson.optString("sound_eng");
        paperEntity.pic = dataJson.optString("pic");

        analysisAnswer(paperEntity, dataJson);
        paperEntity.score = dataJson.optString("score");//分数
        paperEntity.explained = dataJson.optString("explained");
        paperEntity.stitleType = dataJson.optInt("stitle_type");
        analysisKeyPoint(paperEntity, dataJson);

        // optDouble returns NaN, not 0, when wait_time, answer_time or playtime is missing or not
        // numeric.
        paperEntity.waitTime = dataJson.optDouble("wait_time");
        paperEntity.answerTime = dataJson.optDouble("answer_time");
        paperEntity.speriodTime = dataJson.optString("speriod_time");
        paperEntity.playnumber = dataJson.optInt("playnumber");
        paperEntity.playtime = dataJson.optDouble("playtime");
        paperEntity.display = dataJson.optInt("display");
        paperEntity.engUrl = dataJson.optString("eng_url");
        paperEntity.soundEngUrl = dataJson.optString("sound_eng_url");
        paperEntity.engPiecesUrl = dataJson.optString("eng_pieces_url");
        paperEntity.engineText = dataJson.optString("engine_text");
        paperEntity.picUrl = dataJson.optString("pic_url");
        paperEntity.answerStr = dataJson.optString("answerStr");
        paperEntity.display = dataJson.optInt("display");
        paperEntity.categoryFlag = dataJson.optInt("category_flag");


        // Nested children are parsed here by recursion, so the whole subtree is built before this
        // entity is returned.
        analysisChilds(paperEntity, dataJson);
        analysisPrepareLoadList(paperEntity, dataJson);
        analysisPager(paperEntity, dataJson);
        return paperEntity;
    }

    /**
     * Stores skey_point as a list in skeyPoints when it is an array, or as a string in skeyPoint;
     * at most one of the two is set per call.
     */
    private static void analysisKeyPoint(TestPaperEntity paperEntity, JSONObject answerJson) {
        try {
            List<AnswersEntity> keyPointLists = new ArrayList<>();
            JSONArray keyPointArray = answerJson.optJSONArray("skey_point");
            if (keyPointArray != null) {
                for (int i = 0; i < keyPointArray.length(); i++) {
                    // An element that is not an object gives null here, and the next optString
                    // throws, which abandons the list and falls through to the string fallback.
                    JSONObject testJson = keyPointArray.optJSONObject(i);
                    AnswersEntity answersEntity = new AnswersEntity();
                    String text = testJson.optString("text");
                    String answer = testJson.optString("answer");
                    answersEntity.text = text;
                    answersEntity.answer = answer;
                    keyPointLists.add(answersEntity);
                }
                // The list is assigned only after every element is read, so a failure mid-loop
                // leaves skeyPoints unset rather than partial.
                paperEntity.skeyPoints = keyPointLists;
            } else {
                // getString throws when skey_point is missing; the catch then retries the same
                // call, fails again and swallows it, leaving skeyPoint unset.
                paperEntity.skeyPoint = answerJson.getString("skey_point");
            }
        } catch (Exception e) {
            try {
                paperEntity.skeyPoint = answerJson.getString("skey_point");
            } catch (JSONException e1) {
            }
        }
    }

    /**
     * answero is set to an empty list when "answer" is not an array. A non-array value goes into
     * answer as a string, and the string fallback to answer also runs if reading an element throws.
     */
    private static void analysisAnswer(TestPaperEntity paperEntity, JSONObject answerJson) {
        try {
            List<AnswersEntity> answerLists = new ArrayList<>();
            JSONArray answerArray = answerJson.optJSONArray("answer");//答案
            if (answerArray != null) {
                // Each element becomes one AnswersEntity with its text and answer strings, empty
                // when absent, so [{"text":"A","answer":"1"}] yields one entry A/1.
                for (int i = 0; i < answerArray.length(); i++) {
                    JSONObject testJson = answerArray.optJSONObject(i);
                    AnswersEntity answersEntity = new AnswersEntity();
                    String text = testJson.optString("text");
                    String answer = testJson.optString("answer");
                    answersEntity.text = text;
                    answersEntity.answer = answer;
                    answerLists.add(answersEntity);
                }
            } else if (answerJson.has("answer")) {
                paperEntity.answer = answerJson.optString("answer");
            }
            // Reached on both non-exception paths, so answero is not null after a normal return;
            // when an exception is thrown it is not assigned.
            paperEntity.answero = answerLists;
        } catch (Exception e) {
            try {
                paperEntity.answer = answerJson.getString("answer");
            } catch (JSONException e1) {
            }
        }
    }

    private static void analysisChilds(TestPaperEntity paperEntity, JSONObject dataJson) {
        // 解析子question
        List<TestPaperEntity> childLists = new ArrayList<>();
        // A missing or non-array child value still leaves child as an empty list, not null.
        JSONArray childArray = dataJson.optJSONArray("child");
        if (childArray != null) {
            for (int i = 0; i < childArray.length(); i++) {
                // Each element is parsed by analysisChild, the method that called this one, so
                // every level is handled; a non-object element adds null.
                childLists.add(analysisChild(childArray.optJSONObject(i)));
            }
        }
        paperEntity.child = childLists;
    }

    /**
     * prepareLoadList is set only when prepare_load_list is an object, otherwise it is left
     * unassigned; inside it, each missing array becomes an empty list.
     */
    private static void analysisPrepareLoadList(TestPaperEntity paperEntity, JSONObject answerJson) {
        // 解析准备加载图片音频列表
        JSONObject prepareLoadListJson = answerJson.optJSONObject("prepare_load_list");
        if (prepareLoadListJson != null) {
            PrepareLoadListEntity prepareLoadListEntity = new PrepareLoadListEntity();

            JSONArray soudEngUrlsArray = prepareLoadListJson.optJSONArray("sound_eng_urls");
            List<String> soundEngUrlLists = new ArrayList<>();
            if (soudEngUrlsArray != null) {
                for (int i = 0; i < soudEngUrlsArray.length(); i++) {
                    // One string is added per index, so the list keeps the length and order of the
                    // JSON array.
                    soundEngUrlLists.add(soudEngUrlsArray.optString(i));
                }
            }
            prepareLoadListEntity.soundEngUrls = soundEngUrlLists;
            JSONArray picUrlsArray = prepareLoadListJson.optJSONArray("pic_urls");
            List<String> picUrlsLists = new ArrayList<>();
            if (picUrlsArray != null) {
                for (int i = 0; i < picUrlsArray.length(); i++) {
                    picUrlsLists.add(picUrlsArray.optString(i));
                }
            }
            prepareLoadListEntity.picUrls = picUrlsLists;
            paperEntity.prepareLoadList = prepareLoadListEntity;
        }
    }

    /**
     * pager is set only when the key holds an object; when absent, its numeric fields default to 0
     * and its strings to the empty string.
     */
    private static void analysisPager(TestPaperEntity paperEntity, JSONObject answerJson) {
        // 解析pager
        JSONObject pagerJson = answerJson.optJSONObject("pager");
        if (pagerJson != null) {
            PagerEntity pagerEntity = new PagerEntity();

            pagerEntity.id = pagerJson.optString("id");
            pagerEntity.createId = pagerJson.optString("create_id");
            pagerEntity.created = pagerJson.optString("created");
            pagerEntity.updateId = pagerJson.optString("update_id");
            pagerEntity.updated = pagerJson.optString("updated");
            pagerEntity.state = pagerJson.optInt("state");
            pagerEntity.category = pagerJson.optInt("category");
            pagerEntity.atype = pagerJson.optInt("atype");
            pagerEntity.stype = pagerJson.optInt("stype");
            pagerEntity.aname = pagerJson.optString("aname");
            pagerEntity.areaCode = pagerJson.optString("area_code");
            pagerEntity.partyear = pagerJson.optInt("partyear");
            pagerEntity.subject = pagerJson.optInt("subject");
            pagerEntity.period = pagerJson.optInt("period");
            pagerEntity.semester = pagerJson.optInt("semester");
            pagerEntity.memo = pagerJson.optString("memo");
            pagerEntity.download = pagerJson.optString("download");
            pagerEntity.etype = pagerJson.optInt("etype");
            pagerEntity.schoolId = pagerJson.optInt("school_id");
            pagerEntity.auditing = pagerJson.optInt("auditing");
            pagerEntity.isDel = pagerJson.optInt("is_del");
            pagerEntity.totalScore = pagerJson.optInt("total_score");
            pagerEntity.totalTime = pagerJson.optInt("total_time");
            pagerEntity.appId = pagerJson.optString("app_id");
            pagerEntity.sort = pagerJson.optInt("sort");

            paperEntity.pager = pagerEntity;
        }
    }

}
