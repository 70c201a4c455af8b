/*
 * Lets the user pick a reason for an anonymous report and send it. The source type and share id
 * come from intent extras. initOptions labels each RadioButton in the group with a
 * ReportReasonEnum constant, in order, and stores that constant as the button's tag. The send
 * button reads the tag of the checked button and sends the report on a background thread, then
 * posts the result back through the handler. The button stays disabled while a request is pending
 * and is enabled again on failure.
 */
package com.selmelia.jalvilio.android.activity.learning;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ReportReasonEnum;
import com.selmelia.jalvilio.android.enums.ReportSourceEnum;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;

public class ReportReasonActivity extends BaseActivity{
    final String TAG = getClass().getSimpleName();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnButton;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.rightBtn2)
    private Button rightButton;

    @InjectView(R.id.reportReasonOptions)
    private RadioGroup reportReasonOptions;

    private ReportSourceEnum sourceTypeEnum;
    private String shareId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_reason);
        // Both extras are read with getSerializableExtra and cast, so an extra of another type
        // fails here with a ClassCastException.
        sourceTypeEnum = (ReportSourceEnum)getIntent().getSerializableExtra("report_source_type");
        shareId = (String)getIntent().getSerializableExtra("report_share_id");

        initWidgits();
        initOptions();
    }

    private void initWidgits() {
        title.setText("匿名举报");
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("发送");

        // Only RadioButton children get the selector drawable; other views in the group are
        // skipped.
        for(int i=0;i<reportReasonOptions.getChildCount();i++){
            View view = reportReasonOptions.getChildAt(i);
            if(view instanceof RadioButton){
                SkinChooseUtil.setDrawableRight((RadioButton)view, R.drawable.radio_selector);
            }
        }

        rightButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int checkedOptionId = reportReasonOptions.getCheckedRadioButtonId();
                // -1 is RadioGroup's value for no checked button.
                if (checkedOptionId == -1) {
                    ToastUtils.displayTextLong(ReportReasonActivity.this, "请选择举报原因！");
                    return;
                }

                // Disabling the button blocks duplicate reports while the request runs; only the
                // failure branch enables it again.
                rightButton.setEnabled(false);

                RadioButton radioButton = (RadioButton)reportReasonOptions.findViewById(checkedOptionId);
                // The tag was set in initOptions, so it is always a ReportReasonEnum for any
                // RadioButton in the group.
                final ReportReasonEnum reasonTypeEnum = (ReportReasonEnum)radioButton.getTag();

                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The network call runs off the main thread, and the result is posted back
                        // because toasts and view changes must run on the UI thread.
                        final Results result = ForbiddenWordsHttpUtils.sendAnonymousReport(ReportReasonActivity.this, getLoginedUser(), sourceTypeEnum, shareId, reasonTypeEnum);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(result.isSuccess()) {
                                    ToastUtils.displayTextLong(ReportReasonActivity.this, result.getMessage());
                                    back();
                                } else {
                                    rightButton.setEnabled(true);
                                    ToastUtils.displayTextLong(ReportReasonActivity.this, "Sorry!" + result.getMessage());
                                }
                            }
                        });
                    }
                });
                thread.setName("reportReason");
                thread.start();
            }
        });
    }

    private void initOptions() {
        int position = 0;
        // position counts only RadioButtons, so other children do not shift the mapping. For
        // example, children [RadioButton, divider, RadioButton] get values()[0] and values()[1].
        // The group must not hold more RadioButtons than there are enum constants.
        for(int i=0; i<reportReasonOptions.getChildCount();i++){
            View view = reportReasonOptions.getChildAt(i);
            if(view instanceof RadioButton){
                RadioButton reportReasonRadioButton = (RadioButton)view;
                ReportReasonEnum option = ReportReasonEnum.values()[position];
                reportReasonRadioButton.setText(option.getName());
                reportReasonRadioButton.setChecked(false);
                reportReasonRadioButton.setTag(option);
                position++;
            }
        }
    }

    @Override
    public void onBackPress() {
        // The back key reuses the return button's listener, so both finish the activity the same
        // way.
        returnButton.performClick();
    }

    private void back(){
        finish();
    }
}
