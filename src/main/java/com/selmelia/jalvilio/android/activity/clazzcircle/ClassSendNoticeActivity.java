/*
 * Lets a user compose a class notice (text, a voice recording, up to nine pictures, an urgent flag
 * and an optional scheduled send time) or share a document with one or more groups, then hands the
 * result to NewShareService. onCreate reads the target groups and an optional document from the
 * intent, restores any saved recording and pictures, registers the success and failure receivers,
 * builds the voice and timer popups, and lets initWidgits pick notice mode or document mode.
 * Tapping send disables the button. sendNotice then validates the input, screens the text for
 * forbidden words on a worker thread, and uploadNotice builds a GroupShare and starts the service.
 * The fields voiceUrl, timeLength, selectedImageUrlList, timeString and timeLong are shared by the
 * recorder callback, the pickers, the picture grid, state saving and uploadNotice.
 */
package com.selmelia.jalvilio.android.activity.clazzcircle;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selmelia.andframe.bigapple.io.FileUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseTitle2Activity;
import com.selmelia.jalvilio.android.activity.GroupChooseActivity;
import com.selmelia.jalvilio.android.activity.album.TempAlbumResource;
import com.selmelia.jalvilio.android.activity.viewimage.ViewImageActivity;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.entity.MyDocument;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.helper.ImageItem;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.model.ActivityManager;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;
import com.selmelia.jalvilio.android.service.clazzcircle.NewShareService;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.ImageContextUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.bitmaploader.LocalImageLoaderFace;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.view.NewProgressDialog;
import com.selmelia.jalvilio.android.voice.VoiceRecorderModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Screen for composing a notice or document share; the receivers registered in onCreate must be
 * unregistered in onDestroy, and the send button stays disabled from the tap until a failure path
 * or the failure broadcast re-enables it.
 */
public class ClassSendNoticeActivity extends BaseTitle2Activity{

    /**
     * Key used both for the incoming intent extra and for the result returned by
     * GroupChooseActivity; its value may list several group ids separated by commas.
     */
    public static final String GROUP_ID = "groupId";
    /**
     * Comma-separated group names, shown through splitClassName as a slash-separated label.
     */
    public static final String GROUP_NAME = "groupName";
    /**
     * Request code for the group chooser; it must differ from 1 (album) and 2 (camera), which
     * onActivityResult also handles.
     */
    public static final int REQUEST_CHOOSE_CLASS = 1423;
    @InjectView(R.id.className)
    private TextView className;
    @InjectView(R.id.classLayout)
    private RelativeLayout classLayout;
    @InjectView(R.id.plusClassLayout)
    private RelativeLayout plusClassLayout;
    @InjectView(R.id.content)
    private EmotionEditText content;
    @InjectView(R.id.voiceBtnLayout)
    private RelativeLayout voiceBtnLayout;
    @InjectView(R.id.voiceShowImage)
    private ImageButton voiceShowImage;
    @InjectView(R.id.voiceShowText)
    private TextView voiceShowText;
    @InjectView(R.id.voiceShowDelete)
    private ImageButton voiceShowDelete;
    @InjectView(R.id.voiceShowLayout)
    private LinearLayout voiceShowLayout;
    @InjectView(R.id.voiceLayout)
    private RelativeLayout voiceLayout;
    @InjectView(R.id.sendNoticeRoot)
    private RelativeLayout sendNoticeRoot;
    @InjectView(R.id.albumDisplayView)
    private GridView albumDisplayView;
    @InjectView(R.id.urgentNotice_checkbox)
    private CheckBox urgentCheckbox;
    @InjectView(R.id.urgent_notice_layout)
    private RelativeLayout urgentNoticeLayout;
    @InjectView(R.id.chooseTimer)
    private TextView chooseTimer;
    /* 文档分享 */
    private MyDocument doc;
    @InjectView(R.id.documentArea)
    private RelativeLayout documentArea;
    @InjectView(R.id.documentIcon)
    private ImageView documentIcon;
    @InjectView(R.id.documentName)
    private TextView documentName;
    @InjectView(R.id.documentSize)
    private TextView documentSize;

    /**
     * Plays back the recorded voice; it is paused on onPause, on send and on deleting the
     * recording, and released in onDestroy.
     */
    private MediaPlayerModel mediaPlayerModel;
    /**
     * timerDialog is the send-now or send-later chooser built in initPopupWindow; dialog is the
     * camera-or-album chooser built each time the add-picture cell is tapped.
     */
    private Dialog timerDialog, dialog;
    /**
     * Recording length as the recorder reports it; uploadNotice divides it by 1000 with integer
     * division, so 12500 is sent as 12.
     */
    private int timeLength;
    /**
     * Path of the current recording file; null or "" means there is none, and the file is deleted
     * on back, on re-recording and on delete.
     */
    private String voiceUrl;
    /**
     * groupId may hold several comma-separated ids, and uploadNotice creates one share id per
     * entry.
     */
    private String groupId, groupName;
    /**
     * When true, the user may add more groups, and a success broadcast keeps this screen open
     * instead of finishing it.
     */
    private boolean isMulSel;

    private VoiceRecorderModel voiceRecorderModel;
    /**
     * Paths of compressed picture copies in display order; the grid caps it at nine and it is
     * saved across recreation.
     */
    private ArrayList<String> selectedImageUrlList = new ArrayList<String>();
    private PopupWindow voicePopupWindow;

    private AlbumAdapter albumAdapter;

    /**
     * Pixel sizes computed once in onCreate and applied to every grid cell: 160 for the frame, 150
     * for the picture, 30 for the delete button.
     */
    private int px30, px150, px160;
    private BroadcastReceiver sendSuccessReceiver;
    private BroadcastReceiver sendFailedReceiver;
    /**
     * Zero-padded two-digit parts of the chosen send time, filled by the date and time pickers in
     * that order; year is kept as an int.
     */
    private String hour, minute, day, month;
    private int year;
    /**
     * timeString holds the chosen time as yyyyMMddHHmm digits for the past-time check; timeLong
     * holds the same moment as epoch milliseconds for the share's send time.
     */
    private String timeString;
    /**
     * Checked when the add-picture cell is tapped; it is set in onCreate and updated by the
     * permission callbacks.
     */
    private boolean hasReadPermission = false;
    private long timeLong;
    @InjectView(R.id.timer_layout)
    private RelativeLayout timerLayout;

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("写通知", new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back action discards the unsent recording so its file is not left on disk.
                ClassSendNoticeActivity.this.finish();
                FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
            }
        }, "发送", new OnClickListener() {

            @Override
            public void onClick(View v) {
                rightBtn.setEnabled(false);// 防止本次发送没有成功又重复点击引起多次提交
                setSoftInputStatus(content, false);
                sendNotice();
            }
        });
    }

    /**
     * Restores the recording and picture list after recreation. It runs before the views are used,
     * so onCreate and initWidgits already see the restored voiceUrl.
     */
    private void loadIfdestroy(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            timeLength = savedInstanceState.getInt("timeLength");
            voiceUrl = savedInstanceState.getString("voiceUrl");
            ArrayList<String> temp = savedInstanceState.getStringArrayList("selectedImageUrlList");
            // The list field starts empty, so appending here cannot duplicate entries.
            if (!Validators.isEmpty(temp)) {
                selectedImageUrlList.addAll(temp);
            }
        }
    }

    /**
     * Keys must match those read in loadIfdestroy; the chosen send time and the group are not
     * saved here.
     */
    private void saveIfdestroy(Bundle outState) {
        outState.putInt("timeLength", timeLength);
        outState.putString("voiceUrl", voiceUrl);
        outState.putStringArrayList("selectedImageUrlList", selectedImageUrlList);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveIfdestroy(outState);
    }

    /**
     * The order matters: state is restored before the voice row visibility is decided, and both
     * popups are built before initWidgits wires the clicks that show them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIfdestroy(savedInstanceState);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.class_send_notice, null);
        setContentView(view);
        mediaPlayerModel = new MediaPlayerModel(this);

        // 检查读存储权限
        hasReadPermission = PermissionManager.readExternalPermission(this);

        Intent intent = getIntent();
        groupId = intent.getStringExtra(GROUP_ID);
        groupName = intent.getStringExtra(GROUP_NAME);
        isMulSel = intent.getBooleanExtra("isMulSel", false);
        // A non-null document switches the whole screen to document-share mode: initWidgits hides
        // the notice controls, sendNotice skips the timer check and uploadNotice overrides the
        // share fields.
        doc = (MyDocument) intent.getSerializableExtra("share.document");
        // A restored recording shows the voice row; initWidgits keeps it for notices and hides it
        // for document shares.
        if (!Validators.isEmpty(voiceUrl)) {
            voiceLayout.setVisibility(View.VISIBLE);
            voiceShowText.setText(getStringTimeLength(timeLength));
        } else {
            voiceLayout.setVisibility(View.GONE);
        }

        px30 = DisplayUtils.getRealPx(this, 30);
        px150 = DisplayUtils.getRealPx(this, 150);
        px160 = DisplayUtils.getRealPx(this, 160);
        // On success, a single-target send returns RESULT_OK and closes. A multi-select notice
        // opens MainActivity without finishing this screen, and a multi-select document share does
        // nothing here.
        sendSuccessReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isMulSel) {
                    ClassSendNoticeActivity.this.setResult(RESULT_OK);// 设置resultcode，提交
                    finish();
                } else {
                    if (doc == null) {
                        Intent intent2 = new Intent();
                        intent2.setClass(ClassSendNoticeActivity.this, MainActivity.class);
                        startActivity(intent2);
                    }
                }
            }
        };
        // The action string must match the one the sender broadcasts, or the screen never learns
        // the send succeeded.
        registerReceiver(sendSuccessReceiver, new IntentFilter("clazz.write.notice.success"));

        // The only broadcast reaction to a failed send is re-enabling the send button that the
        // title bar click disabled.
        sendFailedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                rightBtn.setEnabled(true);
            }
        };
        registerReceiver(sendFailedReceiver, new IntentFilter("clazz.write.notice.failed"));

        initPopWindow();
        initPopupWindow();
        initWidgits();
    }

    // 用户拒绝授权时的回调方法
    @Override
    public void onDenied(String permission) {
        super.onDenied(permission);
        hasReadPermission = false;

    }

    // 用户同意授权时的回调方法
    @Override
    public void onGranted() {
        super.onGranted();
        hasReadPermission = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayerModel != null) {
            mediaPlayerModel.pause();
        }
    }

    /**
     * Builds the bottom popup that hosts the record button. A finished recording replaces the
     * previous one, swaps the record button for the playback row and closes the popup.
     */
    private void initPopWindow() {
        RelativeLayout popupWindow = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.class_voice_popup, null);
        voicePopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Button voiceBtn = (Button) popupWindow.findViewById(R.id.voiceBtn);
        voiceRecorderModel = new VoiceRecorderModel(this, sendNoticeRoot, voiceBtn);
        voiceRecorderModel.initVoiceButton(mediaPlayer, new VoiceRecorderModel.OnRecordFinishedListener() {
            @Override
            public void onSuccess(String voiceId, long voiceTimeLength, String voicePath) {
                // The earlier recording file is deleted before voiceUrl is overwritten, so
                // recording again does not leave an orphaned file.
                FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);

                // The stored path is derived from voiceId through the app's FileUtils rather than
                // taken from voicePath.
                voiceUrl = com.selmelia.jalvilio.android.util.FileUtils.getVoiceFileName(voiceId);
                timeLength = (int) voiceTimeLength;
                voiceLayout.setVisibility(View.VISIBLE);
                voiceBtnLayout.setVisibility(View.GONE);
                voiceShowText.setText(getStringTimeLength(timeLength));
                setSoftInputStatus(content, false);
                voicePopupWindow.dismiss();
            }

        });
        voicePopupWindow.setOutsideTouchable(true);
        voicePopupWindow.setTouchable(true);
        // Color 0 gives the popup a fully transparent background to go with outside-touch
        // dismissal.
        ColorDrawable dw = new ColorDrawable(0);
        voicePopupWindow.setBackgroundDrawable(dw);
        voicePopupWindow.setAnimationStyle(R.style.anim_popupwindow);
        // A tap anywhere on the popup's own root view also dismisses it.
        popupWindow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                voicePopupWindow.dismiss();
            }
        });

    }

    /**
     * Chooses between notice mode and document mode, then wires the controls shared by both: the
     * group label, group choosing, the editor touch handling, the voice controls and the picture
     * grid.
     */
    private void initWidgits() {
        if (doc == null) {// 班圈
            title.setText("写通知");
            albumDisplayView.setVisibility(View.VISIBLE);
            // A recording restored from saved state keeps the playback row visible instead of the
            // record button.
            if (Validators.isEmpty(voiceUrl)) {
                voiceBtnLayout.setVisibility(View.VISIBLE);
                voiceLayout.setVisibility(View.GONE);
            } else {
                voiceBtnLayout.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.VISIBLE);
            }

            // 文档分享
            documentArea.setVisibility(View.GONE);

            // 紧急通知
            if (getLoginedUser().getSmsEnable() == 1) {
                boolean isFirst = getNoticeDB().getBooleanValue("urgentIsFirst");
                if (!isFirst) {// 第一次弹出对话框 提示用户知道紧急通知功能
                    CommonDialogUtils
                            .show(this,
                                    "你可以打开紧急通知功能\n1小时后自动给未读用户发送短信",
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    "知道了",
                                    new CommonDialogUtils.NeutralOnclickListner() {

                                        @Override
                                        public void onClick(View view, DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            getNoticeDB().setBooleanValue("urgentIsFirst", true);
                                        }
                                    });
                }
                urgentNoticeLayout.setVisibility(View.VISIBLE);
            } else {
                urgentNoticeLayout.setVisibility(View.GONE);
            }
            timerLayout.setVisibility(View.VISIBLE);
            chooseTimer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // timerDialog is built in initPopupWindow before this runs; the null check
                    // only guards a missing chooser.
                    if (timerDialog != null) {
                        timerDialog.show();
                    }
                }
            });
        } else {// 文档分享
            title.setText("文档分享");

            // 紧急通知
            urgentNoticeLayout.setVisibility(View.GONE);
            timerLayout.setVisibility(View.GONE);

            // 文档分享隐藏其它无关组件
            albumDisplayView.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            voiceBtnLayout.setVisibility(View.GONE);

            // 文档分享
            documentArea.setVisibility(View.VISIBLE);
            documentIcon.setImageResource(DocumentTypeEnums.getTypeImage(doc.getFileType()));
            documentName.setText(doc.getFileName());
            documentSize.setText(doc.getFileSize());
        }
        // Turns the comma-separated names into a slash-separated label, e.g. "A,B" becomes "A/B".
        className.setText(splitClassName(groupName));

        if (isMulSel) {
            classLayout.setVisibility(View.VISIBLE);
            plusClassLayout.setVisibility(View.VISIBLE);
            // Passes the current groupId to the chooser; the chosen ids and names come back
            // through onActivityResult under REQUEST_CHOOSE_CLASS.
            plusClassLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassSendNoticeActivity.this, GroupChooseActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("isMulSel", true);
                    startActivityForResult(intent, REQUEST_CHOOSE_CLASS);
                }
            });
        }

        // While a finger is on the editor, the parent is told not to intercept touches so the
        // editor can scroll its own text; ACTION_UP hands interception back. Returning false lets
        // the editor still handle every event.
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.content) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        // The keyboard is hidden first so the record popup is not covered when it opens at the
        // bottom of the root view.
        voiceBtnLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setSoftInputStatus(content, false);
                voicePopupWindow.showAtLocation(sendNoticeRoot, Gravity.BOTTOM, 0, 0);
            }
        });

        albumAdapter = new AlbumAdapter();
        albumDisplayView.setAdapter(albumAdapter);

        voiceShowLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mediaPlayerModel.playVoiceByUrl(ClassSendNoticeActivity.this, voiceUrl, voiceShowImage);
            }
        });

        // Clearing voiceUrl to "" makes the empty checks in initWidgits and sendNotice treat the
        // notice as having no recording; the file is deleted after playback is paused.
        voiceShowDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                voiceLayout.setVisibility(View.GONE);
                voiceBtnLayout.setVisibility(View.VISIBLE);
                if (mediaPlayerModel != null) {
                    mediaPlayerModel.pause();
                }
                FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
                voiceUrl = "";
            }
        });
    }

    /**
     * Validates in order: content, text length, network, group, then scheduled time. Every
     * rejection re-enables the send button before returning, because the title bar disabled it
     * before calling here.
     */
    private void sendNotice() {
        if (mediaPlayerModel != null) {
            mediaPlayerModel.pause();
        }

        String words = content.getEditableText().toString().trim();
        // A notice counts as empty only when text, pictures and recording are all missing and no
        // document is being shared.
        if (Validators.isEmpty(words) && Validators.isEmpty(selectedImageUrlList) && Validators.isEmpty(voiceUrl) && doc == null) {
            showToastShort("请填写通知内容");
            rightBtn.setEnabled(true);
            return;
        }

        // The limit is 2000 units as measured by StringUtil.getRealLength, while the toast speaks
        // of 1000 Chinese characters.
        if (StringUtil.getRealLength(words) > 2000) {
            showToastShort("文字内容不能超过1000个汉字");
            rightBtn.setEnabled(true);
            return;
        }

        if (!ContextUtils.hasNetwork(this)) {
            showToastShort("请先连接Wifi或蜂窝网络");
            rightBtn.setEnabled(true);
            return;
        }

        if(Validators.isEmpty(groupId)){
            showToastShort("请先加入班级");
            rightBtn.setEnabled(true);
            return;
        }

        // 判断定时发送的时间是否比当前的时间早
        if (doc == null && !Validators.isEmpty(timeString) && !"立即发送".equals(chooseTimer.getText().toString().trim())) {
            // Both values are fixed-width yyyyMMddHHmm digit strings, so comparing them as numbers
            // orders them by time; a time equal to the current minute is also rejected.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String curTimeString = formatter.format(curDate);
            double timeStr = Double.parseDouble(timeString.trim());
            double curStr = Double.parseDouble(curTimeString.trim());
            if (timeStr <= curStr) {
                showToastShort("定时发送时间不能早于当前时间");
                rightBtn.setEnabled(true);
                return;
            }
        }

        // 上传之前检查文本的非法性
        if (!Validators.isEmpty(words)) {
            // Text goes through the server-side check, which uploads on success; without text the
            // notice is uploaded directly.
            checkForbiddenWords(words);
        } else {
            uploadNotice();
        }
    }
    /**
     * Runs the server query on a named worker thread. On success uploadNotice is called from that
     * thread; on a forbidden result or any other failure a toast is shown and the handler
     * re-enables the send button on the main thread.
     */
    private void checkForbiddenWords(String words) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(ClassSendNoticeActivity.this, getLoginedUser(), words);
                if (results.isSuccess()) {
                    uploadNotice();
                } else {
                    if (results.isForbidden()) {
                        ToastUtils.displayTextShort2Ui(ClassSendNoticeActivity.this, "文字中含有敏感词，不能发送");
                        handler.sendEmptyMessage(0);
                    } else {
                        ToastUtils.displayTextShort2Ui(ClassSendNoticeActivity.this, results.getMessage());
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        };
        thread.setName("classSendNotice");
        thread.start();
    }

    /**
     * Created with the activity on the main thread, so every message it receives re-enables the
     * send button there; the album loader also posts its grid updates through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            rightBtn.setEnabled(true);
        }
    };

    /**
     * Builds the GroupShare for NewShareService. Each comma-separated group id gets its own new
     * UUID in the same order, so "a,b,c" yields three ids joined by commas.
     */
    private void uploadNotice() {
        String[] groupIds = StringUtils.split(groupId, ",");
        StringBuilder shareIds = new StringBuilder();

        int groupCount = groupIds.length;
        for (int i = 0; i < groupCount; i++) {
            if (i == 0) {
                shareIds.append(UUIDUtils.createId());
            } else {
                shareIds.append("," + UUIDUtils.createId());
            }
        }

        GroupShare share = new GroupShare();
        share.setId(shareIds.toString());
        share.setGroupId(groupId);
        // The urgent flag is sent as "1" or "0"; in document mode the checkbox is hidden, so it
        // keeps whatever state it has.
        share.setUrgent(urgentCheckbox.isChecked() ? "1" : "0");

        // In notice mode, the label decides the mode: 立即发送 sends now with type 0, and any picked
        // time sends at timeLong with type 1. In document mode these fields are set further down
        // instead.
        if (doc == null) {
            if ("立即发送".equals(chooseTimer.getText().toString().trim())) {
                share.setSendType(0);
                share.setSendTime(new Date().getTime());
                share.setType(0);
            } else {
                share.setSendType(1);
                share.setSendTime(timeLong);// 定时
                share.setType(1);
            }
        }

        share.setUserId(getLoginedUser().getUserId());


        share.setWords(content.getEditableText().toString().trim());

        // Paths are joined with commas in grid order, and the picture tips come from the first
        // picture only.
        if (!Validators.isEmpty(selectedImageUrlList)) {
            share.setPics(StringUtils.join(selectedImageUrlList.iterator(), ","));
            share.setPicsTip(ImageUtils.getImageTips(selectedImageUrlList.get(0)));
        }

        // 录音信息
        share.setSounds(voiceUrl);

        // 分享类型
        share.setShareType(ShareTypeEnum.SHARE.getValue());

        share.setCreationTime(new Date().getTime());

        // Integer division drops the remainder, so a length of 999 is sent as 0.
        share.setTimeLength(timeLength / 1000);

        // 发送状态
        if (doc == null) {
            if ("立即发送".equals(chooseTimer.getText().toString().trim())) {
                share.setStatus(ShareStatusEnum.SUCCESS.getValue());
            } else {
                share.setStatus(ShareStatusEnum.ING.getValue());
            }
        }

        share.setRealName(getLoginedUser().getNickName());
        share.setHeadIconUrl(getLoginedUser().getHeadIcon());
        share.setData("");
        share.setSignSwitch(1);
        share.setSignCount(0);
        share.setOwnerUserId(getLoginedUser().getUserId());
        share.setShareSource("");

        // Document mode overrides values set above: share type becomes DOC, signing is turned off,
        // and status, type and send time are forced to an immediate, in-progress share.
        if (doc != null) {// 文档分享
            share.setDocId(doc.getId());
            share.setDocName(doc.getFileName());
            share.setDocPath(doc.getFilePath());
            share.setDocType(doc.getFileType());
            share.setDocSize(doc.getFileSize());
            share.setShareType(ShareTypeEnum.DOC.getValue());
            share.setSignSwitch(0);
            share.setType(0);
            share.setStatus(ShareStatusEnum.ING.getValue());
            share.setSendType(0);
            share.setSendTime(new Date().getTime());
        }

        // The share and the logged-in user travel to the service as intent extras; this screen
        // reacts to the outcome only through the receivers registered in onCreate.
        Intent intent = new Intent(this, NewShareService.class);
        intent.putExtra("share", share);
        intent.putExtra("loginedUser", getLoginedUser());
        startService(intent);

        if (doc != null) {
            // A document share returns straight to MyDocumentActivity without waiting for the send
            // result.
            ActivityManager.backToActivity("MyDocumentActivity");
        }
    }


    /**
     * Builds the send-time chooser. The first item resets the label to immediate sending and
     * closes the chooser; the second opens pickDate, whose result overwrites the label.
     */
    private void initPopupWindow() {
        String[] names = {"立即发送", "定时发送"};
        List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                chooseTimer.setText("立即发送 ");
                timerDialog.dismiss();
            }
        });
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                pickDate();
            }
        });

        timerDialog = PopupWindowUtils.show(this, names, clicks, "", null, true);
    }

    /**
     * Asks for a date and then a time, storing each part zero-padded. For example, month index 2
     * and day 7 become "03" and "07", and 9:05 becomes "09" and "05", so timeString ends in
     * "03070905".
     */
    private void pickDate() {
        Calendar cal = Calendar.getInstance();
        // No date listener is passed; the chosen date is read from the picker when the 完成 button
        // is pressed.
        DatePickerDialog mDialog = new DatePickerDialog(this, 3, null, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        // 最大时间
        Calendar date = Calendar.getInstance();
        date.setTime(new Date());
        date.add(Calendar.MONTH, 2);
        mDialog.getDatePicker().setMaxDate(DateUtils.dateToLong(date.getTime()));
        // Past days cannot be picked, but an earlier hour on the current day still can, which is
        // why sendNotice rechecks the full time.
        mDialog.getDatePicker().setMinDate(cal.getTimeInMillis());

        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = mDialog.getDatePicker();
                // 获取现在选择的年份月份
                year = datePicker.getYear();
                // getMonth is zero-based, hence the +1 before padding.
                if (datePicker.getMonth() + 1 < 10) {
                    month = "0" + (datePicker.getMonth() + 1);
                } else {
                    month = "" + (datePicker.getMonth() + 1);
                }
                if (datePicker.getDayOfMonth() < 10) {
                    day = "0" + (datePicker.getDayOfMonth());
                } else {
                    day = "" + datePicker.getDayOfMonth();
                }

                // The time picker is 24-hour and opens at the current hour and minute. Its
                // callback runs after the date parts are stored, so all five parts are set when
                // timeString is built.
                TimePickerDialog tmDialog = new TimePickerDialog(ClassSendNoticeActivity.this, 3, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        if (hourOfDay < 10) {
                            hour = "0" + hourOfDay;
                        } else {
                            hour = "" + hourOfDay;
                        }
                        if (minuteOfHour < 10) {
                            minute = "0" + minuteOfHour;
                        } else {
                            minute = "" + minuteOfHour;
                        }
                        // 记录所选时间
                        timeString = year + month + day + hour + minute;
                        LogUtils.debug("timerDebug", "timeString:" + timeString);
                        chooseTimer.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                        // timeLong is parsed from the same text as the label, so the scheduled
                        // send time matches what the user sees.
                        timeLong = DateUtils.stringToLong(year + "-" + month + "-" + day + " " + hour + ":" + minute, "yyyy-MM-dd HH:mm");
                    }
                }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
                tmDialog.show();

            }
        });

        mDialog.show();

    }

    /**
     * Only RESULT_OK results are handled. REQUEST_CHOOSE_CLASS replaces the target groups, 2 adds
     * a camera photo and 1 adds album pictures; the picture codes match those passed to
     * ImageContextUtils in the adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (REQUEST_CHOOSE_CLASS == requestCode) {//群组、班级
                groupId = data.getStringExtra(GROUP_ID);
                groupName = data.getStringExtra(GROUP_NAME);
                className.setText(splitClassName(groupName));
            } else if (2 == requestCode) {//相机
                // The camera path is read from the preference key take.pic.temp.url instead of the
                // result intent; without it the result is logged and dropped.
                String imagePath = getPreferenceModel().getString("take.pic.temp.url", null);
                if (Validators.isEmpty(imagePath)) {
                    LogUtils.error("error.out", "拍照返回的结果result是null");
                    return;
                }

                try {
                    // The photo is compressed into a new file named from a fresh UUID, and that
                    // copy is what joins the list.
                    String newImagePath = com.selmelia.jalvilio.android.util.FileUtils.getImageFileName(UUIDUtils.createId());
                    ImageUtils.compressImage(this, imagePath, newImagePath);
                    selectedImageUrlList.add(newImagePath);
                    albumAdapter.notifyDataSetChanged();
                } catch (Throwable e) {
                    LogUtils.error("error.out", e.getMessage(), e);
                }
            } else if (1 == requestCode) {//相册
                // The progress dialog stays up until the finally block below dismisses it on the
                // main thread.
                final NewProgressDialog newProgressDialog = new NewProgressDialog(this);
                newProgressDialog.show();

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Takes every item the album picker left in TempAlbumResource and
                            // compresses each into its own new file.
                            Iterator<ImageItem> iter = TempAlbumResource.getAllImageItemAndSortAndClear().iterator();
                            while (iter.hasNext()) {
                                ImageItem item = iter.next();
                                String newImagePath = com.selmelia.jalvilio.android.util.FileUtils.getImageFileName(UUIDUtils.createId());
                                Bitmap temp = ImageUtils.compressImage(ClassSendNoticeActivity.this, item.imagePath, newImagePath);
                                if (temp != null) {
                                    // The list is added to on the main thread, before the posted
                                    // refresh below, so the adapter always reads it there.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectedImageUrlList.add(newImagePath);
                                        }
                                    });
                                } else {
                                    // Items that fail to compress are dropped from the batch, with
                                    // a toast naming the failing path.
                                    iter.remove();
                                    ToastUtils.displayTextShort2Ui(ClassSendNoticeActivity.this, "图片地址[" + item.imagePath + "]选择失败");
                                }
                                // A grid refresh is posted after each item, so pictures appear one
                                // by one while the batch is still being processed.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        albumAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            LogUtils.error("error.out", e.getMessage(), e);
                            ToastUtils.displayTextShort2Ui(ClassSendNoticeActivity.this, "图片处理失败，请重新尝试");
                        } finally {
                            // The dismissal runs even when compression throws, so the progress
                            // dialog cannot stay open.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    newProgressDialog.dismiss();
                                }
                            });
                        }
                    }
                });

                thread.setName("classSendPic");
                thread.start();
            }
        }
    }

    /**
     * Releases the player and unregisters both receivers registered in onCreate; the null checks
     * cover an onCreate that did not get that far.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayerModel != null) {
            mediaPlayerModel.release();
        }

        if (sendSuccessReceiver != null) {
            unregisterReceiver(sendSuccessReceiver);
        }
        if (sendFailedReceiver != null) {
            unregisterReceiver(sendFailedReceiver);
        }
    }

    /**
     * Joins the comma-separated names with "/" by appending a slash after each name and cutting
     * the last one: "A,B" gives "A/B/" and then "A/B". An empty string yields "".
     */
    private String splitClassName(String className) {
        StringBuilder sb = new StringBuilder();
        String[] names = className.split(",");
        for (String name : names) {
            sb.append(name).append("/");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Grid of selected pictures plus a trailing add cell. The cell count is the picture count plus
     * one until there are nine pictures, after which the add cell disappears.
     */
    private class AlbumAdapter extends MBaseAdapter {
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(ClassSendNoticeActivity.this).inflate(R.layout.listview_share_item3, null);
                holder = new ViewHolder();
                holder.albumItemLayout = (RelativeLayout) view.findViewById(R.id.album_item_Layout); // 框的layout
                holder.image = (ImageView) view.findViewById(R.id.album_item_photo); // 图片
                holder.deleteLayout = (RelativeLayout) view.findViewById(R.id.album_item_delete_layout); // 删除的layout
                holder.delete = (ImageButton) view.findViewById(R.id.album_item_delete); // 删除
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Sizes are reapplied on every bind because cells are recycled between the add cell
            // and picture cells.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px160, px160);
            holder.albumItemLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            params1.width = px150;
            params1.height = px150;
            holder.image.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.delete.getLayoutParams();
            params2.width = px30;
            params2.height = px30;
            holder.delete.setLayoutParams(params2);

            int selectedImageSize = selectedImageUrlList.size();
            // The add cell is the position right after the last picture. With no pictures the grid
            // switches to one column so the button stands alone, and picture cells set it back to
            // four.
            if (selectedImageSize < 9 && position == selectedImageSize) {// 上传照片的按钮
                if (selectedImageSize == 0) {
                    albumDisplayView.setNumColumns(1);
                }
                holder.deleteLayout.setVisibility(View.GONE); // 删除按钮隐藏
                // Clearing the drawable keeps a recycled picture cell from showing its old image
                // under the add button background.
                holder.image.setImageDrawable(null);
                holder.image.setBackgroundResource(R.drawable.btn_add_picture);
                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        if(!hasReadPermission) {
                            ToastUtils.displayTextShort(ClassSendNoticeActivity.this, "没有文件读取权限，无法正常使用相册");
                        } else {
                            dialog = initPicSelectPopupWindow("", new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImageContextUtils.getImageFromCamera(ClassSendNoticeActivity.this, 2);
                                }
                            }, new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Limits the album pick to the free slots, e.g. with 4
                                    // pictures at most 5 more can be chosen.
                                    int limitSelect = 9 - selectedImageUrlList.size();
                                    ImageContextUtils.getMediaStoreImageForMulti(ClassSendNoticeActivity.this, 1, limitSelect);
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            } else {
                albumDisplayView.setNumColumns(4);
                final String imagePath = selectedImageUrlList.get(position);
                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassSendNoticeActivity.this, ViewImageActivity.class);
                        // The viewer gets all paths and the tapped index so it can page through
                        // the whole selection.
                        intent.putExtra("image_urls", selectedImageUrlList.toArray(new String[selectedImageUrlList.size()]));
                        intent.putExtra("image_index", position);
                        intent.putExtra("param.loadtype", 1);
                        startActivity(intent);
                    }
                });
                LocalImageLoaderFace.display80ForDegree(ClassSendNoticeActivity.this, holder.image, imagePath, imagePath);

                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured at bind time; notifyDataSetChanged
                        // rebinds every cell, so later cells get fresh positions.
                        selectedImageUrlList.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
            return view;
        }

        @Override
        public int getCount() {
            int selectedImageSize = selectedImageUrlList.size();
            // With 3 pictures this returns 4 (the last is the add cell); with 9 it returns 9 and
            // no add cell remains.
            return selectedImageSize < 9 ? selectedImageSize + 1 : 9;
        }

        /**
         * Holds the looked-up cell views in the view's tag so recycled cells skip findViewById.
         */
        class ViewHolder {
            RelativeLayout albumItemLayout;
            ImageView image;
            RelativeLayout deleteLayout;
            ImageButton delete;
        }
    }
}
