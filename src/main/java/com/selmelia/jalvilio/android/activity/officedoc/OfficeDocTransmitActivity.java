/*
 * Shows the detail of one document fetched from the server and lets the user choose main, copy and
 * read recipients before saving or sending it. onCreate runs init, and initView reads archId from
 * the launching Intent and calls requestDetail. Its success callback passes the parsed detail to
 * setDetailData, which reveals the page, wires the send, save and recipient buttons, and fills the
 * title, attributes, attachments and body lists. The recipient buttons open
 * OfficeDocContactActivity; a selection delivered to onNewIntent goes to one of three deal
 * methods, which rebuild the comma-joined id fields and the shown names. saveDoc and sendOfficeDoc
 * read those fields when they run, so each request carries the latest selection.
 */
package com.selmelia.jalvilio.android.activity.officedoc;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.selmelia.jalvilio.android.adapter.officedoc.AttachmentAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.officedoc.Attachment;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeAttr;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeContact;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeDocDetail;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.view.ForbidScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The handler, getLoginedUser, setNeedFinish and goWorkList calls are not declared in this class
 * and reach it through OfficeBaseActivity.
 */
public class OfficeDocTransmitActivity extends OfficeBaseActivity{
    /**
     * None of the view fields below is assigned in this class; their values come only from the
     * InjectView annotation and the R.id it names.
     */
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtnLayout;
    // 空视图
    @InjectView(R.id.empty_view)
    private RelativeLayout emptyView;
    @InjectView(R.id.noData)
    private TextView noData;
    
    @InjectView(R.id.officedoc_detail_root)
    private ScrollView rootView;
    @InjectView(R.id.officedoc_title_id)
    private TextView officeTitle;
    @InjectView(R.id.office_detail_info_id)
    private LinearLayout infoLine;
    @InjectView(R.id.office_detail_info_hide_id)
    private LinearLayout hideLine;
    @InjectView(R.id.office_detail_xq_id)
    private LinearLayout iconLayout;
    @InjectView(R.id.office_detail_xq_image_id)
    private ImageView moreIcon;
    @InjectView(R.id.officedoc_detail_files_id)
    private ForbidScrollListView filelv;
    @InjectView(R.id.officedoc_detail_content_id)
    private ForbidScrollListView contentlv;
    @InjectView(R.id.attachmentArea)
    private LinearLayout attachmentArea;
    @InjectView(R.id.contentArea)
    private LinearLayout contentArea;
    @InjectView(R.id.stepLayout)
    private LinearLayout stepLayout;
    @InjectView(R.id.officedoc_detail_send)
    private LinearLayout forwardLayout;
    @InjectView(R.id.saveBtn)
    private Button  saveBtn;
    @InjectView(R.id.officedoc_detail_sendMainUser_id)
    private TextView selectMainUserName;
    @InjectView(R.id.officedoc_detail_sendCopyUser_id)
    private TextView selectCopyUserName;
    @InjectView(R.id.officedoc_detail_readUser_id)
    private TextView readUserName;
    @InjectView(R.id.officedoc_detail_sendMainUser_selectBtn)
    private ImageButton sendMainUserBtn;
    @InjectView(R.id.officedoc_detail_sendCopyUser_selectBtn)
    private ImageButton sendCopyUserBtn;
    @InjectView(R.id.officedoc_detail_readUser_selectBtn)
    private ImageButton readUserBtn;
    
    /**
     * Comma-joined main-recipient ids, split by contact type, for example "U1,U2". Each is "" when
     * nothing of that type is chosen. dealMainSendList rebuilds them, and the send button check,
     * saveDoc and sendOfficeDoc read them.
     */
    private String mainUnitIds = "";
    private String mainDeptIds = "";
    private String mainUserIds = "";
    
    
    /**
     * Copy-recipient counterparts of the main ids, rebuilt only by dealCopySendList and read by
     * the same three places.
     */
    private String copyUnitIds = "";
    private String copyDeptIds = "";
    private String copyUserIds = "";
    
    /**
     * Read-recipient ids, rebuilt by dealReadList, which joins every chosen contact whatever its
     * type.
     */
    private String readUserIds = "";
    /**
     * Each list keeps the last selection for its role. It is cleared and refilled by the matching
     * deal method and passed back as the selectedUser extra when the picker for that role is
     * opened again.
     */
    private ArrayList<OfficeContact> mainUserList = new ArrayList<OfficeContact>();
    private ArrayList<OfficeContact> copyUserList = new ArrayList<OfficeContact>();
    private ArrayList<OfficeContact> readUserList = new ArrayList<OfficeContact>();
    /**
     * Taken from the launching Intent and sent as archId in the detail, save and send requests. It
     * stays null if the extra is missing.
     */
    private String archId;
    /**
     * Set only when the detail request returns a non-null object, just before that object is
     * rendered.
     */
    private OfficeDocDetail resultDetail;
    
    /**
     * init runs after setContentView, so the views it hides and wires belong to the
     * officedoc_detail layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.officedoc_detail);
        init();
    }
    
    /**
     * Routes a returned selection by two flags. isMainUser defaults to true, so an intent without
     * it counts as main. isReadUser is checked only when isMainUser is false. For example, the
     * read picker sends isMainUser=false and isReadUser=true, which reaches dealReadList, and
     * false/false reaches dealCopySendList. An intent without selectedUser changes nothing, and
     * archId is not re-read here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        if(intent.hasExtra("selectedUser")){
            ArrayList<OfficeContact> selectUserList = (ArrayList<OfficeContact>)intent.getSerializableExtra("selectedUser");
            boolean isMainUser = intent.getBooleanExtra("isMainUser", true);
            boolean isReadUser = intent.getBooleanExtra("isReadUser", false);
            if(isMainUser){
                dealMainSendList(selectUserList);
            }else if(isReadUser){
                dealReadList(selectUserList);
            }else{
                dealCopySendList(selectUserList);
            }
        }
    }

    /**
     * The scroll view stays hidden until setDetailData receives a non-null detail. A failed or
     * empty request therefore shows only the empty view.
     */
    private void init() {
        rootView.setVisibility(View.GONE);
        setNeedFinish(true);
        initTitle();
        initView();
    }

    private void initTitle() {
        returnBtnLayout.setVisibility(View.VISIBLE);
        returnBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("公文详情");
    }

    /**
     * Hiding stepLayout and showing forwardLayout puts the shared detail layout into its
     * recipient-selection form. The detail request starts once, here.
     */
    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            archId = intent.getStringExtra("archId");
        }
        
        stepLayout.setVisibility(View.GONE);
        forwardLayout.setVisibility(View.VISIBLE);
        
        requestDetail();
    }
    
    /**
     * 设置界面数据
     * 
     * @param detail
     */
    private void setDetailData(OfficeDocDetail detail) {
        // A null detail leaves the page as init left it. requestDetail already sends null to the
        // empty view, so this is a second guard.
        if (detail != null) {
            rootView.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText("发送");
            rightBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Joining all seven id strings tests for "no recipient of any kind". For
                    // example, if only readUserIds is "P9", the joined string is "P9" and the
                    // confirmation dialog opens.
                    if (Validators.isEmpty(mainUnitIds + mainDeptIds + mainUserIds + copyUnitIds  + copyDeptIds  + copyUserIds+readUserIds)) {
                        ToastUtils.displayTextShort(OfficeDocTransmitActivity.this, "请选择人员");
                        return;
                    }
                    
                    // The dialog is handed to sendOfficeDoc, which dismisses it only on success.
                    // After a failed send the dialog stays open with a toast, and the user can
                    // retry or cancel.
                    CommonDialogUtils.OkOnclickListner okListener = new CommonDialogUtils.OkOnclickListner() {
                        
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            sendOfficeDoc(dialog);
                        }
                    };
                    CommonDialogUtils.CancelOnclickListner cancelListener = new CommonDialogUtils.CancelOnclickListner() {
                        
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
                    CommonDialogUtils.show(OfficeDocTransmitActivity.this, "确定发送", null, "是", okListener, "否", cancelListener, "",null);
                }
            });
            
            // Caps the width of each selected-names text so its picker button still fits beside
            // it. The TextView is never attached and only measures the label at 15 sp. For
            // example, a 1080 px screen, a 90 px label and 50 dp at density 3 (150 px) give 1080 −
            // 90 − 150 = 840 px.
            int screenWidth = DisplayUtils.getDisplayMetrics().widthPixels;
            TextView textView = new TextView(this);
            textView.setText("主送：");
            textView.setTextSize(15);
            float textViewWidth = textView.getPaint().measureText("主送：");
            int titleWidth = (int)(screenWidth -textViewWidth-DisplayUtils.getPxByDp(this, 50));
            selectMainUserName.setMaxWidth(titleWidth);
            selectCopyUserName.setMaxWidth(titleWidth);
            readUserName.setMaxWidth(titleWidth);
            
            // Save is offered beside send. It goes through saveDoc, which has no recipient check,
            // so it runs even with nothing selected.
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDoc();
                }
            });
            
            // 添加或删除接收单位
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OfficeDocTransmitActivity.this, OfficeDocContactActivity.class);
                    intent.putExtra("isTransmitAudit", true);
                    // All three picker buttons share this listener and differ only by the Integer
                    // tag set below. The cast needs a tag, so any view given this listener must
                    // carry one. Tag 0 opens the main picker, 1 the copy picker, and any other
                    // value the read picker.
                    int tag = (Integer)v.getTag();
                    if (tag == 0) {
                        intent.putExtra("selectedUser", mainUserList);
                        intent.putExtra("isShowTab", true);
                        intent.putExtra("isMainUser", true);
                        startActivity(intent);
                    }else if(tag == 1){
                        intent.putExtra("selectedUser", copyUserList);
                        intent.putExtra("isShowTab", true);
                        intent.putExtra("isMainUser", false);
                        startActivity(intent);
                    }
                    else{
                        // The read branch sends isMainUser=false plus isReadUser=true, which is
                        // the exact pair onNewIntent needs to reach dealReadList.
                        intent.putExtra("selectedUser", readUserList);
                        intent.putExtra("isShowTab", true);
                        intent.putExtra("isMainUser", false);
                        intent.putExtra("isReadUser", true);
                        intent.putExtra("isFromSign", true);
                        startActivity(intent);
                    }
                }
            };
            
            // Each tag is set before its listener is attached, so the cast in the listener always
            // finds a value.
            sendMainUserBtn.setTag(0);
            sendCopyUserBtn.setTag(1);
            readUserBtn.setTag(2);
            sendMainUserBtn.setOnClickListener(listener);
            sendCopyUserBtn.setOnClickListener(listener);
            readUserBtn.setOnClickListener(listener);

            //标题
            int urgency=detail.getUrgencyLevel();
            // Any urgency level other than 0 to 3 leaves officeTitle untouched, so the title keeps
            // whatever text the layout gave it.
            if(urgency==3){//等于3普通
                setTextStringValue(officeTitle, detail.getTitle());
            }else if(urgency==0||urgency==1){//等于0和1急1
                TextViewHtmlUtil.setTextFirst1(OfficeDocTransmitActivity.this, officeTitle, detail.getTitle(), false);
            }else if(urgency==2){//等于2特急
                TextViewHtmlUtil.setTextFirst2(OfficeDocTransmitActivity.this, officeTitle, detail.getTitle(), false);
            }
            
            setOfficeAttrs(detail);
            
            // 1 附件
            List<Attachment> attachmentList = detail.getAttachment();
            // An empty attachment list hides its whole area. Otherwise the plain adapter
            // constructor is used, while the body list below also gets the logged-in user and the
            // detail's download path.
            if (Validators.isEmpty(attachmentList)) {
                attachmentArea.setVisibility(View.GONE);
            } else {
                attachmentArea.setVisibility(View.VISIBLE);
                AttachmentAdapter adapter = new AttachmentAdapter(this, attachmentList);
                filelv.setAdapter(adapter);
            }
            // 2 正文
            List<Attachment> contentList = detail.getContent();
            if (Validators.isEmpty(contentList)) {
                contentArea.setVisibility(View.GONE);
            } else {
                contentArea.setVisibility(View.VISIBLE);
                AttachmentAdapter adapter = new AttachmentAdapter(this, contentList, null, getLoginedUser(),detail.getDownloadWpsPath());
                contentlv.setAdapter(adapter);
            }
            
            // 让整个activity置顶
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The scroll is posted through the handler, so it runs after the current
                    // layout pass and not during it. The listener then removes itself, so only the
                    // first layout forces the view to the top.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            rootView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });

                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }
    
    /**
     * Unlike sendOfficeDoc, every id field is sent here even when empty, and there is no dialog to
     * close. On success the work list opens with false and this screen finishes. A failure shows
     * the server message only when there is one.
     */
    private void saveDoc(){
        BaseHttpTask task = new BaseHttpTask(OfficeDocTransmitActivity.this, true, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                goWorkList(OfficeDocTransmitActivity.this, "7", false);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocTransmitActivity.this, result.getMessage());
                }
            }
        });
        
        // The save response body is not used, so the data callback returns null.
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                return null;
            }
        });
    
        // All three requests pass the ticket, the full URL and the form map to execute in this
        // same order.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteSaveSendOfficedoc";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("archId", archId);
        paramsMap.put("copyDeptIds", copyDeptIds);
        paramsMap.put("copyUnitIds", copyUnitIds);
        paramsMap.put("copyUserIds", copyUserIds);
        paramsMap.put("mainDeptIds", mainDeptIds);
        paramsMap.put("mainUnitIds", mainUnitIds);
        paramsMap.put("mainUserIds", mainUserIds);
        paramsMap.put("readUserIds", readUserIds);
        paramsMap.put("officedocType", "2");
        paramsMap.put("unitId", getLoginedUser().getSchoolId());
        paramsMap.put("userId", getLoginedUser().getSyncUserId());
    
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }
    /**
     * 设置属性
     * 
     * @param detail
     */
    private void setOfficeAttrs(OfficeDocDetail detail) {

        // Empty attributes hide the visible rows, the hidden rows and the more toggle. Otherwise
        // both containers are emptied first, so a repeat call does not add rows twice.
        if (Validators.isEmpty(detail.getAttrs())) {
            infoLine.setVisibility(View.GONE);
            hideLine.setVisibility(View.GONE);
            iconLayout.setVisibility(View.GONE);

            return;
        } else {
            infoLine.removeAllViews();
            hideLine.removeAllViews();
            infoLine.setVisibility(View.VISIBLE);
            List<OfficeAttr> attrList = detail.getAttrs();
         // 初始化TextView的名字
            TextView textView = new TextView(this);
            // Starts from the first name and keeps the longest non-empty one by character count,
            // not by pixel width. For example, "Title", "Sender unit" and "Level" give "Sender
            // unit".
            String maxString = attrList.get(0).getName();
            for(int k = 0; k < attrList.size();k++){//遍历获取左边最长字段
                String tmp = attrList.get(k).getName();
                if(!Validators.isEmpty(tmp) && tmp.length() > maxString.length()){
                    maxString = tmp;
                }
            }
            textView.setText(maxString);
            textView.setTextSize(12);
            TextPaint paint = textView.getPaint();
            // Every row's name column is set to this width, measured at 12 sp, so the values start
            // in one column.
            float measureText = paint.measureText(maxString);
            // 如果是只有三行,将更多隐藏掉
            if (attrList.size() <= 3) {
                iconLayout.setVisibility(View.GONE);
            } else {
                iconLayout.setVisibility(View.VISIBLE);
            }
            boolean isNeedShow = false;
            for (int i = 0; i < attrList.size(); i++) {
                // 3 根据id和name设置对应的Item
                View view = LayoutInflater.from(this).inflate(R.layout.office_attr_item, null);
                // The row is inflated without a parent. The LayoutParams cast below therefore
                // relies on attrName sitting inside a RelativeLayout in office_attr_item.
                TextView attrName = (TextView)view.findViewById(R.id.attrName);
                TextView attrValue = (TextView)view.findViewById(R.id.attrValue);

                OfficeAttr at = attrList.get(i);
                String name = at.getName();
                String value = at.getValue();
                // Declared final so the click listener below can read it after the loop moves on.
                final String id = at.getId();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)attrName.getLayoutParams();
                params.width = (int)measureText;

                attrName.setText(name);
                attrValue.setText(value);
                // The rows with ids mainNames, copyNames and readNames list existing recipients.
                // They are capped at two lines with an end ellipsis, and when they are non-empty
                // they are recolored and made clickable. A click opens OfficeDocUnitListActivity
                // with type 1, 2 or 3 for main, copy or read. Any other non-empty row only gets
                // the second color.
                final String namesStr = "mainNames";
                final String copyNamesStr = "copyNames";
                final String readNamesStr = "readNames";
                if (namesStr.equals(id)||copyNamesStr.equals(id)||readNamesStr.equals(id)) {
                    if (!Validators.isEmpty(value)) {
                        attrValue.setTextColor(Color.parseColor("#199dff"));
                    }
                    // value值做限制 单位，部门，人员
                    attrValue.setMaxLines(2);
                    attrValue.setEllipsize(TextUtils.TruncateAt.END);
                    if (!Validators.isEmpty(value)) {
                        attrValue.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OfficeDocTransmitActivity.this, OfficeDocUnitListActivity.class);
                                intent.putExtra("officedocType", "7");
                                intent.putExtra("officedocModule", "5");
                                intent.putExtra("archId", archId);
                                intent.putExtra("unitId", getLoginedUser().getSchoolId());
                                if (namesStr.equals(id)) {
                                    intent.putExtra("type", 1);
                                }else if(copyNamesStr.equals(id)){
                                    intent.putExtra("type", 2);
                                }else if(readNamesStr.equals(id)){
                                    intent.putExtra("type", 3);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                } else if (!Validators.isEmpty(value)) {
                    attrValue.setTextColor(Color.parseColor("#222222"));
                }

                // The first three rows go to infoLine and the rest to hideLine, matching the more
                // toggle, which is shown only for more than three rows. For example, with 5
                // attributes, rows 0 to 2 are always visible and rows 3 and 4 sit behind the
                // toggle.
                if (i < 3) {
                    infoLine.addView(view);
                } else {
                    if (!isNeedShow) {
                        isNeedShow = true;
                    }
                    hideLine.addView(view);
                }
            }

            // Each click flips moreIcon's selected state and the visibility of hideLine together,
            // so the icon state always matches whether the extra rows show.
            iconLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (moreIcon.isSelected()) {
                        moreIcon.setSelected(false);
                        hideLine.setVisibility(View.GONE);
                    } else {
                        moreIcon.setSelected(true);
                        hideLine.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    
    
    /**
     * Parsing happens in the data callback through JsonEntityUtils.getOfficeDetail. The success
     * callback then casts result.getObject() to OfficeDocDetail. A null object and a failure both
     * reveal the empty view. On failure noData shows the server message, or is hidden when there
     * is none.
     */
    private void requestDetail(){
        BaseHttpTask detailTask = new BaseHttpTask(OfficeDocTransmitActivity.this, true, true);
        
        detailTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Results result) {
                OfficeDocDetail detail = (OfficeDocDetail)result.getObject();
                if (detail == null) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    resultDetail = detail;
                    setDetailData(resultDetail);
                }
            }
        });
        detailTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            
            @Override
            public void failCallback(Results result) {
                emptyView.setVisibility(View.VISIBLE);
                if (!Validators.isEmpty(result.getMessage())) {
                    noData.setVisibility(View.VISIBLE);
                    noData.setText(result.getMessage());
                } else {
                    noData.setVisibility(View.GONE);
                }
                
            }
        });
        detailTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                return JsonEntityUtils.getOfficeDetail(data);
            }
        });
        
        Params param1 = new Params(getLoginedUser().getTicket());
        Params param2 = new Params(getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteSendOfficedoc");

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("archId",archId);
        paramsMap.put("unitId",getLoginedUser().getSchoolId());
        paramsMap.put("officedocType","2");
        paramsMap.put("sendStatus","1");
        paramsMap.put("userId",getLoginedUser().getSyncUserId());
        Params param3 = new Params(paramsMap);
        detailTask.execute(param1, param2, param3);
    }
    /**
     * Only non-empty id fields are added, so the server never receives an empty recipient key
     * here. On success the confirmation dialog is dismissed, the work list opens with true, and
     * this screen finishes. On failure only a toast appears and the dialog stays open.
     */
    private void sendOfficeDoc(final DialogInterface dialog){
        
        BaseHttpTask sendTask = new BaseHttpTask(OfficeDocTransmitActivity.this, true, true);
        
        sendTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                dialog.dismiss();
                goWorkList(OfficeDocTransmitActivity.this, "7", true);
                finish();
            }
        });
        sendTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocTransmitActivity.this, result.getMessage());
                }
            }
        });
        
        sendTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                return null;
            }
        });
    
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteOfficedocSend";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("archId", archId);
        if (!Validators.isEmpty(copyDeptIds)) {
            paramsMap.put("copyDeptIds", copyDeptIds);
        }
        if (!Validators.isEmpty(copyUnitIds)) {
            paramsMap.put("copyUnitIds", copyUnitIds);
        }
        if (!Validators.isEmpty(copyUserIds)) {
            paramsMap.put("copyUserIds", copyUserIds);
        }
        if(!Validators.isEmpty(mainDeptIds)){
            paramsMap.put("mainDeptIds", mainDeptIds);
        }
        if(!Validators.isEmpty(mainUnitIds)){
            paramsMap.put("mainUnitIds", mainUnitIds);
        }
        if(!Validators.isEmpty(mainUserIds)){
            paramsMap.put("mainUserIds", mainUserIds);
        }
        if(!Validators.isEmpty(readUserIds)){
            paramsMap.put("readUserIds", readUserIds);
        }
        paramsMap.put("unitId", getLoginedUser().getSchoolId());
        paramsMap.put("userId", getLoginedUser().getSyncUserId());
        paramsMap.put("officedocType", "2");
    
        Params param3 = new Params(paramsMap);
        sendTask.execute(param1, param2, param3);
    }
    
    /**
     * A null view or null content leaves the text unchanged.
     */
    private void setTextStringValue(TextView textView, String content) {
        if (textView != null && content != null) {
            textView.setText(content);
        }
    }

    /**
     * 
     * @功能描述：发送前处理选中的人,主送
     * @param selectUserList
     */
    private void dealMainSendList(List<OfficeContact> selectUserList) {
        // 单位 nodetype3 部门 nodetype2 人员 nodetype1
        mainUnitIds = "";
        // All three id fields and the list are reset before rebuilding, so a smaller selection
        // drops the old ids. An empty selection ends with all of them "" and the names text
        // hidden.
        mainDeptIds = "";
        mainUserIds = "";
        String mainUserNames = "";
        
        mainUserList.clear();
        if (!Validators.isEmpty(selectUserList)) {
            mainUserList.addAll(selectUserList);
            StringBuilder unitIds = new StringBuilder();  //单位
            StringBuilder userNames1 = new StringBuilder(); //单位名称
            StringBuilder deptIds = new StringBuilder();  //部门
            StringBuilder userNames2 = new StringBuilder(); //部门
            StringBuilder userIds = new StringBuilder();  //人员
            StringBuilder userNames3 = new StringBuilder(); //人员名称
            // Contacts are split by type, and types other than 1 to 3 are skipped entirely. For
            // example, [unit U1 "A", person P1 "B", dept D1 "C"] gives mainUnitIds "U1",
            // mainDeptIds "D1", mainUserIds "P1" and names "A,C,B".
            for (OfficeContact user : selectUserList) {
                String id = user.getId();
                String name = user.getName();
                int type = user.getType();
                if (type == 3) {//单位
                    unitIds.append(id). append(",");
                    userNames1.append(name).append(",");
                } else if (type == 2) {
                    deptIds.append(id). append(",");
                    userNames2.append(name).append(",");
                } else if(type == 1){
                    userIds.append(id). append(",");
                    userNames3.append(name).append(",");
                }
                
            }
            
            // Each id is followed by a comma, so the last character is removed. The length check
            // keeps a type with no ids at "".
            if(unitIds.length() >= 1){
                mainUnitIds = unitIds.deleteCharAt(unitIds.length()-1).toString();
            }
            
            if(deptIds.length() >= 1){
                mainDeptIds = deptIds.deleteCharAt(deptIds.length()-1).toString();
            }
            
            if(userIds.length() >= 1){
                mainUserIds = userIds.deleteCharAt(userIds.length()-1).toString();
            }
            
            
            // Appending modifies userNames1 in place, so the names always read units, then
            // departments, then persons, whatever order they were selected in.
            StringBuilder userNames = userNames1.append(userNames2).append(userNames3);
            if(userNames.length() >= 1){
                mainUserNames = userNames.deleteCharAt(userNames.length()-1).toString();
            }
        }
        //便签宽度控制
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        // New layout params replace the button's old ones with an 8 dp top margin. The button sits
        // right of the title label when no names show, and right of the names text otherwise, so
        // it follows the text as it grows or disappears.
        mainLayoutParams.setMargins(0, (int)DisplayUtils.getPxByDp(this, 8f), 0, 0);
            
        if(Validators.isEmpty(mainUserNames)){
            selectMainUserName.setVisibility(View.GONE);
            mainLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.officedoc_detail_sendMainUser_title);
        }else{
            selectMainUserName.setVisibility(View.VISIBLE);
            selectMainUserName.setText(mainUserNames);
            mainLayoutParams.addRule(RelativeLayout.RIGHT_OF, selectMainUserName.getId());
        }
        sendMainUserBtn.setLayoutParams(mainLayoutParams);
        
    }
    
    /**
     * 
     * @功能描述：发送前处理选中的人,抄送
     * @param selectUserList
     */
    private void dealCopySendList(List<OfficeContact> selectUserList) {
        // 单位 nodetype3 部门 nodetype2 人员 nodetype1
        copyUnitIds = "";
        // Does the same as dealMainSendList for the copy fields, the copy list, the copy names
        // text and the copy button.
        copyDeptIds = "";
        copyUserIds = "";
        String copyUserNames = "";
        
        copyUserList.clear();
        if (!Validators.isEmpty(selectUserList)) {
            copyUserList.addAll(selectUserList);
            StringBuilder unitIds = new StringBuilder();  //单位
            StringBuilder userNames1 = new StringBuilder(); //单位名称
            StringBuilder deptIds = new StringBuilder();  //部门
            StringBuilder userNames2 = new StringBuilder(); //部门
            StringBuilder userIds = new StringBuilder();  //人员
            StringBuilder userNames3 = new StringBuilder(); //人员名称
            for (OfficeContact user : selectUserList) {
                String id = user.getId();
                String name = user.getName();
                int type = user.getType();
                if (type == 3) {//单位
                    unitIds.append(id). append(",");
                    userNames1.append(name).append(",");
                } else if (type == 2) {
                    deptIds.append(id). append(",");
                    userNames2.append(name).append(",");
                } else if(type == 1){
                    userIds.append(id). append(",");
                    userNames3.append(name).append(",");
                }
                
            }
            
            if(unitIds.length() >= 1){
                copyUnitIds = unitIds.deleteCharAt(unitIds.length()-1).toString();
            }
            
            if(deptIds.length() >= 1){
                copyDeptIds = deptIds.deleteCharAt(deptIds.length()-1).toString();
            }
            
            if(userIds.length() >= 1){
                copyUserIds = userIds.deleteCharAt(userIds.length()-1).toString();
            }
            
            
            StringBuilder userNames = userNames1.append(userNames2).append(userNames3);
            if(userNames.length() >= 1){
                copyUserNames = userNames.deleteCharAt(userNames.length()-1).toString();
            }
        }
        //便签宽度控制
        RelativeLayout.LayoutParams copyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        copyLayoutParams.setMargins(0, (int)DisplayUtils.getPxByDp(this, 8f), 0, 0);
            
        if(Validators.isEmpty(copyUserNames)){
            selectCopyUserName.setVisibility(View.GONE);
            copyLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.officedoc_detail_sendCopyUser_title);
        }else{
            selectCopyUserName.setVisibility(View.VISIBLE);
            selectCopyUserName.setText(copyUserNames);
            copyLayoutParams.addRule(RelativeLayout.RIGHT_OF, selectCopyUserName.getId());
        }
        sendCopyUserBtn.setLayoutParams(copyLayoutParams);
        
    }
    /**
     * Clears readUserIds, the names and readUserList before rebuilding. No type filter is applied:
     * every contact's id and name are joined. For example, [P1 "X", P2 "Y"] gives readUserIds
     * "P1,P2" and the names "X,Y".
     */
    private void dealReadList(List<OfficeContact> selectUserList) {
        // 人员 nodetype1
        readUserIds = "";
        String readUserNames = "";
        
        readUserList.clear();
        if (!Validators.isEmpty(selectUserList)) {
            readUserList.addAll(selectUserList);
            StringBuilder userIds = new StringBuilder();  //人员
            StringBuilder userNames = new StringBuilder(); //人员名称
            for (OfficeContact user : selectUserList) {
                String id = user.getId();
                String name = user.getName();
                userIds.append(id).append(",");
                userNames.append(name).append(",");
            }
            if(userIds.length() >= 1){
                readUserIds = userIds.deleteCharAt(userIds.length() - 1).toString();
            }
            if(userNames.length() >= 1){
                readUserNames = userNames.deleteCharAt(userNames.length()-1).toString();
            }
            
        }
        //便签宽度控制
        RelativeLayout.LayoutParams readLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the read button the same way: right of its title label when no names show, and
        // right of readUserName otherwise.
        readLayoutParams.setMargins(0, (int)DisplayUtils.getPxByDp(this, 8f), 0, 0);
            
        if(Validators.isEmpty(readUserNames)){
            readUserName.setVisibility(View.GONE);
            readLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.officedoc_detail_readUser_title);
        }else{
            readUserName.setVisibility(View.VISIBLE);
            readUserName.setText(readUserNames);
            readLayoutParams.addRule(RelativeLayout.RIGHT_OF, readUserName.getId());
        }
        readUserBtn.setLayoutParams(readLayoutParams);
    }
}
