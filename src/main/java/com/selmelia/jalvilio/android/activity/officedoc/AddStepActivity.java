/*
 * Collects the settings for adding a step to an office document's flow (step type, responsible
 * contacts, optional deadline, permission and ordering flag) and then either submits them or
 * forwards them to the audit screen. init reads the OfficePost and an optional OfficedocSubmitDto
 * from the starting intent, and it finishes at once when the post is missing. initView wires each
 * field's picker to write into the shared addStep object. Chosen contacts reach the
 * LeaderAddAdapter through onNewIntent. The OK button checks that contacts and a type are chosen.
 * For user type 3 it then posts the form through submitRealtedData; for other types it opens
 * OfficeDetailAuditActivity with the DTO.
 */
package com.selmelia.jalvilio.android.activity.officedoc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.OfficeBaseActivity;
import com.selmelia.jalvilio.android.adapter.officedoc.LeaderAddAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeAddStep;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeContact;
import com.selmelia.jalvilio.android.entity.officedoc.OfficePost;
import com.selmelia.jalvilio.android.entity.officedoc.OfficedocSubmitDto;
import com.selmelia.jalvilio.android.entity.officedoc.StepType;
import com.selmelia.jalvilio.android.enums.AddStepEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.popupwindow.OfficePopupWindowUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class AddStepActivity extends OfficeBaseActivity {
    public static final String TAG = AddStepActivity.class.getSimpleName();

    /**
     * Intent extra key for the OfficePost; init finishes the activity when this extra is absent.
     */
    public static final String PARAM_POST = "param_post";

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.end_time_choose_show)
    private TextView endTimeShow;
    @InjectView(R.id.add_step_end_time)
    private RelativeLayout endTimelayout;

    @InjectView(R.id.type_choose_show)
    private TextView typeShow;
    @InjectView(R.id.add_step_type)
    private RelativeLayout typeLayout;

    @InjectView(R.id.multiChange)
    private CheckBox multiChange;

    @InjectView(R.id.attr_choose_show)
    private TextView attrShow;
    @InjectView(R.id.add_step_attr)
    private RelativeLayout attrLayout;

    @InjectView(R.id.add_step_ok_btn)
    private Button okBtn;

    @InjectView(R.id.leader_add_area)
    private GridView leaderAddArea;

    /**
     * Holds the chosen responsible contacts. It is created at the end of initView, so onNewIntent
     * and the OK button rely on initView having run.
     */
    private LeaderAddAdapter addAdapter;

    private Dialog typeChoose;
    private Dialog attrChoose;

    // 获取的值
    private OfficePost officePost;
    /**
     * Taken from the intent's "submit_obj" extra or created fresh. The OK button forwards it to
     * the audit screen, and the type picker attaches addStep to it.
     */
    private OfficedocSubmitDto submitDto;

    // 添加的值
    private OfficeAddStep addStep = new OfficeAddStep();

    // 用户类型
    private int userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_step);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Contacts picked on another screen come back here under "selectedUser" and are handed to
        // the adapter, whose getDatas the OK button later validates.
        if (intent.hasExtra("selectedUser")) {
            ArrayList<OfficeContact> data = (ArrayList<OfficeContact>) intent
                    .getSerializableExtra("selectedUser");
            addAdapter.notifyDataSetChanged(data);
        }
    }

    private void init() {
        setNeedFinish(true);
        officePost = (OfficePost) getIntent().getSerializableExtra(PARAM_POST);
        // 没有公文数据则直接返回
        if (officePost == null) {
            finish();
            return;
        }

        // A DTO may arrive from the caller. Either way, its document type and task id are
        // overwritten from the post so that they match it.
        submitDto = (OfficedocSubmitDto) getIntent().getSerializableExtra("submit_obj");
        if (submitDto == null) {
            submitDto = new OfficedocSubmitDto();
        }

        submitDto.setOfficedocType(officePost.getOfficedocType());
        submitDto.setTaskId(officePost.getTaskId());

        // Read once here; the OK button uses it to choose between a direct request (type 3) and
        // the audit screen.
        userType = submitDto.getUserType();
        initView();
    }

    private void initView() {

        title.setText("加签");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 截止时间
        endTimelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取现在的日期，显示日历内容靠今日再设置一些限制
                Calendar current = Calendar.getInstance();
                current.setTimeInMillis(System.currentTimeMillis());
                // 日历控件
                android.app.DatePickerDialog.OnDateSetListener dateSetListener = new android.app.DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                        // cal holds the moment the date was set, and all hour and minute limits
                        // below are compared against it.
                        final Calendar cal = Calendar.getInstance();// 获取日历实例

                        // Date's deprecated constructor counts years from 1900, hence year - 1900;
                        // month is zero-based, as the picker delivers it.
                        Date nowDate = new Date(year - 1900, month, dayOfMonth);
                        LogUtils.debug(TAG, "datePicker--" + DateUtils.date2String(nowDate, "yyyy-MM-dd"));
                        // 时间选择对话框在日历对话框中显示
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddStepActivity.this);
                        View timeView = LayoutInflater.from(AddStepActivity.this).inflate(R.layout.time_dialog, null);
                        final TimePicker timePicker = (TimePicker) timeView.findViewById(R.id.time_picker); // 获取时间选择器
                        timePicker.setIs24HourView(true);// 设置24小时时间格式

                        // The time picker starts at the current time whatever date was picked.
                        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

                        // 通过反射获取时、分选择器，设定最小值为现在的时间
                        Field field;
                        try {
                            // The hour and minute spinners are private fields of TimePicker and
                            // are reached by reflection. Any exception is caught, and the picker
                            // is then shown with no lower limits.
                            field = timePicker.getClass().getDeclaredField("mHourSpinner");
                            field.setAccessible(true);
                            NumberPicker hourSpinner = (NumberPicker) field.get(timePicker);
                            // The minimum hour and minute are set from the current time only when
                            // today was picked, and the minute limit applies only to the current hour.
                            boolean isToday = year == cal.get(Calendar.YEAR) && month == cal.get(Calendar.MONTH)
                                    && dayOfMonth == cal.get(Calendar.DAY_OF_MONTH);
                            hourSpinner.setMinValue(isToday ? cal.get(Calendar.HOUR_OF_DAY) : 0);
                            field = timePicker.getClass().getDeclaredField("mMinuteSpinner");
                            field.setAccessible(true);
                            final NumberPicker minuteSpinner = (NumberPicker) field.get(timePicker);
                            // Example: at 14:37 with today picked, hours start at 14 and minutes
                            // at 37. Moving the hour to 15 makes the listener lower the minute
                            // minimum to 0, and moving back to 14 restores 37.
                            minuteSpinner.setMinValue(isToday ? cal.get(Calendar.MINUTE) : 0);
                            if (isToday) {
                                timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                                    @Override
                                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                                        minuteSpinner.setMinValue(hourOfDay == cal.get(Calendar.HOUR_OF_DAY)
                                                ? cal.get(Calendar.MINUTE) : 0);
                                    }
                                });
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        builder.setView(timeView);
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 关闭对话框
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("设定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 处理选中时间的代码

                                Date timeDate = new Date(year - 1900, month, dayOfMonth, timePicker.getCurrentHour(),
                                        timePicker.getCurrentMinute());
                                LogUtils.debug(TAG, "timePicker--" + DateUtils.date2String(timeDate, "HH:mm"));

                                // The deadline is shown with year/month/day characters, but it is
                                // stored in addStep as "yyyy-MM-dd HH:mm", which submitRealtedData
                                // sends as remindTime.
                                endTimeShow.setText(DateUtils.date2String(timeDate, "yyyy年MM月dd日 HH:mm"));
                                endTimeShow.setTextColor(getResources().getColor(R.color.color_main_text));
                                addStep.setRemindTime(DateUtils.date2String(timeDate, "yyyy-MM-dd HH:mm"));

                                dialog.dismiss();
                            }
                        });
                        // 生成对话框,并显示
                        builder.create().show();
                    }
                };

                DatePickerDialog datePickerDialog = new DatePickerDialog(AddStepActivity.this, AlertDialog.THEME_HOLO_LIGHT, dateSetListener,
                        current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
                // The minimum is one millisecond before now, so today itself stays selectable
                // while earlier days are blocked.
                datePickerDialog.getDatePicker().setMinDate(current.getTimeInMillis() - 1);
                datePickerDialog.show();
            }
        });

        // 类型选择
        typeChoose = OfficePopupWindowUtils.showWheelChoose(this, null, new OfficePopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick(int resultCode, int index) {
                // index is a position in the post's step type list, the same list given to the
                // wheel below, so it maps directly to the chosen StepType.
                StepType item = officePost.getStepTypeList().get(index);
                addStep.setAddStepId(item.getThisId());
                addStep.setAddStepName(item.getContent());
                typeShow.setText(item.getContent());
                typeShow.setTextColor(getResources().getColor(R.color.color_main_text));

                // The OK button's type check looks for this: with a freshly created DTO,
                // getAddStep stays null until a type is chosen here.
                submitDto.setAddStep(addStep);
            }
        }, officePost.getStepTypeList(), false);

        // 类型选择
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeChoose.show();
            }
        });

        multiChange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked sends flowStepType 1 and unchecked sends 0. If the box is never touched,
                // the value is whatever OfficeAddStep starts with.
                addStep.setFlowStepType(isChecked ? 1 : 0);
            }
        });

        // The permission row is shown and made clickable only when the post's easyLevel is 1;
        // otherwise permission keeps its initial value.
        if (officePost.getEasyLevel() == 1) {
            attrChoose = OfficePopupWindowUtils.showAttrChoose(this, null, new OfficePopupWindowUtils.OnPopupItemClick() {

                @Override
                public void onClick(int resultCode, int index) {

                    // The result code is stored as the permission even when it is 0, and 0 also
                    // resets the label to the grey placeholder.
                    addStep.setPermission(resultCode);

                    if (resultCode == 0) {
                        attrShow.setText("请选择");
                        attrShow.setTextColor(Color.parseColor("#cccccc"));
                    }
                    else {

                        attrShow.setText(AddStepEnum.getChoosedName(resultCode));
                        attrShow.setTextColor(getResources().getColor(R.color.color_main_text));
                    }
                }
            }, false);
            attrLayout.setVisibility(View.VISIBLE);
            attrLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attrChoose.show();
                }
            });

        }

        // 发送
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取已选的负责人
                List<OfficeContact> data = addAdapter.getDatas();
                // The checks run in order, contacts first and then type, so a form missing both
                // shows only the contacts message.
                if (Validators.isEmpty(data)) {
                    ToastUtils.displayTextShort(AddStepActivity.this, "请选择至少一个负责人");
                }
                else if (submitDto.getAddStep() == null) {
                    ToastUtils.displayTextShort(AddStepActivity.this, "请选择类型");
                }
                else {

                    // 针对负责人，加签类型，加签权限，加签多人顺序变更，提醒时间
                    addStep.setAddStepUserIds(getChoosedLeader(data));

                    if (userType == 3) {
                        // 直接提交
                        submitRealtedData();
                    }
                    else {

                        // Other user types are sent to the audit screen with audit_type 1 and the
                        // DTO instead of posting from here.
                        Intent intent = new Intent(AddStepActivity.this, OfficeDetailAuditActivity.class);
                        intent.putExtra("audit_type", 1);
                        intent.putExtra("submit_obj", submitDto);
                        startActivity(intent);
                    }
                }
            }
        });

        // Created last in initView; the OK listener reads it only when clicked, so this assignment
        // is already in place by then.
        addAdapter = new LeaderAddAdapter(this);
        leaderAddArea.setAdapter(addAdapter);
    }

    /**
     * Posts the add-step form to the OA API. On success it shows a toast, refreshes the work list
     * for this document type via goWorkList, and closes the screen. permission and flowStepType
     * are sent as decimal strings, and remindTime is sent only when a deadline was set.
     */
    private void submitRealtedData() {

        BaseHttpTask httpTask = new BaseHttpTask(this, true, true);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results r) {
                // 返回结果
                ToastUtils.displayTextShort(AddStepActivity.this, "操作成功");
                // 更新待办
                goWorkList(AddStepActivity.this, submitDto.getOfficedocType(), false);

                finish();
            }
        });

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getSyncUserId());
        paramsMap.put("unitId", getLoginedUser().getSchoolId());

        paramsMap.put("archId", submitDto.getArchId());
        paramsMap.put("taskId", submitDto.getTaskId());
        paramsMap.put("officedocType", submitDto.getOfficedocType());

        paramsMap.put("addStepId", addStep.getAddStepId());
        paramsMap.put("addStepName", addStep.getAddStepName());
        paramsMap.put("addStepUser", addStep.getAddStepUserIds());
        paramsMap.put("permission", addStep.getPermission() + "");
        paramsMap.put("flowStepType", addStep.getFlowStepType() + "");
        if (!Validators.isEmpty(addStep.getRemindTime())) {
            paramsMap.put("remindTime", addStep.getRemindTime());
        }

        // The Params follow the same order as other requests: ticket, URL, then the form map.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remotePassWithAddStepOfficedoc";
        Params param2 = new Params(httpUrl);
        Params param3 = new Params(paramsMap);
        httpTask.execute(param1, param2, param3);
    }

    /**
     * Joins the contact ids with commas; for example, ids 12 and 7 give "12,7".
     */
    private String getChoosedLeader(List<OfficeContact> datas) {
        // An empty list returns early because deleting the last character of an empty buffer would
        // throw.
        if (datas.size() == 0) {
            return "";
        }
        else {
            StringBuffer sb = new StringBuffer();
            for (OfficeContact item : datas) {
                sb.append(item.getId()).append(",");
            }

            // 删除最后的,
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
    }

}
