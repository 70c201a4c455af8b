/*
 * Builds the JSON parameter object for a speech-scoring request, with one builder per question
 * type, each tagged by a coreType constant. Each public builder reads the answers in
 * testPaper.answero, or a text field of the paper, into keys such as refText, lm and key. It then
 * passes the object to buildBasicConfig or buildBasicConfig2, which add the paper, problem,
 * student, task and app identifiers to that same object and return it. buildJsonArray turns an
 * answer list into an array of {"text": ...} objects. A JSONException is logged and the partly
 * filled object is still returned.
 */
package com.ixnevel.mockexam.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ixnevel.mockexam.entity.testpager.AnswersEntity;
import com.ixnevel.mockexam.entity.testpager.PublishEntity;
import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSoundUtils {
    /**
     * Log tag shared by every log line in this class.
     */
    public static final String TAG = "SSoundUtils";
    /**
     * These values go into the "coreType" key and pick the scoring mode for the request.
     */
    public static final String EN_PRED_SCORE = "en.pred.score";
    public static final String EN_PQAN_SCORE = "en.pqan.score";
    public static final String EN_WORD_SCORE = "en.longword.score";
    public static final String EN_PICT_SCORE = "en.pict.score";
    public static final String EN_PCHE_SCORE = "en.pche.score";
    public static final String EN_RETELL_SCORE = "en.retell.score";
    public static final String EN_ALPHA_SCORE = "en.longalpha.score";

    /**
     * 串句的
     */
    public static JSONObject ssoundEnPredScore(String id, TestPaperEntity testPaper, PublishEntity taskEntity) {
        JSONObject tSsoundJsonObject = new JSONObject();
        String replace = testPaper.answerStr.replace("\r", "").replace("\t", "").replace("\n", "");
        // Each put returns the same object, so the chain fills it in order; if one put throws, the
        // later keys are left out but the object still goes on to buildBasicConfig.
        try {
            tSsoundJsonObject
                    .put("coreType", EN_PRED_SCORE)
                    .put("refText", replace)
                    .put("rank", 100)
                    .put("precision", 0.5)
                    .put("symbol", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w(TAG, "ssoundEnPredScore: " + tSsoundJsonObject.toString());
        return buildBasicConfig(tSsoundJsonObject, id, testPaper, taskEntity);
    }

    /**
     * 问答的
     */
    public static JSONObject ssoundEnPqanScore(String id, TestPaperEntity testPaper, PublishEntity taskEntity) {
        List<AnswersEntity> entities = testPaper.answero;
        Log.w(TAG, "entities: " + entities);
        // With no answers the caller gets a bare empty object, with no coreType and no
        // identifiers.
        if (null == entities) {
            return new JSONObject();
        } else {
            // Copies the answers in their list order; that order becomes the order of the "lm"
            // array.
            List<AnswersEntity> answer = new ArrayList<AnswersEntity>();
            for (int i = 0; i < entities.size(); i++) {
                AnswersEntity answersEntity = entities.get(i);
                answer.add(answersEntity);
            }
            // Splits the key points on "/", so "apple/red apple" gives
            // [{"text":"apple"},{"text":"red apple"}]; skeyPoint must be non-null, and an empty
            // string gives one entry whose text is "".
            String[] skeyPoints = testPaper.skeyPoint.split("/");
            JSONArray key = new JSONArray();
            for (String skeyPoint : skeyPoints) {
                JSONObject keyJson = new JSONObject();
                try {
                    keyJson.put("text", skeyPoint);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                key.put(keyJson);
            }

            JSONObject tSsoundJsonObject = new JSONObject();
            try {
                tSsoundJsonObject
                        .put("coreType", EN_PQAN_SCORE)
                        .put("rank", 100)
                        .put("precision", 0.5)
                        .put("symbol", 1)
                        .put("quest_ans", testPaper.astring)
                        .put("lm", buildJsonArray(answer))
                        .put("key", key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.w(TAG, "ssoundEnPqanScore: " + tSsoundJsonObject.toString());
            return buildBasicConfig(tSsoundJsonObject, id, testPaper, taskEntity);
        }
    }

    /**
     * 单词和部分匹配
     */
    public static JSONObject ssoundEnWordScore(String id, TestPaperEntity testPaper, PublishEntity taskEntity) {
        List<AnswersEntity> entities = testPaper.answero;
        Log.w(TAG, "entities: " + entities);
        if (null == entities) {
            return new JSONObject();
        }
        List<AnswersEntity> answer = new ArrayList<AnswersEntity>();
        for (int i = 0; i < entities.size(); i++) {
            AnswersEntity answersEntity = entities.get(i);
            answer.add(answersEntity);
        }
        // engineText holds one word per CRLF line: "cat\r\ndog" gives engTextArr ["cat","dog"] and
        // refText "cat,dog"; an empty or null engineText leaves refText "" and no array.
        String engText = testPaper.engineText;
        String refText = "";
        String[] engTextArr = null;
        if (!TextUtils.isEmpty(engText)) {
            engTextArr = engText.split("\r\n");
            refText = engText.replace("\r\n", ",");
        }
        JSONObject phoneArr = new JSONObject();
        try {
            // Fills phones only when there are as many answers as lines, mapping each line to the
            // text of the answer at the same index, e.g. {"cat": text0, "dog": text1}. If the
            // counts differ, phones stays {}. A repeated line overwrites the earlier key, and any
            // exception keeps whatever was added before it.
            if (engTextArr != null && answer.size() == engTextArr.length) {
                for (int i = 0; i < answer.size(); i++) {
                    phoneArr.put(engTextArr[i], answer.get(i).text);
                }
            }
        } catch (Exception e) {
        }
        JSONObject tSsoundJsonObject = new JSONObject();
        try {
            tSsoundJsonObject
                    .put("coreType", EN_WORD_SCORE)
                    .put("rank", 100)
                    .put("precision", 1)
                    .put("refText", refText)
                    .put("phones", phoneArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w(TAG, "ssoundEnPqanScore: " + tSsoundJsonObject.toString());
        // Goes through buildBasicConfig2, so this request carries no ginger_mode key.
        return buildBasicConfig2(tSsoundJsonObject, id, testPaper, taskEntity);
    }


    /**
     * 看图的
     */
    public static JSONObject ssoundEnPictScore(String id, TestPaperEntity testPaper, PublishEntity taskEntity) {
        List<AnswersEntity> entities = testPaper.answero;
        Log.w(TAG, "entities: " + entities);
        if (null == entities) {
            return new JSONObject();
        }
        List<AnswersEntity> answer = new ArrayList<AnswersEntity>();
        for (int i = 0; i < entities.size(); i++) {
            AnswersEntity answersEntity = entities.get(i);
            answer.add(answersEntity);
        }
        Log.w(TAG, "answer: " + answer.toString());
        JSONObject tSsoundJsonObject = new JSONObject();
        try {
            tSsoundJsonObject
                    .put("coreType", EN_PICT_SCORE)
                    .put("rank", 100)
                    .put("precision", 0.5)
                    .put("lm", buildJsonArray(answer));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w(TAG, "ssoundEnPictScore: " + tSsoundJsonObject.toString());
        return buildBasicConfig(tSsoundJsonObject, id, testPaper, taskEntity);
    }


    /**
     * 判断的
     */
    public static JSONObject ssoundEnPcheScore(String id, TestPaperEntity testPaper, PublishEntity taskEntity) {
        List<AnswersEntity> entities = testPaper.answero;
        Log.w(TAG, "entities: " + entities);
        if (null == entities) {
            return new JSONObject();
        }
        // Sorts answers by their answer code: "0" goes to lm, "1" to key and "2" to unkey, and any
        // other code is dropped. For example, codes "0","1","1","3" give one lm entry, two key
        // entries and an empty unkey array.
        List<AnswersEntity> lm = new ArrayList<AnswersEntity>();
        List<AnswersEntity> key = new ArrayList<AnswersEntity>();
        List<AnswersEntity> unKey = new ArrayList<AnswersEntity>();
        for (int i = 0; i < entities.size(); i++) {
            AnswersEntity answersEntity = entities.get(i);
            if ("0".equals(answersEntity.answer)) {
                lm.add(answersEntity);
            } else if ("1".equals(answersEntity.answer)) {
                key.add(answersEntity);
            } else if ("2".equals(answersEntity.answer)) {
                unKey.add(answersEntity);
            }
        }
        JSONObject tSsoundJsonObject = new JSONObject();
        try {
            tSsoundJsonObject
                    .put("coreType", EN_PCHE_SCORE)
                    .put("rank", 100)
                    .put("precision", 0.5)
                    .put("lm", buildJsonArray(lm))
                    .put("key", buildJsonArray(key))
                    .put("unkey", buildJsonArray(unKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w(TAG, "ssoundEnPcheScore: " + tSsoundJsonObject.toString());
        return buildBasicConfig(tSsoundJsonObject, id, testPaper, taskEntity);
    }


    /**
     * 复述的
     */
    public static JSONObject ssoundEeRetellScore(String id, TestPaperEntity testPaper, PublishEntity taskEntity) {
        List<AnswersEntity> entities = testPaper.answero;
        Log.w(TAG, "entities: " + entities);
        if (null == entities) {
            return new JSONObject();
        }
        List<AnswersEntity> answer = new ArrayList<AnswersEntity>();
        for (int i = 0; i < entities.size(); i++) {
            AnswersEntity answersEntity = entities.get(i);
            answer.add(answersEntity);
        }
        JSONObject tSsoundJsonObject = new JSONObject();
        try {
            tSsoundJsonObject
                    .put("coreType", EN_RETELL_SCORE)
                    .put("rank", 100)
                    .put("precision", 0.5)
                    .put("symbol", 1)
                    .put("lm", buildJsonArray(answer));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w(TAG, "ssoundEeRetellScore: " + tSsoundJsonObject.toString());
        return buildBasicConfig(tSsoundJsonObject, id, testPaper, taskEntity);
    }


    /* 拼接配置信息 */
    private static JSONObject buildBasicConfig(JSONObject paramObj, String id, TestPaperEntity testPaper, PublishEntity taskEntity) {

        // 拼接配置信息
        try {
            // Writes into the caller's object rather than a copy, and uses id for both paper_id
            // and problem_id; taskEntity must be non-null.
            paramObj.put("paper_id", id);
            paramObj.put("ginger_mode", "Asynchrony");
            paramObj.put("atype", testPaper.category);
            paramObj.put("problem_id", id);
            paramObj.put("student_id", UserInfoConfigs.getInstance().getStudentId());
            paramObj.put("task_id", taskEntity.taskId);

            //-- 增加 OEM id
            paramObj.put("oem_id", BuildConfigs.getInstance().getAppId());

        } catch (JSONException e) {
            // On failure the object keeps only the identifier keys added before the failing put.
            Log.w(TAG, "ssound -- basic[JSONException]: " + e);
            return paramObj;
        }
        Log.w(TAG, "ssound -- basic: " + paramObj.toString());
        return paramObj;
    }

    /**
     * Same as buildBasicConfig except that it adds no ginger_mode; within this class only
     * ssoundEnWordScore calls it.
     */
    private static JSONObject buildBasicConfig2(JSONObject paramObj, String id, TestPaperEntity testPaper, PublishEntity taskEntity) {
        // 拼接配置信息
        try {
            paramObj.put("paper_id", id);
            paramObj.put("atype", testPaper.category);
            paramObj.put("problem_id", id);
            paramObj.put("student_id", UserInfoConfigs.getInstance().getStudentId());
            paramObj.put("task_id", taskEntity.taskId);
            //-- 增加 OEM id
            paramObj.put("oem_id", BuildConfigs.getInstance().getAppId());
        } catch (JSONException e) {
            Log.w(TAG, "ssound -- basic[JSONException]: " + e);
            return paramObj;
        }
        Log.w(TAG, "ssound -- basic: " + paramObj.toString());
        return paramObj;
    }


    /**
     * Turns each answer, in list order, into an object with a "text" key, and a null list gives an
     * empty array. org.json's put with a null value stores no mapping, so an answer whose text is
     * null becomes {}.
     */
    private static JSONArray buildJsonArray(List<AnswersEntity> data) {
        if (null == data) {
            return new JSONArray();
        }
        JSONArray single = new JSONArray();
        {
            for (int j = 0; j < data.size(); j++) {
                JSONObject singleSon = new JSONObject();
                try {
                    singleSon.put("text", data.get(j).text);
                    single.put(singleSon);
                } catch (JSONException e) {

                }
            }
            Log.w(TAG, "json array: " + single.toString());
        }
        return single;
    }

}
