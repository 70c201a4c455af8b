/*
 * Loads one homework's question list from the server and shows the questions one at a time, with a
 * running clock, while sending each answer to the server as the student leaves a question.
 * initWidget fetches the list and wires every control. Each way of moving between questions
 * (previous, next, answer card, leaving) first calls commonAddAnswer for the question being left,
 * which goes through addAnswer and records a commit state per question in statesMap. answers,
 * arrayList, hDto and the 1-based currentIndex are shared by all handlers, and the load callback
 * must fill them before navigation works. Photos from onActivityResult are uploaded, and the
 * returned img tag waits in tempImagePath to be appended to the text answer; saveWork reports
 * status and elapsed seconds and closes with result code 20.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.WebView;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.asynctask.CloudUploadTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.entity.HomeworkDto;
import com.selmelia.jalvilio.android.entity.HomeworkQlibRefDto;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.QuestionOption;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.FinishedStatusEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.OptionTypeEnum;
import com.selmelia.jalvilio.android.enums.QuestionTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.ImageContextUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.view.RelativeLayout2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * One screen holds one homework attempt; the fields below are mutated from click handlers, HTTP
 * callbacks and a Timer thread.
 */
public class ExerciseActivity extends BaseActivity {
    /**
     * WebView holding the current question's HTML; reAddTitleTxt swaps it for a new instance on
     * each question change, so the injected reference does not last.
     */
    @InjectView(R.id.titleTxt)
    private WebView titleTxt;

    @InjectView(R.id.preQ)
    private TextView preQ;

    @InjectView(R.id.nextQ)
    private TextView nextQ;

    @InjectView(R.id.listIndex)
    private TextView listIndex;

    @InjectView(R.id.listSize)
    private TextView listSize;

    @InjectView(R.id.homeworkTitle)
    private TextView homeworkTitle;

    /**
     * Free-text answer box for questions that are not XZT; commonAddAnswer reads it and nonXzt
     * refills it from the stored answer.
     */
    @InjectView(R.id.daan)
    private EditText daan;

    @InjectView(R.id.finishWork)
    private TextView finishWork;

    @InjectView(R.id.saveWork)
    private TextView saveWork;

    @InjectView(R.id.returnWork)
    private TextView returnWork;

    @InjectView(R.id.uploadPhoto)
    private TextView uploadPhoto;

    @InjectView(R.id.showPhoto)
    private TextView showPhoto;

    @InjectView(R.id.reloadPhoto)
    private TextView reloadPhoto;

    @InjectView(R.id.imagePhoto)
    private ImageView imagePhoto;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.delBtn)
    private Button delBtn;

    @InjectView(R.id.linearlayout_content)
    private LinearLayout contentLayout;

    @InjectView(R.id.optionCard)
    private GridView optionCard;

    @InjectView(R.id.optionLayout)
    private LinearLayout optionLayout;

    @InjectView(R.id.taskContent)
    private ScrollView taskContent;

    /**
     * Custom layout that reports soft keyboard show and hide through
     * setOnKeyBoardStateChangListener.
     */
    @InjectView(R.id.relativeLayout_exercise)
    private RelativeLayout2 exerciseLayout;

    @InjectView(R.id.midBottom)
    private LinearLayout midBottom;

    @InjectView(R.id.midHead)
    private RelativeLayout midHead;

    @InjectView(R.id.noChooseItem)
    private LinearLayout noChooseItem;

    @InjectView(R.id.relative_photo)
    private RelativeLayout relative_photo;

    @InjectView(R.id.clock)
    private LinearLayout clock;

    @InjectView(R.id.clockNum)
    private TextView clockNum;

    @InjectView(R.id.childTitle)
    private TextView childTitle;

    @InjectView(R.id.buutonWork)
    private LinearLayout buutonWork;
    
    /**
     * Bottom navigation bar, hidden while the keyboard is shown.
     */
    @InjectView(R.id.questionBottom)
    private RelativeLayout questionBottom;

    @InjectView(R.id.voicePlayLayout)
    private LinearLayout voicePlayLayout;

    @InjectView(R.id.voicePlayButton)
    private ImageButton voicePlayButton;

    @InjectView(R.id.voiceLengthView)
    private TextView voiceLengthView;

    @InjectView(R.id.columView)
    private View columView;

    /**
     * Filled in by JsonEntityUtils.getExercise inside the load data callback; the success callback
     * then reads the title, current question number and total used seconds from it.
     */
    private HomeworkDto homeworkDto = new HomeworkDto();

    /**
     * Stored answer per question, index i matching arrayList.get(i); null until the load callback
     * runs. An entry may be plain text, a comma list of option names, or text followed by an img
     * tag.
     */
    private String[] answers;
    /**
     * Question list from the server; empty until the load succeeds, so handlers that index it
     * check its size first.
     */
    private ArrayList<HomeworkQlibRefDto> arrayList = new ArrayList<HomeworkQlibRefDto>();
    private String homeworkId;
    private String userId;

    /**
     * 1-based position of the shown question; every array or map lookup uses currentIndex - 1.
     */
    private int currentIndex = 1;
    /**
     * Question number restored from saved instance state; 0 means none was saved, so the server's
     * current question is used instead.
     */
    private int saveIndex = 0;
    /**
     * Created anew by showQuesCard; addAnswer callbacks refresh it through notifyDataSetChanged
     * when it exists.
     */
    private QuestionCardAdapt questionCardAdapt;
    private final Handler handler = new Handler();
    /**
     * Option checkboxes of the current XZT question, index i matching option i; doCommit reads
     * their checked state.
     */
    private CheckBox[] buttons;
    /**
     * Scratch answer for the current question: set by single-choice clicks, built by doCommit for
     * FX options, and reset to empty after each commit.
     */
    private String answer = "";
    /**
     * img tag HTML of the photo uploaded for the current question, or empty; appended to the typed
     * text when the answer is committed.
     */
    private String tempImagePath = "";
    private String groupId;
    private String title;
    private HomeworkQlibRefDto hDto;
    /**
     * UUID of the most recently picked or taken image; the upload methods build the file path
     * IMAGE_PATH + id + ".tmp" from it.
     */
    private String id;

    /**
     * Elapsed clock; the Timer thread increments it and saveWork converts it to seconds for the
     * server.
     */
    private int minute = 0;
    private int second = 0;
    private String minuteStr;
    private String secondStr;
    /**
     * Ticks once per second after timer() schedules it; cancelled in onDestroy.
     */
    private Timer mTimer = new Timer();
    /**
     * Scratch boolean reused by several handlers with different meanings: "nothing answered" in
     * the return handler, "something answered" in save, "everything answered" in finish.
     */
    private boolean flag = true;
    /**
     * Becomes true only after a successful saveWork and is handed back to the caller in the result
     * intent.
     */
    private boolean status = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Only reads the Bundle, so it can run before setContentView; saveIndex must be set before
        // the load callback reads it.
        loadIfdestroy(savedInstanceState);
        
        setContentView(R.layout.exercise);
        // Initial read-permission state; onGranted and onDenied overwrite it later, and both photo
        // buttons refuse to open the gallery or camera while it is false.
        hasReadPermission = PermissionManager.readExternalPermission(this);
        
        initWidget();
    }

    @Override
    public void onGranted() {
        super.onGranted();
        hasReadPermission = true;
    }

    @Override
    public void onDenied(String permission) {
        super.onDenied(permission);
        hasReadPermission = false;
    }
    
    /**
     * Bundle.getInt returns 0 for a missing key, which keeps saveIndex at its "nothing saved"
     * value.
     */
    private void loadIfdestroy(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            saveIndex = savedInstanceState.getInt("saveIndex");
        }
    }
    
    /**
     * Saves currentIndex so a recreated activity reopens at the same question instead of the
     * server's stored position.
     */
    private void saveIfdestroy(Bundle outState) {
        outState.putInt("saveIndex", currentIndex);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        saveIfdestroy(outState);
    }

    /**
     * 答案状态
     */
    private Map<Integer, Integer> statesMap = new HashMap<Integer, Integer>();
    /**
     * 后台提交结果：成功
     */
    private static final int COMMIT_SUCCESS = 1;
    /**
     * 后台提交结果：提交中
     */
    private static final int COMMIT_ING = 0;
    /**
     * 后台提交结果：提交失败
     */
    private static final int COMMIT_FAIL = -2;
    /**
     * 后台提交结果：未提交
     */
    private static final int UN_COMMIT = -1;

    private boolean hasReadPermission = false;

    private void initWidget() {
        // Side length in pixels for each option checkbox, 40 dp converted for the screen density.
        px = (int) DisplayUtils.getPxByDp(this, 40);
        Intent intent = getIntent();
        homeworkId = intent.getStringExtra("homeworkId");
        groupId = intent.getStringExtra("groupId");
        userId = intent.getStringExtra("userId");
        // Caller's list position, echoed back in every result intent so the caller can update that
        // row.
        position = intent.getIntExtra("position", 0);
        
        daan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                // Stops the parent scroll view from taking the touch, so scrolling inside the
                // multi-line answer box moves its own text; returning false lets the EditText
                // still handle the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // flag starts true meaning the student may leave without a prompt; any pending or
                // stored answer turns it false.
                flag = true;
                returnWork.setVisibility(View.GONE);
                // While the answer card is showing, return just goes back to the question view.
                if (optionCard.getVisibility() == View.VISIBLE) {
                    hideQuesCard();
                }
                else {
                    // With no typed text, photo or pending choice, the student may leave only if
                    // every stored answer is empty too; a pending input is committed first and
                    // always leads to the save prompt.
                    if (StringUtils.isEmpty(answer) && StringUtils.isEmpty(daan.getText().toString()) && StringUtils.isEmpty(tempImagePath)) {
                        if (answers != null) {
                            for (int i = 0; i < answers.length; i++) {
                                if (!StringUtils.isEmpty(answers[i])) {
                                    flag = false;
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        flag = false;
                        commonAddAnswer(hDto);
                    }

                    if (flag) {
                        // Leaving with nothing answered: stop audio, hand back position and the
                        // unchanged status with result code 20, and close.
                        isPlaying();
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        intent.putExtra("status", status);
                        setResult(20, intent);
                        finish();
                    }
                    else {
                        AlterDialogUtils2.show(ExerciseActivity.this, new AlterDialogUtils2.OkOnclickListner() {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                // Saves with status ZYZ and the current question number, so the
                                // server can reopen the homework at this question later.
                                saveWork(FinishedStatusEnum.ZYZ.getValue(), currentIndex, "作业保存成功", dialog);
                            }
                        }, new AlterDialogUtils2.CancelOnclickListner() {
                            @Override
                            public void onClick(final View view, final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        }, "当前正在作业中", "保存并离开", "继续答题");
                    }
                }
            }
        });

        // 点击空白地方隐藏键盘
        exerciseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        exerciseLayout.setOnKeyBoardStateChangListener(new RelativeLayout2.OnKeyBoardStateChangListener() {

            @Override
            public void onKeyBoardStateChanged(boolean isShow) {
                // Hides the bottom bar while the keyboard is open and restores it 100 ms after the
                // keyboard closes.
                if (isShow) {
                    questionBottom.setVisibility(View.GONE);
                }
                else {
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            questionBottom.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            }

        });
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        LoginedUser loginedUser = getLoginedUser();
        // Loads the question list; the reply goes through the data callback first, then to the
        // success or fail callback.
        BaseHttpTask taskk = new BaseHttpTask(this, false);

        taskk.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {
                // result.getObject() is the value returned by the data callback below, the list
                // built by JsonEntityUtils.getExercise.
                ArrayList<HomeworkQlibRefDto> homeworkQlibRefDtos = (ArrayList<HomeworkQlibRefDto>) result.getObject();
                // A null or empty list means nothing can be answered, so the activity shows a
                // message and closes.
                if (homeworkQlibRefDtos != null && homeworkQlibRefDtos.size() != 0) {
                    arrayList = homeworkQlibRefDtos;
                    answers = new String[arrayList.size()];
                    // Seeds local answers from the server; a non-empty server answer counts as
                    // COMMIT_SUCCESS so it is not resent unless changed, and an empty one starts
                    // as UN_COMMIT.
                    for (int i = 0; i < arrayList.size(); i++) {
                        answers[i] = arrayList.get(i).getAnswer(); // 设置每道题的状态（这里指页面上方现实的答案）
                        if (StringUtils.isNotEmpty(answers[i])) {
                            statesMap.put(i, COMMIT_SUCCESS);
                        }
                        else {
                            statesMap.put(i, UN_COMMIT);
                        }
                    }
                    title = homeworkDto.getTitle();
                    // Without a saved index, the server's current question number is used, with 0
                    // mapped to question 1; a restored index, e.g. 3, wins over the server value.
                    if (saveIndex == 0) {                        
                        currentIndex = homeworkDto.getCurrentQuestionNum() == 0 ? 1 : homeworkDto.getCurrentQuestionNum();
                    }
                    else {
                        currentIndex = saveIndex;
                    }
                    homeworkTitle.setText(title);
                    listIndex.setText("" + currentIndex);
                    listSize.setText("" + arrayList.size());
                    titleTxt.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
                    // hDto must point at the shown question before any commit, since return, save
                    // and finish commit through it.
                    hDto = arrayList.get(currentIndex - 1);

                    // After 500 ms, starts the clock, seeds it with the homework's total used
                    // seconds so it continues from earlier sessions, and loads the question HTML;
                    // onDestroy removes this runnable if the screen closes first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            timer();
                            loadStartTime(homeworkDto.getTotalUsedSecond());
                            loadHtmlImageByHtml(titleTxt, hDto.getTitleTxt());
                        }
                    }, 500);
                    voiceAreaShow(hDto.getSoundUrl(), hDto.getSoundTimeLength());
                    // XZT questions get option checkboxes through optionCom with the text and
                    // photo areas hidden; other types get the text and photo area through nonXzt.
                    if (hDto.getQuestionType() == QuestionTypeEnum.XZT.getValue()) {
                        noChooseItem.setVisibility(View.GONE);
                        relative_photo.setVisibility(View.GONE);
                        buttons = new CheckBox[0];
                        optionCom(hDto);
                    }
                    else {
                        nonXzt();
                    }

                }
                else {
                    ToastUtils.displayTextShort(ExerciseActivity.this, "作业为空或你已退出班级，不能答题");
                    finish();
                }
            }
        });

        taskk.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(ExerciseActivity.this, "请求失败，请重试！");
            }
        });

        taskk.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {

                // getExercise both parses the list and fills homeworkDto, which the success
                // callback then reads.
                return JsonEntityUtils.getExercise(jsonObject, homeworkDto);
            }
        });

        // Params order used by every BaseHttpTask here: ticket, full URL, then the form fields.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/exercise.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);
        paramsMap.put("homeworkId", homeworkId);
        paramsMap.put("groupId", groupId);
        Params param3 = new Params(paramsMap);
        taskk.execute(param1, param2, param3);

        delBtn.setVisibility(View.VISIBLE);
        delBtn.setText("答题卡");
        // The top-right button opens the answer card: commit the shown question, show the grid,
        // stop audio.
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Before the list loads arrayList is empty, so the click is ignored.
                if (arrayList.size() != 0) {
                    HomeworkQlibRefDto hDto = arrayList.get(currentIndex - 1);
                    commonAddAnswer(hDto);
                    showQuesCard();
                    isPlaying();
                }
            }
        });

        clock.setVisibility(View.VISIBLE);
        clockNum.setText("00" + ":" + "00");

        preQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown question is committed even when it is already the first one and the
                // move is refused.
                hDto = arrayList.get(currentIndex - 1);
                commonAddAnswer(hDto);
                if (currentIndex == 1) {
                    ToastUtils.displayTextShort(ExerciseActivity.this, "当前已经是第一题！");
                }
                else {
                    isPlaying();
                    currentIndex--;
                    listIndex.setText("" + currentIndex);

                    hDto = arrayList.get(currentIndex - 1);
                    // The WebView is replaced before the new HTML loads into it.
                    reAddTitleTxt();
                    loadHtmlImageByHtml(titleTxt, hDto.getTitleTxt());
                    voiceAreaShow(hDto.getSoundUrl(), hDto.getSoundTimeLength());
                    if (hDto.getQuestionType() == QuestionTypeEnum.XZT.getValue()) {
                        // Photo preview hidden because XZT questions have no photo answer.
                        imagePhoto.setVisibility(View.GONE);
                        noChooseItem.setVisibility(View.GONE);
                        relative_photo.setVisibility(View.GONE);
                        buttons = new CheckBox[0];
                        optionCom(hDto);
                    }
                    else {
                        nonXzt();
                    }
                }
            }
        });

        // Next commits the shown question; on the last question it opens the answer card instead
        // of advancing.
        nextQ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (arrayList.size() != 0) {
                    hDto = arrayList.get(currentIndex - 1);
                    commonAddAnswer(hDto);
                    isPlaying();
                    if (currentIndex == arrayList.size()) {
                        showQuesCard();
                    }
                    else {
                        currentIndex++;
                        listIndex.setText("" + currentIndex);

                        hDto = arrayList.get(currentIndex - 1);
                        reAddTitleTxt();
                        loadHtmlImageByHtml(titleTxt, hDto.getTitleTxt());
                        voiceAreaShow(hDto.getSoundUrl(), hDto.getSoundTimeLength());

                        if (hDto.getQuestionType() == QuestionTypeEnum.XZT.getValue()) {
                            imagePhoto.setVisibility(View.GONE);
                            noChooseItem.setVisibility(View.GONE);
                            relative_photo.setVisibility(View.GONE);
                            buttons = new CheckBox[0];
                            optionCom(hDto);
                        }
                        else {
                            nonXzt();
                        }
                    }
                }
            }
        });

        uploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!hasReadPermission) {
                    ToastUtils.displayTextShort(ExerciseActivity.this, "没有文件读取权限，无法正常使用相册");
                    return;
                }
                // Request code 1 opens the gallery; onActivityResult treats code 1 as a picked
                // image and code 2 as a camera photo.
                ImageContextUtils.getMediaStoreImage(ExerciseActivity.this, 1);
            }
        });

        reloadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only brings the upload buttons back; tempImagePath keeps the earlier photo until
                // a new upload replaces it or a commit clears it.
                uploadPhoto.setVisibility(View.VISIBLE);
                showPhoto.setVisibility(View.VISIBLE);
                reloadPhoto.setVisibility(View.GONE);
            }
        });

        showPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!hasReadPermission) {
                    ToastUtils.displayTextShort(ExerciseActivity.this, "没有文件读取权限，无法正常使用相册");
                    return;
                }
                
                if ("mounted" == null) {
                    ToastUtils.displayTextLong(ExerciseActivity.this, "发送失败：SDCard不存在,相机功能暂时无法使用");
                }
                else {
                    /* 拍照 */
                    result = ImageContextUtils.getImageFromCamera(ExerciseActivity.this, 2);// 相机传唯一的requestCode值。
                }
            }
        });

        saveWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 题目页上的答案先存下（答题卡打开时已存过）
                if (optionCard.getVisibility() != View.VISIBLE) {
                    commonAddAnswer(hDto);
                }
                // 题目完成一个即可保存
                for (int i = 0; i < answers.length; i++) {
                    if (!StringUtils.isEmpty(answers[i])) {
                        flag = true;
                        break;
                    }
                    else {
                        flag = false;
                    }
                }
                if (!flag) {
                    ToastUtils.displayTextShort(ExerciseActivity.this, "你还没有答题！");
                }
                else {
                    AlterDialogUtils2.show(ExerciseActivity.this, new AlterDialogUtils2.OkOnclickListner() {
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            // Partial save with ZYZ status and the current question number, then
                            // the success callback closes the screen.
                            saveWork(FinishedStatusEnum.ZYZ.getValue(), currentIndex, "作业保存成功", dialog);
                        }
                    }, new AlterDialogUtils2.CancelOnclickListner() {
                        @Override
                        public void onClick(final View view, final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }, "答案将会保存,交作业之前你可以继续答题", "保存并离开", "继续答题");

                }
            }
        });

        finishWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (optionCard.getVisibility() != View.VISIBLE) {
                    commonAddAnswer(hDto);
                }
                // 题目至少要有一项没有完成，不能提交
                flag = true;
                // Handing in needs every answer non-empty; the first empty one shows a message and
                // blocks the dialog.
                for (int i = 0; i < answers.length; i++) {
                    if (StringUtils.isEmpty(answers[i])) {
                        flag = false;
                        ToastUtils.displayTextShort(ExerciseActivity.this, "完成所有题目才能提交作业！");
                        break;
                    }
                }
                if (flag) {
                    AlterDialogUtils2.show(ExerciseActivity.this, new AlterDialogUtils2.OkOnclickListner() {
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            // Answers must all be confirmed by the server before the final save;
                            // any failed or pending one is resent first.
                            final boolean isOk = isNeedRecommit();
                            if (!isOk) {
                                ToastUtils.displayTextShort(ExerciseActivity.this, "未全部提交完成，请重试");
                            }
                            else {
                                // Final hand-in uses status YWC and sends 1 as the current
                                // question number.
                                saveWork(FinishedStatusEnum.YWC.getValue(), 1, "作业提交成功", dialog);
                            }
                        }
                    }, new AlterDialogUtils2.CancelOnclickListner() {
                        @Override
                        public void onClick(final View view, final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }, "确定要交作业吗？", "交作业", "不交了");
                }
            }
        });
    }

    /*
     * 判断是否需要重新提交没有提交完成的答案
     */
    private boolean isNeedRecommit() {
        // Returns true at once when every state is COMMIT_SUCCESS; otherwise resends each failed
        // or pending answer and checks again.
        boolean isOk = isAllCommited();
        if (!isOk) {
            // Relies on statesMap keys being exactly 0..n-1, as the load callback sets them, so
            // size() bounds the loop.
            for (int i = 0; i < statesMap.size(); i++) {
                int state = statesMap.get(i);
                String answer = answers[i];
                if (state == COMMIT_FAIL || state == COMMIT_ING) {
                    // addAnswer sets COMMIT_ING before its request returns, so the final check
                    // below returns false whenever any resend started here; the student confirms
                    // again after the replies arrive.
                    addAnswer(userId, homeworkId, groupId, arrayList.get(i).getQuestionLibId(), answer, i);
                }
            }
        }
        return isAllCommited();
    }

    /*
     * 判断是否所有的答案已经被提交到后台
     */
    private boolean isAllCommited() {
        // Any state other than COMMIT_SUCCESS, including UN_COMMIT, counts as not committed; an
        // empty map returns true.
        boolean isOk = true;
        for (int i = 0; i < statesMap.size(); i++) {
            if (statesMap.get(i) != COMMIT_SUCCESS) {
                isOk = false;
                break;
            }
        }
        return isOk;
    }

    /*
     * 关闭音频的播放
     */
    private void isPlaying() {
        // mediaPlayer and ClosePlayer are inherited; playback stops only if something is playing.
        if (mediaPlayer.isPlaying()) {
            ClosePlayer();
        }
    }

    /**
     * Shows the text and photo area and fills it from the stored answer of the current question.
     */
    private void nonXzt() {
        noChooseItem.setVisibility(View.VISIBLE);
        relative_photo.setVisibility(View.VISIBLE);
        uploadPhoto.setVisibility(View.VISIBLE);
        reloadPhoto.setVisibility(View.GONE);
        showPhoto.setVisibility(View.VISIBLE);
        optionLayout.setVisibility(View.GONE);

        if (!StringUtils.isEmpty(answers[currentIndex - 1])) {
            // A stored answer holds typed text followed by an img tag; splitting on "<img" puts
            // the text in s[0] and the tag's rest in s[1]. Example: "abc<img src='u' />" gives
            // daan "abc" and tempImagePath "<img src='u' />"; only the first tag is kept.
            if (answers[currentIndex - 1].indexOf("<img") != -1) {
                uploadPhoto.setVisibility(View.GONE);
                showPhoto.setVisibility(View.GONE);
                reloadPhoto.setVisibility(View.VISIBLE);
                imagePhoto.setVisibility(View.VISIBLE);
                String[] s = answers[currentIndex - 1].split("<img");
                daan.setText(s[0]);
                tempImagePath = "<img" + s[1];
                // Jsoup reads the src attribute of that tag to show the already uploaded image.
                Element ele = Jsoup.parse(tempImagePath).select("img").first();
                if (ele != null) {
                    final String url = ele.attr("src");
                    
                    BitmapUtils.loadImg4Url(this, imagePhoto, url, ImageEnums.IMAGE_S);
                    
                    imagePhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Tapping the thumbnail opens the viewer on the "m" size variant
                            // returned by ImageUtils.getImageForType.
                            ActivityHelper.gotoViewImageActivity(ExerciseActivity.this, 2, 1,  ImageUtils.getImageForType(url, "m"));
                        }
                    });
                }
            }
            else {
                imagePhoto.setVisibility(View.GONE);
                // Listener cleared so a tap cannot open the previous question's image.
                imagePhoto.setOnClickListener(null);
                tempImagePath = "";
                daan.setText(answers[currentIndex - 1]);
            }
        }
        else {
            imagePhoto.setVisibility(View.GONE);
            imagePhoto.setOnClickListener(null);
            tempImagePath = "";
            daan.setText("");
        }
    }

    private int px;

    /**
     * Rebuilds the option area: each row is a square checkbox labelled with the option name next
     * to a WebView with the option HTML.
     */
    private void optionCom(final HomeworkQlibRefDto hDto) {
        optionLayout.setVisibility(View.VISIBLE);
        optionLayout.removeAllViews();
        final List<QuestionOption> options = hDto.getQuestionOptionList();
        // buttons is sized to the option list so buttons[j] matches option j in the click handler.
        buttons = new CheckBox[options.size()];
        for (int i = 0; i < options.size(); i++) {
            final String name = options.get(i).getName();
            LinearLayout optionLayout2 = new LinearLayout(ExerciseActivity.this);
            optionLayout2.setOrientation(LinearLayout.HORIZONTAL);
            final CheckBox button = new CheckBox(this);
            WebView wView = new WebView(this);
            // Transparent button drawable hides the stock check mark; the background drawable and
            // text color state list show the checked state.
            button.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            button.setHeight(px);
            button.setWidth(px);
            button.setFocusable(false);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(getResources().getColorStateList(R.color.btn_option_color));
            // Option type 2 gets the multi-select background; every other value gets the
            // single-select one.
            switch (hDto.getOptionType()) {
                case 2:
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_option_mul));
                    break;

                default:
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_option_single));
                    break;
            }
            // Preselects by substring match on the stored answer: stored "A,C" checks A and C and
            // leaves B clear.
            if ((answers[currentIndex - 1]).contains(name)) {
                button.setChecked(true);
            }
            else {
                button.setChecked(false);
            }
            button.setTextSize(20);
            button.setText(name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 boxes only toggle and are read later by doCommit; any other type
                    // clears every other box and records this option's name as the pending answer.
                    switch (hDto.getOptionType()) {
                        case 2:
                            break;

                        default:
                            for (int j = 0; j < options.size(); j++) {
                                if (!v.equals(buttons[j])) {
                                    buttons[j].setChecked(false);
                                }
                            }
                            answer = name;
                            break;
                    }
                }
            });

            buttons[i] = button;
            wView.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
            // loadHtmlImageByHtml is inherited and renders the option HTML into its WebView.
            loadHtmlImageByHtml(wView, options.get(i).getValue());
            optionLayout2.addView(button);
            optionLayout2.addView(wView);
            optionLayout.addView(optionLayout2);
        }
    }

    /*
     * 新选择或者修改已经存在的答案时，把答案添加到后台
     * @param answer
     * @param commitIndex
     */
    private void addAnswer(String userId, String homeworkId, String groupId, String questionLibId, String answer, final int commitIndex) {
        // Marks the question COMMIT_ING at once, then the reply sets COMMIT_SUCCESS or
        // COMMIT_FAIL; commitIndex is 0-based and final so the callbacks update the question that
        // was sent, not whatever is shown later.
        LogUtils.debug("ExerciseActivity", "currentIndex" + currentIndex + " answer=" + answer);
        statesMap.put(commitIndex, COMMIT_ING);

        LoginedUser loginedUser = getLoginedUser();
        // Each call starts its own request; several sends for one question may overlap, and the
        // last reply decides its state.
        final BaseHttpTask taskk = new BaseHttpTask(this, false);

        taskk.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                statesMap.put(commitIndex, COMMIT_SUCCESS);
                // Passes the 1-based question number to the card refresh.
                notifyDataSetChanged(commitIndex + 1);
            }
        });

        taskk.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                statesMap.put(commitIndex, COMMIT_FAIL);
                notifyDataSetChanged(commitIndex + 1);
            }
        });

        taskk.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {

                return JsonEntityUtils.getSaveAnswer(jsonObject);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/student/homework/saveAnswer.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);
        paramsMap.put("wid", homeworkId);
        paramsMap.put("groupId", groupId);
        paramsMap.put("qid", questionLibId);
        paramsMap.put("answer", answer);
        Params param3 = new Params(paramsMap);

        taskk.execute(param1, param2, param3);
    }

    /**
     * Refreshes the open card only when the given 1-based number equals the question count; with 5
     * questions only the reply for index 4 (number 5) triggers it, and other states show the next
     * time showQuesCard builds a new adapter.
     */
    private void notifyDataSetChanged(int currentIndex) {
        if (questionCardAdapt != null) {
            if (currentIndex == arrayList.size()) {
                questionCardAdapt.notifyDataSetChanged();
            }
        }
    }

    /**
     * 必须进行保存操作的地方，调用此方法。
     * @param hDto 当前题目
     */
    private void commonAddAnswer(HomeworkQlibRefDto hDto) {
        // XZT questions commit through doCommit; others combine the typed text with any photo tag.
        if (hDto.getQuestionType() == QuestionTypeEnum.XZT.getValue()) {
            doCommit(hDto);
        }
        else {
            answer = daan.getText().toString();
            if (!StringUtils.isEmpty(tempImagePath)) {
                answer = answer + tempImagePath;
            }
            // Unboxes the state; the key exists for every index once the load callback has run.
            int state = statesMap.get(currentIndex - 1);
            // Sends when a non-empty answer differs from the stored one or was never committed;
            // otherwise resends the stored answer if its last send failed or is pending. Empty
            // text with no photo leaves the stored answer as it was.
            if ((StringUtils.isNotEmpty(answer) && !answer.equals(answers[currentIndex - 1])) || (StringUtils.isNotEmpty(answer) && state == UN_COMMIT)) {
                answers[currentIndex - 1] = answer;
                addAnswer(userId, homeworkId, groupId, hDto.getQuestionLibId(), answer, currentIndex - 1);
            }
            else if ((state == COMMIT_FAIL || state == COMMIT_ING) && StringUtils.isNotEmpty(answers[currentIndex - 1])) {
                addAnswer(userId, homeworkId, groupId, hDto.getQuestionLibId(), answers[currentIndex - 1], currentIndex - 1);
            }
        }
        // Cleared so the next question starts empty; nonXzt and the answer card restore the photo
        // tag from the stored answer.
        answer = "";
        tempImagePath = "";
    }

    private void doCommit(HomeworkQlibRefDto hDto) {
        boolean needCommit = false;
        // Reads the state before any send, since addAnswer changes it to COMMIT_ING.
        int state = statesMap.get(currentIndex - 1);
        // FX options rebuild the answer from the checked boxes joined by commas, e.g. A and C
        // checked gives "A,C"; no box checked gives "". Other option types use the name recorded
        // by the last click.
        if (hDto.getOptionType() == OptionTypeEnum.FX.getValue()) {
            StringBuilder builder = new StringBuilder();
            for (CheckBox box : buttons) {
                if (box.isChecked()) {
                    builder.append(box.getText()).append(",");
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            answer = builder.toString();
        }

        if ((!StringUtils.isEmpty(answer) && !answer.equals(answers[currentIndex - 1])) || (!StringUtils.isEmpty(answer) && state == UN_COMMIT) || (state == COMMIT_FAIL) || (state == COMMIT_ING)) {
            needCommit = true;
        }

        if (needCommit) {
            // A changed selection is stored and sent first. Otherwise a failed or in-flight send is
            // repeated with the stored answer.
            if ((!StringUtils.isEmpty(answer) && !answer.equals(answers[currentIndex - 1])) || (!StringUtils.isEmpty(answer) && state == UN_COMMIT)) {
                // The new answer is stored locally before sending so the card and later
                // comparisons see it even if the send fails.
                answers[currentIndex - 1] = answer;
                addAnswer(userId, homeworkId, groupId, hDto.getQuestionLibId(), answer, currentIndex - 1);
            }
            else if (state == COMMIT_FAIL || state == COMMIT_ING) { // 如果的本地答案已经存在并且是提交失败和提交中，就将本地答案的保存到后台
                addAnswer(userId, homeworkId, groupId, hDto.getQuestionLibId(), answers[currentIndex - 1], currentIndex - 1);
            }
        }
    }

    /**
     * Swaps the question view for the answer card grid and shows the save and hand-in buttons; a
     * new adapter is made each time so cells repaint from the current states.
     */
    public void showQuesCard() {
        delBtn.setVisibility(View.GONE);
        childTitle.setVisibility(View.VISIBLE);
        childTitle.setText("答题卡");
        midHead.setVisibility(View.GONE);
        taskContent.setVisibility(View.GONE);
        optionCard.setVisibility(View.VISIBLE);
        imagePhoto.setVisibility(View.GONE);

        preQ.setVisibility(View.GONE);
        midBottom.setVisibility(View.GONE);
        nextQ.setVisibility(View.GONE);
        buutonWork.setVisibility(View.VISIBLE);
        finishWork.setText("交作业");
        saveWork.setText("先保存");
        columView.setVisibility(View.GONE);

        questionCardAdapt = new QuestionCardAdapt(ExerciseActivity.this);
        optionCard.setAdapter(questionCardAdapt);

    }

    /**
     * Grid adapter with one numbered circle per question, colored from answers and statesMap.
     */
    private class QuestionCardAdapt extends BaseAdapter {

        private final Context context;

        public QuestionCardAdapt(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the shared answers array directly, so it must not be built before the list has
            // loaded.
            return answers.length;
        }

        @Override
        public Object getItem(int position) {
            return answers[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on each call without reusing convertView.
            ViewHolderTwo viewHolder = new ViewHolderTwo();
            View view = LayoutInflater.from(context).inflate(R.layout.question_card, null);
            viewHolder.circleCard = (Button) view.findViewById(R.id.circleCard);
            view.setTag(viewHolder);
            final HomeworkQlibRefDto hDto = arrayList.get(position);
            viewHolder.circleCard.setText((position + 1) + "");
            String answerLoc = answers[position];
            Integer commitState = statesMap.get(position);
            // Green when answered and confirmed, yellow while sending, red after a failed send,
            // grey when empty and never sent; other combinations keep the layout's default look.
            if (!StringUtils.isEmpty(answerLoc) && commitState == COMMIT_SUCCESS) {
                viewHolder.circleCard.setBackgroundResource(R.drawable.rounded_homework_circle_green);
                viewHolder.circleCard.setTextColor(getResources().getColor(R.color.color_white));
            }
            else if (!StringUtils.isEmpty(answerLoc) && commitState == COMMIT_ING) {
                viewHolder.circleCard.setBackgroundResource(R.drawable.rounded_homework_circle_yellow);
                viewHolder.circleCard.setTextColor(getResources().getColor(R.color.color_white));
            }
            else if (!StringUtils.isEmpty(answerLoc) && commitState == COMMIT_FAIL) {
                viewHolder.circleCard.setBackgroundResource(R.drawable.rounded_homework_circle_red);
                viewHolder.circleCard.setTextColor(getResources().getColor(R.color.color_white));
            }
            else if (StringUtils.isEmpty(answerLoc) && commitState == UN_COMMIT) {
                viewHolder.circleCard.setBackgroundResource(R.drawable.rounded_homework_circle);
                viewHolder.circleCard.setTextColor(getResources().getColor(R.color.color_hint_gray));
            }
            
            
            viewHolder.circleCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a cell returns to the question view.
                    flag = true;
                    delBtn.setVisibility(View.VISIBLE);
                    childTitle.setVisibility(View.GONE);

                    midHead.setVisibility(View.VISIBLE);
                    taskContent.setVisibility(View.VISIBLE);
                    optionCard.setVisibility(View.GONE);

                    preQ.setVisibility(View.VISIBLE);
                    midBottom.setVisibility(View.VISIBLE);
                    nextQ.setVisibility(View.VISIBLE);
                    buutonWork.setVisibility(View.GONE);
                    columView.setVisibility(View.VISIBLE);

                    // Same question as before: only the photo tag is restored, because
                    // commonAddAnswer cleared tempImagePath when the card opened; the text box and
                    // options still hold their contents.
                    if (currentIndex == position + 1) {
                        if (!StringUtils.isEmpty(answers[currentIndex - 1])) {
                            if (answers[currentIndex - 1].indexOf("<img") != -1) {
                                imagePhoto.setVisibility(View.VISIBLE);
                                String[] s = answers[currentIndex - 1].split("<img");
                                tempImagePath = "<img" + s[1];
                            }
                            else {
                                imagePhoto.setVisibility(View.GONE);
                                tempImagePath = "";
                            }
                        }
                        else {
                            imagePhoto.setVisibility(View.GONE);
                            tempImagePath = "";
                        }
                    }
                    else {
                        // A different question: move to it, point the outer hDto at it, and
                        // rebuild the view as the next and previous buttons do.
                        currentIndex = position + 1;
                        ExerciseActivity.this.hDto = hDto;
                        listIndex.setText("" + currentIndex);
                        listSize.setText("" + arrayList.size());
                        reAddTitleTxt();
                        loadHtmlImageByHtml(titleTxt, hDto.getTitleTxt());
                        voiceAreaShow(hDto.getSoundUrl(), hDto.getSoundTimeLength());
                        if (hDto.getQuestionType() == QuestionTypeEnum.XZT.getValue()) {
                            noChooseItem.setVisibility(View.GONE);
                            relative_photo.setVisibility(View.GONE);
                            buttons = new CheckBox[0];
                            optionCom(hDto);
                        }
                        else {
                            nonXzt();
                        }
                        // Clears any choice left from the question shown before the card.
                        answer = "";
                    }
                }
            });

            return view;
        }

    }

    private class ViewHolderTwo {
        Button circleCard;

    }

    /**
     * Restores the question view; the photo preview shows only when reloadPhoto is visible, which
     * is the state after a photo was chosen or restored.
     */
    public void hideQuesCard() {
        delBtn.setVisibility(View.VISIBLE);
        childTitle.setVisibility(View.GONE);
        delBtn.setText("答题卡");
        midHead.setVisibility(View.VISIBLE);

        taskContent.setVisibility(View.VISIBLE);
        optionCard.setVisibility(View.GONE);
        if (reloadPhoto.getVisibility() == View.GONE) {
            imagePhoto.setVisibility(View.GONE);
        }
        else {
            imagePhoto.setVisibility(View.VISIBLE);
        }
        midBottom.setVisibility(View.VISIBLE);
        buutonWork.setVisibility(View.GONE);
        columView.setVisibility(View.VISIBLE);

        preQ.setVisibility(View.VISIBLE);
        nextQ.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Camera result: the source path comes from the preference "take.pic.temp.url"; a
            // missing value logs and returns before any upload.
            if (requestCode == 2) {
                String fileName = getPreferenceModel().getString("take.pic.temp.url", null);
                if (Validators.isEmpty(fileName)) {
                    LogUtils.error("error.out", "拍照返回的结果result是null");
                    return;
                }

                // A new id names the compressed copy; the camera original is deleted only if
                // compression did not throw first.
                id = UUIDUtils.createId();
                String newImagePath = FileUtils.getImageFileName(id);

                try {
                    // 先压缩
                    ImageUtils.compressImage(this, fileName, newImagePath);
                    // 再删除之前的文件
                    com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(fileName);
                }
                catch (final Throwable e) {
                    LogUtils.error("error.out", e.getMessage(), e);
                }
                // Preview runs even if compression failed, with the new path.
                onActivityPath(newImagePath);
            }
            // Gallery result: the picked image is scaled by ImageUtils.changeOppositeSize with
            // limit 1000 into IMAGE_PATH + id + ".tmp", the file both upload methods read.
            if (requestCode == 1 && data != null && resultCode == RESULT_OK) {
                id = UUIDUtils.createId();
                String fileName2 = Constants.IMAGE_PATH + id + ".tmp";
                try {
                    ImageUtils.changeOppositeSize(this, data.getData(), fileName2, 1000);
                }
                catch (IOException e) {
                    LogUtils.error("jalvilio", "", e);
                }
                onActivityPath(fileName2);
            }

            // Runs after any OK result, after the preview has been set up.
            uploadHomeworkImage();
        }
    }

    /**
     * Shows the local file as a preview and switches to the re-select button; tempImagePath is
     * cleared so only a finished upload sets a tag for the next commit.
     */
    private void onActivityPath(final String imagePath) {
        tempImagePath = "";
        imagePhoto.setVisibility(View.VISIBLE);
        
        BitmapUtils.loadImg4Url(this, imagePhoto, imagePath, ImageEnums.IMAGE_N);
        
        uploadPhoto.setVisibility(View.GONE);
        showPhoto.setVisibility(View.GONE);
        reloadPhoto.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(imagePath)) {
            imagePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityHelper.gotoViewImageActivity(ExerciseActivity.this, 2, 0, imagePath);
                }
            });
        }
    }

    protected void uploadHomeworkImage() {
        // The stored "enable" flag picks the upload route: cloud upload when true, server upload
        // otherwise.
        boolean enable = getNoticeDB().getNoticeState("enable");
        if (enable) {
            upyUploadImage();
        }
        else {
            uploadPic();
        }
    }

    private void upyUploadImage() {
        Params params = new Params(Constants.IMAGE_PATH + id + ".tmp");
        // Remote path from the date index plus a fresh UUID, so each upload gets its own folder.
        String saveFilePath = "/upload/study/" + DateUtils.getIndexName() + UUIDUtils.createId() + "/l.jpg";
        CloudUploadTask task = new CloudUploadTask(this, false, saveFilePath);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                // The image URL is the string resource prefix plus the returned path; it is stored
                // as an img tag for the next commit.
                String pics = getString(R.string.upyun_url) + (String) result.getObject();
                tempImagePath = "<img onclick='window.location.href='image:" + pics + "' src='" + pics + "' />";
                uploadPhoto.setVisibility(View.GONE);
                showPhoto.setVisibility(View.GONE);
                reloadPhoto.setVisibility(View.VISIBLE);
                ToastUtils.displayTextShort(ExerciseActivity.this, "图片已提交");
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // On failure the photo controls go back to "upload", matching showUploadFailed,
                // with the reply's message in the toast.
                uploadPhoto.setVisibility(View.VISIBLE);
                showPhoto.setVisibility(View.VISIBLE);
                reloadPhoto.setVisibility(View.GONE);
                imagePhoto.setVisibility(View.GONE);
                imagePhoto.setDrawingCacheEnabled(false);
                ToastUtils.displayTextShort(ExerciseActivity.this, "图片上传失败：" + result.getMessage());
            }
        });
        task.execute(params);
    }

    private void uploadPic() {
        String userId = getLoginedUser().getUserId();
        // Ticket goes in the query string; the file is sent as the multipart field "fileItem".
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/uploadImage.htm?ticket=" + getLoginedUser().getTicket();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("full", "1");
        paramsMap.put("userId", getLoginedUser().getUserId());

        HashMap<String, File> fileMap = new HashMap<String, File>();
        fileMap.put("fileItem", new File(Constants.IMAGE_PATH + id + ".tmp"));

        HttpUtils.uploadFile(url, paramsMap, userId, fileMap, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String retStr) {
                LogUtils.debug("debug.out", retStr);
                boolean isSuccess = false;
                try {
                    JSONObject retObj = JSON.parseObject(retStr);
                    // A reply counts as success only when its "success" field is the string "1";
                    // "message" then carries the image URL.
                    isSuccess = "1".equals(retObj.getString("success"));
                    String pics = retObj.getString("message");
                    if (isSuccess) {
                        tempImagePath = "<img onclick='window.location.href='image:" + pics + "' src='" + pics + "' />";
                    }
                }
                catch (Exception e) {
                    // Unparseable replies leave isSuccess false and end in the failure path below.
                    LogUtils.error("error.out", e);
                }
                if (isSuccess) {
                    uploadPhoto.setVisibility(View.GONE);
                    showPhoto.setVisibility(View.GONE);
                    reloadPhoto.setVisibility(View.VISIBLE);
                    ToastUtils.displayTextShort(ExerciseActivity.this, "图片已提交");
                }
                else {
                    showUploadFailed();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A transport failure drops any tag from an earlier upload before resetting the
                // controls.
                tempImagePath = "";
                showUploadFailed();
            }
        });

    }

    /** Puts the photo controls back to "upload" and tells the user the image was not sent. */
    private void showUploadFailed() {
        uploadPhoto.setVisibility(View.VISIBLE);
        showPhoto.setVisibility(View.VISIBLE);
        reloadPhoto.setVisibility(View.GONE);
        imagePhoto.setVisibility(View.GONE);
        imagePhoto.setDrawingCacheEnabled(false);
        ToastUtils.displayTextShort(ExerciseActivity.this, "图片提交失败，请检查网络是否稳定");
    }

    /**
     * Every 1000 ms on the Timer thread: adds a second, carries 60 seconds into a minute, pads
     * both to two digits, and posts the text to the UI thread. Example: 9:59 ticks to "10:00";
     * minutes above 99 show three digits.
     */
    private void timer() {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                second++;
                if (second > 59) {
                    minute++;
                    second = 0;
                }
                if (second < 10) {
                    secondStr = "0" + second;
                }
                else {
                    secondStr = "" + second;
                }
                if (minute < 10) {
                    minuteStr = "0" + minute;
                }
                else {
                    minuteStr = "" + minute;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clockNum.setText(minuteStr + ":" + secondStr);
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Splits a total of seconds into the clock fields, e.g. 125 gives 2 minutes 5 seconds and 45
     * gives 0 and 45.
     */
    private void loadStartTime(int startTime) {
        if (startTime > 59) {
            minute = (startTime / 60);
            second = (startTime % 60);
        }
        else {
            minute = 0;
            second = startTime;
        }
    }

    private void reAddTitleTxt() {
        // Assumes the question WebView is the first child of contentLayout; it is removed and a
        // new one inserted at index 0.
        contentLayout.removeViewAt(0);
        titleTxt = new WebView(ExerciseActivity.this);
        titleTxt.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // dp10 is inherited; the margins are 20 units top and bottom and 10 at the sides.
        params.topMargin = dp10 * 2;
        params.bottomMargin = dp10 * 2;
        params.leftMargin = dp10;
        params.rightMargin = dp10;
        contentLayout.addView(titleTxt, 0);
        titleTxt.setLayoutParams(params);
    }

    /**
     * Caller's list position from the intent, returned in each result intent.
     */
    private int position;

    /*
     * 当前题录音显示区域
     */
    private void voiceAreaShow(final String soundUrl, long timeLength) {
        // No sound URL hides the play area; otherwise its length, in seconds, is converted to
        // milliseconds for getTimeLength and a tap plays it.
        if (Validators.isEmpty(soundUrl)) {
            voicePlayLayout.setVisibility(View.GONE);
        }
        else {
            voicePlayLayout.setVisibility(View.VISIBLE);
            voiceLengthView.setText(getTimeLength(timeLength * 1000));
            voicePlayLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    playVoiceAlter(soundUrl, voicePlayButton, voicePlayLayout);
                }
            });
        }
    }

    /**
     * Sends the homework status and total seconds, e.g. 2 minutes 5 seconds gives "125"; the YWC
     * hand-in uses a task built with true that cannot be cancelled, while partial saves use false.
     */
    private void saveWork(int workStatus, final int currentNum, final String successMsg, final DialogInterface dialog) {
        String usedTimeStr = ((minute * 60 + second) + "");
        LoginedUser loginedUser = getLoginedUser();
        BaseHttpTask ttask;
        if (workStatus == FinishedStatusEnum.YWC.getValue()) {
            ttask = new BaseHttpTask(this, true);
            ttask.setCancelable(false);
        }
        else {
            ttask = new BaseHttpTask(this, false);
        }

        ttask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                // On success a separate thread stops audio, sets status true, returns position and
                // status with code 20, and finishes.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        isPlaying();
                        status = true;
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        intent.putExtra("status", status);
                        setResult(20, intent);
                        finish();
                    }
                });
                thread.setName("exercise");
                thread.start();

                ToastUtils.displayTextShort(ExerciseActivity.this, successMsg);
            }
        });

        ttask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // On failure the first dialog is closed and a second one offers to leave anyway;
                // leaving returns the current status, so an unsaved attempt is reported as not
                // saved.
                String msg = result.getMessage();
                ToastUtils.displayTextShort(ExerciseActivity.this, msg);
                dialog.dismiss();
                AlterDialogUtils2.show(ExerciseActivity.this, new AlterDialogUtils2.OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        isPlaying();
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        intent.putExtra("status", status);
                        setResult(20, intent);
                        finish();
                    }
                }, new AlterDialogUtils2.CancelOnclickListner() {
                    @Override
                    public void onClick(final View view, final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }, msg, "继续离开", "取消");
            }
        });

        ttask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getFinishHomework(jsonObject);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/student/homework/finished.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);
        paramsMap.put("wid", homeworkId);
        paramsMap.put("groupId", groupId);
        paramsMap.put("usedTimeStr", usedTimeStr);
        // Status and current question number tell the server whether this is a partial save or a
        // hand-in and where to resume.
        paramsMap.put("status", "" + workStatus);
        paramsMap.put("currentNum", "" + currentNum);
        Params param3 = new Params(paramsMap);
        ttask.execute(param1, param2, param3);

    }

    @Override
    public void onBackPress() {
        // Back goes through the return button so it gets the same card handling and save prompt.
        returnBtn.performClick();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending 500 ms start runnable and stops the clock; a cancelled Timer cannot
        // schedule again.
        handler.removeCallbacksAndMessages(null);
        mTimer.cancel();
        super.onDestroy();
    }
}
