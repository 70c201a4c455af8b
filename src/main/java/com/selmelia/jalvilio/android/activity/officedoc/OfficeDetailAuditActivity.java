/*
 * Collects a reviewer's comment on an office document and submits it as an approval, an add-step
 * or a send-back request. The comment is either typed text or a row of handwritten character
 * images, optionally with a signature picture, an attachment and a send-message flag. onCreate
 * runs init, which reads the intent extras in initData and then wires every listener in initView.
 * HandTouchView posts recognized character bitmaps to mbitmaphHandler, and addWordPic stores them
 * in wordPics or namePics and shows a thumbnail. On submit, text goes straight to commitToServer,
 * while handwriting is first composited, saved and uploaded; a successful request ends in
 * dealWithSubmitOption.
 */
package com.selmelia.jalvilio.android.activity.officedoc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.AppConstants;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.OfficeBaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeAddStep;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeBack;
import com.selmelia.jalvilio.android.entity.officedoc.OfficedocSubmitDto;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileSize;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.RemoteCallUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommentPreviewDialogUtils;
import com.selmelia.jalvilio.android.util.okHttp.OkHttpClientManager;
import com.selmelia.jalvilio.android.view.handwrite.HandTouchView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class OfficeDetailAuditActivity extends OfficeBaseActivity {

    /**
     * Log tag for the upload response logs and for the null-bitmap error in addWordPic.
     */
    private final static String TAG = "OfficeDetailAuditActivity";

    @InjectView(R.id.title)
    private TextView   title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.rightBtn)
    private ImageView  rightBtn;

    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;

    @InjectView(R.id.titleView)
    private TextView   titleView;

    @InjectView(R.id.sizeView)
    private TextView   sizeView;

    @InjectView(R.id.deleteBtn)
    private ImageButton deleteBtn;

    @InjectView(R.id.deleteArea)
    private RelativeLayout deleteArea;

    @InjectView(R.id.audit_edit)
    private EditText   editText;

    @InjectView(R.id.preview)
    private Button     preview;

    @InjectView(R.id.audit_ok_btn)
    private Button     auditOkBtn;

    @InjectView(R.id.attachmentView)
    private LinearLayout attachmentView;

    @InjectView(R.id.attachment_select)
    private RelativeLayout attachmentSelect;

    @InjectView(R.id.attachmentIcon)
    private ImageView  attachmentIcon;

    @InjectView(R.id.scrollView)
    private ScrollView scrollView;

    @InjectView(R.id.activity_office_detail_audit)
    private LinearLayout rootView;

    @InjectView(R.id.picSignLayout)
    private RelativeLayout picSignLayout;

    @InjectView(R.id.picSign)
    private ImageView  picSign;

    @InjectView(R.id.picSignSelect)
    private CheckBox   picSignSelect;

    @InjectView(R.id.attachment_layout)
    private RelativeLayout attachmentLayout;

    @InjectView(R.id.handwtire_sure)
    private Button     handwtireSureBtn;

    @InjectView(R.id.handtouch)
    private HandTouchView handTouchView;

    @InjectView(R.id.handwrite_area)
    private RelativeLayout handwriteArea;

    @InjectView(R.id.office_audit_scroll)
    private HorizontalScrollView auditScroll;

    @InjectView(R.id.write_pic_area)
    private LinearLayout writePicArea;

    @InjectView(R.id.signChange)
    private CheckBox   singChange;

    @InjectView(R.id.sendMsgCheckbox)
    private CheckBox   sendMsgCheckbox;

    /**
     * Mirrors sendMsgCheckbox; commitToServer copies it into the DTO as isSendMsg 1 or 0.
     */
    private boolean    isSendMsgSelect;

    /**
     * Mirrors picSignSelect. Its listener is registered only when a signature path exists, so
     * without a signature this stays false: no signature is shown and none is previewed.
     */
    private boolean    isPicSignSelect;

    /**
     * Flipped by the title bar's right button. Decides whether submit sends the edit text or the
     * composited handwriting image.
     */
    private boolean    isInWriteMode = false; // 是否手写

    /**
     * Submission data taken from the intent. Comment fields and flags are written into it before
     * getParamsMap reads them back to build the request.
     */
    private OfficedocSubmitDto officedocSubmitDto;

    /**
     * Read from PARAM_AUDIT_TYPE. It selects the endpoint in getRequestUrl and the extra
     * parameters in getParamsMap; any value other than 1 or 2 uses the approval URL.
     */
    private int        auditType     = 0;     // 默认审批；1:加签；2:退回

    /**
     * Intent extra keys that callers must set: the serialized OfficedocSubmitDto and the int audit
     * type.
     */
    public static final String PARAM_SUBMIT = "submit_obj";
    public static final String PARAM_AUDIT_TYPE = "audit_type";

    /**
     * Recognized character images in arrival order. A bitmap goes to namePics when the signChange
     * box is checked at arrival time and to wordPics otherwise; this order is the drawing order in
     * combineHandCommentPic.
     */
    private List<Bitmap> wordPics = new ArrayList<Bitmap>();
    private List<Bitmap> namePics = new ArrayList<Bitmap>();

    /**
     * Side length in pixels of each name tile in the submitted composite, used when character
     * images are also present.
     */
    public final static int nameWidth = 44;
    /**
     * Pixel width of the submitted composite image. combineHandCommentPic splits it into 6
     * columns, giving 50 px character tiles.
     */
    public final static int resultWidth = 300;

    /**
     * Multiplier for thumbnail sizes in addWordPic: 6 × 11dp for the frame and 5 × 11dp for the
     * image. combineHandCommentPic uses a literal 6 per row instead.
     */
    public final static int oneLineNum = 6;
    public static final int wordWidth = 110;
    /**
     * Currently chosen attachment, set by initAttachment and cleared by the delete listener. A
     * non-null file is also required before getParamsMap sends fileName and remindId.
     */
    private File       file          = null;
    private String     fileName      = "";
    private long       fileSize      = 0;
    /**
     * Request code that matches the file picker's result in onActivityResult.
     */
    private static final int FILE_SELECT_CODE = 1111;

    /**
     * Created in initData and passed to handTouchView in initView. Messages with what == 1 carry a
     * recognized character bitmap.
     */
    private Handler    mbitmaphHandler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the file picker result is handled. The content Uri is turned into a filesystem
        // path; if no path can be resolved, a toast is shown and any current attachment is left as
        // it is.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == FILE_SELECT_CODE) {
            Uri uri = data.getData();
            String path = FileUtils.getPath(this, uri);
            if (path == null) {
                ToastUtils.displayTextShort(this, "文件不存在");
                return;
            }
            LogUtils.debug("devtag", "--------->" + path);
            File file = new File(path);
            LogUtils.debug("devtag", "fileName------->" + file.getName() + " fileSize--------->" + FileSize.format(FileUtils.getFileSize(file)));
            initAttachment(file);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before init because initView works on the view fields for this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_detail_audit);
        init();
    }

    private void init() {
        // initView is skipped when the DTO is missing, because nearly every listener in it
        // dereferences officedocSubmitDto.
        setNeedFinish(true);
        initData();
        if (officedocSubmitDto == null) {
            return;
        }
        initView();
    }

    private void initData() {
        // auditType defaults to 0 (approval) when the extra is absent. Types 1 and 2 call finish
        // when their add-step or back data is absent, since getParamsMap reads fields from those
        // objects.
        Intent intent = getIntent();
        auditType = intent.getIntExtra(PARAM_AUDIT_TYPE, 0);
        officedocSubmitDto = (OfficedocSubmitDto) intent.getSerializableExtra(PARAM_SUBMIT);
        if (officedocSubmitDto == null) {
            finish();
            return;
        }
        switch (auditType) {
            case 1:
                if (officedocSubmitDto.getAddStep() == null) {
                    finish();
                }
                break;
            case 2:
                if (officedocSubmitDto.getOfficeBack() == null) {
                    finish();
                }
                break;
            default:
                break;
        }
        // 接收手写识别出的字符图片
        mbitmaphHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 is handled, with the image under the "bitmap" key. A null image
                // is filtered out later by addWordPic.
                switch (msg.what) {
                    case 1:
                        Bitmap bitmap = msg.getData().getParcelable("bitmap");
                        addWordPic(bitmap);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void initView(){
        title.setText("批注");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rightBtn.setBackgroundResource(R.drawable.office_write_btn_bg);
        rightBtnArea.setVisibility(View.VISIBLE);
        // The icon is set from the old mode before the flag flips: entering write mode shows the
        // keyboard icon and leaving it shows the write icon. viewShowControl then swaps the input
        // areas.
        rightBtnArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(isInWriteMode){
                    rightBtn.setBackgroundResource(R.drawable.office_write_btn_bg);
                }else{
                    rightBtn.setBackgroundResource(R.drawable.office_keyboard_bg);
                }
                isInWriteMode = !isInWriteMode;
                viewShowControl();
            }
        });
        // The attachment row appears only when the DTO has a remindId. commitToServer branches on
        // the same value.
        String remindId = officedocSubmitDto.getRemindId();
        if (Validators.isEmpty(remindId)){
            attachmentView.setVisibility(View.GONE);
        }else{
            attachmentView.setVisibility(View.VISIBLE);
        }

        String signPicPath = officedocSubmitDto.getSignPicturePath();
        if(Validators.isEmpty(signPicPath)){
            picSignLayout.setVisibility(View.GONE);
        }else{
            picSignLayout.setVisibility(View.VISIBLE);
            // Loads the signature with a white placeholder and error image. onResourceReady scales
            // it to a fixed 45dp height and keeps the aspect ratio; for example, a 200×100 image
            // at 3× density gives a height of 135 px and a width of 270 px.
            Glide.with(this)
                    .load(signPicPath)
                    .placeholder(R.color.color_white)
                    .dontAnimate()
                    .error(R.color.color_white)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if(glideDrawable != null){
                                LogUtils.debug("devtag", "glideDrawable:" + glideDrawable.getIntrinsicWidth() + ":" + glideDrawable.getIntrinsicHeight());
                                int w = glideDrawable.getIntrinsicWidth();
                                int h = glideDrawable.getIntrinsicHeight();
                                float reqHeight = DisplayUtils.getPxByDp(OfficeDetailAuditActivity.this, 45f);
                                int reqWidth = (int)(w * reqHeight / h);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picSign.getLayoutParams();
                                params.width = reqWidth;
                                params.height = (int) reqHeight;
                                picSign.setLayoutParams(params);
                                picSign.setImageDrawable(glideDrawable);
                            }
                        }
                    });
            // Tapping the signature opens it full screen through ActivityHelper.
            picSign.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    ActivityHelper.gotoViewImageActivity(OfficeDetailAuditActivity.this, 0, 0, signPicPath);
                }
            });
            picSignSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    isPicSignSelect = b;
                }
            });
        }


        // The handwriting area and the edit text share one params object, so both are full width
        // and exactly screenWidth pixels tall (a square).
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppConstants.screenWidth);
        handwriteArea.setLayoutParams(params);
        editText.setLayoutParams(params);
        // scrollview滑动与手写输入冲突解决
        handTouchView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While a finger is down or moving, the scroll view may not intercept, so strokes
                // are not taken as scrolls; ACTION_UP releases it. Returning false still lets
                // HandTouchView handle the event.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        handTouchView.setMbitmaphHandler(mbitmaphHandler);
        // When the "hand.write.save" preference is true, setStartTask(true) is applied and a
        // confirm button is shown that calls startTask on tap.
        boolean autoSave = getNoticeDB().getBooleanValue("hand.write.save");
        if (autoSave){
            handTouchView.setStartTask(true);
            handwtireSureBtn.setVisibility(View.VISIBLE);
            handwtireSureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handTouchView.startTask();
                }
            });
        }

        // The checked state sets the stroke colour, black when checked and red otherwise.
        // addWordPic also reads it to choose between namePics and wordPics.
        singChange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    handTouchView.changeStyle(Color.BLACK);
                }else{
                    handTouchView.changeStyle(Color.RED);
                }
            }
        });

        sendMsgCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isSendMsgSelect = b;
            }
        });

        // 点击跳转文件管理器
        attachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                try {
                    startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), FILE_SELECT_CODE);
                } catch (ActivityNotFoundException ex) {
                    ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "请安装文件管理器");
                }

            }
        });

        // Shared by the delete button and its surrounding area. Hiding attachmentSelect sends
        // commitToServer down the no-attachment branch, and nulling file makes getParamsMap omit
        // fileName and remindId.
        View.OnClickListener deleteListener= new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachmentSelect.setVisibility(View.GONE);
                attachmentIcon.setImageResource(0);
                titleView.setText("");
                sizeView.setText("");
                file = null;
                fileName = "";
                fileSize = 0;
            }
        };
        deleteBtn.setOnClickListener(deleteListener);
        deleteArea.setOnClickListener(deleteListener);
        attachmentSelect.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Opens the chosen attachment through an intent from FileUtils.openFile, and shows
                // a toast when no app can open it.
                if(file != null && !Validators.isEmpty(file.getPath())){
                    Intent intent = FileUtils.openFile(file.getPath());
                    try{
                        startActivity(intent);
                    }catch(ActivityNotFoundException e){
                        ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "无法打开附件");
                    }
                } else {
                    ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "文件不存在");
                }

            }
        });

        auditOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Write mode sets commentType 2 and blanks both text and hand path. uploadPic
                // fills in the path only if images exist; otherwise getParamsMap resets
                // commentType to "1". Text mode sends the raw text, untrimmed, and submits at
                // once.
                if(isInWriteMode){
                    officedocSubmitDto.setCommentType(2);
                    officedocSubmitDto.setHandCommentPath("");
                    officedocSubmitDto.setTextComment("");
                    wordPicMix();
                }else{
                    officedocSubmitDto.setCommentType(1);
                    officedocSubmitDto.setTextComment(editText.getEditableText().toString());
                    commitToServer();
                }
            }
        });

        preview.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Content counts as empty for blank trimmed text in text mode, or for no images in
                // write mode. Empty content still previews when a signature exists and is
                // selected; for example, blank text with the signature checked shows only the
                // signature.
                boolean textMode = !isInWriteMode  && Validators.isEmpty(editText.getEditableText().toString().trim());
                boolean handMode = isInWriteMode && Validators.isEmpty(namePics) && Validators.isEmpty(wordPics);

                if((textMode || handMode) && (Validators.isEmpty(signPicPath) || !isPicSignSelect)){
                    ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "暂无内容预览");
                }else{
                    String text = "";
                    Bitmap handBmp = null;
                    String signPicUrl = "";
                    if(isPicSignSelect){
                        signPicUrl = signPicPath;
                    }
                    if(isInWriteMode){
                        int picNum = wordPics.size();
                        int picNum2 = namePics.size();
                        if(picNum > 0 || picNum2 > 0){
                            // 600 and 88 are twice the submit values of 300 and 44, giving a
                            // larger preview: 100 px character tiles. The scale width is set to
                            // 220 while building it and back to 110 afterwards.
                            handTouchView.setScaleWidth(220);
                            handBmp = combineHandCommentPic(600, 88);
                            handTouchView.setScaleWidth(110);
                        }
                    }else{
                        text = editText.getEditableText().toString().trim();
                    }

                    // handBmp stays null in text mode or when no images exist, and signPicUrl
                    // stays "" unless the signature is selected.
                    CommentPreviewDialogUtils.show(OfficeDetailAuditActivity.this, true, text, handBmp, signPicUrl, true);
                }
            }
        });
    }

    private void viewShowControl(){
       // Entering write mode hides the edit text, shows the canvas and the thumbnail strip, and
       // calls setSoftInputStatus(editText, false). Leaving it reverses the visibility only.
       if(isInWriteMode){
           editText.setVisibility(View.GONE);
           writePicArea.setVisibility(View.VISIBLE);
           handwriteArea.setVisibility(View.VISIBLE);
           setSoftInputStatus(editText, false);
       }else{
           editText.setVisibility(View.VISIBLE);
           writePicArea.setVisibility(View.GONE);
           handwriteArea.setVisibility(View.GONE);
       }
    }

    private void wordPicMix(){
        // With no images, the request goes out without an upload; handCommentPath stays "" and is
        // sent as commentType 1.
        int picNum = wordPics.size();
        int picNum2 = namePics.size();
        if(picNum == 0 && picNum2 == 0)  {
            commitToServer();
        }else{
            // The composite uses the submit sizes 300/44 and is saved to one fixed temp file that
            // each submit overwrites. An upload starts only if the save succeeds.
            String savePath = Constants.IMAGE_PATH_TEMP + "handWrite" + ".jpg";
            boolean isSave = BitmapUtils.saveBitmap2FileName(combineHandCommentPic(resultWidth, nameWidth), savePath);
            if(isSave){
                uploadPic(savePath);
            }else{
                ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "保存图片失败");
            }
        }
    }

    private void uploadPic(String filePath) {
        // The server directory comes from the school id and the file name is taskId.jpg.
        // handCommentPath is set before the upload so the later commitToServer request carries it.
        String dirPath = DateUtils.getOAUploadPath(getLoginedUser().getSchoolId());
        String fileName = officedocSubmitDto.getTaskId() + ".jpg";//上传文件名
        officedocSubmitDto.setHandCommentPath(dirPath + fileName);//设置手写批注路径
        Map<String, String> map = new HashMap<>();
        map.put("dirPath", dirPath);//上传到服务器的路径
        map.put("fileName", fileName);//上传到服务器后自定义的文件名
        // dirPath and fileName are wrapped as JSON in the "remoteParam" form field, and the image
        // goes under "fileUpload".
        String requestValue = BaseHttpTask.getOARequestJson(map);
        OkHttpClientManager.Param param = new OkHttpClientManager.Param("remoteParam", requestValue);
        File uploadFile = new File(filePath);
        if (uploadFile.exists()) {
            String url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteFileUpload";
            try {
                OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "图片上传失败");
                        e.printStackTrace();
                    }
                    @Override
                    public void onResponse(final String response) {
                        LogUtils.debug(TAG, response);
                        // The response is decoded before parsing. result_status 1 triggers the
                        // real submission; any other status shows the server's result_str; a null
                        // parse shows a generic error.
                        JSONObject jsonObject = JSON.parseObject(RemoteCallUtils.decode(response));
                        if (jsonObject == null) {
                            ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "上传结果错误");
                        }else if(jsonObject.getIntValue("result_status") == 1){
                            commitToServer();
                        }else{
                            ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, jsonObject.getString("result_str"));
                        }
                    }
                }, uploadFile, "fileUpload", param);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "上传图片失败");
            }
        }else {
            ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "本地图片不存在");
        }
    }

    private void addWordPic(Bitmap bitmap) {
        // Null bitmaps are logged and dropped, so neither list ever holds null.
        if (bitmap == null){
            LogUtils.error(TAG, "addWordPic:bitmap is null");
            return;
        }
        LogUtils.debug(TAG, "w:" + bitmap.getWidth() + ";h:" + bitmap.getHeight());
        int dp11 = getResources().getDimensionPixelOffset(R.dimen.dimen11dp);

        // The destination list depends on the signChange state when the image arrives, not when it
        // is submitted.
        if(singChange.isChecked()){
            namePics.add(bitmap);
        }else{
            wordPics.add(bitmap);
        }

        // Thumbnail layout: a 66dp (6 × 11dp) frame with a 5dp right margin, holding a 55dp image
        // aligned to the bottom. A 22dp close icon sits top-right, over the image's corner.
        final RelativeLayout layout = new RelativeLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp11 * oneLineNum, dp11 * oneLineNum);
        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dimen5dp);
        layout.setLayoutParams(params);
        ImageView word = new ImageView(this);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(dp11 * (oneLineNum - 1), dp11 * (oneLineNum - 1));
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        word.setLayoutParams(params1);
        word.setBackgroundResource(R.color.color_white);
        word.setImageBitmap(bitmap);
        word.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(word);

        ImageView delIcon = new ImageView(this);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(dp11*2,dp11*2);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        delIcon.setLayoutParams(params2);
        delIcon.setImageResource(R.drawable.office_close_bg);
        layout.addView(delIcon);

        delIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitmap lives in only one list, so removing it from both clears it wherever
                // it is. Removal is by object, so only this exact bitmap is removed.
                writePicArea.removeView(layout);
                wordPics.remove(bitmap);
                namePics.remove(bitmap);
            }
        });
        writePicArea.addView(layout);
        // The scroll is posted so it runs after layout has measured the new child, which keeps the
        // newest thumbnail in view.
        auditScroll.post(new Runnable() {
            @Override
            public void run() {
                auditScroll.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        });
    }

    private void commitToServer(){
        // The flags are copied into the DTO first because getParamsMap reads them from the DTO,
        // not from the fields.
        officedocSubmitDto.setShowSignPicture(isPicSignSelect ? 1 : 0);
        officedocSubmitDto.setFileName(Validators.isEmpty(fileName) ? "" : fileName);
        officedocSubmitDto.setIsSendMsg(isSendMsgSelect ? 1 : 0);
        // Without a remindId, the parameters go through BaseHttpTask, which takes the login
        // ticket, the full URL and the parameter map in that order.
        if( Validators.isEmpty(officedocSubmitDto.getRemindId())){//没附件
            BaseHttpTask task = new BaseHttpTask(OfficeDetailAuditActivity.this, true, true);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    dealWithSubmitOption(officedocSubmitDto.getUserType());
                }
            });
            com.selmelia.jalvilio.android.entity.Params param1 = new com.selmelia.jalvilio.android.entity.Params(getLoginedUser().getTicket());
            String httpUrl = getLoginedUser().getOaApiDomain() + getRequestUrl();
            Params param2 = new com.selmelia.jalvilio.android.entity.Params(httpUrl);
            Params param3 = new com.selmelia.jalvilio.android.entity.Params(getParamsMap());
            task.execute(param1, param2, param3);
        }else{
            // With a remindId and a visible attachment, network is checked first. The attachment
            // is then posted as multipart with the parameter map as "remoteParam"; if file is null
            // or missing, a toast is shown and nothing is sent.
            if(attachmentSelect.getVisibility() == View.VISIBLE){
                if(!ContextUtils.hasNetwork(OfficeDetailAuditActivity.this)){
                    ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "网络不可用，请检查网络设置");
                }else{
                    String requestValue = BaseHttpTask.getOARequestJson(getParamsMap());
                    OkHttpClientManager.Param param = new OkHttpClientManager.Param("remoteParam", requestValue);
                    if (file != null && file.exists()) {
                        String url = getLoginedUser().getOaApiDomain() + getRequestUrl();
                        ProgressDialogUtils.instance(this).show("请稍候...", true);

                        try {
                            OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {

                                    // The progress dialog shown above is dismissed in every
                                    // outcome (error, response or IOException) so it never stays
                                    // on screen.
                                    ProgressDialogUtils.instance(OfficeDetailAuditActivity.this).dismiss(handler, OfficeDetailAuditActivity.this);
                                    ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "上传附件失败");
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(final String response) {
                                    LogUtils.debug(TAG, response);
                                    ProgressDialogUtils.instance(OfficeDetailAuditActivity.this).dismiss(handler, OfficeDetailAuditActivity.this);
                                    // Same result handling as uploadPic, except that success goes
                                    // straight to dealWithSubmitOption.
                                    JSONObject jsonObject = JSON.parseObject(RemoteCallUtils.decode(response));
                                    if (jsonObject == null) {
                                        ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "上传结果错误");
                                    }else if(jsonObject.getIntValue("result_status") == 1){
                                        dealWithSubmitOption(officedocSubmitDto.getUserType());
                                    }else{
                                        ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, jsonObject.getString("result_str"));
                                    }
                                }

                            }, file, "fileUpload", param);

                        } catch (IOException e) {
                            e.printStackTrace();
                            ProgressDialogUtils.instance(OfficeDetailAuditActivity.this).dismiss(handler, OfficeDetailAuditActivity.this);
                            ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "上传附件失败");
                        }
                    }else {
                        ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "文件不存在");
                    }
                }
            }else {//未选择附件
                // A remindId with no attachment chosen uses the same BaseHttpTask request as the
                // no-remindId branch.
                BaseHttpTask task = new BaseHttpTask(OfficeDetailAuditActivity.this, true, true);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Results results) {
                        dealWithSubmitOption(officedocSubmitDto.getUserType());
                    }
                });
                com.selmelia.jalvilio.android.entity.Params param1 = new com.selmelia.jalvilio.android.entity.Params(getLoginedUser().getTicket());
                String httpUrl = getLoginedUser().getOaApiDomain() + getRequestUrl();
                Params param2 = new com.selmelia.jalvilio.android.entity.Params(httpUrl);
                Params param3 = new com.selmelia.jalvilio.android.entity.Params(getParamsMap());
                task.execute(param1, param2, param3);
            }
        }
    }

    private String getRequestUrl(){
        // Maps auditType to an endpoint: 0 approve, 1 approve with added step, 2 send back.
        // Unknown values fall back to approve.
        String url;
        switch (auditType) {
            case 0:// 审批
                url = "/remote/openapi/office/remotePassOfficedoc";
                break;
            case 1:// 加签
                url = "/remote/openapi/office/remotePassWithAddStepOfficedoc";
                break;
            case 2:// 退回
                url = "/remote/openapi/office/remoteBackOfficedoc";
                break;
            default:
                url = "/remote/openapi/office/remotePassOfficedoc";
                break;
        }
        return url;

    }

    private Map<String, String> getParamsMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getSyncUserId());
        map.put("unitId", getLoginedUser().getSchoolId());

        map.put("archId", officedocSubmitDto.getArchId());
        map.put("taskId", officedocSubmitDto.getTaskId());
        map.put("officedocType", officedocSubmitDto.getOfficedocType());
        // HashMap.put replaces this entry below whenever handCommentPath is empty, so text
        // comments and image-less handwriting both go out as "1".
        map.put("commentType", officedocSubmitDto.getCommentType()+"");
        map.put("textComment", officedocSubmitDto.getTextComment());
        map.put("handCommentPath", officedocSubmitDto.getHandCommentPath());

        if(TextUtils.isEmpty(officedocSubmitDto.getHandCommentPath())){
            map.put("commentType", "1");
        }

        // Both keys are sent only when a remindId exists and a file was chosen; a deleted
        // attachment leaves file null and omits them.
        if(!Validators.isEmpty(officedocSubmitDto.getRemindId()) && file != null) {
            map.put("fileName", officedocSubmitDto.getFileName());
            map.put("remindId", officedocSubmitDto.getRemindId());
        }

        map.put("isSendMsg", String.valueOf(officedocSubmitDto.getIsSendMsg()));
        map.put("showSignPicture", String.valueOf(officedocSubmitDto.getShowSignPicture()));

        switch(auditType){
            case 0:// 审批
                // Only approvals send userType, and only for type 2.
                if(officedocSubmitDto.getUserType() == 2){
                    map.put("userType", "2");
                }
                break;
            case 1:// 加签
                // The add-step and back branches dereference their objects without null checks,
                // relying on initData's check for the matching auditType. remindTime is sent only
                // when non-empty.
                OfficeAddStep addStep = officedocSubmitDto.getAddStep();
                map.put("addStepId", addStep.getAddStepId());
                map.put("addStepName", addStep.getAddStepName());
                map.put("addStepUser", addStep.getAddStepUserIds());
                map.put("permission", addStep.getPermission()+"");
                map.put("flowStepType", addStep.getFlowStepType()+"");
                if(!Validators.isEmpty(addStep.getRemindTime())){
                    map.put("remindTime", addStep.getRemindTime());
                }
                break;
            case 2:// 退回
                OfficeBack officeBack = officedocSubmitDto.getOfficeBack();
                map.put("assigneeId",officeBack.getAssigneeId());
                map.put("taskDefinitionKey",officeBack.getTaskDefinitionKey());
                map.put("taskName",officeBack.getTaskName());
                map.put("backTaskId",officeBack.getBackTaskId());
                break;
        }

        return map;
    }

    private void dealWithSubmitOption(int userType){
        // Both known user types toast, open the work list (with true for 1 and false for 2) and
        // broadcast "action.office.finish". Any other value does nothing, and the screen stays
        // open.
        switch(userType){
            case 1:
                ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "操作成功");
                goWorkList(OfficeDetailAuditActivity.this, officedocSubmitDto.getOfficedocType(), true);
                sendBroadcast(new Intent("action.office.finish"));
                break;
            case 2:
                ToastUtils.displayTextShort(OfficeDetailAuditActivity.this,"您已提交关联人继续处理");
                goWorkList(OfficeDetailAuditActivity.this, officedocSubmitDto.getOfficedocType(), false);
                sendBroadcast(new Intent("action.office.finish"));
                break;
        }

    }

    private void  initAttachment(File file){
        // Stores the file, shows its row and scrolls to the bottom so the new attachment is
        // visible.
        this.file = file;
        fileName = file.getName();
        fileSize = FileUtils.getFileSize(file);
        attachmentSelect.setVisibility(View.VISIBLE);
        rootView.requestFocus();
        rootView.requestFocusFromTouch();
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        String extName = FileUtils.getExtension(fileName);
        String reExtName = FileUtils.getReExtName(extName);
        int icon;
        // The icon is looked up by the resource name "img_fj_" plus the mapped extension.
        // getIdentifier returns 0 when no such drawable exists, which falls back to img_fj_other.
        if((icon = getResources().getIdentifier("img_fj_" + reExtName, "drawable", getPackageName())) == 0) {
            icon = R.drawable.img_fj_other;
        }
        attachmentIcon.setImageResource(icon);
        titleView.setText(fileName);
        sizeView.setText(FileSize.format(fileSize));
    }

    // 将画布上的批注手写添加成一张完整图片作为批注
    private Bitmap combineHandCommentPic(int resultWidth, int nameWidth) {

        int picNum = wordPics.size();
        int picNum2 = namePics.size();
        int lines = (int) Math.ceil(picNum / 6d);
        int lines2 = (int) Math.ceil(picNum2 / 6d);
        int widthInResult = resultWidth / 6;
        int h = widthInResult * lines + (picNum == 0 ? widthInResult : nameWidth) * lines2;
        Bitmap result = Bitmap.createBitmap(resultWidth, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The canvas is painted white first because tiles do not cover centred margins or short
        // name rows.
        canvas.drawColor(getResources().getColor(R.color.color_white));
        for (int i = 0; i < wordPics.size(); i++) {
            Bitmap bitmap = wordPics.get(i);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dest;
            int x = i % 6 * widthInResult;
            int y = i / 6 * widthInResult;
            // A single short row is centred: 3 words at width 300 give left = (300 − 150) / 2 =
            // 75, so tiles sit at x 75, 125 and 175.
            if (picNum < 6) {
                int left = (resultWidth - picNum * widthInResult) / 2;//居中
                dest = new Rect(left + x, y, left + x + widthInResult, y + widthInResult);
            }else{
                dest = new Rect(x, y, x + widthInResult, y + widthInResult);
            }
            canvas.drawBitmap(bitmap, src, dest, paint);
        }
        for (int i = 0; i < namePics.size(); i++) {
            Bitmap bitmap = namePics.get(i);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dest;
            // With no words, names use the word-tile grid and are centred the same way.
            if(wordPics.size() == 0){//只有签名
                int x = i % 6 * widthInResult;
                int y = i / 6 * widthInResult;
                if (picNum2 < 6) {
                    int left = (resultWidth - picNum2 * widthInResult) / 2;//居中
                    dest = new Rect(left + x, y, left + x + widthInResult, y + widthInResult);
                }else{
                    dest = new Rect(x, y, x + widthInResult, y + widthInResult);
                }
            }else {
                // Otherwise names are right-aligned in rows of nameWidth below all word rows. A
                // short last row shifts right: for 8 names at 300/44, i = 6 gives x = 300 − 88 =
                // 212 and i = 7 gives 256; full rows start at 300 − 264 = 36.
                int x;
                if (i + 1 > (lines2 - 1) * 6 && picNum2 % 6 != 0) {
                    x = resultWidth - (picNum2 % 6) * nameWidth + i % 6 * nameWidth;
                }else {
                    x = resultWidth - 6 * nameWidth + i % 6 * nameWidth;
                }
                // y starts under the last word row (lines × widthInResult) and steps down by
                // nameWidth for each row of 6.
                int y = i / 6 * nameWidth + lines * widthInResult;
                dest = new Rect(x, y, x + nameWidth, y + nameWidth);
            }
             canvas.drawBitmap(bitmap, src, dest, paint);
        }

        return result;

    }

}
