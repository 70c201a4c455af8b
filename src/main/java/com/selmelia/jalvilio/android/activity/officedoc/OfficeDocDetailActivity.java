/*
 * Shows one official document's detail screen and lets the user act on it: sign for it, register
 * it, pick recipients and send or save it, annotate it, add a step, or send it back a step.
 * onCreate asks for the phone-state permission, and only once it is granted (here or in
 * onRequestPermissionsResult) does it set up the document agent and read the launch intent into
 * the module, type and id fields. Those fields choose the detail endpoint and its parameters;
 * requestDetail fetches the record and setDetailData builds every section from it, wiring buttons
 * to the other network methods or to other activities. Recipient picks come back through
 * onNewIntent into the deal*List methods, which rebuild the comma-joined id fields that
 * sendOfficeDoc and saveDoc post.
 */
package com.selmelia.jalvilio.android.activity.officedoc;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.appcompat.Product;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.OfficeBaseActivity;
import com.selmelia.jalvilio.android.adapter.officedoc.AttachmentAdapter;
import com.selmelia.jalvilio.android.adapter.officedoc.OfficeDocDetailStepAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.officedoc.Attachment;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeAttr;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeBack;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeContact;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeDocDetail;
import com.selmelia.jalvilio.android.entity.officedoc.OfficedocSubmitDto;
import com.selmelia.jalvilio.android.entity.officedoc.Step;
import com.selmelia.jalvilio.android.enums.OfficeDocPushEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileSize;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionUtils;
import com.selmelia.jalvilio.android.util.ProgressBarDialogUtils2;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.popupwindow.OfficePopupWindowUtils;
import com.selmelia.jalvilio.android.view.ForbidScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校园公文阅读界面
 */
public class OfficeDocDetailActivity extends OfficeBaseActivity {

    /**
     * Log tag used by most of the log calls below.
     */
    private static final String TAG = OfficeDocDetailActivity.class.getSimpleName();

    /**
     * Request code for the registration screen; onActivityResult matches it to hide the register
     * button once that screen reports a commit.
     */
    public static final int REQUEST_REGISTER = 1111;

    /**
     * Intent extra key for a JSON payload; when it is non-empty, initView reads the module, type
     * and ids from that JSON instead of from separate extras.
     */
    public static final String EXT = "ext";

    /**
     * Shown when the required parameters are missing, when the detail request fails, or when it
     * succeeds with no object.
     */
    @InjectView(R.id.empty_view)
    private RelativeLayout emptyView;
    /**
     * Carries the server's failure message from requestDetail; hidden when the message is empty.
     */
    @InjectView(R.id.noData)
    private TextView noData;

    /**
     * Stays hidden until setDetailData has a non-null detail, then is scrolled back to the top
     * after its first layout.
     */
    @InjectView(R.id.officedoc_detail_root)
    private ScrollView rootView;

    /**
     * Text is set by setDetailData according to the urgency level.
     */
    @InjectView(R.id.officedoc_title_id)
    private TextView officeTitle;
    /**
     * Holds the first three attribute rows built by setOfficeAttrs; rows from the fourth on go
     * into hideLine.
     */
    @InjectView(R.id.office_detail_info_id)
    private LinearLayout infoLine;
    /**
     * Rows beyond the third; toggled open and closed by a click on iconLayout.
     */
    @InjectView(R.id.office_detail_info_hide_id)
    private LinearLayout hideLine;
    /**
     * The expand toggle; visible only when there are more than three attributes.
     */
    @InjectView(R.id.office_detail_xq_id)
    private LinearLayout iconLayout;
    /**
     * Its selected state records whether hideLine is currently expanded.
     */
    @InjectView(R.id.office_detail_xq_image_id)
    private ImageView moreIcon;

    /**
     * Recipient-picking section, made visible only for module "5" with type "7".
     */
    @InjectView(R.id.officedoc_detail_send)
    private LinearLayout forwardLayout;
    /**
     * Shows the joined main recipient names; its maximum width is computed in setDetailData so the
     * select button still fits.
     */
    @InjectView(R.id.officedoc_detail_sendMainUser_id)
    private TextView selectMainUserName;
    /**
     * Tagged 0 in setDetailData; its layout params are rebuilt by dealMainSendList so it sits
     * right of the names, or of the label when there are none.
     */
    @InjectView(R.id.officedoc_detail_sendMainUser_selectBtn)
    private ImageButton sendMainUserBtn;
    /**
     * Joined copy recipient names, filled by dealCopySendList.
     */
    @InjectView(R.id.officedoc_detail_sendCopyUser_id)
    private TextView selectCopyUserName;
    /**
     * Tagged 1; repositioned by dealCopySendList.
     */
    @InjectView(R.id.officedoc_detail_sendCopyUser_selectBtn)
    private ImageButton sendCopyUserBtn;
    /**
     * Joined reader names, filled by dealReadList.
     */
    @InjectView(R.id.officedoc_detail_readUser_id)
    private TextView readUserName;
    /**
     * Tagged 2; repositioned by dealReadList.
     */
    @InjectView(R.id.officedoc_detail_readUser_selectBtn)
    private ImageButton readUserBtn;

    /**
     * Shown only for module "5" with type "7"; a click calls saveDoc.
     */
    @InjectView(R.id.saveBtn)
    private Button saveBtn;

    /**
     * Signing-status section, made visible only for module "5" with type "8".
     */
    @InjectView(R.id.officedoc_detail_send_sign)
    private LinearLayout signLayout;
    /**
     * This and the five views below take the signed and unsigned name strings from the detail; a
     * null string leaves the view's text as it was.
     */
    @InjectView(R.id.officedoc_detail_sendMainSignAl_id)
    private TextView showMainNameAl;
    @InjectView(R.id.officedoc_detail_sendMainSignUn_id)
    private TextView showMainNameUn;
    @InjectView(R.id.officedoc_detail_sendCopySignAl_id)
    private TextView showCopyNameAl;
    @InjectView(R.id.officedoc_detail_sendCopySignUn_id)
    private TextView showCopyNameUn;
    @InjectView(R.id.officedoc_detail_readSignAl_id)
    private TextView showReadNameAl;
    @InjectView(R.id.officedoc_detail_readSignUn_id)
    private TextView showReadNameUn;

    /**
     * Attachment list, filled with an AttachmentAdapter in setDetailData.
     */
    @InjectView(R.id.officedoc_detail_files_id)
    private ForbidScrollListView filelv;
    /**
     * Body-file list; its adapter also gets the document agent, the user and the detail's download
     * path.
     */
    @InjectView(R.id.officedoc_detail_content_id)
    private ForbidScrollListView contentlv;
    /**
     * History steps; its adapter is created only after layout so it can be given the measured
     * width.
     */
    @InjectView(R.id.officedoc_detail_step_list_id)
    private ForbidScrollListView steplv;

    /** 步骤 */
    @InjectView(R.id.stepLayout)
    private LinearLayout stepLayout;
    /** 当前步骤 */
    @InjectView(R.id.curStepLayout)
    private LinearLayout curStepLayout;
    /** 步骤名称 */
    @InjectView(R.id.officedoc_step_name)
    private TextView stepNameTextView;
    /** 批注布局 */
    @InjectView(R.id.commentLayout)
    private LinearLayout commentLayout;
    /** 批注线布局 **/
    @InjectView(R.id.link_comment_line)
    private View linkCommentLine;
    /** 文字批注 */
    @InjectView(R.id.textComment)
    private TextView textComment;
    /** 手写批注 */
    @InjectView(R.id.handComment)
    private ImageView handComment;
    /**
     * Signature picture for the linked comment, sized to 25dp high with width kept in proportion.
     */
    @InjectView(R.id.signPc)
    private ImageView signPc;
    /** 接收附件布局 */
    @InjectView(R.id.attachment_layout)
    private RelativeLayout attachmentLayout;
    /**
     * File-type icon for the linked comment's attachment, looked up by extension in
     * setCurrentStepBtns.
     */
    @InjectView(R.id.attachmentIcon)
    private ImageView attachmentIcon;
    /**
     * Hidden when the detail has no attachments.
     */
    @InjectView(R.id.attachmentArea)
    private LinearLayout attachmentArea;
    /**
     * Hidden when the detail has no body files.
     */
    @InjectView(R.id.contentArea)
    private LinearLayout contentArea;
    /**
     * Shows the linked attachment's full file name.
     */
    @InjectView(R.id.titleView)
    private TextView titleView;
    /**
     * Shows the linked attachment's size as formatted by FileSize.
     */
    @InjectView(R.id.sizeView)
    private TextView sizeView;
    /** 按钮 */
    @InjectView(R.id.signBtn)
    private Button signButton;
    /**
     * Label and action depend on userType: for userType 3 it reads "提交" and posts a pass directly;
     * otherwise it opens the audit screen with audit_type 0.
     */
    @InjectView(R.id.step_pz)
    private Button commentBtn;
    /**
     * Opens AddStepActivity with the submit data and the detail's post options; hidden for
     * userType 2.
     */
    @InjectView(R.id.step_post)
    private Button signBtn;
    /**
     * Shows the back-target chooser, or a toast when the detail has no back targets; hidden for
     * userType 2.
     */
    @InjectView(R.id.step_back)
    private Button backBtn;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtnLayout;
    /**
     * Set up in setDetailData as either "登记" (opens registration) or "发送" (sends to the chosen
     * recipients); otherwise left as the layout has it.
     */
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;

    /**
     * Created in initWps only after permission is granted, so every lifecycle use checks it for
     * null; it is also handed to the body-file adapter.
     */
    private DocumentsCompatAgent compatAgent;

    /**
     * Detail endpoint chosen in initView from the module; requestDetail posts to it.
     */
    private String url;

    /** 用户单位ID **/
    private String unitId;
    /** 公文模块 **/
    private String officedocModule;
    /** 公文类型 **/
    private String officedocType;
    /** 公文详情ID **/
    private String archId;
    /**
     * Task id, from the push payload or the taskId extra; sent with submits and, for some modules,
     * with the detail request.
     */
    private String taskId;
    /**
     * Only filled from the push payload and only sent in requestDetail's unsigned/unread branch.
     */
    private String sendId;
    /**
     * Only set from the non-push intent extras; passed on unchanged to the registration screen.
     */
    private String[] subApps;
    /**
     * Comma-joined main recipient unit, department and user ids; an empty string means none of
     * that kind. dealMainSendList rebuilds all three together.
     */
    private String mainUnitIds = "";
    private String mainDeptIds = "";
    private String mainUserIds = "";

    /**
     * Copy recipient ids in the same form, rebuilt together by dealCopySendList.
     */
    private String copyUnitIds = "";
    private String copyDeptIds = "";
    private String copyUserIds = "";
    /**
     * Reader ids, rebuilt by dealReadList; every reader is treated as a user.
     */
    private String readUserIds = "";

    /** 推送标识 **/
    private String ext = "";
    /**
     * This and contentId come only from the push payload and are used only in requestDetail's
     * unsigned/unread branch.
     */
    private String receiveType = "";
    private String contentId = "";

    /**
     * Wheel chooser of back targets, built once in setDetailData when the detail has any; backBtn
     * shows it.
     */
    private Dialog backDialog;

    /**
     * The current selections, kept so they can be handed back to the contact picker; each
     * deal*List method clears and refills its list.
     */
    private ArrayList<OfficeContact> mainUserList = new ArrayList<OfficeContact>();
    private ArrayList<OfficeContact> copyUserList = new ArrayList<OfficeContact>();
    private ArrayList<OfficeContact> readUserList = new ArrayList<OfficeContact>();

    /** 接口返回详情 **/
    private OfficeDocDetail resultDetail;
    /** 读取手机状态权限是否开启 */
    private boolean hasPermission = false;

    /**
     * Permission comes first: the agent setup and the detail request both wait for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is set up first; handler and getLoginedUser used later come from it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.officedoc_detail);

        // Returns whether the permission is already held and, when it is not, starts a request
        // with code 101 whose answer arrives in onRequestPermissionsResult.
        hasPermission = PermissionUtils.checkAndApplyfPermissionActivity(this,
                new String[] { "android.permission.READ_PHONE_STATE" }, 101);
        // 隐藏详情布局
        rootView.setVisibility(View.GONE);
        // Without the permission nothing is loaded here; onRequestPermissionsResult does the same
        // two calls once the user grants it.
        if (hasPermission) {
            initWps();
            init();
        }

    }

    /**
     * Every request code is handled the same way: the grant results alone decide whether loading
     * starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (PermissionUtils.checkPermission(grantResults)) {
            hasPermission = true;
        } else {
            hasPermission = false;
        }

        // On denial the screen keeps its detail layout hidden and nothing is requested.
        if (hasPermission) {
            initWps();
            init();
        }
    }

    /**
     * Stops the document agent before the activity is torn down; the agent is null when permission
     * was never granted.
     */
    @Override
    protected void onDestroy() {

        if (compatAgent != null) {
            compatAgent.stop();
        }

        super.onDestroy();
    }

    /**
     * Lets the document agent resume after the user returns, for example from an opened document.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (compatAgent != null) {
            compatAgent.resume();
        }
    }

    /**
     * Only a RESULT_OK from the registration screen is handled; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_REGISTER) {
            // The registration screen reports with isCommit whether the document was committed;
            // only then is the register button hidden so it cannot be registered again.
            boolean isCommit = data.getBooleanExtra("isCommit", false);

            if (isCommit) {
                rightBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives a recipient selection delivered to this existing instance by the contact picker and
     * routes it to the matching list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("selectedUser")) {
            ArrayList<OfficeContact> selectUserList = (ArrayList<OfficeContact>) intent.getSerializableExtra("selectedUser");
            // Missing flags default to the main list: isMainUser defaults to true, so a bare
            // selectedUser extra updates the main recipients.
            boolean isMainUser = intent.getBooleanExtra("isMainUser", true);
            boolean isReadUser = intent.getBooleanExtra("isReadUser", false);

            if (isMainUser) {
                dealMainSendList(selectUserList);
            } else {
                // isReadUser only matters once isMainUser is false; the picker launch for readers
                // sets both, so readers land here and everything else not main is a copy
                // recipient.
                if (isReadUser) {
                    dealReadList(selectUserList);
                } else {
                    dealCopySendList(selectUserList);
                }
            }
        }
    }

    /**
     * 初始化文档插件
     */
    private void initWps() {
        // Builds the document agent and attaches a listener whose callbacks mostly log; upload
        // failure shows a toast and upload success reloads the detail.
        compatAgent = DocumentsCompatAgent.getInstance(OfficeDocDetailActivity.this)
                .initialize(Product.OFFICE_ENT, "", "YOUR_SERIAL_NUMBER")
                .setLifecycleListener(new DocumentsCompatAgent.LifecycleListenerImpl() {

                    @Override
                    public void onDocumentOpenFailed(Exception ex) {
                        LogUtils.error(TAG, "文档打开失败: " + ex.getMessage());
                    }

                    @Override
                    public void onDocumentClosed(String filePath, boolean isFileModified) {
                        LogUtils.info(TAG, "文档关闭: " + filePath + "," + (isFileModified ? "修改过" : "无修改"));
                    }

                    @Override
                    public void onDocServiceAttached(String name) {
                        // The service name tells which binding came up; any other name is not
                        // logged.
                        if ("kt_document".equals(name)) {
                            LogUtils.info(TAG, "文档服务绑定成功!");
                        } else if ("kt_personal_document".equals(name)) {
                            LogUtils.info(TAG, "个人版文档服务绑定成功!");
                        }
                    }

                    @Override
                    public void onDocServiceDetached(String name) {
                        // Mirrors the attach callback for the two known service names.
                        if ("kt_document".equals(name)) {
                            LogUtils.info(TAG, "文档服务绑定已断开!");
                        } else if ("kt_personal_document".equals(name)) {
                            LogUtils.info(TAG, "个人版文档服务绑定已断开!");
                        }
                    }

                    @Override
                    public void onDownloadStart(String fileUrl) {
                        LogUtils.info(TAG, "文档开始下载: " + fileUrl);
                    }


                    @Override
                    public void onDownloadFailed(int errorCode, String url) {
                        LogUtils.info(TAG, "文档下载失败: " + url);
                    }

                    @Override
                    public void onDownloadComplete(String fileUrl) {
                        LogUtils.info(TAG, "文档下载完毕: " + fileUrl);
                    }

                    @Override
                    public void onDownloadProgress(long totalSize, long downLoadSize, int progressPercent, String message) {
                        LogUtils.info(TAG, "文档下载中: " + message);
                    }

                    @Override
                    public void onDocumentOpened(int kind, com.evtania.app.support.Params.OfficeFileType type) {
                        // Logs only the external storage path when a document opens.
                        LogUtils.info("路径" + Environment.getExternalStorageDirectory(), "xxx");
                    }

                    @Override
                    public void onStartUpload(String filePath, String fileId, String fileTitle, String tokenUrl) {
                        LogUtils.info(TAG, "序列【" + filePath + "】开始上传");
                    }

                    @Override
                    public void onUploadFailed(String filePath, String errorMessage) {
                        LogUtils.debug(TAG, "序列【" + (filePath == null ? "尚未定义" : filePath) + "】上传失败");
                        LogUtils.debug(TAG, "上传失败的异常信息为:\n" + errorMessage);
                        // The user only learns of the failure through this toast; the detail is
                        // not reloaded.
                        ToastUtils.displayTextLong(OfficeDocDetailActivity.this, "文件上传失败");
                    }

                    @Override
                    public void onUploadSucceed(String filePath, String jsonMessage) {

                        // Once an upload succeeds, requestDetail fetches the detail again so the
                        // screen shows the server's updated document data.
                        LogUtils.debug(TAG, "序列【" + filePath + "】上传完毕");
                        LogUtils.debug(TAG, "上传成功后,服务器返回消息为:\n" + jsonMessage);
                        // 刷新activity,更新文档缓存数据
                        requestDetail();
                    }

                });
    }

    /**
     * Shared start-up path called from onCreate or after the permission grant; initView ends by
     * firing the detail request.
     */
    private void init() {
        // 隐藏详情布局
        rootView.setVisibility(View.GONE);

        // The flag is set before any views are configured.
        setNeedFinish(true);

        initTitle();
        initView();

    }

    /**
     * 初始化头部
     */
    private void initTitle() {
        // The back area simply closes this screen.
        returnBtnLayout.setVisibility(View.VISIBLE);
        returnBtnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("公文详情");
    }

    /**
     * 
     * <b>功能描述：</b>页面布局。
     */
    private void initView() {
        // Two launch forms: a JSON push payload under EXT, or separate extras for module, type,
        // archId, taskId and subApps.
        Intent intent = getIntent();

        if (intent != null) {
            ext = intent.getStringExtra(EXT);

            // Push path: the JSON must contain appSubCode, which OfficeDocPushEnum maps to a
            // module and a type; without it the activity is finished.
            if (!Validators.isEmpty(ext)) {
                JSONObject jsonObject = JSON.parseObject(ext);
                if (jsonObject != null) {
                    if (jsonObject.containsKey("appSubCode")) {
                        String appSubCode = jsonObject.getString("appSubCode");

                        String module = OfficeDocPushEnum.getOfficeDocModule(appSubCode);
                        String type = OfficeDocPushEnum.getOfficeDocType(appSubCode);

                        // Either mapping coming back empty means the push code is not a known
                        // document kind, so the activity is finished.
                        if (Validators.isEmpty(module) || Validators.isEmpty(type)) {
                            this.finish();
                        }
                        // getNotNullString is used for the push fields; contentId, receiveType and
                        // sendId are read only here.
                        contentId = JsonEntityUtils.getNotNullString(jsonObject, "contentId");
                        receiveType = JsonEntityUtils.getNotNullString(jsonObject, "receiveType");
                        officedocType = type;
                        officedocModule = module;
                        archId = JsonEntityUtils.getNotNullString(jsonObject, "archId");
                        taskId = JsonEntityUtils.getNotNullString(jsonObject, "taskId");
                        sendId = JsonEntityUtils.getNotNullString(jsonObject, "sendId");
                    } else {
                        this.finish();
                    }
                } else {
                    this.finish();
                }

            } else {
                // Regular path: module, type, archId and taskId come straight from extras and may
                // be null.
                officedocType = intent.getStringExtra("officedocType");

                officedocModule = intent.getStringExtra("officedocModule");

                archId = intent.getStringExtra("archId");
                taskId = intent.getStringExtra("taskId");

                // subApps is read from the extras bundle, which is null-checked first.
                if (intent.getExtras() != null) {
                    subApps = intent.getExtras().getStringArray("subApps");
                }
            }
        }

        // unitId is the logged-in user's school id and is sent with every request.
        unitId = getLoginedUser().getSchoolId();

        // All three values must be non-empty; otherwise the empty view is shown and no request is
        // made.
        if (Validators.isEmpty(officedocModule) || Validators.isEmpty(officedocType) || Validators.isEmpty(unitId)) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // Modules "4" and "6" hide the step panel and use the register endpoint; within them only
        // types "0" and "9" get the sign button, which calls signDoc.
        if ("4".equals(officedocModule) || "6".equals(officedocModule)) {
            stepLayout.setVisibility(View.GONE);
            url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteRegisterOfficedoc";

            if ("0".equals(officedocType) || "9".equals(officedocType)) {
                signButton.setVisibility(View.VISIBLE);
                signButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signDoc();
                    }
                });
            } else {
                signButton.setVisibility(View.GONE);
            }

        } else {
            // All other modules show the step panel; module "5" uses the send endpoint and the
            // rest the generic one.
            stepLayout.setVisibility(View.VISIBLE);
            if ("5".equals(officedocModule)) {
                url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteSendOfficedoc";
            } else {
                url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteOfficedoc";
            }
        }

        // Module "5" shows either the recipient section (type "7") or the signing-status section
        // (type "8"), never both.
        if ("5".equals(officedocModule) && "7".equals(officedocType)) {
            forwardLayout.setVisibility(View.VISIBLE);
        } else if ("5".equals(officedocModule) && "8".equals(officedocType)) {
            signLayout.setVisibility(View.VISIBLE);
        }

        // Runs after url and the ids are set, since requestDetail builds its request from them.
        requestDetail();
    }

    /**
     * 
     * <b>功能描述：</b>设置数据。
     */
    private void setDetailData(final OfficeDocDetail detail) {
        // A null detail leaves the screen as it is; requestDetail already shows the empty view in
        // that case.
        if (detail == null) {
            return;
        }

        // 解析完毕展示详情布局
        rootView.setVisibility(View.VISIBLE);

        // Module "4" type "1" gets a register button; module "5" type "7" gets a send button;
        // other combinations leave rightBtn untouched.
        if ("4".equals(officedocModule) && "1".equals(officedocType)) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText("登记");
            rightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToRegister();
                }
            });
        } else if ("5".equals(officedocModule) && "7".equals(officedocType)) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText("发送");
            rightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The seven id fields are joined, so an empty result means nothing was picked
                    // in any group; for example only readUserIds "p1" gives "p1" and the send goes
                    // ahead.
                    if (Validators.isEmpty(mainUnitIds + mainDeptIds + mainUserIds + copyUnitIds + copyDeptIds + copyUserIds + readUserIds)) {
                        ToastUtils.displayTextShort(OfficeDocDetailActivity.this, "请选择人员");
                        return;
                    }
                    // Confirming passes the dialog to sendOfficeDoc so its success callback can
                    // dismiss it; cancelling just dismisses.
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

                    // Yes/no confirmation; the last pair of arguments is empty and null.
                    CommonDialogUtils.show(OfficeDocDetailActivity.this, "确定发送", null, "是", okListener, "否", cancelListener, "",
                            null);
                }
            });

        }

        // 公文发送人员框最大长度
        int screenWidth = DisplayUtils.getDisplayMetrics().widthPixels;
        // Measures the "主送：" label at 15sp to find room for the names: width = screen width −
        // label width − 50dp, e.g. 1080px − 135px − 150px (50dp at density 3) = 795px.
        TextView textView = new TextView(this);
        textView.setText("主送：");
        textView.setTextSize(15);

        TextPaint textPaint = textView.getPaint();
        float textPaintWidth = textPaint.measureText("主送：");

        int width = (int) (screenWidth - textPaintWidth - DisplayUtils.getPxByDp(this, 50));
        // The same limit is used for all three name views.
        selectMainUserName.setMaxWidth(width);
        selectCopyUserName.setMaxWidth(width);
        readUserName.setMaxWidth(width);

        // 发文处理
        if ("5".equals(officedocModule) && "7".equals(officedocType)) {
            // Recipients already saved on the document seed the three groups, filling both the id
            // fields and the lists handed to the picker.
            List<OfficeContact> mainSendList = detail.getMainSendList();
            List<OfficeContact> copySendList = detail.getCopySendList();
            List<OfficeContact> readList = detail.getReadSendList();

            dealMainSendList(mainSendList);
            dealCopySendList(copySendList);
            dealReadList(readList);

            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDoc();
                }
            });

            // One listener serves all three select buttons and tells them apart by the view tag
            // set below.
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OfficeDocDetailActivity.this, OfficeDocContactActivity.class);

                    // Tag 0 opens the picker for main recipients, 1 for copy recipients, any other
                    // for readers, which also gets isReadUser and isFromSign; the current list is
                    // sent so the picker can pre-select it.
                    int tag = (Integer) v.getTag();

                    if (tag == 0) {
                        intent.putExtra("selectedUser", mainUserList);
                        intent.putExtra("isShowTab", true);
                        intent.putExtra("isMainUser", true);
                        startActivity(intent);
                    } else if (tag == 1) {
                        intent.putExtra("selectedUser", copyUserList);
                        intent.putExtra("isShowTab", true);
                        intent.putExtra("isMainUser", false);
                        startActivity(intent);
                    } else {
                        intent.putExtra("selectedUser", readUserList);
                        intent.putExtra("isShowTab", true);
                        intent.putExtra("isMainUser", false);
                        intent.putExtra("isReadUser", true);
                        intent.putExtra("isFromSign", true);
                        startActivity(intent);
                    }
                }
            };

            // The tags must match the branches in the listener above.
            sendMainUserBtn.setTag(0);
            sendCopyUserBtn.setTag(1);
            readUserBtn.setTag(2);

            sendMainUserBtn.setOnClickListener(clickListener);
            sendCopyUserBtn.setOnClickListener(clickListener);
            readUserBtn.setOnClickListener(clickListener);

        }

        // 签收情况
        setTextStringValue(showMainNameAl, detail.getSendMainSigned());

        // The signing-status lines take whatever strings the detail holds; a null string leaves
        // the view's current text.
        setTextStringValue(showMainNameUn, detail.getSendMainUnsigned());

        setTextStringValue(showCopyNameAl, detail.getSendCopySigned());

        setTextStringValue(showCopyNameUn, detail.getSendCopyUnsigned());

        setTextStringValue(showReadNameAl, detail.getSendReadSigned());

        setTextStringValue(showReadNameUn, detail.getSendReadUnsigned());

        // 标题
        int urgencyLevel = detail.getUrgencyLevel();
        // Urgency 3 shows the plain title; 0 or 1 and 2 are passed to two different
        // TextViewHtmlUtil helpers; any other value leaves the title view unchanged.
        if (urgencyLevel == 3) {
            setTextStringValue(officeTitle, detail.getTitle());
        } else if (urgencyLevel == 0 || urgencyLevel == 1) {
            TextViewHtmlUtil.setTextFirst1(this, officeTitle, detail.getTitle(), false);
        } else if (urgencyLevel == 2) {
            TextViewHtmlUtil.setTextFirst2(this, officeTitle, detail.getTitle(), false);
        }

        // 公文属性
        setOfficeAttrs(detail);

        // 附件信息
        List<Attachment> attachmentList = detail.getAttachment();

        // An empty or missing attachment list hides the whole attachment area.
        if (Validators.isEmpty(attachmentList)) {
            attachmentArea.setVisibility(View.GONE);
        } else {
            attachmentArea.setVisibility(View.VISIBLE);

            AttachmentAdapter attachmentAdapter = new AttachmentAdapter(this, attachmentList);
            filelv.setAdapter(attachmentAdapter);
        }

        // 正文信息
        List<Attachment> contentList = detail.getContent();

        // An empty or missing body-file list hides the body area.
        if (Validators.isEmpty(contentList)) {
            contentArea.setVisibility(View.GONE);
        } else {
            contentArea.setVisibility(View.VISIBLE);
            // Body files get an adapter that also receives the document agent, the user and the
            // detail's download path.
            AttachmentAdapter attachmentAdapter = new AttachmentAdapter(this, contentList, compatAgent, getLoginedUser(),
                    detail.getDownloadWpsPath());
            contentlv.setAdapter(attachmentAdapter);
        }

        // 处理流程信息
        final List<Step> stepList = detail.getHisTaskComment();

        // With no history steps the list is hidden and no adapter is created.
        if (Validators.isEmpty(stepList)) {
            steplv.setVisibility(View.GONE);
        } else {
            steplv.setVisibility(View.VISIBLE);

            // The adapter needs the list's real width, which is only known after layout, so it is
            // built inside a one-shot layout listener that removes itself.
            steplv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // 获取列表宽度，传入adapter
                    int contentWidth = steplv.getWidth();

                    boolean isHideFirst = false;

                    // The first step is hidden for module "5" and for types "4", "5" and "6";
                    // other combinations show it.
                    if ("5".equals(officedocModule)
                            || "4".equals(officedocType)
                            || "5".equals(officedocType)
                            || "6".equals(officedocType)) {
                        isHideFirst = true;
                    }

                    OfficeDocDetailStepAdapter stepAdapter = new OfficeDocDetailStepAdapter(OfficeDocDetailActivity.this, stepList,
                            contentWidth, isHideFirst);
                    steplv.setAdapter(stepAdapter);
                    steplv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

        }

        // 当前步骤
        final Step curStep = detail.getTaskComment();
        // Without a current step the whole current-step block, its buttons included, is hidden.
        if (curStep == null) {
            curStepLayout.setVisibility(View.GONE);
        } else {
            curStepLayout.setVisibility(View.VISIBLE);
            // Remind state 2 and 3 each get their own coloured background with white text; every
            // other value gets a light background with dark text.
            int remindState = curStep.getRemindState();

            int color333333 = Color.parseColor("#333333");
            int colorffffff = Color.parseColor("#ffffff");

            // 按催办状态初始化背景
            switch (remindState) {
                case 2:
                case 3:
                    if (remindState == 2) {
                        stepNameTextView.setBackgroundResource(R.drawable.background_f7be6c);
                    } else {
                        stepNameTextView.setBackgroundResource(R.drawable.background_ff847e);
                    }
                    stepNameTextView.setTextColor(colorffffff);
                    break;
                default:
                    stepNameTextView.setBackgroundResource(R.drawable.background_f6f6f6);
                    stepNameTextView.setTextColor(color333333);
                    break;
            }

            stepNameTextView.setText(curStep.getTaskName());

            // userType decides which buttons show and whether pass/back go to the server directly
            // or through the audit screen.
            final int userType = detail.getUserType();
            final Step linkComment = detail.getLinkComment();
            // 操作按钮处理
            setCurrentStepBtns(userType, linkComment);

            // The back chooser is only built when the detail lists back targets; the chosen index
            // selects the OfficeBack entry.
            if (!Validators.isEmpty(detail.getOfficeBack())) {
                OfficePopupWindowUtils.OnPopupItemClick okListener = new OfficePopupWindowUtils.OnPopupItemClick() {
                    @Override
                    public void onClick(int resultlCode, int index) {
                        // userType 3 posts the back request at once; other users go to the audit
                        // screen with audit_type 2 and the current step's remind id and signature
                        // picture data.
                        if (userType == 3) {
                            OfficeBack officeBack = detail.getOfficeBack().get(index);
                            submitRelatedData(2, officeBack);
                        } else {
                            OfficeBack officeBack = detail.getOfficeBack().get(index);
                            OfficedocSubmitDto submitDto = new OfficedocSubmitDto(archId, taskId, officedocType);
                            submitDto.setRemindId(curStep.getRemindId());
                            submitDto.setSignPicturePath(curStep.getSignPicturePath());
                            submitDto.setSignPictureWidth(curStep.getSignPictureWidth());
                            submitDto.setSignPictureHeight(curStep.getSignPictureHeight());
                            submitDto.setOfficeBack(officeBack);
                            submitDto.setUserType(userType);
                            Intent intent = new Intent(OfficeDocDetailActivity.this, OfficeDetailAuditActivity.class);
                            intent.putExtra("submit_obj", submitDto);
                            intent.putExtra("audit_type", 2);
                            startActivity(intent);
                        }
                    }
                };

                // Built here once and only shown later by backBtn.
                backDialog = OfficePopupWindowUtils.showWheelChoose(OfficeDocDetailActivity.this, null, okListener, detail.getOfficeBack(),
                        false);
            }

            commentBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // userType 3 posts a pass straight away; other users open the audit screen
                    // with audit_type 0 and the same step data as the back path minus the target.
                    if (userType == 3) {
                        submitRelatedData(0, null);
                    } else {
                        OfficedocSubmitDto submitDto = new OfficedocSubmitDto(archId, taskId, officedocType);
                        submitDto.setRemindId(curStep.getRemindId());
                        submitDto.setSignPicturePath(curStep.getSignPicturePath());
                        submitDto.setSignPictureWidth(curStep.getSignPictureWidth());
                        submitDto.setSignPictureHeight(curStep.getSignPictureHeight());
                        submitDto.setUserType(userType);
                        Intent intent = new Intent(OfficeDocDetailActivity.this, OfficeDetailAuditActivity.class);
                        intent.putExtra("submit_obj", submitDto);
                        intent.putExtra("audit_type", 0);
                        startActivity(intent);
                    }
                }
            });

            signBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Carries the same step data as the audit path and adds the detail's post
                    // options for the next screen.
                    OfficedocSubmitDto submitDto = new OfficedocSubmitDto(archId, taskId, officedocType);
                    submitDto.setRemindId(curStep.getRemindId());
                    submitDto.setSignPicturePath(curStep.getSignPicturePath());
                    submitDto.setSignPictureWidth(curStep.getSignPictureWidth());
                    submitDto.setSignPictureHeight(curStep.getSignPictureHeight());
                    submitDto.setUserType(userType);
                    Intent intent = new Intent(OfficeDocDetailActivity.this, AddStepActivity.class);
                    intent.putExtra("submit_obj", submitDto);
                    intent.putExtra("param_post", detail.getOfficePost());
                    startActivity(intent);
                }
            });

            backBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tells the user when there is nowhere to send the document back to;
                    // backDialog is only non-null when targets exist.
                    if (Validators.isEmpty(detail.getOfficeBack())) {
                        ToastUtils.displayTextShort(OfficeDocDetailActivity.this, "当前步骤不可以退回到其他步骤");
                        return;
                    }
                    if (backDialog != null) {
                        backDialog.show();
                    }
                }
            });
        }

        // Once the filled layout has been measured, the scroll is posted to the handler so it runs
        // after that pass and the screen opens at the top; the listener removes itself.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handler.post(new Runnable() {
                    public void run() {
                        rootView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    /**
     * Resets the three buttons to visible and hides the comment and attachment blocks on every
     * call, then adjusts by userType: 3 shows the linked comment and its attachment, 2 leaves only
     * a fixed-width comment button, others keep the defaults.
     */
    private void setCurrentStepBtns(int userType, Step step) {

        commentBtn.setVisibility(View.VISIBLE);
        signBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        commentLayout.setVisibility(View.GONE);
        attachmentLayout.setVisibility(View.GONE);

        switch (userType) {
            case 3:
                // For userType 3 the comment button becomes a submit button; the linked comment is
                // shown only when a step was given.
                commentBtn.setText("提交");
                if (step != null) {
                    int type = step.getCommentType();
                    final String downLoadUrl = step.getDownloadPicPath();
                    final float imgWidth = step.getImgWidth();
                    final float imgHeight = step.getImgHeight();
                    String signPicturePath = step.getSignPicturePath();
                    String commentText = step.getTextComment();

                    // The comment block stays hidden when the handwriting url, the signature path
                    // and the text are all empty.
                    if (Validators.isEmpty(downLoadUrl) && Validators.isEmpty(signPicturePath) && Validators.isEmpty(commentText)) {
                        commentLayout.setVisibility(View.GONE);
                    } else {
                        commentLayout.setVisibility(View.VISIBLE);
                        // Comment type 1 shows text; any other type shows the handwriting image.
                        if (1 == type) {
                            textComment.setVisibility(View.VISIBLE);
                            handComment.setVisibility(View.GONE);
                            textComment.setText(commentText);
                        } else {

                            textComment.setVisibility(View.GONE);
                            handComment.setVisibility(View.VISIBLE);

                            // A zero image width would divide by zero in the height formula, so
                            // the image is hidden then as well as when the url is empty.
                            if (Validators.isEmpty(downLoadUrl) || imgWidth == 0) {
                                handComment.setVisibility(View.GONE);
                            } else {
                                handComment.setVisibility(View.VISIBLE);

                                commentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @SuppressWarnings("deprecation")
                                    @Override
                                    public void onGlobalLayout() {
                                        int contentWidth = commentLayout.getWidth();

                                        // Keeps the handwriting image's aspect ratio at the
                                        // layout's width, e.g. width 900px with a 600×400 image
                                        // gives 900 × 400 / 600 = 600px.
                                        int height = (int) (contentWidth * imgHeight / imgWidth);

                                        LinearLayout.LayoutParams handCommentParams = (android.widget.LinearLayout.LayoutParams) handComment
                                                .getLayoutParams();
                                        handCommentParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                        handCommentParams.height = height;
                                        handComment.setLayoutParams(handCommentParams);
                                        // Glide loads into the resized view with white placeholder
                                        // and error colours; the listener removes itself so this
                                        // happens once.
                                        Glide.with(OfficeDocDetailActivity.this).load(downLoadUrl)
                                                .placeholder(R.color.color_white)
                                                .dontAnimate()
                                                .error(R.color.color_white)
                                                .into(handComment);
                                        commentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                });

                            }
                        }

                        if (Validators.isEmpty(signPicturePath)) {
                            signPc.setVisibility(View.GONE);
                        } else {
                            signPc.setVisibility(View.VISIBLE);
                            // A custom target is used because the view must be resized from the
                            // drawable's own size before the image is set.
                            Glide.with(OfficeDocDetailActivity.this).load(signPicturePath).placeholder(R.color.color_white)
                                    .dontAnimate()
                                    .error(R.color.color_white)
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable glideDrawable,
                                                GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            if (glideDrawable != null) {
                                                LogUtils.debug("docdebug",
                                                        "glideDrawable:" + glideDrawable.getIntrinsicWidth() + ":"
                                                                + glideDrawable.getIntrinsicHeight());
                                                int w = glideDrawable.getIntrinsicWidth();
                                                int h = glideDrawable.getIntrinsicHeight();

                                                // The signature is drawn 25dp high with width in
                                                // proportion, e.g. a 200×50 drawable at density 2
                                                // gives height 50px and width 200 × 50 / 50 = 200px.
                                                float reqHeight = DisplayUtils.getPxByDp(OfficeDocDetailActivity.this, 25);
                                                int reqWidth = (int) (w * reqHeight / h);

                                                LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) signPc
                                                        .getLayoutParams();

                                                params.width = reqWidth;
                                                params.height = (int) reqHeight;

                                                signPc.setLayoutParams(params);
                                                signPc.setImageDrawable(glideDrawable);
                                            }
                                        }
                                    });
                        }

                        // The divider line shows only if at least one of text, handwriting or
                        // signature is visible.
                        if (textComment.getVisibility() == View.VISIBLE
                                || handComment.getVisibility() == View.VISIBLE
                                || signPc.getVisibility() == View.VISIBLE) {
                            linkCommentLine.setVisibility(View.VISIBLE);
                        } else {
                            linkCommentLine.setVisibility(View.GONE);
                        }
                    }

                    // Only a linked step with an attachment that has an id shows the attachment
                    // row; otherwise the method ends here.
                    if (step.getAttachment() == null || Validators.isEmpty(step.getAttachment().getId())) {
                        return;
                    }

                    attachmentLayout.setVisibility(View.VISIBLE);
                    final Attachment attachment = step.getAttachment();

                    String name = attachment.getFileName();

                    if (name != null) {
                        // Strips the last extension so the name can be rebuilt with the
                        // attachment's own extension, e.g. "report.v2.pdf" becomes "report.v2"; a
                        // null name becomes "".
                        int index = name.lastIndexOf(".");
                        if (index != -1) {
                            name = name.substring(0, index);
                        }
                    } else {
                        name = "";
                    }

                    final String finalName = name;
                    final String openPath = attachment.getDownloadPath();
                    final String openExtName = attachment.getExtName();
                    // The expected local copy path is built from the stripped name and the
                    // attachment's extension.
                    final String openLocalPath = attachment.getLocalPath(name, openExtName);
                    final File openLocalFile;

                    // An empty local path still yields a File so the click handler can always call
                    // exists() and fall through to downloading.
                    if (Validators.isEmpty(openLocalPath)) {
                        openLocalFile = new File("");
                    } else {
                        openLocalFile = new File(openLocalPath);
                    }

                    String extName = FileUtils.getReExtName(attachment.getExtName());

                    // Looks up a drawable named "img_fj_" plus the extension; a result of 0 means
                    // no such drawable, so the generic icon is used.
                    int icon = getResources().getIdentifier("img_fj_" + extName, "drawable", getPackageName());

                    if (icon == 0) {
                        icon = R.drawable.img_fj_other;
                    }

                    attachmentIcon.setImageResource(icon);
                    titleView.setText(attachment.getFileName());

                    sizeView.setText(FileSize.format(attachment.getFileSize()));

                    attachmentLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The attachment's own existence flag is checked first, before any
                            // local or remote path.
                            if (!attachment.isFileExist()) {
                                ToastUtils.displayTextLong(OfficeDocDetailActivity.this, "文件不存在");
                                return;
                            }

                            // A local copy is opened directly; otherwise the file is downloaded
                            // and opened afterwards.
                            if (openLocalFile.exists()) {
                                // 打开本地文件
                                openFile(openLocalPath);
                            } else {

                                // With no download path there is nothing to fetch, so the same
                                // "file not found" toast is shown.
                                if (Validators.isEmpty(openPath)) {
                                    ToastUtils.displayTextLong(OfficeDocDetailActivity.this, "文件不存在");
                                    return;
                                }

                                // 存放路径
                                String dir = Constants.ATTACHMENT_DOWNLOAD_PATH;
                                // Saved under the attachment download directory with the name
                                // built from the stripped name and extension.
                                String fileName = attachment.getLocalFileName(finalName, openExtName);
                                final String savePath = dir + fileName;

                                // 下载成功之后打开文件
                                ProgressBarDialogUtils2.SuccessCallback successCallback = new ProgressBarDialogUtils2.SuccessCallback() {
                                    @Override
                                    public void successCallback(Results result) {
                                        openFile(savePath);
                                    }
                                };

                                // The success callback opens the saved file, so it only opens once
                                // the download completes.
                                downloadFile(openPath, savePath, successCallback);
                            }
                        }
                    });

                }
                break;
            case 2:
                signBtn.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentBtn.getLayoutParams();
                params.width = (int) DisplayUtils.getPxByDp(this, 80);
                params.weight = 0;
                commentBtn.setLayoutParams(params);
                break;
            default:
                break;

        }

    }

    private void downloadFile(String netUrl, String savePath, ProgressBarDialogUtils2.SuccessCallback successCallback) {

        // Nothing is downloaded without both paths, storage and a network; each missing
        // requirement except the paths shows its own toast.
        if (Validators.isEmpty(netUrl) || Validators.isEmpty(savePath)) {
            return;
        }

        if (!ContextUtils.hasSdCard()) {
            ToastUtils.displayTextShort(OfficeDocDetailActivity.this, "SD卡不可用，无法下载更新，请安装SD卡后再试");
            return;
        }

        if (!ContextUtils.hasNetwork(OfficeDocDetailActivity.this)) {
            ToastUtils.displayTextShort(OfficeDocDetailActivity.this, "请先连接Wifi或蜂窝网络");
            return;
        }

        LogUtils.debug("docdebug", "保存路径：" + savePath);

        // The progress dialog itself runs the download and calls successCallback; cancelling just
        // dismisses it.
        ProgressBarDialogUtils2.show(OfficeDocDetailActivity.this, netUrl, savePath, new ProgressBarDialogUtils2.CancelOnclickListner() {
            @Override
            public void onClick(View view, DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, successCallback, false);
    }

    /**
     * FileUtils builds the viewing intent for the path; when no installed app can handle it the
     * user gets a toast instead of a crash.
     */
    private void openFile(String localPath) {
        LogUtils.debug("docdebug", "本地文档地址：" + localPath);
        Intent intent = FileUtils.openFile(localPath);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.displayTextShort(this, "附件不能打开，请下载相关软件！");
        }
    }

    /**
     * auditType 0 posts a pass and 2 posts a send-back; any other value leaves the path empty and
     * nothing is sent.
     */
    private void submitRelatedData(final int auditType, OfficeBack officeBack) {
        String url = "";

        switch (auditType) {
            case 0:
                url = "/remote/openapi/office/remotePassOfficedoc";
                break;
            case 2:
                url = "/remote/openapi/office/remoteBackOfficedoc";
                break;
            default:
                break;
        }

        if (!Validators.isEmpty(url)) {
            // On success a toast is shown, the work list is opened with false and this screen
            // closes.
            BaseHttpTask task = new BaseHttpTask(this, true, true);

            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results result) {
                    ToastUtils.displayTextShort(OfficeDocDetailActivity.this, "操作成功");
                    goWorkList(OfficeDocDetailActivity.this, officedocType, false);
                    finish();
                }
            });

            // Every task in this class is given the same three parameters in this order: ticket,
            // full url, form map.
            Params param1 = new Params(getLoginedUser().getTicket());
            String httpUrl = getLoginedUser().getOaApiDomain() + url;
            Params param2 = new Params(httpUrl);

            // The form map for auditType 2 includes the chosen back target, so officeBack must not
            // be null then.
            Map<String, String> map = getParamsMap(auditType, officeBack);
            Params param3 = new Params(map);
            task.execute(param1, param2, param3);
        }

    }

    /**
     * Base fields are the same for every audit; only auditType 2 adds the four back-target fields
     * taken from officeBack.
     */
    private Map<String, String> getParamsMap(int auditType, OfficeBack officeBack) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getSyncUserId());
        map.put("unitId", getLoginedUser().getSchoolId());
        map.put("archId", archId);
        map.put("taskId", taskId);
        map.put("officedocType", officedocType);

        switch (auditType) {
            case 2:
                map.put("assigneeId", officeBack.getAssigneeId());
                map.put("taskDefinitionKey", officeBack.getTaskDefinitionKey());
                map.put("taskName", officeBack.getTaskName());
                map.put("backTaskId", officeBack.getBackTaskId());
                break;
            default:
                break;
        }

        return map;
    }

    /**
     * 
     * <b>功能描述：</b>公文属性处理详情。
     */
    private void setOfficeAttrs(final OfficeDocDetail detail) {
        // No attributes hides the visible rows, the hidden rows and the toggle, and stops.
        if (Validators.isEmpty(detail.getAttrs())) {
            infoLine.setVisibility(View.GONE);
            hideLine.setVisibility(View.GONE);
            iconLayout.setVisibility(View.GONE);
            return;
        }

        // Both containers are cleared first so a second call, such as after an upload refresh,
        // does not duplicate rows.
        infoLine.removeAllViews();
        hideLine.removeAllViews();

        infoLine.setVisibility(View.VISIBLE);
        // 属性列表
        List<OfficeAttr> attrList = detail.getAttrs();

        TextView textView = new TextView(OfficeDocDetailActivity.this);
        // Seeds the label width with a seven-character string and replaces it with any longer
        // attribute name, by character count; e.g. names of 4 and 9 characters give the
        // 9-character name.
        String text = "一二三四五六七：";
        for (OfficeAttr attr : attrList) {
            String name = attr.getName();
            if (!Validators.isEmpty(name) && name.length() > text.length()) {
                text = name;
            }
        }

        LogUtils.debug(TAG, "最长文字：" + text);

        textView.setText(text);

        // Measured at 12sp so every name column gets the width of the longest label.
        textView.setTextSize(12);

        TextPaint textPaint = textView.getPaint();
        float textPaintWidth = textPaint.measureText(text);

        boolean isNeedShow = false;

        // The toggle appears only when there are more than three attributes, matching the rows
        // placed into hideLine below.
        if (attrList.size() <= 3) {
            iconLayout.setVisibility(View.GONE);
        } else {
            iconLayout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < attrList.size(); i++) {
            // Each attribute gets its own inflated row with the shared name width applied.
            View view = LayoutInflater.from(OfficeDocDetailActivity.this).inflate(R.layout.office_attr_item, null);
            TextView attrName = (TextView) view.findViewById(R.id.attrName);
            TextView attrValue = (TextView) view.findViewById(R.id.attrValue);

            OfficeAttr attr = attrList.get(i);

            String name = attr.getName();
            final String value = attr.getValue();
            final String id = attr.getId();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attrName.getLayoutParams();

            params.width = (int) textPaintWidth;// 按最长属性名（至少七个字）统一宽度
            attrName.setLayoutParams(params);

            attrName.setText(name);
            attrValue.setText(value);

            // Recipient attributes are limited to two lines with an ellipsis; when they have a
            // value they turn blue and open the unit list.
            if ("mainNames".equals(id) || "copyNames".equals(id) || "readNames".equals(id)) {

                if (!Validators.isEmpty(value)) {
                    attrValue.setTextColor(Color.parseColor("#199dff"));
                }

                attrValue.setMaxLines(2);
                attrValue.setEllipsize(TextUtils.TruncateAt.END);
                if (!Validators.isEmpty(value)) {
                    attrValue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the current module and type on to the unit list.
                            Intent intent = new Intent(OfficeDocDetailActivity.this, OfficeDocUnitListActivity.class);
                            intent.putExtra("officedocType", officedocType);
                            intent.putExtra("officedocModule", officedocModule);
                            boolean isUnSign = false;
                            boolean isUnRead = false;

                            if ("4".equals(officedocModule) && "0".equals(officedocType)) {
                                isUnSign = true;
                            }

                            if ("6".equals(officedocModule) && "9".equals(officedocType)) {
                                isUnRead = true;
                            }

                            // 未签收和未阅
                            if ((isUnSign || isUnRead) && !Validators.isEmpty(ext)) {
                                // In the push unsigned/unread case the unit list gets the fetched
                                // detail's archId rather than the archId field.
                                intent.putExtra("archId", detail.getArchId());
                            } else {
                                intent.putExtra("archId", archId);
                            }

                            intent.putExtra("unitId", unitId);

                            // The attribute id picks the list type: 1 main, 2 copy, 3 readers.
                            if ("mainNames".equals(id)) {
                                intent.putExtra("type", 1);
                            } else if ("copyNames".equals(id)) {
                                intent.putExtra("type", 2);
                            } else if ("readNames".equals(id)) {
                                intent.putExtra("type", 3);
                            }
                            startActivity(intent);

                        }
                    });
                }

            } else {

                // Non-recipient values with text get the darker text colour.
                if (!Validators.isEmpty(value)) {
                    attrValue.setTextColor(Color.parseColor("#222222"));

                }

            }

            // The first three rows are always visible; the rest go into the collapsible container.
            if (i < 3) {
                infoLine.addView(view);
            } else {
                if (!isNeedShow) {
                    isNeedShow = true;
                }
                hideLine.addView(view);
            }
        }

        // Each click flips moreIcon's selected state and shows or hides the extra rows to match.
        iconLayout.setOnClickListener(new OnClickListener() {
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

    /**
     * 
     * <b>功能描述：</b>请求详情。
     */
    private void requestDetail() {
        // Success with a parsed object stores it in resultDetail and fills the screen; success
        // with null or a failure shows the empty view.
        BaseHttpTask detailTask = new BaseHttpTask(this, true, true);

        detailTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                OfficeDocDetail detail = (OfficeDocDetail) result.getObject();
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
                // The failure message, when there is one, is shown in noData; otherwise noData is
                // hidden.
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
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                // The raw JSON is turned into an OfficeDocDetail here, which the success callback
                // then reads back from the result.
                return JsonEntityUtils.getOfficeDetail(jSONObject);
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        Params param2 = new Params(url);
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        boolean isUnSign = false;
        boolean isUnRead = false;

        // Module "4" type "0" counts as unsigned and module "6" type "9" as unread; these use a
        // different parameter set only when launched from a push payload.
        if ("4".equals(officedocModule) && "0".equals(officedocType)) {
            isUnSign = true;
        }

        if ("6".equals(officedocModule) && "9".equals(officedocType)) {
            isUnRead = true;
        }

        // 未签收和未阅
        if ((isUnSign || isUnRead) && !Validators.isEmpty(ext)) {
            // Push unsigned/unread request: sends user, unit, receiveType, contentId and sendId,
            // with type "7" for unread and "0" for unsigned, and no archId.
            paramsMap.put("userId", getLoginedUser().getSyncUserId());
            paramsMap.put("unitId", unitId);
            if (isUnRead) {
                paramsMap.put("officedocType", "7");
            } else {
                paramsMap.put("officedocType", "0");
            }
            paramsMap.put("receiveType", receiveType);
            paramsMap.put("contentId", contentId);
            paramsMap.put("sendId", sendId);
        } else {
            paramsMap.put("archId", archId);
            paramsMap.put("unitId", unitId);

            // Local types are mapped to the server's: "7" → "2" with sendStatus "1", "8" → "2"
            // with sendStatus "2", "9" → "7", "10" → "8"; any other type is sent as is.
            if ("7".equals(officedocType)) {
                paramsMap.put("officedocType", "2");
                paramsMap.put("sendStatus", "1");
            } else if ("8".equals(officedocType)) {
                paramsMap.put("officedocType", "2");
                paramsMap.put("sendStatus", "2");
            } else if ("9".equals(officedocType)) {
                paramsMap.put("officedocType", "7");
            } else if ("10".equals(officedocType)) {
                paramsMap.put("officedocType", "8");
            } else {
                paramsMap.put("officedocType", officedocType);
            }

            // taskId is sent only outside modules "4", "5" and "6"; userId only outside modules
            // "4" and "6".
            if (!"4".equals(officedocModule) && !"5".equals(officedocModule) && !"6".equals(officedocModule)) {
                paramsMap.put("taskId", taskId);
            }

            if (!"4".equals(officedocModule) && !"6".equals(officedocModule)) {
                paramsMap.put("userId", getLoginedUser().getSyncUserId());
            }

        }

        Params param3 = new Params(paramsMap);
        detailTask.execute(param1, param2, param3);

    }

    /**
     * 
     * <b>功能描述：</b>签收处理。
     */
    private void signDoc() {
        // Signing needs no response body, so the data callback returns null; success opens the
        // work list with true and closes this screen.
        BaseHttpTask signTask = new BaseHttpTask(this, true, true);

        signTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                goWorkList(OfficeDocDetailActivity.this, officedocType, true);
                finish();
            }
        });

        signTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocDetailActivity.this, result.getMessage());
                }
            }
        });

        signTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                return null;
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteSignOfficedoc";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        boolean isUnSign = false;
        boolean isUnRead = false;

        if ("4".equals(officedocModule) && "0".equals(officedocType)) {
            isUnSign = true;
        }

        if ("6".equals(officedocModule) && "9".equals(officedocType)) {
            isUnRead = true;
        }

        // 未签收和未阅
        if ((isUnSign || isUnRead) && !Validators.isEmpty(ext)) {
            // In the push unsigned/unread case the archId comes from the fetched detail; if the
            // detail was not fetched or has none, no archId is sent.
            if (resultDetail != null && !Validators.isEmpty(resultDetail.getArchId())) {
                paramsMap.put("archId", resultDetail.getArchId());
            }

        } else {
            paramsMap.put("archId", archId);
        }

        // Unit and user are always sent with the sign request.
        paramsMap.put("unitId", unitId);
        paramsMap.put("userId", getLoginedUser().getSyncUserId());

        Params param3 = new Params(paramsMap);
        signTask.execute(param1, param2, param3);
    }

    /**
     * 
     * <b>功能描述：</b>发送。
     */
    private void sendOfficeDoc(final DialogInterface dialog) {
        // Success dismisses the confirmation dialog, opens the work list with true and closes the
        // screen; a failure only shows the server message.
        BaseHttpTask sendTask = new BaseHttpTask(this, true, true);

        sendTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                dialog.dismiss();
                goWorkList(OfficeDocDetailActivity.this, officedocType, true);
                finish();
            }
        });

        sendTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocDetailActivity.this, result.getMessage());
                }
            }
        });

        sendTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                return null;
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteOfficedocSend";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        // Only non-empty id groups are sent, so groups the user did not pick are left out of the
        // form.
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

        if (!Validators.isEmpty(mainDeptIds)) {
            paramsMap.put("mainDeptIds", mainDeptIds);
        }
        if (!Validators.isEmpty(mainUnitIds)) {
            paramsMap.put("mainUnitIds", mainUnitIds);
        }
        if (!Validators.isEmpty(mainUserIds)) {
            paramsMap.put("mainUserIds", mainUserIds);
        }
        if (!Validators.isEmpty(readUserIds)) {
            paramsMap.put("readUserIds", readUserIds);
        }

        paramsMap.put("unitId", unitId);
        paramsMap.put("userId", getLoginedUser().getSyncUserId());

        // Type "7" is sent as "2"; any other type adds no officedocType.
        if ("7".equals(officedocType)) {
            paramsMap.put("officedocType", "2");
        }
        Params param3 = new Params(paramsMap);
        sendTask.execute(param1, param2, param3);
    }

    /**
     * 
     * <b>功能描述：</b>保存。
     */
    private void saveDoc() {
        // Saving sends every id group even when empty, so cleared groups are saved as empty
        // strings; success opens the work list with false.
        BaseHttpTask task = new BaseHttpTask(this, true, true);

        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                goWorkList(OfficeDocDetailActivity.this, officedocType, false);
                finish();
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocDetailActivity.this, result.getMessage());
                }
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                return null;
            }
        });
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

        // The type is always sent as "2" regardless of officedocType.
        paramsMap.put("officedocType", "2");

        paramsMap.put("unitId", unitId);
        paramsMap.put("userId", getLoginedUser().getSyncUserId());

        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    /**
     * 
     * <b>功能描述：</b>跳转登记。
     */
    private void jumpToRegister() {
        // Started for a result so onActivityResult can hide the register button after a commit.
        Intent intent = new Intent(OfficeDocDetailActivity.this, OfficeRegisterActivity.class);
        intent.putExtra("archId", archId);
        intent.putExtra("subApps", subApps);
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    /**
     * 
     * <b>功能描述：</b>设置TextView直接填充的内容。
     *
     * @param textView
     * @param res
     */
    private void setTextStringValue(TextView textView, String res) {
        // A null view or null text leaves the view unchanged.
        if (textView == null || res == null) {
            return;
        }
        textView.setText(res);
    }

    /**
     * 
     * <b>功能描述：</b>主送人员排版。
     *
     * @param selectUserList
     */
    private void dealMainSendList(List<OfficeContact> selectUserList) {
        // Rebuilds the main id fields and name line from scratch, so an empty or null list clears
        // the selection; contact type 3 is a unit, 2 a department, 1 a user, other types are
        // dropped.
        mainUnitIds = "";
        mainDeptIds = "";
        mainUserIds = "";
        String mainUserNames = "";

        mainUserList.clear();

        if (!Validators.isEmpty(selectUserList)) {
            mainUserList.addAll(selectUserList);
            StringBuilder unitIdSb = new StringBuilder();
            StringBuilder unitNameSb = new StringBuilder();

            StringBuilder deptIdSb = new StringBuilder();
            StringBuilder deptNameSb = new StringBuilder();

            StringBuilder userIdSb = new StringBuilder();
            StringBuilder userNameSb = new StringBuilder();

            // E.g. [unit A id u1, user B id p1, dept C id d1] gives mainUnitIds "u1", mainDeptIds
            // "d1", mainUserIds "p1" and names "A,C,B".
            for (OfficeContact contact : selectUserList) {
                String id = contact.getId();
                String name = contact.getName();
                int type = contact.getType();

                // 单位
                if (type == 3) {
                    unitIdSb.append(id).append(",");
                    unitNameSb.append(name).append(",");
                } else if (type == 2) {// 部门
                    deptIdSb.append(id).append(",");
                    deptNameSb.append(name).append(",");
                } else if (type == 1) {// 人员
                    userIdSb.append(id).append(",");
                    userNameSb.append(name).append(",");
                }
            }

            // Each builder ends with a trailing comma, which is removed when the builder is
            // non-empty.
            if (unitIdSb.length() >= 1) {
                mainUnitIds = unitIdSb.deleteCharAt(unitIdSb.length() - 1).toString();
            }

            if (deptIdSb.length() >= 1) {
                mainDeptIds = deptIdSb.deleteCharAt(deptIdSb.length() - 1).toString();
            }

            if (userIdSb.length() >= 1) {
                mainUserIds = userIdSb.deleteCharAt(userIdSb.length() - 1).toString();
            }

            // Names are joined units first, then departments, then users, reusing the unit name
            // builder.
            StringBuilder names = unitNameSb.append(deptNameSb).append(userNameSb);

            if (names.length() >= 1) {
                mainUserNames = names.deleteCharAt(names.length() - 1).toString();
            }
        }

        // 调整选择按钮位置
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Fresh params with an 8dp top margin replace the button's old ones, so only the RIGHT_OF
        // rule added below positions it.
        params.setMargins(0, (int) DisplayUtils.getPxByDp(this, 8), 0, 0);

        if (Validators.isEmpty(mainUserNames)) {
            selectMainUserName.setVisibility(View.GONE);
            // 位于标签右侧
            params.addRule(RelativeLayout.RIGHT_OF, R.id.officedoc_detail_sendMainUser_title);
        } else {
            selectMainUserName.setVisibility(View.VISIBLE);
            selectMainUserName.setText(mainUserNames);
            // 位于已选人员右侧
            params.addRule(RelativeLayout.RIGHT_OF, selectMainUserName.getId());
        }
        sendMainUserBtn.setLayoutParams(params);
    }

    /**
     * 
     * <b>功能描述：</b>抄送人员排版。
     *
     * @param selectUserList
     */
    private void dealCopySendList(List<OfficeContact> selectUserList) {
        // Same as dealMainSendList but for the copy fields, copyUserList and the copy name line.
        copyUnitIds = "";
        copyDeptIds = "";
        copyUserIds = "";
        String copyUserNames = "";

        copyUserList.clear();

        if (!Validators.isEmpty(selectUserList)) {
            copyUserList.addAll(selectUserList);
            StringBuilder unitIdSb = new StringBuilder();
            StringBuilder unitNameSb = new StringBuilder();

            StringBuilder deptIdSb = new StringBuilder();
            StringBuilder deptNameSb = new StringBuilder();

            StringBuilder userIdSb = new StringBuilder();
            StringBuilder userNameSb = new StringBuilder();

            // E.g. [dept D id d2, dept E id d3] gives copyDeptIds "d2,d3" and names "D,E", with
            // the unit and user fields left empty.
            for (OfficeContact contact : selectUserList) {
                String id = contact.getId();
                String name = contact.getName();
                int type = contact.getType();

                // 单位
                if (type == 3) {
                    unitIdSb.append(id).append(",");
                    unitNameSb.append(name).append(",");
                } else if (type == 2) {// 部门
                    deptIdSb.append(id).append(",");
                    deptNameSb.append(name).append(",");
                } else if (type == 1) {// 人员
                    userIdSb.append(id).append(",");
                    userNameSb.append(name).append(",");
                }
            }

            if (unitIdSb.length() >= 1) {
                copyUnitIds = unitIdSb.deleteCharAt(unitIdSb.length() - 1).toString();
            }

            if (deptIdSb.length() >= 1) {
                copyDeptIds = deptIdSb.deleteCharAt(deptIdSb.length() - 1).toString();
            }

            if (userIdSb.length() >= 1) {
                copyUserIds = userIdSb.deleteCharAt(userIdSb.length() - 1).toString();
            }

            StringBuilder names = unitNameSb.append(deptNameSb).append(userNameSb);

            if (names.length() >= 1) {
                copyUserNames = names.deleteCharAt(names.length() - 1).toString();
            }
        }

        // 调整选择按钮位置
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The copy select button is repositioned the same way as the main one.
        params.setMargins(0, (int) DisplayUtils.getPxByDp(this, 8), 0, 0);

        if (Validators.isEmpty(copyUserNames)) {
            selectCopyUserName.setVisibility(View.GONE);
            // 位于标签右侧
            params.addRule(RelativeLayout.RIGHT_OF, R.id.officedoc_detail_sendCopyUser_title);
        } else {
            selectCopyUserName.setVisibility(View.VISIBLE);
            selectCopyUserName.setText(copyUserNames);
            // 位于已选人员右侧
            params.addRule(RelativeLayout.RIGHT_OF, selectCopyUserName.getId());
        }
        sendCopyUserBtn.setLayoutParams(params);
    }

    /**
     * 
     * <b>功能描述：</b>阅读人员排版。
     *
     * @param selectUserList
     */
    private void dealReadList(List<OfficeContact> selectUserList) {
        // Rebuilds readUserIds and the reader name line; unlike the other two, contact type is not
        // checked, so every selected contact counts as a user.
        readUserIds = "";
        String readUserNames = "";

        readUserList.clear();

        if (!Validators.isEmpty(selectUserList)) {
            readUserList.addAll(selectUserList);

            StringBuilder userIdSb = new StringBuilder();
            StringBuilder userNameSb = new StringBuilder();

            for (OfficeContact contact : selectUserList) {
                String id = contact.getId();
                String name = contact.getName();

                // 人员
                userIdSb.append(id).append(",");
                userNameSb.append(name).append(",");
            }

            // E.g. two contacts p1 and p2 named X and Y give readUserIds "p1,p2" and names "X,Y".
            if (userIdSb.length() >= 1) {
                readUserIds = userIdSb.deleteCharAt(userIdSb.length() - 1).toString();
            }

            if (userNameSb.length() >= 1) {
                readUserNames = userNameSb.deleteCharAt(userNameSb.length() - 1).toString();
            }

        }

        // 调整选择按钮位置
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The reader select button is repositioned beside the names, or beside its label when none
        // are chosen.
        params.setMargins(0, (int) DisplayUtils.getPxByDp(this, 8), 0, 0);

        if (Validators.isEmpty(readUserNames)) {
            readUserName.setVisibility(View.GONE);
            // 位于标签右侧
            params.addRule(RelativeLayout.RIGHT_OF, R.id.officedoc_detail_readUser_title);
        } else {
            readUserName.setVisibility(View.VISIBLE);
            readUserName.setText(readUserNames);
            // 位于已选人员右侧
            params.addRule(RelativeLayout.RIGHT_OF, readUserName.getId());
        }
        readUserBtn.setLayoutParams(params);
    }
}
