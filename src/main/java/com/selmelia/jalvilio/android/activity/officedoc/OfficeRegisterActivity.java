/*
 * Loads the choices for registering one office document, lets the user fill in the form, and
 * submits it. onCreate hides the form, reads the intent and today's date, and calls requestDoc. A
 * successful load fills the wheel dialogs and defaults, then calls initView, which shows the form
 * and wires its clicks. The save button checks the input and calls requestRegister, directly or
 * after a confirmation dialog. After a successful submit it either opens the forward screen or
 * goes to the work list, and it sets isCommit, which both back paths return to the caller.
 */
package com.selmelia.jalvilio.android.activity.officedoc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.OfficeBaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.officedoc.StepType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.popupwindow.OfficePopupWindowUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登记界面
 */
public class OfficeRegisterActivity extends OfficeBaseActivity {
    private static final String TAG = OfficeRegisterActivity.class.getSimpleName();
    /**
     * Used both as the intent extra key this screen reads and as the form key sent with both
     * requests.
     */
    public static final String ARCH_ID = "archId";
    /**
     * Result extra key; both back paths return isCommit under it with RESULT_OK.
     */
    public static final String IS_COMMIT = "isCommit";

    @InjectView(R.id.rootView)
    private ScrollView rootView;
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtnLayout;
    @InjectView(R.id.method)
    private TextView method;
    @InjectView(R.id.time)
    private TextView time;
    @InjectView(R.id.saveDoc)
    private TextView saveDoc;
    @InjectView(R.id.saveTime)
    private TextView saveTime;
    @InjectView(R.id.officeType)
    private TextView officeType;
    @InjectView(R.id.suggest)
    private EditText suggest;
    @InjectView(R.id.saveBtn)
    private Button saveBtn;
    @InjectView(R.id.methodArea)
    private RelativeLayout methodArea;
    /**
     * Decides both the save button's label and what happens after a successful submit; set only in
     * initView.
     */
    private boolean hasForwardAuth;
    /**
     * The four wheel dialogs are built once, when the load request succeeds, and kept so each
     * field's click can reopen the same dialog.
     */
    private Dialog methodDialog;
    private Dialog sendDocDialog;
    private Dialog savePeriodsDialog;
    private Dialog recordTypesDialog;
    /**
     * The date picker's start date. initData sets it to today and mDateListener overwrites it; the
     * month is zero-based, as Calendar returns it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Dialog id passed to showDialog, which reaches onCreateDialog.
     */
    private static final int DATE_DIALOG = 1;
    /**
     * Becomes true only after a successful register request and is reported back to the caller on
     * return.
     */
    private boolean isCommit;
    private String[] subApps;
    private String archId;
    /**
     * Values sent by requestRegister. They are set from the ids of the wheel entries the user
     * picks, or from the defaults applied when the load succeeds.
     */
    private String pushArchive;
    private String savePeriod;
    private String supervise;
    private String recordType;
    private String receiveAnnotations;
    private String superviseTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.officedoc_register);
        // The form stays hidden until the load succeeds and initView shows it. A failed load or an
        // unexpected response leaves it hidden.
        rootView.setVisibility(View.GONE);
        initData();
        initTitle();
        requestDoc();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG:
                // The picker opens on the stored date, which starts as today and is updated by
                // each pick.
                dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, mDateListener, mYear, mMonth, mDay);
                break;
        }
        return dialog;
    }

    private void initData() {
        Intent intent = getIntent();
        // subApps may be null; initView treats null or empty as having no forward permission.
        subApps = intent.getStringArrayExtra("subApps");
        archId = intent.getStringExtra(ARCH_ID);
        // A missing id becomes an empty string, so both requests still send an archId key.
        if (archId == null) {
            archId = "";
        }
        Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
    }

    private void initTitle() {
        returnBtnLayout.setVisibility(View.VISIBLE);
        // Same result as onBackPress: RESULT_OK carrying isCommit, whether or not anything was
        // submitted.
        returnBtnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(IS_COMMIT, isCommit);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        title.setText("登记");
    }

    @Override
    protected void onBackPress() {
        Intent intent = new Intent();
        intent.putExtra(IS_COMMIT, isCommit);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void requestDoc() {
        BaseHttpTask task = new BaseHttpTask(OfficeRegisterActivity.this, true, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(final Results result) {
                // dataCallback below produced this object from the response JSON; it is expected
                // to map "recordTypes" and "savePeriods" to their lists.
                Map<String, List<StepType>> map = (Map<String, List<StepType>>) result.getObject();
                // The form is built only when the map holds exactly two entries; otherwise nothing
                // is set up and rootView stays hidden.
                if (map.size() == 2) {
                    final List<StepType> recordTypes = map.get("recordTypes");
                    // 保存期限列表
                    final List<StepType> savePeriods = map.get("savePeriods");
                    // The first save period becomes the default choice, so the list is expected to
                    // hold at least one entry.
                    saveTime.setText(savePeriods.get(0).getContent());
                    saveTime.setTextColor(getResources().getColor(R.color.color_main_text));
                    savePeriod = savePeriods.get(0).getThisId();

                    // 档案类型列表
                    OfficePopupWindowUtils.OnPopupItemClick recordTypesListener = new OfficePopupWindowUtils.OnPopupItemClick() {

                        @Override
                        public void onClick(int resultlCode, int index) {
                            // 档案类型id
                            recordType = (recordTypes.get(index)).getThisId();
                            officeType.setText(recordTypes.get(index).getContent());
                            officeType.setTextColor(getResources().getColor(R.color.color_main_text));
                        }
                    };
                    // Record type has no default. recordType stays null until the user picks one,
                    // and requestRegister then leaves it out.
                    recordTypesDialog = OfficePopupWindowUtils.showWheelChoose(OfficeRegisterActivity.this, null, recordTypesListener, recordTypes, false);

                    OfficePopupWindowUtils.OnPopupItemClick savePeriodsListener = new OfficePopupWindowUtils.OnPopupItemClick() {

                        @Override
                        public void onClick(int resultlCode, int index) {
                            saveTime.setText(savePeriods.get(index).getContent());
                            saveTime.setTextColor(getResources().getColor(R.color.color_main_text));
                            savePeriod = savePeriods.get(index).getThisId();
                        }
                    };
                    savePeriodsDialog = OfficePopupWindowUtils.showWheelChoose(OfficeRegisterActivity.this, null, savePeriodsListener, savePeriods, false);

                    // Handling method choices are built locally. The label "阅办" with id "0" is
                    // preselected, so supervise is never empty after a successful load.
                    final List<StepType> method = new ArrayList<StepType>();
                    StepType stepType = new StepType("督办", "1");
                    StepType stepType2 = new StepType("阅办", "0");
                    method.add(stepType);
                    method.add(stepType2);
                    OfficeRegisterActivity.this.method.setText("阅办");
                    OfficeRegisterActivity.this.method.setTextColor(getResources().getColor(R.color.color_main_text));
                    supervise = "0";
                    OfficePopupWindowUtils.OnPopupItemClick listener = new OfficePopupWindowUtils.OnPopupItemClick() {

                        @Override
                        public void onClick(int resultlCode, int index) {
                            OfficeRegisterActivity.this.method.setText(method.get(index).getContent());
                            OfficeRegisterActivity.this.method.setTextColor(getResources().getColor(R.color.color_main_text));
                            supervise = method.get(index).getThisId();
                        }
                    };
                    methodDialog = OfficePopupWindowUtils.showWheelChoose(OfficeRegisterActivity.this, null, listener, method, false);

                    // Push-to-archive choices are built locally. "是" with id "1" is preselected,
                    // so by default the save period is shown and sent.
                    final List<StepType> sendDoc = new ArrayList<StepType>();
                    StepType stepType3 = new StepType("是", "1");
                    StepType stepType4 = new StepType("否", "0");
                    sendDoc.add(stepType3);
                    sendDoc.add(stepType4);
                    OfficeRegisterActivity.this.saveDoc.setText("是");
                    OfficeRegisterActivity.this.saveDoc.setTextColor(getResources().getColor(R.color.color_main_text));
                    pushArchive = "1";
                    OfficePopupWindowUtils.OnPopupItemClick saveDocListener = new OfficePopupWindowUtils.OnPopupItemClick() {

                        @Override
                        public void onClick(int resultlCode, int index) {
                            saveDoc.setText(sendDoc.get(index).getContent());
                            saveDoc.setTextColor(getResources().getColor(R.color.color_main_text));
                            pushArchive = sendDoc.get(index).getThisId();
                            // Choosing "否" only hides the save-period field; savePeriod keeps its
                            // value, but requestRegister sends it only when pushArchive is "1".
                            if ("否".equals(saveDoc.getText().toString())) {
                                saveTime.setVisibility(View.GONE);
                            } else {
                                saveTime.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                    sendDocDialog = OfficePopupWindowUtils.showWheelChoose(OfficeRegisterActivity.this, null, saveDocListener, sendDoc, false);
                    // Called only here, after every dialog and default exists, so the click
                    // handlers it installs find their dialogs set.
                    initView();
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // An empty failure message shows no toast, and the form stays hidden.
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(OfficeRegisterActivity.this, result.getMessage());
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // The parsing here supplies the map that successCallback casts.
                return JsonEntityUtils.remoteToRegisterOfficedoc(jsonObject);
            }
        });

        // The task receives three Params in this order: login ticket, endpoint URL, then the form
        // map.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteToRegisterOfficedoc";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(ARCH_ID, archId);
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    private void initView() {
        rootView.setVisibility(View.VISIBLE);
        // Forward permission is granted only when subApps contains the exact entry "W0504"; null,
        // empty or no match all give false.
        if (!Validators.isEmpty(subApps)) {
            boolean hasForward = false;
            for (String subApp : subApps) {
                if ("W0504".equals(subApp)) {
                    hasForward = true;
                    break;
                }
            }

            if (hasForward) {
                hasForwardAuth = true;
            }
            else {
                hasForwardAuth = false;
            }
        }
        else {
            hasForwardAuth = false;
        }

        if (hasForwardAuth) {
            saveBtn.setText("完成并转发");
        }
        else {
            saveBtn.setText("完成");
        }

        method.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (methodDialog != null) {
                    methodDialog.show();
                }
            }
        });
        time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG);
            }
        });
        saveDoc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sendDocDialog != null) {
                    sendDocDialog.show();
                }
            }
        });
        saveTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (savePeriodsDialog != null) {
                    savePeriodsDialog.show();
                }
            }
        });
        officeType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (recordTypesDialog != null) {
                    recordTypesDialog.show();
                }
            }
        });

        // Checks run in a fixed order and each failure shows its own toast. Under the defaults set
        // at load, the first three checks pass unless a picked id is empty.
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Validators.isEmpty(supervise)) {
                    ToastUtils.displayTextShort(OfficeRegisterActivity.this, "请选择办理方式");

                }
                else if (Validators.isEmpty(pushArchive)) {
                    ToastUtils.displayTextShort(OfficeRegisterActivity.this, "请选择推送存档");
                }
                else if (Validators.isEmpty(savePeriod)) {
                    ToastUtils.displayTextShort(OfficeRegisterActivity.this, "请选择保存期限");
                }
                else {
                    // The trimmed note is stored in the field because requestRegister reads it
                    // from there.
                    receiveAnnotations = suggest.getEditableText().toString().trim();

                    // The limit is checked against StringUtil.getRealLength's measure of the text,
                    // not against String.length.
                    if (StringUtil.getRealLength(receiveAnnotations) > 1000) {
                        ToastUtils.displayTextShort(OfficeRegisterActivity.this, "登记意见不能超过500个汉字");
                        return;
                    }

                    if (!ContextUtils.hasNetwork(OfficeRegisterActivity.this)) {
                        ToastUtils.displayTextShort(OfficeRegisterActivity.this, "请先连接WIFI或蜂窝网络");
                        return;
                    }

                    // With forward permission the user must confirm first. The confirm listener
                    // passes the dialog on so it is dismissed only once the submit succeeds;
                    // cancel just dismisses it.
                    if (hasForwardAuth) {
                        CommonDialogUtils.OkOnclickListner okListener = new CommonDialogUtils.OkOnclickListner() {

                            @Override
                            public void onClick(View view, DialogInterface dialog, int witch) {
                                requestRegister(dialog);
                            }
                        };

                        CommonDialogUtils.CancelOnclickListner cancelListener = new CommonDialogUtils.CancelOnclickListner() {

                            @Override
                            public void onClick(View view, DialogInterface dialog, int witch) {
                                dialog.dismiss();
                            }
                        };

                        CommonDialogUtils.show(OfficeRegisterActivity.this, "此次转发会跳过流程直接转发\n是否确定转发?", null, "确定", okListener, "取消", cancelListener, "", null);
                    }
                    else {
                        requestRegister(null);
                    }
                }
            }
        });

        // These sizes are read once when initView runs, outside the layout listener.
        final int screenHeight = DisplayUtils.getDisplayMetrics().heightPixels;
        final int navigationBarHeight = DisplayUtils.getNavigationBarHeight(OfficeRegisterActivity.this);
        final int statusBarHeight = DisplayUtils.getStatusBarHeight(OfficeRegisterActivity.this);
        // Sizes the note box to fill the height left on screen. It runs after the first layout,
        // when the views report real heights.
        saveBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the sizing run once; otherwise setLayoutParams
                // would trigger another layout pass and call it again.
                saveBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int topBlockHeight = OfficeRegisterActivity.this.findViewById(R.id.topBlock).getHeight();
                int methodAreaHeight = methodArea.getHeight();
                int saveBtnAreaHeight = OfficeRegisterActivity.this.findViewById(R.id.saveBtnArea).getHeight();
                int frameHeadHeight = frameHead.getHeight();
                float versionDiv = DisplayUtils.getPxByDp(OfficeRegisterActivity.this, 0.5f);
                // The remaining height is the screen minus the status and navigation bars, the
                // header, two top blocks, five method-area rows, the save-button area and seven
                // 0.5dp dividers. Example: 1920 − 60 − 0 − 120 − 60 − 500 − 150 − 10.5 = 1019.5,
                // which is truncated to 1019px. A negative result is not guarded.
                int height = (int) (screenHeight - statusBarHeight - navigationBarHeight - frameHeadHeight - topBlockHeight * 2 - methodAreaHeight * 5 - saveBtnAreaHeight - versionDiv * 7);
                LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) suggest.getLayoutParams();
                rl.height = height;
                suggest.setLayoutParams(rl);
            }
        });
    }

    /**
     * Stores the picked date so a reopened picker starts from it. It also sets superviseTime,
     * which stays null, and is left out of the request, until a date is picked.
     */
    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // The month is zero-based, hence the + 1. No zero padding is added, so monthOfYear 0
            // with day 5 gives a suffix of "-1-5".
            superviseTime = mYear + "-" + (mMonth + 1) + "-" + mDay;
            time.setText(mYear + "年" + (mMonth + 1) + "月" +mDay + "日");
            time.setTextColor(getResources().getColor(R.color.color_main_text));
        }

    };

    /**
     * dialog is the forward confirmation, or null when no confirmation was shown; it is dismissed
     * only on success.
     */
    private void requestRegister(final DialogInterface dialog) {
        BaseHttpTask registerTask = new BaseHttpTask(OfficeRegisterActivity.this, true, true);
        registerTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Set before navigating, so either back path later reports the submit to the
                // caller.
                isCommit = true;

                // With forward permission the forward screen opens and this activity stays on the
                // back stack. Without it, the work list opens and this screen finishes.
                if (hasForwardAuth) {
                    Intent intent = new Intent(OfficeRegisterActivity.this, OfficeDocTransmitActivity.class);
                    intent.putExtra(ARCH_ID, archId);
                    startActivity(intent);
                }
                else {
                    goWorkList(OfficeRegisterActivity.this, "7", true);
                    finish();
                }
            }
        });
        registerTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(OfficeRegisterActivity.this, result.getMessage());
                }
            }
        });
        registerTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // The register response is not parsed; success only means the request completed.
                return null;
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteDoRegisterOfficedoc";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(ARCH_ID, archId);
        // pushArchive and supervise are always sent. The note, record type and supervise date are
        // sent only when non-empty.
        paramsMap.put("pushArchive", pushArchive);
        if(!Validators.isEmpty(receiveAnnotations)) {
            paramsMap.put("receiveAnnotations", receiveAnnotations);
        }
        if(!Validators.isEmpty(recordType)) {
            paramsMap.put("recordType", recordType);
        }
        // pushArchive has already passed the non-empty check in the save handler, so equals is
        // called on a non-null value.
        if(pushArchive.equals("1")) {
            paramsMap.put("savePeriod", savePeriod);
        }
        paramsMap.put("supervise", supervise);
        if(!Validators.isEmpty(superviseTime)) {
            paramsMap.put("superviseTime", superviseTime);
        }
        // The unit and user ids come from the logged-in user, not from the form.
        paramsMap.put("unitId", getLoginedUser().getSchoolId());
        paramsMap.put("userId", getLoginedUser().getSyncUserId());
        Params param3 = new Params(paramsMap);
        registerTask.execute(param1, param2, param3);
    }

}
