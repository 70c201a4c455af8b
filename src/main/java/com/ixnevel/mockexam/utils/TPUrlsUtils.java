/*
 * Gathers the audio URLs one test-paper entry needs, downloads them together with three fixed
 * recording cue sounds, and finds which top-level entry holds a given id. downCurrentRecordFile
 * takes the entry at the given position and walks its nested entities with recursionUrls, putting
 * the URLs into a set so each downloads once. It then sends them, with the start, stop and ding
 * cues, to a new DownLoadeManagerNew that reports to the caller's callback. recursionId checks the
 * top-level ids first and then searches each entry's child tree through recursionUrls2.
 */
package com.ixnevel.mockexam.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixnevel.corelib.core.DownLoadeManagerNew;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;
import com.galnerex.mrouter.core.NativeConfigs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class TPUrlsUtils {

    /**
     * The cue sounds are added to every download batch, whatever position is asked for.
     */
    public static final String RECORD_URL_START = "http://static.audio-cdn.example/student/mp3/startrecord.mp3";
    public static final String RECORD_URL_STOP = "http://static.audio-cdn.example/student/mp3/stoprecord.mp3";
    public static final String RECORD_URL_DING = "https://static.english-cdn.example/student/mp3/ding.mp3";

    public static void downCurrentRecordFile(Context mContext, List<TestPaperEntity> fTPLists, int postions, DownLoadeManagerNew.OnDownLoadCallback
            onDownLoadCallback) {
        // A HashSet drops URLs that are shared by several nested entries, but its iteration order
        // does not follow the tree order.
        Set<String> urls = new HashSet<>();
        if (fTPLists != null && fTPLists.size() > 0) {
            // A position past the end returns with no downloads at all, while a null or empty list
            // still downloads the three cues.
            if (postions >= fTPLists.size()) {
                return;
            }
            TestPaperEntity currentTPE = fTPLists.get(postions);
            recursionUrls(urls, currentTPE);
        }

        List<FileDownloadEntity> downloadL = new ArrayList<>();
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                FileDownloadEntity fdE = new FileDownloadEntity();
                // Every file, cues included, goes to the same mock-exam record directory with an
                // empty name argument.
                fdE.setFileDownloadInfo(mContext, "", url, NativeConfigs.getMockExamRecordPath(mContext));
                downloadL.add(fdE);
            }
        }
        Log.w("DownloadDebug", "urls: " + urls);
        FileDownloadEntity startRecordE = new FileDownloadEntity();
        startRecordE.setFileDownloadInfo(mContext, "", RECORD_URL_START, NativeConfigs.getMockExamRecordPath(mContext));
        downloadL.add(startRecordE);
        FileDownloadEntity stopRecordE = new FileDownloadEntity();
        stopRecordE.setFileDownloadInfo(mContext, "", RECORD_URL_STOP, NativeConfigs.getMockExamRecordPath(mContext));
        downloadL.add(stopRecordE);
        FileDownloadEntity dingRecordE = new FileDownloadEntity();
        dingRecordE.setFileDownloadInfo(mContext, "", RECORD_URL_DING, NativeConfigs.getMockExamRecordPath(mContext));
        downloadL.add(dingRecordE);


        // A new manager is made on each call and handed the caller's callback.
        DownLoadeManagerNew mDownLoadeManagerNew = new DownLoadeManagerNew(onDownLoadCallback);
        mDownLoadeManagerNew.startDownloadTask(downloadL);
    }

    /**
     * Null entities, including nulls inside the child lists, are skipped by the check below. The
     * entity, its description and the description's sectionStr add only their own URL, while the
     * listed child collections and the 171/174 fields are walked recursively.
     */
    private static void recursionUrls(Set<String> urls, TestPaperEntity TPE) {
        if (TPE != null) {
            recursionUrlsTPE(urls, TPE);
            TestPaperEntity descriptionE = TPE.description;
            if (descriptionE != null) {
                recursionUrlsTPE(urls, descriptionE);
                TestPaperEntity sectionStrE = descriptionE.sectionStr;
                if (sectionStrE != null) {
                    recursionUrlsTPE(urls, sectionStrE);
                }
            }

            List<TestPaperEntity> describeChildTPE = TPE.describeChilds;
            if (describeChildTPE != null && describeChildTPE.size() > 0) {
                for (int i = 0; i < describeChildTPE.size(); i++) {
                    recursionUrls(urls, describeChildTPE.get(i));
                }
            }
            List<TestPaperEntity> childTPE = TPE.child;
            if (childTPE != null && childTPE.size() > 0) {
                for (int i = 0; i < childTPE.size(); i++) {
                    recursionUrls(urls, childTPE.get(i));
                }
            }
            List<TestPaperEntity> promptChildTPE = TPE.promptChilds;
            if (promptChildTPE != null && promptChildTPE.size() > 0) {
                for (int i = 0; i < promptChildTPE.size(); i++) {
                    recursionUrls(urls, promptChildTPE.get(i));
                }
            }
            /*171*/
            recursionUrls(urls, TPE.bigQuestionDes2);
            recursionUrls(urls, TPE.dialogueFor171);
            List<TestPaperEntity> questionFor171 = TPE.questionFor171;
            if (questionFor171 != null && questionFor171.size() > 0) {
                for (int i = 0; i < questionFor171.size(); i++) {
                    recursionUrls(urls, questionFor171.get(i));
                }
            }
            /*174*/
            recursionUrls(urls, TPE.promptFor174);
            recursionUrls(urls, TPE.originalFor174);
            recursionUrls(urls, TPE.questionFor174);
            /*173*/
            if (TPE.category != 173) {
                List<TestPaperEntity> questionFor173 = TPE.questionFor173;
                if (questionFor173 != null && questionFor173.size() > 0) {
                    for (int i = 0; i < questionFor173.size(); i++) {
                        recursionUrls(urls, questionFor173.get(i));
                    }
                }
            }

            // bigQuestion and bigQuestionDes add only their own URL; their descendants are not
            // walked.
            TestPaperEntity bigQuestionTPE = TPE.bigQuestion;
            recursionUrlsTPE(urls, bigQuestionTPE);

            TestPaperEntity bigQuestionDesTPE = TPE.bigQuestionDes;
            recursionUrlsTPE(urls, bigQuestionDesTPE);
        }
    }

    private static void recursionUrlsTPE(Set<String> urls, TestPaperEntity TPE) {
        if (TPE != null) {
            String url;
            // Uses the first non-empty source in this order: soundEng, then soundEngPieces, then
            // engPiecesUrl. For example, an empty soundEng and a soundEngPieces of "/a.mp3" add
            // the fixed data host plus "/a.mp3".
            if (!TextUtils.isEmpty(TPE.soundEng)) {
                url = TPE.soundEng;
            } else if (!TextUtils.isEmpty(TPE.soundEngPieces)) {
                url = TPE.soundEngPieces;
            } else {
                url = TPE.engPiecesUrl;
            }
            if (!TextUtils.isEmpty(url)) {
                urls.add("http://data.english-cdn.example" + url);
            }

        }
    }


    /**
     * 根据当前的Id获得当前的Pagers的position
     */
    public static int recursionId(String id, List<TestPaperEntity> fTPLists) {
        // An empty id or "0" gives 0, and so does an id found nowhere, so a caller cannot tell
        // "not found" from the first entry; fTPLists must be non-null whenever id is usable.
        if (!TextUtils.isEmpty(id) && !"0".equals(id)) {
            for (int i = 0; i < fTPLists.size(); i++) {
                TestPaperEntity bigTP = fTPLists.get(i);
                LogUtils.warn("last2", id + "---" + bigTP.id);
                if (id.equals(bigTP.id)) {
                    return i;
                }
                else {
                    /* 在子题中查找 */
                    AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                    // A match anywhere in this entry's child tree returns the top-level index i,
                    // not the index of the child itself.
                    if (recursionUrls2(id, bigTP.child, atomicBoolean)) {
                        return i;
                    }
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * For a category 161 entry with categoryFlag 1, returns i when the entry before it is also 161
     * with flag 1, and otherwise returns i - 1, floored at 0. For example, i=3 after a non-161
     * entry gives 2, and i=0 gives 0; every other category returns i unchanged.
     */
    private static int is161AndFlag1(int i, TestPaperEntity bigTP, List<TestPaperEntity> fTPLists) {
        /*是否是161的 flag1 */
        if (bigTP.category == 161 && bigTP.categoryFlag == 1) {
            /*当前父辈是否是161*/
            if (i > 0) {
                TestPaperEntity preBigTP = fTPLists.get(i - 1);
                if (preBigTP.category == 161 && preBigTP.categoryFlag == 1) {
                    return i;
                }
            }
            return i - 1 < 0 ? 0 : i - 1;
        } else {
            return i;
        }
    }


    private static void recursionIdTPE(String id, TestPaperEntity TPE) {
    }


    /**
     * Depth-first, pre-order search through the child lists that stops at the first entity whose
     * id matches. The flag is set only when that entity is category 160 with categoryFlag 1. A
     * null or empty list gives false.
     */
    private static boolean recursionUrls2(String id, List<TestPaperEntity> fTPList, AtomicBoolean atomicBoolean) {
        if (fTPList != null && fTPList.size() > 0) {
            TestPaperEntity testPaperE;
            for (int i = 0; i < fTPList.size(); i++) {
                testPaperE = fTPList.get(i);
                if (id.equals(testPaperE.id)) {
                    if (testPaperE.category == 160 && testPaperE.categoryFlag == 1) {
                        atomicBoolean.set(true);
                    }
                    return true;
                } else {
                    if (recursionUrls2(id, testPaperE.child, atomicBoolean)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * True only when testPaper is non-null and its id equals id; id itself must be non-null.
     */
    private static boolean isEntityIdNull(String id, TestPaperEntity testPaper) {
        return (testPaper != null && id.equals(testPaper.id)) ? true : false;
    }
}
