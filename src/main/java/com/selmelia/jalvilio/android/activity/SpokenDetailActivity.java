/*
 * Runs a spoken-practice screen: it loads a list of items (single words, sentences or
 * multi-sentence passages), plays each item's reference audio and then records and scores the
 * student's reading with a SingEngine instance. initWidget fetches the item list into qlibRefList
 * and wires the buttons. Each button leads to commonPart, which picks the text and audio for the
 * current item and then either plays it (getFileComm, getAudio, startPlay) or records at once
 * (startRecord, startEngine). The engine's onResult feeds showScoreResult, which either moves on
 * to the next passage sentence or saves a new best score to the server. Shared state such as
 * currentIndex, count, textScore, isRepeat and pausBtn's selected flag ties these steps together,
 * and recording needs both the record permission and onReady to have happened first.
 */
package com.selmelia.jalvilio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.asynctask.HttpGetAudio;
import com.selmelia.jalvilio.android.entity.HomeworkDto;
import com.selmelia.jalvilio.android.entity.HomeworkQlibRef;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.Sentence;
import com.selmelia.jalvilio.android.enums.QuestionTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.PracticeBar;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * Engine callbacks arrive through the ResultListener methods at the end of the class; onResult and
 * onReady switch to the UI thread with runOnUiThread before they touch any views.
 */
public class SpokenDetailActivity extends BaseActivity implements BaseSingEngine.ResultListener {

    private static final String TAG = SpokenDetailActivity.class.getSimpleName();

    @InjectView(R.id.rootLayout)
    private RelativeLayout rootLayout;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;
    @InjectView(R.id.title)
    private TextView title;

    // 页码，分数，单词与例句，播放与录音切换
    @InjectView(R.id.listIndex)
    private TextView listIndex;

    @InjectView(R.id.listSize)
    private TextView listSize;

    @InjectView(R.id.finalScore)
    private TextView finalScore;

    // 已读课文时的最高得分
    @InjectView(R.id.highestScore)
    private TextView highestScore;

    @InjectView(R.id.wordOrSentence)
    private TextView wordOrSentence;

    @InjectView(R.id.playOrRecord)
    private TextView playOrRecord; // 回放或者录音的文字显示

    // 前一首、暂停、下一首、标题
    @InjectView(R.id.prevBtn)
    private TextView prevBtn;

    @InjectView(R.id.pausBtn)
    private TextView pausBtn;

    @InjectView(R.id.nextBtn)
    private TextView nextBtn;

    @InjectView(R.id.textContent)
    private ListView textContent;

    @InjectView(R.id.spokenTitle)
    private TextView spokenTitle;

    @InjectView(R.id.progressPlay)
    private ProgressBar progressPlay;

    @InjectView(R.id.replayBtn)
    private Button replayBtn; // 回放录音的按钮
    @InjectView(R.id.wordOrSentenceView)
    private ScrollView wordOrSentenceView;

    // UI
    private TextAdapter textAdapter;
    private TextView KWlatestText;

    // data
    private String homeworkId;
    private String userId;
    /**
     * 1-based position in qlibRefList, kept between 1 and qlibRefList.size(); every list lookup
     * subtracts one from it.
     */
    private int currentIndex = 1; // 当前第几个单词、句子
    private HomeworkDto homeworkDto = new HomeworkDto();;
    private ArrayList<HomeworkQlibRef> qlibRefList = new ArrayList<HomeworkQlibRef>();
    private List<Sentence> sentenceList = new ArrayList<Sentence>();

    // 当前页所有信息
    private int questionType; // 当前题目题型
    /**
     * For a word or sentence this holds the single latest score. For a passage it adds up the
     * sentence scores until showScoreResult divides the total by the sentence count.
     */
    private float textScore = 0;

    /**
     * 1-based sentence position inside the current passage. Besides choosing the audio, it decides
     * which row TextAdapter colours green and where changeKWTextColor scrolls to.
     */
    private int count = 1;
    /**
     * Set by showScoreResult: true once the current item is finished and can be scored, false
     * while passage sentences remain.
     */
    private boolean flag = true;
    private String questionLibId;// 试题ID
    /**
     * For word items this first holds the word type taken from the item, which getFileComm sends
     * to the server; the server's reply then replaces it with the real audio URL. For sentence and
     * passage items it holds the audio path directly.
     */
    private String audioUrl;// 单词音频地址
    /**
     * Name of the cached audio file: the question id for words and sentences, and the sentence id
     * for each passage sentence.
     */
    private String audioSaveName;// 音频本地保存文件名
    private String english;// 跟读的英文文本
    private String groupId;
    /**
     * Becomes true in backToHomeWorkList when the total score on leaving is higher than it was
     * when the screen opened.
     */
    private boolean isModify = false;
    /**
     * Follow-read mode. When true, each item plays its reference audio before recording; when
     * false, recording starts straight away. The popup menu switches it.
     */
    private boolean isRepeat = true;
    private PracticeBar practiceBar;// 播放与录音，进度条
    private PopupWindow rightPopupWindow = null;
    /**
     * 50dp in pixels, used both as the popup row height and to work out the popup's vertical
     * offset.
     */
    private int px;
    private MediaPlayer player = null;
    private double inScore;//页面打开那会的总得分
    private double outScore;//页面操作完之后的总得分

    private SingEngine engine;
    /**
     * Set only in onReady. startRecord refuses to run and resetStatus skips engine.cancel until it
     * is true.
     */
    private boolean isEngineReady;//引擎准备状态
    private boolean isPremissionOk;//权限获取状态
    /**
     * Length in milliseconds of the last scored recording (the engine's wavetime plus one), used
     * as the progress length when the recording is replayed.
     */
    private int duration;//录音时长
    /**
     * Read when the recording timer ends: in the background engine.stop is skipped, because
     * onPause has already cancelled the engine through resetStatus.
     */
    private boolean isInBackground;//是否在后台

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spoken_detail);
        // The progress bar, player and adapter are created before initWidget because the listeners
        // and callbacks it installs use all three.
        practiceBar = new PracticeBar(this);
        player = new MediaPlayer();
        textAdapter = new TextAdapter(this);
        initWidget();
        // When the permission is not yet held, engine setup waits for onGranted instead.
        isPremissionOk = PermissionManager.recordPermission(this);
        if (isPremissionOk) {
            initEngine();
        }
    }

    @Override
    public void onGranted() {
        super.onGranted();
        // Permission granted later: record the state and build the engine now, since onCreate
        // skipped it.
        isPremissionOk = true;
        initEngine();
    }

    @Override
    public void onDenied(String permission) {
        super.onDenied(permission);
        // With this false, startRecord shows a toast and returns instead of recording.
        isPremissionOk = false;
    }

    //引擎初始化
    private void initEngine() {
        // 子线程里面创建Engine对象，避免阻塞主线程
        ProgressDialogUtils.instance(this).show("正在初始化引擎", false);
        // The engine is built on a worker thread. The progress dialog shown above stays up until
        // onReady dismisses it.
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    engine = SingEngine.newInstance(SpokenDetailActivity.this);
                    engine.setListener(SpokenDetailActivity.this);
                    // Selects cloud scoring before the init config is built and the engine is
                    // created.
                    engine.setServerType("cloud");
                    JSONObject cfg_init = engine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    engine.setNewCfg(cfg_init);
                    engine.newEngine();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback, cancels any engine session and clears the progress bar so nothing keeps
        // running while the screen is hidden.
        resetStatus();
        isInBackground = true;
        // Clearing the selection means the next press of pausBtn starts playback rather than
        // reading as a pause.
        if (isRepeat) {
            pausBtn.setSelected(false);
            pausBtn.setBackgroundResource(R.drawable.btn_player_pausing_150_txt_sel);
        }
        // Re-enabled because a recording stopped by onPause would otherwise leave the buttons
        // unclickable.
        pausBtn.setClickable(true);
        prevBtn.setClickable(true);
        nextBtn.setClickable(true);
    }

    private void initWidget() {
        // 50dp in pixels; the popup row height and the popup offset depend on it.
        px = (int) DisplayUtils.getPxByDp(this, 50.0f);
        progressPlay.setProgress(0);
        Intent intent = getIntent();
        // These three extras are sent with the detail request and again with every score save.
        homeworkId = intent.getStringExtra("homeworkId");
        groupId = intent.getStringExtra("groupId");
        userId = intent.getStringExtra("userId");

        title.setText("答题");

        initPopupWindow();
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.more_selector));
        rightBtnArea.setVisibility(View.VISIBLE);
        rightBtnArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the menu below the title area, 15px from the right edge. The offset is one
                // and a half times px: with px = 100 it is 100/2*3 = 150.
                rightPopupWindow.showAtLocation(rootLayout, Gravity.TOP | Gravity.RIGHT, 15, px / 2 * 3);
            }
        });

        returnBtn.setVisibility(View.VISIBLE);
        // 返回
        returnBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                // false tells the caller the user left by going back, not after finishing the last
                // item.
                backToHomeWorkList(false);
            }
        });
        playOrRecord.setVisibility(View.VISIBLE);
        replayBtn.setVisibility(View.GONE);
        final LoginedUser loginedUser = getLoginedUser();
        // Loads the item list. dataCallback fills homeworkDto and qlibRefList and returns the
        // score string, so both lists are filled before successCallback reads them.
        final BaseHttpTask taskk = new BaseHttpTask(this, false);
        taskk.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                String score = (String) result.getObject();
                finalScore.setText(score);
                // inScore is the baseline that backToHomeWorkList compares the final score
                // against. A score text that is not a number throws here.
                inScore = Double.parseDouble(score);
                spokenTitle.setText(homeworkDto.getTitle());
                textContent.setAdapter(textAdapter);
                HomeworkQlibRef hRef = new HomeworkQlibRef();
                // With an empty list, hRef stays a blank HomeworkQlibRef, so the type checks below
                // run on its default values.
                if (!Validators.isEmpty(qlibRefList)) {
                    hRef = qlibRefList.get(currentIndex - 1);
                }
                // 单词类型DC
                if (hRef.getQuestionType() == QuestionTypeEnum.DC.getValue()) {
                    textContent.setVisibility(View.GONE);
                    wordOrSentenceView.setVisibility(View.VISIBLE);
                    wordOrSentence.setText(hRef.getWord());
                    // 句子类型
                } else if (hRef.getQuestionType() == QuestionTypeEnum.JZ.getValue()) {
                    textContent.setVisibility(View.GONE);
                    wordOrSentenceView.setVisibility(View.VISIBLE);
                    wordOrSentence.setText(hRef.getSentence());
                } else {
                    // Any other type is treated as a passage: the list view shows its sentences
                    // through the adapter.
                    wordOrSentenceView.setVisibility(View.GONE);
                    textContent.setVisibility(View.VISIBLE);
                    sentenceList = hRef.getSentenceList();
                    textAdapter.notifyDataSetChanged();
                }
                highestScore.setText(hRef.getScoreStr());
                listIndex.setText(currentIndex + "");
                listSize.setText(qlibRefList.size() + "");
            }
        });
        taskk.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(SpokenDetailActivity.this, "请求失败，请重试！");
            }
        });
        taskk.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(com.alibaba.fastjson.JSONObject jsonObject)
                    throws com.alibaba.fastjson.JSONException {
                return JsonEntityUtils.getSpokenDetail(jsonObject, homeworkDto, qlibRefList);
            }
        });

        // Every request in this class passes three Params in the same order: the ticket, the full
        // URL and the form fields.
        Params param1 = new Params(getLoginedUser().getTicket());

        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/spokenDetail.htm";
        Params param2 = new Params(httpUrl);

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);
        paramsMap.put("homeworkId", homeworkId);
        paramsMap.put("groupId", groupId);
        Params param3 = new Params(paramsMap);
        taskk.execute(param1, param2, param3);

        prevBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                if (qlibRefList.size() != 0) {
                    // Already on the first item: only a toast is shown and nothing moves.
                    if (currentIndex == 1) {
                        com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(SpokenDetailActivity.this, "当前已经是第一个！");
                    } else {
                        // Resetting count and textScore means the previous item starts from its
                        // first sentence with no score carried over.
                        count = 1;
                        textScore = 0;
                        resetStatus();
                        progressPlay.setProgress(0);
                        wordOrSentence.setTextColor(getResources().getColor(R.color.color_font_black));
                        playOrRecord.setVisibility(View.GONE);
                        replayBtn.setVisibility(View.GONE);
                        currentIndex--;
                        HomeworkQlibRef hRef = qlibRefList.get(currentIndex - 1);
                        highestScore.setText(hRef.getScoreStr());
                        listIndex.setText(currentIndex + "");
                        // Clearing the selection before commonPart makes commonPart toggle it on
                        // and start playback, instead of treating the call as a pause.
                        pausBtn.setSelected(false);
                        if (isRepeat) {
                            pausBtn.setBackgroundResource(R.drawable.btn_player_pausing_150_txt);
                        }
                        commonPart(hRef);
                    }
                }
            }
        });

        // In follow-read mode, commonPart flips the selection, so alternate presses start and
        // pause the current item. With follow-read off, each press goes straight to recording.
        pausBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 单词暂停，播放
                LogUtils.debug(TAG, "pausBtn:" + currentIndex);
                if (qlibRefList.size() != 0) {
                    HomeworkQlibRef hRef = qlibRefList.get(currentIndex - 1);
                    commonPart(hRef);
                }
            }

        });

        nextBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (qlibRefList.size() == 0) {
                    return;
                }
                // On the last item a dialog offers to return to the homework list or to read
                // everything again from item 1.
                if (currentIndex == qlibRefList.size()) {// 返回作业列表
                    AlterDialogUtils2.show(SpokenDetailActivity.this, new AlterDialogUtils2.OkOnclickListner() {

                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            practiceBar.stopProgressBar();
                            progressPlay.setProgress(0);
                            // true tells the caller the user left after finishing the last item.
                            backToHomeWorkList(true);
                            dialog.dismiss();
                        }
                    }, new AlterDialogUtils2.CancelOnclickListner() {

                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            practiceBar.stopProgressBar();
                            progressPlay.setProgress(0);
                            resetStatus();
                            // Starting again goes back to item 1 with count and textScore reset.
                            count = 1;
                            textScore = 0;
                            currentIndex = 1;
                            HomeworkQlibRef hRef = qlibRefList.get(currentIndex - 1);
                            highestScore.setText(hRef.getScoreStr());
                            listIndex.setText(currentIndex + "");
                            commonPart(hRef);
                            dialog.dismiss();
                        }
                    }, "你真棒，全都读完了", "返回作业", "再读一遍");
                } else {
                    // Move to the next item, with the same per-item resets as going back.
                    count = 1;
                    textScore = 0;
                    resetStatus();
                    progressPlay.setProgress(0);
                    replayBtn.setVisibility(View.GONE);
                    pausBtn.setSelected(false);
                    currentIndex++;
                    HomeworkQlibRef hRef = qlibRefList.get(currentIndex - 1);
                    highestScore.setText(hRef.getScoreStr());
                    listIndex.setText(currentIndex + "");
                    commonPart(hRef);
                }
            }

        });
        // Toggles replay of the last recording: when selected, stop the replay; otherwise run the
        // progress bar for the recorded duration and call engine.playback. When the bar finishes,
        // the button returns to its idle text.
        replayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = replayBtn.isSelected();
                if (selected) {
                    replayBtn.setSelected(!selected);
                    replayBtn.setText(R.string.hui_fang_ly);
                    practiceBar.stopProgressBar();
                    engine.stopPlayBack();
                } else {
                    // Stops any reference audio or engine session before the replay starts.
                    resetStatus();
                    replayBtn.setSelected(!selected);
                    replayBtn.setText(R.string.zheng_zai_hf);
                    practiceBar.startProgressBar(duration, new PracticeBar.OnProgressFinish() {
                        @Override
                        public void onProgressFinish(Activity activity) {
                            replayBtn.setSelected(false);
                            replayBtn.setText(R.string.hui_fang_ly);
                        }
                    }, 3);
                    engine.playback();
                }
            }
        });
    }

    /**
     * 列表返回
     *
     * @param flag flag,是否返回作业列表，false是选取返回，true最后一条返回
     */
    private void backToHomeWorkList(boolean flag) {
        // Stops all activity first so nothing keeps playing after finish.
        resetStatus();
        String sc = finalScore.getText().toString();
        try {
            // If the shown score is not a number, outScore keeps its previous value, which is 0
            // before any successful parse.
            outScore = Double.parseDouble(sc);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (outScore > inScore) {
            isModify = true;
        }
        Intent intent = new Intent();
        intent.putExtra("isModify", isModify);
        intent.putExtra("backToHomeWorkList", flag);
        // Result code 20 carries both flags back to the calling screen.
        setResult(20, intent);
        finish();
    }

    /**
     * Builds the one-row menu in code: a full-width text row, px tall, inside a popup one third of
     * the screen wide.
     */
    private void initPopupWindow() {
        int dp10 = (int) DisplayUtils.getPxByDp(this, 10.0f);
        RelativeLayout layout = new RelativeLayout(this);
        final TextView textView = new TextView(this);
        layout.addView(textView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, px);
        textView.setBackgroundColor(getResources().getColor(R.color.color_gray_f9606060));
        textView.setLayoutParams(params);
        textView.setText("关闭跟读");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setTextColor(-1);
        textView.setPadding(dp10, 0, dp10, 0);
        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                playOrRecord.setVisibility(View.GONE);
                replayBtn.setVisibility(View.GONE);
                // Turning follow-read off shows the record-style background. Turning it back on
                // also makes pausBtn clickable again, since recording may have left it
                // unclickable.
                if (isRepeat) {
                    ((TextView) v).setText("打开跟读");
                    pausBtn.setBackgroundResource(R.drawable.btn_player_recoding_150_txt);
                    isRepeat = false;
                } else {
                    ((TextView) v).setText("关闭跟读");
                    pausBtn.setClickable(true);
                    pausBtn.setBackgroundResource(R.drawable.btn_player_pausing_150_txt);
                    isRepeat = true;
                }
                rightPopupWindow.dismiss();
            }
        });

        int popupWidth = getWindowManager().getDefaultDisplay().getWidth() / 3;
        rightPopupWindow = new PopupWindow(layout, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        rightPopupWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup dismisses it.
        rightPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
    }

    /**
     * 文件公共操作
     *
     */
    private void getFileComm() {
        // Looks for a cached file named after audioSaveName first; only on a miss does any network
        // work happen.
        final File file = FileUtils.getFile(this, audioSaveName);
        if (file.exists()) {
            LogUtils.debug(TAG, "找到音频文件:" + file.getAbsolutePath());
            startPlay(file);
        } else {
            // Word items must first ask the server for the word's audio URL, sending the text and
            // the word type held in audioUrl, before downloading.
            if (questionType == QuestionTypeEnum.DC.getValue()) {
                final LoginedUser loginedUser = getLoginedUser();
                final BaseHttpTask ttask = new BaseHttpTask(this, false);
                ttask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                    @Override
                    public void successCallback(Results result) {
                        audioUrl = (String) result.getObject();
                        getAudio(file);
                    }
                });
                ttask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                    @Override
                    public void failCallback(Results result) {
                        // On failure the button and text go back to idle and everything is
                        // stopped, so the next press of pausBtn starts over.
                        pausBtn.setSelected(false);
                        pausBtn.setBackgroundResource(R.drawable.btn_player_pausing_150_txt);
                        playOrRecord.setVisibility(View.GONE);
                        practiceBar.stopProgressBar();
                        resetStatus();
                        com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(SpokenDetailActivity.this, "获取单词地址失败：" + result.getMessage());
                    }
                });
                ttask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                    @Override
                    public Object dataCallback(com.alibaba.fastjson.JSONObject jsonObject)
                            throws com.alibaba.fastjson.JSONException {
                        return JsonEntityUtils.getTrueWord(jsonObject);
                    }
                });
                Params param1 = new Params(getLoginedUser().getTicket());
                String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/student/homework/getWordUrl.htm";
                Params param2 = new Params(httpUrl);
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("ticket", loginedUser.getTicket());
                paramsMap.put("word", english);
                paramsMap.put("wordType", audioUrl);
                Params param3 = new Params(paramsMap);
                ttask.execute(param1, param2, param3);

            } else {
                // Sentence and passage items already hold their audio path, so the download starts
                // directly.
                getAudio(file);
            }
        }
    }

    /**
     * 下载音频并保存到文件，成功后播放
     */
    private void getAudio(final File file) {
        // Downloads the bytes at audioUrl, writes them to the cache file and then plays them. When
        // no bytes arrive, nothing is written or played.
        final HttpGetAudio ajax = new HttpGetAudio();
        ajax.setOnTaskExecute(new HttpGetAudio.OnTaskExecute() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(byte[] byteData) {
                FileOutputStream fout;
                if (byteData != null) {
                    try {
                        fout = new FileOutputStream(file);
                        fout.write(byteData);
                        fout.close();
                        LogUtils.debug(TAG, "下载成功音频文件:" + file.getAbsolutePath());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // startPlay runs after the write attempt whether or not the write threw.
                    startPlay(file);
                }
            }
        });
        ajax.execute(new String[]{audioUrl});
    }

    // 当前题目类型题型逻辑
    private void commonPart(HomeworkQlibRef hRef) {
        LogUtils.debug(TAG, "commonPart:" + hRef.getQuestionType());
        // Stops whatever is playing or recording before the item's state changes.
        resetStatus();
        // In follow-read mode pausBtn's selection flips on each call. Going from unselected to
        // selected continues and plays; going from selected to unselected pauses here and returns.
        // For example, the first press plays and the second press pauses.
        if (isRepeat) {
            boolean selected = pausBtn.isSelected();
            pausBtn.setSelected(!selected);
            if (selected) {
                pausBtn.setBackgroundResource(R.drawable.btn_player_pausing_150_txt);
                playOrRecord.setText("暂停...");
                practiceBar.stopProgressBar();
                return;
            } else {
                pausBtn.setBackgroundResource(R.drawable.btn_player_playing_150_txt);
            }
        }
        replayBtn.setVisibility(View.GONE);
        playOrRecord.setVisibility(View.VISIBLE);
        // questionType is used later by getCoreType, startPlay, startRecord and showScoreResult.
        questionType = hRef.getQuestionType();
        // 单词类型DC
        if (questionType == QuestionTypeEnum.DC.getValue()) {
            textContent.setVisibility(View.GONE);
            wordOrSentenceView.setVisibility(View.VISIBLE);
            wordOrSentence.setText(hRef.getWord());
            wordOrSentence.setTextColor(getResources().getColor(R.color.color_name_green));
            playOrRecord.setText("正在播放单词...");
            questionLibId = hRef.getQuestionLibId();
            english = hRef.getWord();
            // Spaces are encoded as %20 for the word URL request; startRecord turns them back into
            // spaces for the reference text.
            if (english.indexOf(" ") != -1) {
                english = english.replace(" ", "%20");
            }
            String wordType = hRef.getWordType();
            audioSaveName = questionLibId;
            // audioUrl holds the word type until getFileComm swaps in the real URL.
            audioUrl = wordType;
            if (isRepeat) {
                getFileComm();
            } else {
                startRecord();
            }
            // 句子类型
        } else if (questionType == QuestionTypeEnum.JZ.getValue()) {
            textContent.setVisibility(View.GONE);
            wordOrSentenceView.setVisibility(View.VISIBLE);
            wordOrSentence.setText(hRef.getSentence());
            wordOrSentence.setTextColor(getResources().getColor(R.color.color_name_green));
            playOrRecord.setText("正在播放句子...");
            questionLibId = hRef.getQuestionLibId();
            english = hRef.getSentence();
            audioSaveName = questionLibId;
            audioUrl = hRef.getPath();
            if (isRepeat) {
                getFileComm();
            } else {
                startRecord();
            }
            // 课文类题型
        } else {
            // 课文跟读逻辑
            textContent.setVisibility(View.VISIBLE);
            wordOrSentenceView.setVisibility(View.GONE);
            playOrRecord.setText("正在播放课文...");
            // Updating the field lets the adapter show this passage; the local variable below
            // shadows it for the rest of the branch.
            sentenceList = hRef.getSentenceList();
            textAdapter.notifyDataSetChanged();
            List<Sentence> sentenceList = hRef.getSentenceList();
            questionLibId = hRef.getQuestionLibId();

            // The sentence is taken from count, so a passage resumes at the sentence reached so
            // far. An empty passage plays and records nothing.
            if (sentenceList != null && sentenceList.size() > 0) {
                english = sentenceList.get(count - 1).getSentence();
                audioSaveName = sentenceList.get(count - 1).getSentenceId();
                audioUrl = sentenceList.get(count - 1).getSentencePath();
                if (isRepeat) {
                    getFileComm();
                } else {
                    startRecord();
                }
            }
        }
    }

    /**
     * Each step checks state first or is a plain stop, so this can be called repeatedly. Engine
     * errors from cancel are only logged.
     */
    private void resetStatus() {
        if (player.isPlaying()) {
            player.stop();
        }
        if (engine != null && isEngineReady) {
            try {
                engine.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        practiceBar.stopProgressBar();
        practiceBar.setProgressDuration(0L);
    }

    /**
     * 播放音频文件
     */
    private void startPlay(File file) {
        LogUtils.debug(TAG, "startPlay:" + file.getAbsolutePath());

        // reset returns the player to its idle state, which is required before setDataSource can
        // be called again.
        if (player != null) {
            try {
                player.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            FileInputStream fileInputStream = FileUtils.readFile(file);
            if (fileInputStream != null) {
                player.setDataSource(fileInputStream.getFD());
                fileInputStream.close();
            }
            // Plays only while pausBtn is still selected. If the user paused during a download,
            // the source is set but nothing starts.
            if (pausBtn.isSelected()) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // 播放完后开始录音
                        startRecord();
                    }
                });

                // Highlights and scrolls to the current passage sentence while its audio plays.
                if (questionType == QuestionTypeEnum.KW.getValue()) {
                    changeKWTextColor();
                }
                player.prepare();
                player.start();
                int duration = player.getDuration();
                // The bar runs 100ms shorter than the clip: a 3000ms clip gives 2900ms.
                practiceBar.startProgressBar(duration - 100, null, 1);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(this, "语音下载失败,请重试!");
            LogUtils.error("SpokenDetailActivity", e.getMessage());
        }
    }

    /**
     * 这是录制音频
     */
    private void startRecord() {
        LogUtils.debug(TAG, "startRecord:");
        // Both the permission and the engine must be ready; otherwise a toast is shown and nothing
        // is recorded.
        if (!isPremissionOk) {
            com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(this, "无法录音，请确保已授予录音权限");
            return;
        }
        if (!isEngineReady) {
            com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(this, "评分引擎初始化未完成");
            return;
        }
        playOrRecord.setText("正在录音...");
        pausBtn.setSelected(false);
        // 录音时暂停按钮不可点击
        pausBtn.setClickable(false);
        if (!isRepeat) {
            if (questionType == QuestionTypeEnum.KW.getValue()) {
                changeKWTextColor();
            }
        } else {
            pausBtn.setBackgroundResource(R.drawable.btn_player_pausing_150_txt);
        }
        // Navigation is locked for the length of the recording; the timer below and onPause unlock
        // it.
        prevBtn.setClickable(false);
        nextBtn.setClickable(false);
        //1.拼接出评分引擎需要的refText
        String refText = english.replaceAll("\"", "").replaceAll("%20", " ");
        //2.根据每个词600毫秒，外加2000毫秒等待时间
        int duration = StringUtil.getWordCount(refText) * 600;
        int total = duration + 2000;
        //3.开始发起评分录制
        startEngine(refText);
        //4.开始进度条
        practiceBar.startProgressBar(total, new PracticeBar.OnProgressFinish() {
            @Override
            public void onProgressFinish(Activity activity) {
                // When the window ends, engine.stop finishes the session and leads to onResult.
                // Word and sentence items then show the replay button, while passages keep the
                // status text because showScoreResult may continue to the next sentence.
                if (!isFinishing()) {
                    if (!isInBackground) engine.stop();
                    if (questionType == QuestionTypeEnum.KW.getValue()) {
                        playOrRecord.setVisibility(View.VISIBLE);
                        replayBtn.setVisibility(View.GONE);
                    } else {
                        playOrRecord.setVisibility(View.GONE);
                        replayBtn.setVisibility(View.VISIBLE);
                    }
                    practiceBar.stopProgressBar();
                    // 录音结束之后，前一首、下一首、暂停可点击
                    prevBtn.setClickable(true);
                    nextBtn.setClickable(true);
                    pausBtn.setClickable(true);
                }
            }
        }, 2);
    }

    /**
     * Re-rendering moves the green highlight to row count - 1. The scroll is posted so that it
     * runs after the list has been laid out again.
     */
    private void changeKWTextColor() {
        if (textAdapter != null) {
            textAdapter.notifyDataSetChanged();
        }
        textContent.post(new Runnable() {
            @Override
            public void run() {
                textContent.setSelection(count - 1);
            }
        });
    }

    private void showScoreResult(String json) {
        if (!isFinishing()) {
            try {
                // The score is result.overall. wavetime + 1 becomes the replay duration.
                com.alibaba.fastjson.JSONObject resultObject = JSON.parseObject(json).getJSONObject("result");
                float score = resultObject.getFloat("overall");
                duration = resultObject.getIntValue("wavetime") + 1;
                com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(this, "本次得分：" + resultObject.getDouble("overall"));
                if (questionType == QuestionTypeEnum.KW.getValue()) {// 课文跟读
                    // Passage: add this sentence's score and move count on. If sentences remain,
                    // load the next sentence's audio fields and leave flag false so the loop below
                    // continues.
                    textScore += score;
                    count++;
                    if (count <= qlibRefList.get(currentIndex - 1).getSentenceList().size()) {
                        playOrRecord.setText("正在播放课文...");
                        if (isRepeat) {
                            pausBtn.setBackgroundResource(R.drawable.btn_player_playing_150_txt);
                            pausBtn.setSelected(true);
                        }
                        audioSaveName = qlibRefList.get(currentIndex - 1).getSentenceList().get(count - 1).getSentenceId();
                        audioUrl = qlibRefList.get(currentIndex - 1).getSentenceList().get(count - 1).getSentencePath();
                        english = qlibRefList.get(currentIndex - 1).getSentenceList().get(count - 1).getSentence();
                        flag = false;
                    } else {
                        // Last sentence done: count returns to 1 for the next run of this passage.
                        count = 1;
                        playOrRecord.setVisibility(View.GONE);
                        replayBtn.setVisibility(View.GONE);
                        flag = true;
                    }
                } else {// 单词跟读、句子跟读
                    wordOrSentence.setTextColor(getResources().getColor(R.color.color_font_black));
                    textScore = score;
                    flag = true;
                }
                if (flag) {
                    if (questionType == QuestionTypeEnum.KW.getValue()) {
                        int size = qlibRefList.get(currentIndex - 1).getSentenceList().size();
                        // Averages the passage: sentence scores 80, 90 and 70 give 240 / 3 = 80.
                        textScore = textScore / size;
                    }
                    // A best-score text that is not a number throws here, and the catch at the end
                    // swallows it.
                    float hScore = Float.parseFloat(highestScore.getText().toString());
                    if (textScore > hScore) {
                        // Shows the score with two decimals: 83.456 becomes round(8345.6) = 8346,
                        // and 8346 / 100 = 83.46. The list keeps the unrounded value, so moving
                        // back and forth shows that value.
                        highestScore.setText((Math.round(textScore * 100) / 100.0f) + "");
                        qlibRefList.get(currentIndex - 1).setScoreStr(textScore + "");
                        final LoginedUser loginedUser = getLoginedUser();
                        // The server is contacted only when the new score beats the best one. Its
                        // reply becomes finalScore, which backToHomeWorkList compares with
                        // inScore.
                        final BaseHttpTask task = new BaseHttpTask(this, false);
                        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                            @Override
                            public void successCallback(Results result) {
                                String fScore = (String) result.getObject();
                                finalScore.setText(fScore);
                            }
                        });
                        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                            @Override
                            public void failCallback(Results result) {
                                com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(SpokenDetailActivity.this, "请求失败，请重试！");
                            }
                        });
                        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                            @Override
                            public Object dataCallback(com.alibaba.fastjson.JSONObject jsonObject)
                                    throws com.alibaba.fastjson.JSONException {
                                return JsonEntityUtils.getAddDetail(jsonObject);
                            }
                        });
                        Params param1 = new Params(getLoginedUser().getTicket());
                        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/student/homework/saveDetail.htm";
                        Params param2 = new Params(httpUrl);
                        HashMap<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("ticket", loginedUser.getTicket());
                        paramsMap.put("userId", userId);
                        paramsMap.put("homeworkId", homeworkId);
                        paramsMap.put("groupId", groupId);
                        paramsMap.put("qid", questionLibId);
                        paramsMap.put("score", textScore + "");
                        Params param3 = new Params(paramsMap);
                        task.execute(param1, param2, param3);
                    }
                    // Cleared so the next attempt at this item starts from zero.
                    textScore = 0;
                } else {
                    // More passage sentences remain: play the next reference audio and then
                    // record, or record straight away when follow-read is off.
                    if (isRepeat) {
                        getFileComm();
                    } else {
                        startRecord();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startEngine(String refText) {
        try {
            JSONObject request = new JSONObject();
            // The request carries the core type chosen from the item type, the reference text and
            // the user id. It is wrapped by buildStartJson and started; the result comes back
            // through onResult.
            request.put("coreType", getCoreType());
            request.put("refText", refText);
            request.put("rank", 100);
            request.put("typeThres", 2);
            request.put("userId", getLoginedUser().getUserId());

            // 构建绑定开始参数
            JSONObject startCfg = engine.buildStartJson(getLoginedUser().getUserId(), request);
            // 开始评分
            engine.setStartCfg(startCfg);
            engine.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getCoreType() {
        // Word items use word scoring; sentences and passages both use sentence scoring.
        return questionType == QuestionTypeEnum.DC.getValue() ? "en.word.score" : "en.sent.score";
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // Frees the player that onCreate created.
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPress() {
        // Routes the back key through returnBtn's listener, so it behaves exactly like the return
        // button.
        returnBtn.performClick();
    }

    /**
     * Reads the activity's sentenceList and count directly, so notifyDataSetChanged after either
     * one changes refreshes the text and the highlight.
     */
    private class TextAdapter extends BaseAdapter {

        private final Context context;

        public TextAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // An empty or missing list shows no rows.
            return Validators.isEmpty(sentenceList) ? 0 : sentenceList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // A new row is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.text_view, null);

            TextView textView = (TextView) view.findViewById(R.id.text);
            Sentence sentence = sentenceList.get(position);
            textView.setText(sentence.getSentence());
            // The row at count - 1, the sentence being played or recorded, is green; all the
            // others are black.
            if (position == count - 1) {
                textView.setTextColor(getResources().getColor(R.color.color_name_green));
            } else {
                textView.setTextColor(getResources().getColor(R.color.color_font_black));
            }

            return view;
        }

    }

    @Override
    public void onBegin() { //no-use
        LogUtils.debug(TAG, "sing onBegin");
    }

    @Override
    public void onResult(final JSONObject jsonObject) {
        LogUtils.debug(TAG, "sing onResult" + jsonObject.toString());
        // The callback may come from the engine's thread, so scoring and view updates are posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showScoreResult(jsonObject.toString());
            }
        });
    }

    @Override
    public void onEnd(int code, String error) {
        LogUtils.debug(TAG, "sing onEnd");
        // A non-zero code means scoring failed; the code and message are shown and logged.
        if (code != 0) {
            com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(this, "评分出错:" + code + "---" + error);
            LogUtils.error(TAG, "sing onEnd:" + code + "---" + error);
        }
    }

    @Override
    public void onUpdateVolume(int arg0) { //no-use

    }

    @Override
    public void onFrontVadTimeOut() { //no-use

    }

    @Override
    public void onBackVadTimeOut() { //no-use

    }

    @Override
    public void onRecordingBuffer(byte[] data, int length) { //no-use

    }

    @Override
    public void onRecordStop() { //no-use

    }

    @Override
    public void onRecordLengthOut() {
        // Only logged; the recording window is still ended by startRecord's timer.
        LogUtils.debug(TAG, "sing onRecordLengthOut");
    }

    @Override
    public void onReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtils.instance(SpokenDetailActivity.this).dismiss(SpokenDetailActivity.this);
            }
        });
        // From here on startRecord may record and resetStatus may cancel sessions.
        isEngineReady = true;
        LogUtils.debug(TAG, "sing onReady");
    }

    @Override
    public void onPlayCompeleted() {
        // Only logged; replay state is reset by the progress bar's finish callback instead.
        LogUtils.debug(TAG, "sing onPlayCompeleted");
    }
}
