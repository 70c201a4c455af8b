/*
 * Hosts a Tencent X5 WebView page in one of two modes, chosen by the IS_PUBLIC extra.
 * Public-account mode loads contentUrl, takes its share data from extras and uses the
 * resetRightPopupWindow sheet. General mode loads url with options from PARAM_* extras and query
 * parameters. onCreate reads the intent, then init builds the popups and receivers and finally
 * installs settings, JS interfaces and clients before starting the load. Page scripts ask for
 * native work (voice, video, photos, comments, scanning, sharing) through broadcasts or
 * JsInterface callbacks. Each request stores a unique id, which the matching result handler passes
 * back to a page function such as doAfterPhoto through doJS.
 */
package com.selmelia.jalvilio.android.activity.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.io.IOUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.album.TempAlbumResource;
import com.selmelia.jalvilio.android.activity.chat.ForwordActivity;
import com.selmelia.jalvilio.android.activity.clazzcircle.SendShareToClassActivity;
import com.selmelia.jalvilio.android.activity.learning.ReportReasonActivity;
import com.selmelia.jalvilio.android.activity.mycircle.ShareToChoseCircleActivity;
import com.selmelia.jalvilio.android.activity.subscription.SubscriptionDetailActivity;
import com.selmelia.jalvilio.android.activity.team.TeamVideoRecordActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.common.JsInterface;
import com.selmelia.jalvilio.android.db.CollectShareDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.dto.ShareDto;
import com.selmelia.jalvilio.android.entity.CollectShare;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.WebSettingConfig;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.entity.learning.LearningCircle;
import com.selmelia.jalvilio.android.enums.ChatSendEnum;
import com.selmelia.jalvilio.android.enums.ReportSourceEnum;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.enums.VoiceMsgType;
import com.selmelia.jalvilio.android.helper.ImageItem;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.inputbox.InputBoxModel;
import com.selmelia.jalvilio.android.inputbox.InputFaceRelativeLayout;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.service.LearningShareService;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.ImageContextUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.SecurityUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.WhiteListUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogForShareGzhToLearn;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils.OnPopupItemClick;
import com.selmelia.jalvilio.android.view.NewProgressDialog;
import com.selmelia.jalvilio.android.view.progress.WebViewProgressBar;
import com.selmelia.jalvilio.android.voice.VoiceRecorderModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.weixinserver.enums.MsgType;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

@SuppressLint("SetJavaScriptEnabled, AddJavascriptInterface")
public class CommonWebViewActivity extends BaseActivity implements OnClickListener {

    public static final String TAG = CommonWebViewActivity.class.getSimpleName();

    /**
     * Built once at class load from the external storage root. onCreate copies the raw share_icon
     * resource to this path, so WeChat shares have a local thumbnail to decode when the page
     * supplies no icon.
     */
    public static final String SHARE_ICON_PATH = android.os.Environment.getExternalStorageDirectory() + "/jalvilio/share_icon.png";

    /**
     * Intent extra keys read in onCreate and initWebSettings. showWebViewPageByUrl fills them for
     * general mode; public-account mode ignores them.
     */
    public static final String PARAM_URL = "param.url";
    public static final String PARAM_NAVIGATION_SETTINGS = "param.navigation.settings";
    public static final String PARAM_SUPPORT_HTML5 = "param.support.html5";
    public static final String PARAM_USE_WIDE_VIEW_PORT = "param.use.wide.view.port";

    /**
     * Keys on the result Intent from TeamVideoRecordActivity, read in the RECORD_VIDEO branch of
     * onActivityResult. The IS_* and NEED_COPY_BTN keys are extras sent to this activity.
     */
    public static final String VIDEO_PATH = "videoPath";
    public static final String VIDEO_THUMBNAIL = "videoThumbnail";
    public static final String RECORD_TIME = "recordTime";
    public static final String IS_PUBLIC = "isPublic";
    public static final String IS_SHOW_MORE = "isShowMore";
    public static final String IS_SHOW_COLLECT = "isShowCollect";
    public static final String NEED_COPY_BTN = "needCopyBtn";

    /**
     * Request codes matched in onActivityResult. 555 and 556 separate the single-Uri file chooser
     * from the Uri[] one, 557 is the QR scan and 558 the video recorder. LOCATION_REQUEST is
     * matched in onRequestPermissionsResult. The photo box uses the literal codes 2 (camera) and 1
     * (album).
     */
    public static final int FILECHOOSER_RESULTCODE = 555;
    public static final int FILECHOOSER_NEW_RESULTCODE = 556;
    public static final int SAO_YI_SAO = 557;
    public static final int RECORD_VIDEO = 558;
    public static final int LOCATION_REQUEST = 660;

    @InjectView(R.id.rootLayout)
    private RelativeLayout rootLayout;
    @InjectView(R.id.foreground)
    private View foreGround;
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;
    @InjectView(R.id.returnBtn)
    private ImageButton returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn)
    private TextView rightBtn;
    @InjectView(R.id.quickBtn)
    private ImageView quickBtn;
    @InjectView(R.id.quickBtnArea)
    private FrameLayout quickBtnArea;
    @InjectView(R.id.moreSelectLayout)
    private RelativeLayout moreSelectLayout;
    @InjectView(R.id.moreImage)
    private ImageView moreImage;
    @InjectView(R.id.progressBar)
    private WebViewProgressBar progressBar;
    @InjectView(R.id.webView)
    private WebView webView;

    @InjectView(R.id.inputBoxLayout)
    private InputFaceRelativeLayout inputBoxLayout;
    @InjectView(R.id.faceLayout)
    private RelativeLayout faceLayout;
    @InjectView(R.id.emoticonBtn)
    private Button emoticonBtn;
    @InjectView(R.id.content)
    private EmotionEditText content;

    /**
     * Sheet opened by the header more button. initRightPopupWindow builds it once, and
     * resetRightPopupWindow reshapes it before each show. It is used while isPublicShare is true.
     */
    private PopupWindow rightPopWindow = null;

    /**
     * Sheet for shares requested by the page. initSharePopupWindow builds it and
     * resetSharePopupWindow filters it; it is used while isPublicShare is false. onClick dismisses
     * both sheets, so both must already be built before any sheet button can be clicked.
     */
    private PopupWindow sharePupWindow = null;

    /**
     * Set from the preview extra. Together with menu, it makes resetRightPopupWindow hide collect,
     * report and the share row.
     */
    private boolean preview = false; //用户预览

    private boolean menu = false;
    /**
     * Account name sent with forwards and collections. It comes from the shareSource extra; when
     * that extra is blank, Handler.getPublicName fills it from the loaded page.
     */
    private String publicName = "";
    private String shareSource = "";
    private String iconUrl = "";
    /**
     * Records that onPause paused the WebView, so onResume only resumes a view it actually paused.
     */
    private boolean isOnPause = false;
    private String url;
    /**
     * Public mode only. onPause saves the WebView address here; onResume reloads it if a rotation
     * happened in the meantime, then clears it.
     */
    private String currentUrl;

    /**
     * Public-mode article address, captured before userId is appended. Copy, open-in-browser and
     * every share therefore expose the link without the user's id.
     */
    private String targetUrl;

    /**
     * Maps each page URL to the title the page reported. In general mode, onPageFinished uses it
     * to restore the header title when back navigation returns to an earlier page.
     */
    protected Map<String, String> titles = new HashMap<String, String>();

    /**
     * Set when the start URL passes WhiteListUtils. While it is true, shouldInterceptRequest
     * checks every subresource against the same list and blocks the ones that fail.
     */
    private boolean needCheckResource = false;
    private String contentUrl; //公众号
    private boolean isPublic = false; //是否是公众号

    /**
     * File Uri handed to the camera as EXTRA_OUTPUT. onActivityResult falls back to it because a
     * capture written to EXTRA_OUTPUT comes back without a data Uri.
     */
    protected Uri cameraResult;
    /**
     * Pending file-chooser callback: a ValueCallback<Uri> from the older openFileChooser calls, or
     * a ValueCallback<Uri[]> from onShowFileChooser. Paths that end the chooser answer it with a
     * value or null and then clear it, so the page's file input can fire again.
     */
    protected ValueCallback mUploadMessage;

    /**
     * Static, so every instance of this activity shares one QQ SDK object. Each onCreate replaces
     * it, and onActivityResult forwards results to it so its share callbacks run.
     */
    public static Tencent mTencent;

    private IWXAPI    wxApi;

    /**
     * Header color from the navigation config or the wktc query parameter. getParamFromUrlAndSet
     * normalizes it to start with #.
     */
    private String headColor;

    private String publicId; //公众号ID
    private CollectShareDao collectShareDao = DBManager.getCollectShareDao();

    /**
     * These defaults apply unless extras or query parameters override them. hideRightButton=0
     * keeps the more button, and showMoreButton=1 adds copy and open-in-browser.
     */
    private boolean isShowMoreBtn = true; //是否显示更多按钮
    private boolean isShowCollect = true; //是否显示收藏按钮
    /**
     * Selects which sheet showPopupWindow opens and which ShareDto onClick reads. The more button
     * sets it to true; a page sendShare call sets it to false.
     */
    private boolean isPublicShare = true; //公众号分享弹出
    private boolean needCopyBtn = false; //是否显示复制链接和浏览器打开
    /**
     * When true, back presses call the page's wkGoBack() instead of navigating WebView history.
     */
    private boolean customBack = false; //web自定义返回
    /**
     * Set by onConfigurationChanged in public mode, so that the next onResume reloads the saved
     * currentUrl.
     */
    private boolean rotate;
    /**
     * Public article id for the report action. It comes from the publicMsgId extra, or getMsgId
     * parses it from targetUrl. An empty value hides the report button.
     */
    private String subMsgId;
    /**
     * Share data for the more-button sheet. onCreate builds it from extras; sendSysSubInfo and
     * Handler.getRemark update it later.
     */
    private ShareDto publicShare;
    /**
     * Share data for page-requested shares. The sendShare callback creates it lazily and reuses it
     * across calls, so a field that a later call leaves unset, such as a null remark, keeps its
     * earlier value.
     */
    private ShareDto otherShare;

    //朗诵
    private String voiceUniqueId;
    /**
     * Target format for a recorded voice clip, taken from the page's broadcast. Only mp3 triggers
     * conversion; any other value uploads the recorded file unchanged.
     */
    private String audioFormat = "mp3";
    /**
     * Path of the last recorded voice file. It is deleted before each new recording's path
     * replaces it.
     */
    private String voiceUrl;
    private PopupWindow      voicePopupWindow;
    private BroadcastReceiver scanQrReceiver;
    private BroadcastReceiver voiceRecordReceiver;

    //小视频
    private String videoUniqueId;
    private BroadcastReceiver videoRecordReceiver;

    //下拉弹框 拍照/相册
    private String photoUniqueId;
    private BroadcastReceiver photoBoxReceiver;
    private Dialog dialog; //点击动弹出  拍照或者相册选取
    /**
     * Picture count passed to the album picker, from param.photo.num with a default of 9.
     */
    private int photoNum;
    /**
     * Each entry is a single-quoted Base64 string with its newlines removed. As a result, the
     * list's toString() is a JavaScript array literal, e.g. ['AAA', 'BBB']. The list is cleared
     * after each doAfterPhoto call.
     */
    private List<String>     photoStream  = new ArrayList<String>();
    private String imagePath = "";
    /**
     * Album selection taken from TempAlbumResource in the request code 1 branch. The multi-photo
     * worker removes items that fail to compress.
     */
    List<ImageItem> photoList  = new ArrayList<ImageItem>();

    //评论弹框
    private String commentUniqueId;
    private BroadcastReceiver commentBoxReceiver;
    private InputBoxModel inputBoxModel;
    private NoticeDB noticeDb;

    /**
     * Outcome of the geolocation prompt. It is reset to false when a prompt opens or the page is
     * refreshed, and set by the prompt buttons or onRequestPermissionsResult. The prompt's dismiss
     * listener reads it.
     */
    private boolean locationAllowed; //是否允许获取地理位置
    private LocationCallback locationCallback;
    private PopupWindow locationDialog;

    /**
     * Shared full-size layout params, used for both the fullscreen video container and the view
     * placed inside it.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Fullscreen video view supplied by onShowCustomView. Non-null means fullscreen is active,
     * which onBackPress and onPause check before anything else.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Start time of a public-mode page load, used for the load-cost analytics event. 0 means no
     * measurement is pending. onPageFinished reports the cost and resets it; onReceivedError
     * reports without resetting.
     */
    private long webStartLoad;

    /**
     * Computes locationAllowed: it starts at true and becomes false if any returned entry is not
     * ACCESS_FINE_LOCATION, if that permission was not granted, or if nothing came back. For
     * example, {FINE: GRANTED} gives true and {FINE: DENIED} gives false. Dismissing the prompt
     * then fires its dismiss listener, which passes the value on to the page's geolocation
     * callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_REQUEST) {
            locationAllowed = true;
            if (permissions != null && permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                locationAllowed = false;
                            }
                            break;

                        default:
                            locationAllowed = false;
                            break;
                    }
                }
            } else {
                locationAllowed = false;
            }
            // Only the prompt's agree button requests LOCATION_REQUEST, so the prompt built by
            // onGeolocationPermissionsShowPrompt already exists when this branch runs.
            if (locationDialog.isShowing()) {
                locationDialog.dismiss();
            }
        }
    }

    /**
     * Reads the mode and its parameters from the intent, finishing with a toast if the address is
     * empty. It then creates the notice store and calls init, which ends by loading the page.
     * setContentView comes first because getParamFromUrlAndSet already recolors header views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.common_webview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Runs before any share can happen, so SHARE_ICON_PATH exists as the default WeChat
        // thumbnail.
        FileUtils.copyImageToSD(this, SHARE_ICON_PATH, R.raw.share_icon);
        // Registers with the WeChat SDK using the area package's app id. The moment and
        // weixin_friend buttons send through wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, AreaPackageConfig.getWeixinAppId(this), true);
        wxApi.registerApp(AreaPackageConfig.getWeixinAppId(this));
        mTencent = Tencent.createInstance(AreaPackageConfig.getQQAppId(this), getApplicationContext());
        returnBtn.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.btn_system_back));
        Intent intent = getIntent();
        if (intent != null) {
            isPublic = intent.getBooleanExtra(IS_PUBLIC, false);
            if (isPublic) {
                publicId = intent.getStringExtra("publicId");

                contentUrl = intent.getStringExtra("content.url");
                // changePublicUrl may rewrite the address. targetUrl, set below, keeps this
                // rewritten form without the userId parameter.
                contentUrl = AreaPackageConfig.changePublicUrl(contentUrl);

                preview = intent.getBooleanExtra("preview", false);
                menu = intent.getBooleanExtra("menu", false);
                LogUtils.debug(TAG, "preview--" + String.valueOf(preview));
                targetUrl = contentUrl;

                // Checked after the rewrite. An empty address finishes the activity before init
                // runs, so no receiver is registered and no page is loaded.
                if (Validators.isEmpty(contentUrl)) {
                    LogUtils.error(TAG, "contentUrl is empty");
                    ToastUtils.displayTextShort(this, "请求地址为空");
                    finish();
                    return;
                }

                // Adds the user id as a query parameter to the address that gets loaded. Whitelist
                // checking and query parsing both use this final form.
                contentUrl = appendParam(contentUrl, "userId", getLoginedUser().getUserId());
                needCheckResource = WhiteListUtils.checkInList(contentUrl);
                LogUtils.debug(TAG, "contentUrl--" + contentUrl);

                shareSource = intent.getStringExtra("shareSource");
                String title = intent.getStringExtra("shareTitle");
                // Empty extras become empty strings, so publicShare starts with no null title,
                // summary or image.
                if (Validators.isEmpty(title)) {
                    title = "";
                }
                String summary = intent.getStringExtra("shareSummary");
                if (Validators.isEmpty(summary)) {
                    summary = "";
                }
                String imageUrl = intent.getStringExtra("shareImagUrl");
                if (Validators.isEmpty(imageUrl)) {
                    imageUrl = "";
                }

                publicShare = new ShareDto();
                publicShare.setTitle(title);
                publicShare.setRemark(summary);
                publicShare.setImageUrl(imageUrl);
                publicShare.setTargetUrl(targetUrl);

                isShowCollect = intent.getBooleanExtra(IS_SHOW_COLLECT, true);

                if (shareSource == null) {
                    shareSource = "";
                }
                // A blank shareSource leaves publicName empty. Handler.getPublicName can then fill
                // it from the page once the page has loaded.
                if (!Validators.isEmpty(shareSource.trim())) {
                    publicName = shareSource;
                }

                subMsgId = getIntent().getStringExtra("publicMsgId");
                // Without an explicit id, the text after ?msgId= in targetUrl is used.
                if (Validators.isEmpty(subMsgId)) {
                    subMsgId = getMsgId(targetUrl);
                }

                // Applies header color and button flags from the query string. Public mode reads
                // no navigation config, so only query parameters count here.
                getParamFromUrlAndSet(contentUrl);

            } else {

                // A WebSettingConfig extra sets customBack and headColor first.
                // getParamFromUrlAndSet then keeps a true customBack, but a wktc parameter
                // replaces the color.
                if (intent.hasExtra(PARAM_NAVIGATION_SETTINGS)) {
                    WebSettingConfig config = (WebSettingConfig)intent.getSerializableExtra(PARAM_NAVIGATION_SETTINGS);
                    if (config != null) {
                        customBack = config.isCustomBack();
                        headColor = config.getBarColor();
                    }
                }

                url = intent.getStringExtra(PARAM_URL);
                LogUtils.debug(TAG, url);

                if (Validators.isEmpty(url)) {
                    ToastUtils.displayTextShort(this, "请求地址为空");
                    finish();
                    return;
                }
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }

                getParamFromUrlAndSet(url);

                needCheckResource = WhiteListUtils.checkInList(url);
            }
        }

        // Only reached on paths that did not finish early. The photo box camera stores its output
        // Uri in this store.
        noticeDb = new NoticeDB(this, getLoginedUser().getUserId());

        init();
    }

    /**
     * Reads wktc, customReturn, hideRightButton and showMoreButton from the query string. For
     * example, ?wktc=2af6f7&hideRightButton=1 sets headColor to #2af6f7, paints the header, turns
     * the title, back icon and right button white, and hides the more button. A missing parameter
     * leaves the current value alone. Any exception, such as an unparseable color, is logged, and
     * the parameters after it are not applied.
     */
    private void getParamFromUrlAndSet(String url) {
        try {
            Uri uri = Uri.parse(url);
            String titleColor = uri.getQueryParameter("wktc");
            String customReturn = uri.getQueryParameter("customReturn");
            String hideRightButton = uri.getQueryParameter("hideRightButton");
            String showMoreButton = uri.getQueryParameter("showMoreButton");

            // A customBack already set by the navigation config wins. Otherwise only
            // customReturn=1 turns it on.
            if (!customBack) {
                customBack = "1".equals(customReturn); //优先使用navi传过来的参数
            }
            if (!Validators.isEmpty(titleColor)) {
                headColor = titleColor;
            }

            //wktc=2af6f7
            if (!Validators.isEmpty(headColor)) {
                if (!headColor.startsWith("#")) {
                    headColor = "#" + headColor;
                }
                frameHead.setBackgroundColor(Color.parseColor(headColor));
                // A white header keeps the default dark title and back icon; the comparison
                // ignores case. Any other color switches these header elements to white.
                if (!headColor.toLowerCase().equals("#ffffff")) {
                    title.setTextColor(Color.WHITE);
                    returnBtn.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.btn_custom_back));
                    rightBtn.setTextColor(Color.WHITE);
                }
            }
            //hideRightButton=0，代表显示更多按钮
            if (!Validators.isEmpty(hideRightButton)) {
                isShowMoreBtn = hideRightButton.equals("0");
            }
            //showMoreButton=1,代表显示外链浏览器，复制链接按钮
            if (!Validators.isEmpty(showMoreButton)) {
                needCopyBtn = showMoreButton.equals("1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "webview set title color error");
        }
    }

    /**
     * Routes each result by request code. File chooser results answer mUploadMessage, the QR
     * result goes to BaseActivityUtils, and video, camera and album results are Base64-encoded and
     * passed to page functions. Those calls carry the unique id stored when the page made the
     * request. Every result goes to the QQ SDK first so that its share callbacks run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.debug(TAG, "11");
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }

        // Both chooser codes share one path, and the code decides the callback shape: a single Uri
        // for 555, a one-element Uri[] for 556. This matches the type stored in mUploadMessage.
        if (requestCode == FILECHOOSER_RESULTCODE || requestCode == FILECHOOSER_NEW_RESULTCODE) {

            if (resultCode == RESULT_OK) {
                LogUtils.debug(TAG, "22");
                if (mUploadMessage != null) {
                    LogUtils.debug(TAG, "33:" + mUploadMessage.toString() + ";data:" + data + ";code:" + resultCode);
                    Uri rlt = data == null ? null : data.getData();
                    LogUtils.debug(TAG, "44:" + rlt + ";" + cameraResult);
                    // A camera capture written to EXTRA_OUTPUT returns no data Uri, so the file at
                    // cameraResult is sent instead. If neither exists, null cancels the chooser.
                    if (rlt == null) {
                        if (cameraResult != null) {
                            String path = cameraResult.getPath();
                            File file = new File(path);
                            LogUtils.debug(TAG, "441:" + file);
                            LogUtils.debug(TAG, "4411");
                            if (requestCode == FILECHOOSER_RESULTCODE) {
                                mUploadMessage.onReceiveValue(Uri.fromFile(file));
                            } else {
                                mUploadMessage.onReceiveValue(new Uri[] {Uri.fromFile(file)});
                            }
                            mUploadMessage = null;
                            cameraResult = null;
                        } else {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                    } else {
                        if (requestCode == FILECHOOSER_RESULTCODE) {
                            mUploadMessage.onReceiveValue(rlt);
                        } else {
                            mUploadMessage.onReceiveValue(new Uri[] {rlt});
                        }
                        mUploadMessage = null;
                    }
                    LogUtils.debug(TAG, "55");
                }
            } else {
                // A cancelled or failed picker still answers the callback with null. The page
                // learns that nothing was chosen, and its file input can be used again.
                LogUtils.debug(TAG, "一一一");
                if (mUploadMessage != null) {
                    LogUtils.debug(TAG, "二二二");
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        } else if (requestCode == SAO_YI_SAO) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanner returns the decoded text under qr_url. BaseActivityUtils handles it
                // as a scan result coming from this page.
                String url = data.getStringExtra("qr_url");
                BaseActivityUtils.dealQRScanResult(this, getLoginedUser(), url, false, false, "", true);
            }
        } else if (requestCode == RECORD_VIDEO) {// 录制视频结果
            if (resultCode == Activity.RESULT_OK) {// 成功
                long recordTime = data.getLongExtra(RECORD_TIME, 0); // 视频有多长
                String videoPath = data.getStringExtra(VIDEO_PATH);// 视频地址
                String thumbnail = data.getStringExtra(VIDEO_THUMBNAIL);// 视频缩略图地址
                String videoStream = FileUtils.fileToBase64(videoPath);// 视频文件流
                if (Validators.isEmpty(videoStream)) {
                    LogUtils.debug(TAG, "视频流为空");
                } else {
                    String thumbnailStream = FileUtils.fileToBase64(thumbnail);// 视频缩略图文件流
                    if (Validators.isEmpty(thumbnailStream)) {
                        LogUtils.debug(TAG, "视频缩略图流为空");
                    } else {
                        // Base64 output may contain line breaks, which would end the single-quoted
                        // JavaScript string literals below, so they are removed.
                        videoStream = videoStream.replace("\n", "");
                        thumbnailStream = thumbnailStream.replace("\n", "");
                        // Milliseconds are truncated to whole seconds; for example, 12800 becomes
                        // 12.
                        int timeLength = (int)(recordTime / 1000);
                        if (webView != null) {
                            try {
                                // Calls doAfterVideo(id, videoBase64, seconds, thumbnailBase64).
                                // toJsString quotes the id; the Base64 strings go in single
                                // quotes.
                                String js = "doAfterVideo(" + toJsString(videoUniqueId) + ",'" + videoStream + "'," + timeLength + ",'" + thumbnailStream + "');";
                                LogUtils.debug(TAG, "视频上传js：" + js);
                                doJS(js);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {

                // Request code 2 is the photo box camera. Its output Uri was saved in noticeDb
                // before the camera started, and it is cleared once used.
                Uri captureResultUri = Uri.parse(noticeDb.getPhotoUrl());
                if (captureResultUri != null) {
                    imagePath = captureResultUri.getPath();
                    if (imagePath != null && !imagePath.equals("")) {
                        photoStream.add("'" + FileUtils.fileToBase64(imagePath).replace("\n", "") + "'");
                    }
                    if (webView != null) {
                        // photoStream prints as an array literal, giving e.g.
                        // doAfterPhoto("id",['AAA']). Clearing the list afterwards lets the next
                        // request start empty.
                        String js = "doAfterPhoto(" + toJsString(photoUniqueId) + "," + photoStream + ");";
                        LogUtils.debug(TAG, "社团拍照上传js：" + js);
                        LogUtils.debug(TAG, "photoStream:" + photoStream);
                        doJS(js);
                        noticeDb.setPhotoUrl("");
                        photoStream.clear();
                    }
                } else {
                    ToastUtils.displayTextShort(this, "获取拍照图片失败！");
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Request code 1 is the album picker. The selection is read from
                // TempAlbumResource, which this call also empties.
                photoList = TempAlbumResource.getAllImageItemAndSortAndClear(); //获取临时相册资源数据，并清空
                if (!Validators.isEmpty(photoList)) {
                    // A single picture is encoded as it is, on this thread. Several pictures are
                    // compressed on a worker thread while a progress dialog shows.
                    if (photoList.size() == 1) {
                        imagePath = photoList.get(0).imagePath;

                        if (imagePath != null && !imagePath.equals("")) {
                            photoStream.add("'" + FileUtils.fileToBase64(imagePath).replace("\n", "") + "'");
                        }

                        if (webView != null) {
                            String js = "doAfterPhoto(" + toJsString(photoUniqueId) + "," + photoStream + ");";
                            LogUtils.debug(TAG, "相册单张选择上传js：" + js);
                            LogUtils.debug(TAG, "photoStream:" + photoStream);
                            LogUtils.debug(TAG, "js:" + js);
                            doJS(js);
                            photoStream.clear();
                            photoList.clear();
                        }
                    } else {
                        final NewProgressDialog newProgressDialog = new NewProgressDialog(this);
                        newProgressDialog.show();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Iterator<ImageItem> iter = photoList.iterator();
                                    while (iter.hasNext()) {
                                        ImageItem item = iter.next();
                                        // Each picture is compressed into a new file named by a
                                        // fresh id, and that file's Base64 is sent. A null bitmap
                                        // removes the item through the iterator and shows a toast
                                        // naming its path.
                                        String newImagePath = FileUtils.getImageFileName(UUIDUtils.createId());
                                        Bitmap temp = ImageUtils.compressImage(CommonWebViewActivity.this, item.imagePath, newImagePath);
                                        if (temp != null) {
                                            photoStream.add("'" + FileUtils.fileToBase64(newImagePath).replace("\n", "") + "'");
                                        } else {
                                            iter.remove();
                                            ToastUtils.displayTextShort2Ui(CommonWebViewActivity.this, "图片地址[" + item.imagePath + "]选择失败");
                                        }
                                    }
                                    // The JS call and the list clearing are posted through handler
                                    // rather than run on the worker thread that built photoStream.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (webView != null) {
                                                String js = "doAfterPhoto(" + toJsString(photoUniqueId) + "," + photoStream + ");";
                                                LogUtils.debug(TAG, "相册多张选择上传js：" + js);
                                                LogUtils.debug(TAG, "photoStream:" + photoStream);
                                                LogUtils.debug(TAG, "js:" + js);
                                                doJS(js);
                                                photoStream.clear();
                                                photoList.clear();
                                            }
                                        }
                                    });

                                } catch (Throwable e) {
                                    LogUtils.error("error.out", e.getMessage(), e);
                                    ToastUtils.displayTextShort2Ui(CommonWebViewActivity.this, "图片处理失败，请重新尝试");
                                } finally {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            newProgressDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        });
                        thread.setName(CommonWebViewActivity.class.getSimpleName());
                        thread.start();

                    }
                } else {
                    ToastUtils.displayTextShort(this, "获取相册图片失败！");
                }
            }
        }
    }

    /**
     * Pauses the WebView. Public mode then saves the current address and leaves fullscreen video;
     * general mode notifies the page through wkOnPause().
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            isOnPause = true;
            if (isPublic) {
                currentUrl = webView.getUrl();
                if (customView != null) {
                    myWebChromeClient.onHideCustomView();
                }
            } else {
                doJS("wkOnPause()");
            }
        }
    }

    /**
     * In public mode, reloads the saved address only if a configuration change happened while
     * paused. rotate is cleared in either case, but currentUrl stays when no reload occurs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && isOnPause) {
            webView.onResume();
        }
        if (isPublic) {
            if (!Validators.isEmpty(currentUrl) && rotate) {
                webView.loadUrl(currentUrl, getWebViewHeader());
                currentUrl = null;
            }
            rotate = false;
        }
    }

    /**
     * Detaches the WebView from the layout before destroying it. It then unregisters each receiver
     * that initReceiver registered; those fields are still null if onCreate finished early, so
     * they are skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        rootLayout.removeView(webView);
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();

        if (scanQrReceiver != null) {
            unregisterReceiver(scanQrReceiver);
            scanQrReceiver = null;
        }
        if (voiceRecordReceiver != null) {
            unregisterReceiver(voiceRecordReceiver);
            voiceRecordReceiver = null;
        }
        if (videoRecordReceiver != null) {
            unregisterReceiver(videoRecordReceiver);
            videoRecordReceiver = null;
        }
        if (photoBoxReceiver != null) {
            unregisterReceiver(photoBoxReceiver);
            photoBoxReceiver = null;
        }
        if (commentBoxReceiver != null) {
            unregisterReceiver(commentBoxReceiver);
            commentBoxReceiver = null;
        }
    }

    /**
     * Steps are checked in order, and fullscreen video always closes first. Public mode then
     * finishes without using history. General mode hands the press to the page when customBack is
     * set, otherwise goes back in WebView history, and finishes only when there is no history
     * left.
     */
    @Override
    protected void onBackPress() {
        if (isPublic) {
            if (customView != null) {
                myWebChromeClient.onHideCustomView();
            } else {
                finish();
                LogUtils.debug(TAG, "activity finish");
            }
        } else {
            if (customView != null) {
                myWebChromeClient.onHideCustomView();
            } else if (customBack) {
                doJS("wkGoBack();");
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * Public mode only flags the change for onResume. General mode sends the page onRotate(1) or
     * onRotate(0). This follows the requested orientation, which showCustomView sets to landscape
     * and hideCustomView to portrait, not newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPublic) {
            rotate = true;
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                doJS("onRotate(1)");
            } else {
                doJS("onRotate(0)");
            }
        }
    }

    /**
     * Builds everything the page can trigger before any page loads: the audio converter, the
     * comment input, the receivers, the voice popup and both share sheets. initWebSettings and
     * initJsInterface run last because initJsInterface starts the load.
     */
    private void init() {

        initAudioConverter();

        initInputBoxLayout();

        //初始化广播接收者
        initReceiver();

        initVoicePopWindow();

        //公众号分享
        initRightPopupWindow();

        //网页分享
        initSharePopupWindow();

        // The header back button and the title both finish the activity directly. They skip
        // onBackPress's video, customBack and history handling.
        returnBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        title.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        moreImage.setImageDrawable(getResources().getDrawable(R.drawable.webview_more_selector));

        // Public mode hides the more button here; onPageFinished shows it again once the article
        // has loaded.
        if (isPublic) {
            rightBtn.setVisibility(View.GONE);
            moreSelectLayout.setVisibility(View.GONE);
        } else {
            if (isShowMoreBtn) { //默认显示更多按钮
                moreSelectLayout.setVisibility(View.VISIBLE);
            }
        }

        // The more button opens the right sheet in either mode, after reshaping it for the current
        // state.
        moreSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPublicShare = true;
                resetRightPopupWindow();
                showPopupWindow();
            }
        });

        initWebSettings();
        initJsInterface();
    }

    private void initAudioConverter() {
        // Loads the converter's native library asynchronously. Both outcomes are only logged.
        AndroidAudioConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug(TAG, "AndroidAudioConverter的so加载成功");
            }

            @Override
            public void onFailure(Exception error) {
                LogUtils.debug(TAG, "AndroidAudioConverter的so加载失败");
            }
        });
    }

    /**
     * 会话界面 输入框相关初始化
     */
    private void initInputBoxLayout() {
        // The send button of the comment input box calls sendComment.
        inputBoxModel = new InputBoxModel(this, 5, rootLayout, inputBoxLayout, new InputBoxModel.OnSendBtnClickListener() {
            @Override
            public void OnSendBtnClick() {
                sendComment();
            }
        });
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        // Sends the trimmed text to the page's doAfterComment, with the id from the comment
        // broadcast; JSON.toJSONString quotes and escapes the text. Empty text shows a prompt, and
        // text whose getRealLength exceeds 1000 is refused. After sending, the box is cleared and
        // hidden, and the keyboard is closed.
        String text = content.getEditableText().toString().trim();
        if (!text.equals("") && !text.equals(null)) {
            if (StringUtil.getRealLength(text) > 1000) {
                ToastUtils.displayTextShort(this, "文字内容不能超过500个汉字");
            } else {

                if (webView != null) {
                    String js = "javascript:doAfterComment(" + toJsString(commentUniqueId) + "," + JSON.toJSONString(text) + ");";
                    LogUtils.debug(TAG, "js:" + js);
                    doJS(js);
                }

                content.setText("");
                inputBoxLayout.setVisibility(View.GONE);
                setSoftInputStatus(content, false);

            }

        } else {

            ToastUtils.displayTextShort(this, "亲，写点啥呗");
        }
    }

    /**
     * Registers one receiver per kind of page request, each on its own action. Receivers that get
     * param.unique.id store it in a field, so the later result returns to the matching page
     * callback. All stay registered until onDestroy.
     */
    private void initReceiver() {
        //扫一扫
        scanQrReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if (intent.hasExtra("scanValue")) {
                        final String scanValue = intent.getStringExtra("scanValue");
                        // toJsString quotes the scanned value, and doAfterScan is called through a
                        // javascript: URL posted to the WebView.
                        if (webView != null)
                            webView.post(new Runnable() {
                                public void run() {
                                    String js = "javascript:doAfterScan(" + toJsString(scanValue) + ");";
                                    webView.loadUrl(js);
                                }
                            });
                    }
                }
            }
        };
        registerReceiver(scanQrReceiver, new IntentFilter("action.webview.scan.qrcode"));

        //朗诵
        voiceRecordReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing id makes the broadcast do nothing. Otherwise the format defaults to
                // mp3, and the voice popup opens at the bottom of the root layout.
                voiceUniqueId = intent.getStringExtra("param.unique.id");
                if (!Validators.isEmpty(voiceUniqueId)) {
                    audioFormat = intent.getStringExtra("param.audio.format");
                    if (Validators.isEmpty(audioFormat)) {
                        audioFormat = "mp3";
                    }
                    LogUtils.debug(TAG, "h5录音格式：" + audioFormat + "，uniqueId：" + voiceUniqueId);
                    voicePopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                }
            }
        };
        registerReceiver(voiceRecordReceiver, new IntentFilter("action_team_voice_record"));

        //小视频
        videoRecordReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Starts the recorder with RECORD_VIDEO. The id is kept for the doAfterVideo call
                // in onActivityResult.
                videoUniqueId = intent.getStringExtra("param.unique.id");
                if (!Validators.isEmpty(videoUniqueId)) {
                    Intent videoIntent = new Intent(CommonWebViewActivity.this, TeamVideoRecordActivity.class);
                    startActivityForResult(videoIntent, RECORD_VIDEO);
                }
            }
        };
        registerReceiver(videoRecordReceiver, new IntentFilter("action_team_video_record"));

        //下拉弹框 拍照/相册
        photoBoxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                photoUniqueId = intent.getStringExtra("param.unique.id");
                // The photo sheet is rebuilt on every request, so its album action uses this
                // request's photoNum.
                photoNum = intent.getIntExtra("param.photo.num", 9); // 获取图片张数,默认为9张
                if (!Validators.isEmpty(photoUniqueId)) {
                    initPhotoWindow();
                    dialog.show();
                }
            }
        };
        registerReceiver(photoBoxReceiver, new IntentFilter("action_team_photo_box"));

        //评论弹框
        commentBoxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commentUniqueId = intent.getStringExtra("param.unique.id");
                int type = intent.getIntExtra("param.comment.type", 0);
                // Type 0 closes and clears the box; type 1 opens it with focus and the keyboard.
                // Type 1 without an id is ignored, and so is any other type.
                if (!(type == 1 && Validators.isEmpty(commentUniqueId))) {
                    if (type == 0) {
                        inputBoxLayout.setVisibility(View.GONE);
                        setSoftInputStatus(content, false);
                        content.setText("");
                    } else if (type == 1) {
                        initInputBox();
                        inputBoxLayout.setVisibility(View.VISIBLE);
                        content.setText("");
                    }
                }
            }
        };
        registerReceiver(commentBoxReceiver, new IntentFilter("action_team_comment_box"));
    }

    /**
     * Focuses the field and opens the keyboard. If the emoji panel is showing, the emoticon
     * button's tag is set to false and a click is performed, so that button's own listener
     * switches the panel.
     */
    private void initInputBox() {
        content.requestFocus();
        setSoftInputStatus(content, true);
        if (faceLayout.getVisibility() == View.VISIBLE) {
            emoticonBtn.setTag(false);
            emoticonBtn.performClick();
        }
    }

    /**
     * 照片选择弹框(拍照/相册)
     */
    private void initPhotoWindow() {
        // Item order follows names: index 0 takes a photo and index 1 opens the album.
        String[] names = {getResources().getString(R.string.poput_pat), getResources().getString(R.string.poput_pic)};
        List<OnPopupItemClick> clicks = new ArrayList<OnPopupItemClick>();
        // 1.拍照
        clicks.add(new OnPopupItemClick() {
            @Override
            public void onClick() {

                // 检查sd卡是否存在
                if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                    ToastUtils.displayTextShort(CommonWebViewActivity.this, "SD卡不存在");
                } else {
                    // Request code 2 routes the capture to onActivityResult. The output Uri goes
                    // into noticeDb because that branch reads it from there.
                    result = ImageContextUtils.getImageFromCamera(CommonWebViewActivity.this, 2);
                    noticeDb.setPhotoUrl(result.getValue().toString());
                    dialog.dismiss();
                }
            }
        });
        // 2.相册
        clicks.add(new OnPopupItemClick() {
            @Override
            public void onClick() {
                // Request code 1, with photoNum passed as the picture count.
                ImageContextUtils.getMediaStoreImageForMulti(CommonWebViewActivity.this, 1, photoNum);
            }
        });
        dialog = PopupWindowUtils.show(CommonWebViewActivity.this, names, clicks, "", null, true);
    }

    /**
     * 初始化语音弹出框
     */
    private void initVoicePopWindow() {
        // Builds the voice popup once; the recorder model owns the press-to-record button. A
        // finished recording replaces the previous file. It is converted to MP3 when the page
        // asked for mp3, and then uploadVoiceStream sends it.
        RelativeLayout popupWindow = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.class_voice_popup, null);
        voicePopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        Button voiceBtn = (Button)popupWindow.findViewById(R.id.voiceBtn);

        final VoiceRecorderModel voiceRecorderModel = new VoiceRecorderModel(this, rootLayout, voiceBtn);

        voiceRecorderModel.initVoiceButton(mediaPlayer, new VoiceRecorderModel.OnRecordFinishedListener() {

            @Override
            public void onSuccess(String voiceId, final long voiceTimeLength, String voicePath) {
                LogUtils.debug(TAG, "录音时长：" + voiceTimeLength);
                // Deletes the previous recording before the field is reused for the new path.
                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
                voiceUrl = FileUtils.getVoiceFileName(voiceId);

                if ("mp3".equals(audioFormat)) {
                    File file = new File(voiceUrl);
                    IConvertCallback callback = new IConvertCallback() {
                        @Override
                        public void onSuccess(File convertedFile) {
                            LogUtils.debug(TAG, "音频转换成功，转换后地址：" + convertedFile.getAbsolutePath());
                            uploadVoiceStream(convertedFile.getAbsolutePath(), voiceTimeLength);
                        }

                        @Override
                        public void onFailure(Exception error) {
                            LogUtils.debug(TAG, "音频转换失败");
                            voicePopupWindow.dismiss();
                        }
                    };

                    // Conversion runs asynchronously. Its callback uploads the converted file, or
                    // closes the popup if conversion fails.
                    AndroidAudioConverter.with(CommonWebViewActivity.this).setFile(file).setFormat(AudioFormat.MP3).setCallback(callback).convert();
                } else {
                    uploadVoiceStream(voiceUrl, voiceTimeLength);
                }
            }
        });

        // Outside touch plus a transparent background lets a tap outside dismiss the popup. A tap
        // on its root view, handled below, dismisses it too.
        voicePopupWindow.setOutsideTouchable(true);
        voicePopupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        voicePopupWindow.setBackgroundDrawable(dw);
        voicePopupWindow.setAnimationStyle(R.style.anim_popupwindow);
        popupWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voicePopupWindow.dismiss();
            }
        });
    }

    /**
     * Closes the popup, then passes the file's Base64 (newlines removed) and its length in whole
     * seconds to doAfterVoice, using the stored voice id. For example, 4999 ms becomes 4. If the
     * encoding is empty, it only logs.
     */
    private void uploadVoiceStream(String fileName, long voiceTimeLength) {
        voicePopupWindow.dismiss();

        String voiceStream = FileUtils.fileToBase64(fileName);// 语音文件流
        if (Validators.isEmpty(voiceStream)) {
            LogUtils.debug(TAG, "音频流为空");
        } else {
            voiceStream = voiceStream.replace("\n", "");
            int timeLength = (int)(voiceTimeLength / 1000);
            if (webView != null) {
                try {
                    String js = "doAfterVoice(" + toJsString(voiceUniqueId) + ",'" + voiceStream + "'," + timeLength + ");";
                    LogUtils.debug(TAG, "录音上传js：" + js);
                    doJS(js);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies the common settings first, then mode-specific ones. Public mode always enables wide
     * viewport, app cache, DOM storage and file access. General mode takes the wide-viewport
     * choice (default true) and the HTML5 cache choice (default false) from intent extras.
     */
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true); // 设置是否支持变焦
        webSettings.setDisplayZoomControls(false); // 隐藏缩放按钮
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptEnabled(true); // 设置webview支持javascript脚本
        String ua = webSettings.getUserAgentString();
        webSettings.setUserAgentString(ua + "_jalvilio"); // 加入weike后缀，用来判断在webview中
        webSettings.setSavePassword(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load some HTTP content under the WebView's compatibility rules.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (isPublic) {
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadsImagesAutomatically(true);
            //不保存表单数据
            webSettings.setSaveFormData(false);
            // 支持h5 缓存
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCacheMaxSize(8 * 1024 * 1024L); // 限制缓存大小为8M
            final String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
            webSettings.setAppCachePath(appCachePath);
            webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
            webSettings.setDomStorageEnabled(true); // 设置h5页面使用localStore
            webSettings.setAllowFileAccess(true); // 开启本地文件读取
        } else {
            boolean isSupportHtml5 = getIntent().getBooleanExtra(PARAM_SUPPORT_HTML5, false);
            boolean isUseWideViewPort = getIntent().getBooleanExtra(PARAM_USE_WIDE_VIEW_PORT, true);

            if (isUseWideViewPort) {
                webSettings.setUseWideViewPort(true);
            }

            webSettings.setPluginState(WebSettings.PluginState.ON);

            if (isSupportHtml5) {
                // 支持h5 缓存
                webSettings.setAppCacheEnabled(true);
                webSettings.setAppCacheMaxSize(8 * 1024 * 1024L); // 限制缓存大小为8M
                final String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
                webSettings.setAppCachePath(appCachePath);
                webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
                webSettings.setDomStorageEnabled(true); // 设置h5页面使用localStore
                webSettings.setAllowFileAccess(true); // 开启本地文件读取
            }

        }
    }

    /**
     * Installs the page-facing objects and the clients, then starts the load. It registers
     * androidInterface (JsInterface, both modes), handler (Handler, public mode only) and
     * _VideoEnabledWebView. These are added before loadUrl so the first page can see them.
     */
    private void initJsInterface() {
        JsInterface jsInterface = new JsInterface(this, this);

        jsInterface.setWebView(webView);
        jsInterface.setLoginedUser(getLoginedUser());

        // Callbacks JsInterface raises for page requests: setting the header quick button, a page
        // share, and system subscription data for the public share.
        jsInterface.setJsCallBack(new JsInterface.JSCallBack() {
            @Override
            public void setQuickBtn(String iconUrl, String nameValue, final String backFn) {
                initQuickArea(iconUrl, nameValue, backFn);
            }

            @Override
            public void sendShare(String icon, String title, String remark, String url, int type, List<String> innerType) {
                //设置分享参数
                isPublicShare = false;
                // otherShare is reused, so a call without a remark keeps the previous remark.
                if (otherShare == null) {
                    otherShare = new ShareDto();
                }
                // Without an icon, a fixed default image URL is shared and the bundled
                // SHARE_ICON_PATH file becomes the WeChat thumbnail. With an icon, it is cached
                // under IMAGE_PATH_TEMP with its MD5 as the file name. A background thread
                // downloads it only if that file does not exist yet.
                if (Validators.isEmpty(icon)) {
                    otherShare.setImageUrl("http://files.example//common/share_icon.png");
                    otherShare.setWeChatPicUrl(SHARE_ICON_PATH);
                } else {
                    otherShare.setImageUrl(icon);
                    final String savePath = Constants.IMAGE_PATH_TEMP + SecurityUtils.encodeByMD5(icon);
                    File file = new File(savePath);
                    if (!file.exists()) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ImageUtils.saveImage(icon, savePath);
                            }
                        });
                        thread.setName(CommonWebViewActivity.class.getSimpleName());
                        thread.start();
                    }
                    otherShare.setWeChatPicUrl(savePath);
                }
                // Title and URL are both required. Without them the image data is still stored,
                // but no sheet opens.
                if (!Validators.isEmpty(title) && !Validators.isEmpty(url)) {
                    if (remark != null) {
                        otherShare.setRemark(remark);
                    }
                    otherShare.setTitle(title);
                    otherShare.setTargetUrl(url);
                    // The sheet is filtered right away; showing it is posted through handler.
                    resetSharePopupWindow(type, innerType);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPopupWindow();
                        }
                    });
                }
            }

            @Override
            public void sendSysSubInfo(String icon, String title, String remark, String publicIconUrl, String pId) { //系统订阅号数据上传

                // publicIconUrl becomes the avatarUrl sent when an item is collected.
                iconUrl = publicIconUrl;

                if (publicShare == null) {
                    publicShare = new ShareDto();
                }

                if (!Validators.isEmpty(pId)) {
                    publicId = pId;
                }

                if (Validators.isEmpty(icon)) {
                    publicShare.setImageUrl("http://files.example//common/share_icon.png");
                    publicShare.setWeChatPicUrl(SHARE_ICON_PATH);
                } else {
                    publicShare.setImageUrl(icon);
                    final String savePath = Constants.IMAGE_PATH_TEMP + SecurityUtils.encodeByMD5(icon);
                    File file = new File(savePath);

                    if (!file.exists()) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ImageUtils.saveImage(icon, savePath);
                            }
                        });
                        thread.setName(CommonWebViewActivity.class.getSimpleName());
                        thread.start();
                    }
                    publicShare.setWeChatPicUrl(savePath);
                }
                publicShare.setTitle(title);
                if (!Validators.isEmpty(remark)) {
                    publicShare.setRemark(remark);
                }
                // Uses targetUrl from the intent, not an address from the page, so the public
                // share points at the article link without userId.
                publicShare.setTargetUrl(targetUrl);
            }
        });

        webView.addJavascriptInterface(jsInterface, "androidInterface");

        if (isPublic) {
            // Only public pages get this object. The scripts injected in onPageFinished call it to
            // report the remark and the account name.
            webView.addJavascriptInterface(new Handler(), "handler");
        }

        webView.setWebViewClient(new WebViewClient() {
            // In public mode, reports the time since the load started, with the error description
            // under the success key. webStartLoad is not reset here.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (isPublic) {
                    if (webStartLoad != 0) {
                        int cost = (int)(System.currentTimeMillis() - webStartLoad);
                        Map<String, String> map = new HashMap<>();
                        map.put("success", description);
                        MobclickAgent.onEventValue(CommonWebViewActivity.this, "public_webview_loding_cost", map, cost);
                    }
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                LogUtils.debug(TAG, "onScaleChanged:" + oldScale + ":" + newScale);
                super.onScaleChanged(view, oldScale, newScale);
            }

            // Any certificate error cancels the load, without asking the user.
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                handler.cancel();
            }

            // When needCheckResource is set, a resource URL that fails WhiteListUtils gets an
            // empty response with null MIME type, encoding and body, so it does not load.
            // Otherwise the WebView fetches it normally.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtils.debug(TAG, "resource:" + url);
                if (!needCheckResource) {
                    return super.shouldInterceptRequest(view, url);
                }
                if (WhiteListUtils.checkInList(url)) {
                    return super.shouldInterceptRequest(view, url);
                }
                return new WebResourceResponse(null, null, null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug(TAG, "override url:" + url);

                if ("weikescheme://__WEIKEJB_QUEUE_MESSAGE__".equals(url)) {
                    doJS("JalvilioJSBridge.fetchQueue();");
                } else {
                    if (url.startsWith("weixin://wap/pay?")) { //微信h5支付
                        LogUtils.debug(TAG, "微信H5支付");
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url.startsWith("http")) {
                        view.loadUrl(url, getWebViewHeader());

                        if (isPublic) {
                            // Public mode starts timing the new load. General mode hides the right
                            // and quick buttons until the new page sets them again through
                            // setQuickBtn.
                            webStartLoad = System.currentTimeMillis();
                        } else {
                            rightBtn.setVisibility(View.GONE);
                            quickBtnArea.setVisibility(View.GONE);
                        }
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }

            // Shows the bar each time a load starts. It is hidden again by onProgressChanged at
            // 100 or by onPageFinished.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Public mode reveals the more button and reports the load cost once. General mode
            // restores the title stored for this URL. In both modes, the bridge script from assets
            // is then injected into the finished page, and public pages read the text and
            // publicName elements into Handler.
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if (isPublic) {
                    moreSelectLayout.setVisibility(View.VISIBLE);

                    if (webStartLoad != 0) {
                        int cost = (int)(System.currentTimeMillis() - webStartLoad);
                        Map<String, String> map = new HashMap<>();
                        map.put("success", "success");
                        MobclickAgent.onEventValue(CommonWebViewActivity.this, "public_webview_loding_cost", map, cost);
                        webStartLoad = 0;
                    }
                } else {
                    String titleStr = titles.get(webView.getUrl());
                    if (!Validators.isEmpty(titleStr)) {
                        title.setText(titleStr);
                    }
                }
                try {
                    // The script is read from assets on every page finish. An IO error only skips
                    // the injection.
                    String bridgeJs = IOUtils.toString(getAssets().open("JalvilioJSBridge.js"), "utf-8");
                    doJS(bridgeJs);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (isPublic) {
                    // These scripts read the innerText of the article's elements with ids text and
                    // publicName and send it to window.handler.
                    doJS("window.handler.getRemark(document.getElementById('text').innerText);");
                    doJS("window.handler.getPublicName(document.getElementById('publicName').innerText);");
                }
                super.onPageFinished(view, url);
            }
        });

        // Kept in a field because onPause and onBackPress call its onHideCustomView.
        myWebChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(myWebChromeClient);

        // Downloads are not handled in the app; the URL is handed to an ACTION_VIEW intent.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.addJavascriptInterface(new JavaScriptInterface(myWebChromeClient), "_VideoEnabledWebView");

        // Public mode starts timing and loads contentUrl; general mode loads url. Both loads send
        // getWebViewHeader.
        if (isPublic) {
            webStartLoad = System.currentTimeMillis();
            webView.loadUrl(contentUrl, getWebViewHeader());
        } else {
            webView.loadUrl(url, getWebViewHeader());
        }
    }

    /**
     * Sets the header's right action for the page. A non-empty name shows a text button, cut to 6
     * by StringUtil.cutOut. Otherwise a non-empty icon URL shows the image button, and with
     * neither both are hidden. Either button runs the page function named by backFn; for example,
     * backFn onShare loads javascript:onShare();. Visibility changes are posted through handler,
     * and the other button's click listener is cleared.
     */
    private void initQuickArea(String iconUrl, String nameValue, final String backFn) {

        if (!Validators.isEmpty(nameValue)) {

            rightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String javascript = "javascript:" + backFn + "();";
                    webView.loadUrl(javascript);
                }
            });

            quickBtnArea.setOnClickListener(null);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    rightBtn.setText(StringUtil.cutOut(nameValue, 6, ""));
                    rightBtn.setVisibility(View.VISIBLE);
                    quickBtnArea.setVisibility(View.GONE);
                }
            });
        } else if (!Validators.isEmpty(iconUrl)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    quickBtnArea.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.GONE);
                }
            });

            rightBtn.setOnClickListener(null);

            quickBtnArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String javascript = "javascript:" + backFn + "();";
                    webView.loadUrl(javascript);
                }
            });

            // The icon is fetched on a ThreadUtils task and applied through quickBtn.post. Fetch
            // errors are printed and leave the previous background in place.
            ThreadUtils.schedule(new Runnable() {

                @Override
                public void run() {
                    URL url;
                    try {
                        url = new URL(iconUrl);
                        InputStream is = url.openStream();
                        Drawable drawable = Drawable.createFromStream(is, "");
                        quickBtn.post(new Runnable() {

                            @Override
                            public void run() {

                                quickBtn.setBackgroundDrawable(drawable);
                            }
                        });
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    quickBtnArea.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Enters fullscreen video. If one is already showing, the new request is refused by telling
     * its callback that it is hidden. Otherwise the view goes into a black FullscreenHolder on the
     * decor view, the window gets the fullscreen and keep-screen-on flags, and landscape is
     * requested.
     */
    private void showCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        LogUtils.debug(TAG, "onShowCustomView");
        if (customView != null) {
            callback.onCustomViewHidden();
        } else {
            FrameLayout decor = (FrameLayout)this.getWindow().getDecorView();
            fullscreenContainer = new FullscreenHolder(this);
            fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
            decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
            customView = view;
            customViewCallback = callback;
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; //全屏
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; //屏幕常亮
            getWindow().setAttributes(attrs);
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Reverses showCustomView when fullscreen is active. It removes the container and clears the
     * fields before notifying the saved callback, then clears the window flags and requests
     * portrait. With nothing showing, it returns at once.
     */
    private void hideCustomView() {
        LogUtils.debug(TAG, "onHideCustomView");
        if (customView == null) {
            return;
        }
        FrameLayout decor = (FrameLayout)this.getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        // Show the content view.
        webView.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN; //全屏
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; //屏幕常亮
        getWindow().setAttributes(attrs);
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * FLAG_FULLSCREEN is passed as the mask, so visible=true clears the flag and false sets it,
     * leaving all other window flags untouched.
     */
    private void setStatusBarVisibility(boolean visible) {
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private MyWebChromeClient myWebChromeClient;

    /**
     * Chrome client handling geolocation prompts, file choosers, titles, progress and fullscreen
     * video.
     */
    private class MyWebChromeClient extends WebChromeClient {

        /**
         * Shows a bottom prompt instead of answering at once. The decision reaches the page only
         * through the dismiss listener, which passes locationAllowed to the callback with retain
         * false. Refuse dismisses with false. Agree dismisses with true when the permission is
         * already granted or the SDK is below 23; otherwise it waits for
         * onRequestPermissionsResult, which decides and dismisses.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
            LogUtils.debug(TAG, "onGeolocationPermissionsShowPrompt()");
            locationCallback = new LocationCallback() {
                @Override
                public void locationPermission(boolean allowed) {

                    if (allowed) {
                        callback.invoke(origin, true, false);
                    } else {
                        callback.invoke(origin, false, false);
                    }
                }
            };

            if (locationDialog == null) {
                initLocationPopupWindow();
            }
            // Reset before showing, so dismissing the prompt by tapping outside counts as a
            // refusal.
            locationAllowed = false;
            View popWindow = locationDialog.getContentView();
            TextView tip = (TextView)popWindow.findViewById(R.id.tip);
            Button refuseBtn = (Button)popWindow.findViewById(R.id.refuseBtn);
            Button agreeBtn = (Button)popWindow.findViewById(R.id.agreeBtn);

            locationDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    LogUtils.debug(TAG, "询问地理位置popupWindow onDismiss，locationAllowed：" + locationAllowed);
                    if (locationCallback != null) {
                        locationCallback.locationPermission(locationAllowed);
                    }
                }
            });

            tip.setText(origin + "需要获取您的地理位置");
            refuseBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    LogUtils.debug(TAG, "拒绝地理位置");
                    locationAllowed = false;
                    locationDialog.dismiss();
                }
            });
            agreeBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    LogUtils.debug(TAG, "允许地理位置");
                    // This local variable shadows the field, which is why the field is set
                    // explicitly through CommonWebViewActivity.this.
                    boolean locationAllowed = PermissionManager.requestPermissions(CommonWebViewActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
                    if (locationAllowed) {
                        CommonWebViewActivity.this.locationAllowed = true;
                        locationDialog.dismiss();
                    } else {
                        if (android.os.Build.VERSION.SDK_INT < 23) {
                            CommonWebViewActivity.this.locationAllowed = true;
                            locationDialog.dismiss();
                        }
                    }
                }

            });

            locationDialog.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        }

        @Override
        public boolean onJsTimeout() {
            LogUtils.debug(TAG, "onJsTimeout()");
            return super.onJsTimeout();
        }

        @Override
        public boolean onJsConfirm(com.tencent.smtt.sdk.WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(com.tencent.smtt.sdk.WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsAlert(com.tencent.smtt.sdk.WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * Updates the header. In general mode it also records the title for the view's current
         * URL, so onPageFinished can restore it later.
         */
        @Override
        public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, final String receivedTitle) {
            title.setText(receivedTitle);
            if (!isPublic) {
                String url = view.getUrl();
                titles.put(url, receivedTitle);
            }
        }

        /**
         * Older WebView file-chooser entry points. They store the single-Uri callback and open the
         * camera/album dialog in legacy mode; the one-argument form accepts any type.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            showAlbumDialog(acceptType, null, false);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "*/*");
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        // For Android > 5.0
        @Override
        @TargetApi(21)
        public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // The Uri[] callback goes into the same field. The isAndroid5 flag makes results use
            // code 556 and the array form. Returning true tells the WebView that this chooser is
            // being handled.
            mUploadMessage = filePathCallback;
            showAlbumDialog(null, fileChooserParams, true);

            return true;
        }

        /**
         * Feeds each progress step to the bar, and hides the bar as soon as progress reaches 100.
         */
        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {
            LogUtils.debug(TAG, "onProgressChanged:" + newProgress);
            progressBar.updateProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtils.debug(TAG, "consoleMessage--" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * Returns an empty full-size frame, so no loading indicator is drawn while a video starts.
         */
        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(CommonWebViewActivity.this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(params);
            return frameLayout;
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }
    }

    /**
     * Black container for fullscreen video. onTouchEvent returns true, so touches the video view
     * does not take are consumed here instead of reaching the page behind.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * 初始化定位弹出框
     */
    private void initLocationPopupWindow() {
        // Built lazily on the first prompt. Outside touch plus a background drawable lets a tap
        // outside dismiss it, and the dismiss listener then reports the current locationAllowed.
        LinearLayout popWindow = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.webview_location, null);

        locationDialog = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        locationDialog.setOutsideTouchable(true);
        locationDialog.setTouchable(true);
        locationDialog.setBackgroundDrawable(new BitmapDrawable());
        locationDialog.setAnimationStyle(R.style.anim_popupwindow);
    }

    /**
     * Offers the camera or a file picker for a pending mUploadMessage. isAndroid5 picks both the
     * request code and the result shape: 556 with a Uri[] for onShowFileChooser, 555 with a single
     * Uri for the older calls. Paths that cannot start an activity, and the cancel item, answer
     * the callback with null so the page is not left waiting.
     */
    private void showAlbumDialog(final String acceptType, final WebChromeClient.FileChooserParams fileChooserParams, final boolean isAndroid5) {
        String[] names = {getResources().getString(R.string.poput_pat), getResources().getString(R.string.poput_pic)};
        List<OnPopupItemClick> clicks = new ArrayList<OnPopupItemClick>();
        // 1.拍照
        clicks.add(new OnPopupItemClick() {
            @Override
            public void onClick() {
                // 检查sd卡是否存在
                if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                    ToastUtils.displayTextShort(CommonWebViewActivity.this, "SD卡不存在");
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                } else {
                    // Only checks the camera permission. Without it, a toast shows and the chooser
                    // is cancelled; no permission request is made.
                    boolean isOk = PermissionManager.checkPermission(CommonWebViewActivity.this, Manifest.permission.CAMERA);
                    if (!isOk) {
                        ToastUtils.displayTextShort(CommonWebViewActivity.this, "拍照错误，请确保拍照权限已被授予");
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                    } else {
                        // 创建文件夹目录
                        File file = new File(Constants.IMAGE_PATH_TEMP);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // A fresh id names each capture file, and cameraResult keeps its Uri for
                        // onActivityResult.
                        String filePath = Constants.IMAGE_PATH_TEMP + UUIDUtils.createId() + ".jpg";
                        cameraResult = Uri.fromFile(new File(filePath));
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraResult);
                        if (isAndroid5) {
                            startActivityForResult(intent, FILECHOOSER_NEW_RESULTCODE);
                        } else {
                            startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                        }
                    }
                }
            }
        });
        // 2.相册
        clicks.add(new OnPopupItemClick() {
            @Override
            public void onClick() {
                if (isAndroid5) {
                    // The WebView's own FileChooserParams build the picker intent, so the page's
                    // accept types apply.
                    Intent intent = fileChooserParams.createIntent();
                    try {
                        startActivityForResult(intent, FILECHOOSER_NEW_RESULTCODE);
                    } catch (ActivityNotFoundException e) {
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                        ToastUtils.displayTextShort(CommonWebViewActivity.this, "Cannot Open File Chooser");
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType(acceptType);
                    Intent chooser = Intent.createChooser(intent, "文件选择");
                    startActivityForResult(chooser, FILECHOOSER_RESULTCODE);
                }
            }
        });
        OnPopupItemClick cancelListener = new OnPopupItemClick() {
            @Override
            public void onClick() {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        };
        // cancelListener is passed as the cancel action, so dismissing without a choice resolves
        // the callback with null.
        Dialog albumDialog = PopupWindowUtils.show(CommonWebViewActivity.this, names, clicks, true, cancelListener, false);
        albumDialog.show();
    }

    /**
     * Exposed to public pages as window.handler; onPageFinished calls both methods with text read
     * from the article.
     */
    public class Handler { //js方法调用名称

        @JavascriptInterface
        public void getPublicName(String data) {
            // Page text is used only when the shareSource extra was blank, so an explicit source
            // wins.
            if (Validators.isEmpty(shareSource.trim())) {
                publicName = data.trim();
            }
        }

        @JavascriptInterface
        public void getRemark(String data) {
            if (publicShare == null) {
                publicShare = new ShareDto();
            }
            // Fills only an empty remark, so a remark from the extras or sendSysSubInfo wins. A
            // remark whose getRealLength exceeds 100 is cut by StringUtil.cutOut, with ...
            // appended.
            if (Validators.isEmpty(publicShare.getRemark())) {
                publicShare.setRemark(data.trim());
                if (StringUtil.getRealLength(publicShare.getRemark()) > 100) {
                    publicShare.setRemark(StringUtil.cutOut(publicShare.getRemark(), 100, "..."));
                }
            }
        }
    }

    /**
     * Exposed as _VideoEnabledWebView, so page script can leave fullscreen when a video ends.
     */
    private class JavaScriptInterface {
        WebChromeClient mWebChromeClient;

        JavaScriptInterface(WebChromeClient webChromeClient) {
            mWebChromeClient = webChromeClient;
        }

        /**
         * JavaScript interface methods are called off the main thread, so hiding the fullscreen
         * view is posted to the main looper.
         */
        @JavascriptInterface
        public void notifyVideoEnd() {
            // 视频播放结束，回到主线程退出全屏
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mWebChromeClient != null) {
                        mWebChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }

    /**
     * 初始化公众号分享弹出框
     */
    private void initRightPopupWindow() {
        // Inflates the sheet once and sends every button's clicks to this activity's onClick. The
        // first three children of share_content get skin icons 0 to 2. The fourth child is a row
        // whose first entry gets icon 3, so the layout's child order must match these indices.
        // WeChat and QQ items start hidden when the area package disables external sharing.
        LinearLayout popWindow = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.share, null);
        LinearLayout aboveLayout = (LinearLayout)popWindow.findViewById(R.id.share_content);
        LinearLayout belowLayout = (LinearLayout)popWindow.findViewById(R.id.other_option);
        Button cancel = (Button)popWindow.findViewById(R.id.cancel);

        TextView forwardView = (TextView)aboveLayout.getChildAt(0);
        forwardView.setOnClickListener(this);
        setSkinDrawableTop(forwardView, 0);

        TextView classView = (TextView)aboveLayout.getChildAt(1);
        classView.setOnClickListener(this);
        setSkinDrawableTop(classView, 1);

        TextView circleView = (TextView)aboveLayout.getChildAt(2);
        circleView.setOnClickListener(this);
        setSkinDrawableTop(circleView, 2);

        LinearLayout otherView = (LinearLayout)aboveLayout.getChildAt(3);

        for (int i = 0; i < otherView.getChildCount(); i++) {
            TextView view = (TextView)otherView.getChildAt(i);
            if (i == 0) {
                setSkinDrawableTop(view, 3);
            }
            view.setOnClickListener(this);
        }

        TextView wxMoment = (TextView)popWindow.findViewById(R.id.moment);
        TextView wxFriend = (TextView)popWindow.findViewById(R.id.weixin_friend);
        TextView qqFriend = (TextView)popWindow.findViewById(R.id.qq_friend);
        TextView qqZone = (TextView)popWindow.findViewById(R.id.qq_zone);

        //微信和qq是否开启
        boolean shareEnable = AreaPackageConfig.isSupportOtherShare();
        if (!shareEnable) {
            wxMoment.setVisibility(View.GONE);
            wxFriend.setVisibility(View.GONE);
            qqFriend.setVisibility(View.GONE);
            qqZone.setVisibility(View.GONE);
        }

        for (int i = 0; i < belowLayout.getChildCount(); i++) {
            TextView view = (TextView)belowLayout.getChildAt(i);
            view.setOnClickListener(this);
        }

        cancel.setOnClickListener(this);

        rightPopWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        rightPopWindow.setOutsideTouchable(true);
        rightPopWindow.setTouchable(true);
        // Dismissing the sheet, by a button or an outside tap, hides the dimming foreground that
        // showPopupWindow revealed.
        rightPopWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                foreGround.post(new Runnable() {
                    public void run() {
                        foreGround.setVisibility(View.GONE);
                    }

                });
            }

        });
        rightPopWindow.setBackgroundDrawable(new BitmapDrawable());
        rightPopWindow.setAnimationStyle(R.style.anim_popupwindow);
    }

    /**
     * Hides the soft keyboard, shows the sheet chosen by isPublicShare at the bottom of
     * rootLayout, and reveals the dimming foreground. The sheet's dismiss listener hides the
     * foreground again.
     */
    public void showPopupWindow() {
        if (rightPopWindow != null || sharePupWindow != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            if (isPublicShare) {

                if (rightPopWindow != null)
                    rightPopWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            } else {

                if (sharePupWindow != null)
                    sharePupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            }
            foreGround.post(new Runnable() {
                public void run() {
                    foreGround.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 显示浏览器
     *
     * @param context
     * @param url
     */
    public static void showWebViewPageByUrl(Context context, String url) {
        // Turns HTML5 cache support on by default.
        showWebViewPageByUrl(context, url, true);
    }

    /**
     * show webViewPage by url
     *
     * @param context
     * @param url
     */
    public static void showWebViewPageByUrl(Context context, String url, boolean isSupportHtml5) {
        // Uses no extra bundle and turns wide viewport and the more button on.
        showWebViewPageByUrl(context, url, null, isSupportHtml5, true, true);
    }

    /**
     * Starts general mode. Bundle extras are added first, so the explicit parameters below
     * override any keys they share.
     */
    public static void showWebViewPageByUrl(Context context, String url, Bundle bundle, boolean isSupportHtml5, boolean isUseWideViewPort, boolean isShowMoreBtn) {
        Intent intent = new Intent();
        intent.setClass(context, CommonWebViewActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_SUPPORT_HTML5, isSupportHtml5);
        intent.putExtra(PARAM_USE_WIDE_VIEW_PORT, isUseWideViewPort);
        intent.putExtra(IS_SHOW_MORE, isShowMoreBtn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

    public static void showWebViewPageByUrl(Context context, String url, Bundle bundle, boolean isSupportHtml5) {
        showWebViewPageByUrl(context, url, bundle, isSupportHtml5, true, true);
    }

    /**
     * 重置分享弹出层
     */
    private void resetRightPopupWindow() {
        // Reshapes the sheet before each show. General mode hides the whole share section, plus
        // collect, report and subscription detail. Public mode scrolls both rows back to the start
        // and shows WeChat and QQ only when their apps are installed and external sharing is
        // allowed. It hides other targets by user type and area package settings. Copy and
        // open-in-browser follow needCopyBtn in both modes.
        if (rightPopWindow != null && rightPopWindow.getContentView() != null) {
            View popWindow = rightPopWindow.getContentView();

            View aboveLine = popWindow.findViewById(R.id.share_line1);
            TextView shareTip = (TextView)popWindow.findViewById(R.id.share_tip);
            HorizontalScrollView shareArea = (HorizontalScrollView)popWindow.findViewById(R.id.share_area);
            HorizontalScrollView belowArea = (HorizontalScrollView)popWindow.findViewById(R.id.below_area);

            TextView wxFriend = (TextView)popWindow.findViewById(R.id.weixin_friend);
            TextView wxMoment = (TextView)popWindow.findViewById(R.id.moment);
            TextView qqFriend = (TextView)popWindow.findViewById(R.id.qq_friend);
            TextView qqZone = (TextView)popWindow.findViewById(R.id.qq_zone);
            TextView subscription = (TextView)popWindow.findViewById(R.id.subscription_detail);
            TextView collectPublic = (TextView)popWindow.findViewById(R.id.collect_public);
            TextView report = (TextView)popWindow.findViewById(R.id.report);
            TextView refresh = (TextView)popWindow.findViewById(R.id.refresh);
            TextView copy = (TextView)popWindow.findViewById(R.id.copy);
            TextView openBrowser = (TextView)popWindow.findViewById(R.id.open_browser);

            TextView classCircle = (TextView)popWindow.findViewById(R.id.class_circle);

            TextView circleShare = (TextView)popWindow.findViewById(R.id.circle_share);

            TextView learningCircle = (TextView)popWindow.findViewById(R.id.learning_circle);
            if (needCopyBtn) { //复制链接，浏览器打开
                copy.setVisibility(View.VISIBLE);
                openBrowser.setVisibility(View.VISIBLE);
            } else {
                copy.setVisibility(View.GONE);
                openBrowser.setVisibility(View.GONE);
            }
            if (!isPublic) { //非公众号 分享到各个地方不显示
                aboveLine.setVisibility(View.GONE);
                shareTip.setVisibility(View.GONE);
                shareArea.setVisibility(View.GONE);
                subscription.setVisibility(View.GONE); //分享到各个地方不显示
                collectPublic.setVisibility(View.GONE);
                report.setVisibility(View.GONE);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)refresh.getLayoutParams();
                // With subscription detail hidden, the refresh item's margins change to 15 dp and
                // 25 dp. The params object is changed in place and takes effect at the next
                // layout.
                params.setMargins((int)DisplayUtils.getPxByDp(this, 15), 0, (int)DisplayUtils.getPxByDp(this, 25), 0);
            } else {
                shareArea.fullScroll(View.FOCUS_LEFT); //跳转到左边
                belowArea.fullScroll(View.FOCUS_LEFT); //跳转到左边
                wxFriend.setVisibility(View.VISIBLE);
                wxMoment.setVisibility(View.VISIBLE);
                qqFriend.setVisibility(View.VISIBLE);
                qqZone.setVisibility(View.VISIBLE);

                // Checks the WeChat package and the two QQ packages. The QQ items stay visible if
                // either QQ app is present.
                if (!isPkgInstalled("com.tencent.mm")) {
                    wxFriend.setVisibility(View.GONE);
                    wxMoment.setVisibility(View.GONE);
                }
                if (!isPkgInstalled("com.tencent.qqlite") && !isPkgInstalled("com.tencent.mobileqq")) {
                    qqFriend.setVisibility(View.GONE);
                    qqZone.setVisibility(View.GONE);
                }

                //微信和qq是否开启
                boolean shareEnable = AreaPackageConfig.isSupportOtherShare();
                if (!shareEnable) {
                    wxFriend.setVisibility(View.GONE);
                    wxMoment.setVisibility(View.GONE);
                    qqFriend.setVisibility(View.GONE);
                    qqZone.setVisibility(View.GONE);
                }

                // The class circle needs a teacher with isJxhdEnable true, and the area package
                // must allow class shares.
                if (UserType.TEACHER == getLoginedUser().getUserType() && getLoginedUser().isJxhdEnable()) {
                    if (!AreaPackageConfig.canShareToClass()) {
                        classCircle.setVisibility(View.GONE);
                    }

                } else {
                    classCircle.setVisibility(View.GONE);
                }
                //分享到圈子
                if (!AreaPackageConfig.canShareToCircle()) {
                    circleShare.setVisibility(View.GONE);
                }
                //分享到学习圈
                if (!AreaPackageConfig.canShareToLearningCircle()) {
                    learningCircle.setVisibility(View.GONE);
                }
                // Previews and menu pages get no collect, report or share section.
                if (preview || menu) { //预览
                    collectPublic.setVisibility(View.GONE);
                    aboveLine.setVisibility(View.GONE);
                    shareTip.setVisibility(View.GONE);
                    shareArea.setVisibility(View.GONE);
                    report.setVisibility(View.GONE);
                } else {
                    if (Validators.isEmpty(subMsgId)) {
                        report.setVisibility(View.GONE);
                    }

                    //如果区域包订阅号收藏和分享功能都不显示
                    if (!AreaPackageConfig.canShareToCollection()) {
                        collectPublic.setVisibility(View.GONE);
                    }
                }

                //点击分享按钮收藏是否显示
                if (!isShowCollect) {
                    collectPublic.setVisibility(View.GONE);
                }

                //订阅号没有publicId不显示订阅号详情
                if (Validators.isEmpty(publicId)) {
                    subscription.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)refresh.getLayoutParams();
                    params.setMargins((int)DisplayUtils.getPxByDp(this, 15), 0, (int)DisplayUtils.getPxByDp(this, 25), 0);
                }
            }
        }
    }

    /**
     * 重置网页分享弹出层
     *
     * @param type 0:全部 1：应用内部 2：应用外部
     */
    private void resetSharePopupWindow(int type, List<String> innerTypes) {
        // Shows the WeChat and QQ items according to installed apps, then type picks the rows. 0
        // shows both rows, 1 only the inner row and 2 only the outer row; any other value leaves
        // the rows as they were. Inner item i shows only if innerTypes contains the string i+1;
        // for example, ["1","3"] keeps the first and third items. Class circle, circle and
        // learning circle also need their area package permission, and class circle needs a
        // teacher.
        if (sharePupWindow != null && sharePupWindow.getContentView() != null) {
            View view = sharePupWindow.getContentView();
            // 分享的内容区域
            view.findViewById(R.id.share_area).setVisibility(View.VISIBLE);

            TextView wxFriend = (TextView)view.findViewById(R.id.weixin_friend);
            TextView wxMoment = (TextView)view.findViewById(R.id.moment);
            TextView qqFriend = (TextView)view.findViewById(R.id.qq_friend);
            TextView qqZone = (TextView)view.findViewById(R.id.qq_zone);

            // 分享到微信相关设置显示
            if (!isPkgInstalled("com.tencent.mm")) {
                wxFriend.setVisibility(View.GONE);
                wxMoment.setVisibility(View.GONE);
            } else {
                wxFriend.setVisibility(View.VISIBLE);
                wxMoment.setVisibility(View.VISIBLE);
            }

            // 分享到QQ相关设置显示
            if (!isPkgInstalled("com.tencent.qqlite") && !isPkgInstalled("com.tencent.mobileqq")) {
                qqFriend.setVisibility(View.GONE);
                qqZone.setVisibility(View.GONE);
            } else {
                qqFriend.setVisibility(View.VISIBLE);
                qqZone.setVisibility(View.VISIBLE);
            }

            // 内部分享
            LinearLayout innerShare = (LinearLayout)view.findViewById(R.id.inner_share);
            // 外部分享
            LinearLayout outView = (LinearLayout)view.findViewById(R.id.out_share);
            // type 0:全部 1：应用内部 2：应用外部
            switch (type) {
                case 0:
                    innerShare.setVisibility(View.VISIBLE);
                    outView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    innerShare.setVisibility(View.VISIBLE);
                    outView.setVisibility(View.GONE);
                    break;
                case 2:
                    innerShare.setVisibility(View.GONE);
                    outView.setVisibility(View.VISIBLE);
                    break;
            }

            //微信和qq是否开启
            boolean shareEnable = AreaPackageConfig.isSupportOtherShare();
            // External sharing turned off overrides type and hides the outer row.
            if (!shareEnable) {
                outView.setVisibility(View.GONE);
            }

            if (Validators.isEmpty(innerTypes)) {
                innerShare.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < innerShare.getChildCount(); i++) {
                    TextView textView = (TextView)innerShare.getChildAt(i);
                    // 判断是否显示
                    if (innerTypes.contains("" + (i + 1))) {
                        textView.setVisibility(View.VISIBLE);
                        // 单独处理班级圈
                        if (textView.getId() == R.id.class_circle) {
                            // 这里没有职业职位判断了,只有老师才有班级圈
                            if (getLoginedUser().getUserType() == UserType.TEACHER && AreaPackageConfig.canShareToClass()) {
                                textView.setVisibility(View.VISIBLE);
                            } else {
                                textView.setVisibility(View.GONE);
                            }

                        } else if (textView.getId() == R.id.circle_share) { // 圈子分享
                            if (!AreaPackageConfig.canShareToCircle()) {
                                textView.setVisibility(View.GONE);
                            }

                        } else if (textView.getId() == R.id.learning_circle) {
                            //分享到学习圈
                            if (!AreaPackageConfig.canShareToLearningCircle()) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Inflates the page-share sheet once. Inner items get skin icons by position 0 to 3, and later
     * positions get none. Every item sends its clicks to onClick.
     */
    private void initSharePopupWindow() {
        LinearLayout popWindow = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.webview_share, null);

        LinearLayout innerShare = (LinearLayout)popWindow.findViewById(R.id.inner_share);
        for (int i = 0; i < innerShare.getChildCount(); i++) {
            TextView view = (TextView)innerShare.getChildAt(i);
            setSkinDrawableTop(view, i);
            view.setOnClickListener(this);
        }

        LinearLayout outShare = (LinearLayout)popWindow.findViewById(R.id.out_share);

        //微信和qq是否开启
        boolean shareEnable = AreaPackageConfig.isSupportOtherShare();
        if (!shareEnable) {
            outShare.setVisibility(View.GONE);
        } else {
            outShare.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < outShare.getChildCount(); i++) {
            TextView view = (TextView)outShare.getChildAt(i);
            view.setOnClickListener(this);
        }

        Button cancel = (Button)popWindow.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        sharePupWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePupWindow.setOutsideTouchable(true);
        sharePupWindow.setTouchable(true);
        sharePupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                foreGround.post(new Runnable() {
                    public void run() {
                        foreGround.setVisibility(View.GONE);
                    }

                });
            }

        });
        sharePupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharePupWindow.setAnimationStyle(R.style.anim_popupwindow);
    }

    /**
     * 设置图标上
     *
     * @param view
     * @param i
     */
    public void setSkinDrawableTop(TextView view, int i) {
        // Index 0 gives forward, 1 class, 2 class circle and 3 learning circle. Any other index
        // leaves drawable null, which removes the top icon. Bounds come from the drawable's
        // intrinsic size, because setCompoundDrawables only uses bounds set beforehand.
        Drawable drawable = null;
        switch (i) {
            case 0:
                drawable = SkinResourcesUtils.getDrawable(R.drawable.share_forward);
                break;
            case 1:
                drawable = SkinResourcesUtils.getDrawable(R.drawable.share_class_selector);
                break;
            case 2:
                drawable = SkinResourcesUtils.getDrawable(R.drawable.share_class_circle);
                break;
            case 3:
                drawable = SkinResourcesUtils.getDrawable(R.drawable.share_learning_circle);
                break;
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        view.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Handles every sheet button. The first switch covers actions that need no share data: close,
     * refresh, copy, browser and report. The second runs only when a ShareDto exists. It takes the
     * title, remark, image, target URL and WeChat picture from publicShare or otherShare according
     * to isPublicShare, using empty strings when the chosen one is missing. Both sheets are
     * dismissed at the end.
     */
    @Override
    public void onClick(View v) {
        Bundle params = new Bundle();

        switch (v.getId()) {
            case R.id.closeBtn:
                finish();
                break;
            case R.id.refresh:
                if (isPublic) {
                    moreSelectLayout.setVisibility(View.INVISIBLE);
                }
                webView.reload();
                // A reload may ask for the location again, so the last decision is cleared.
                locationAllowed = false;
                break;
            case R.id.copy:
                if (isPublic) {
                    // Public mode copies the article link without userId; general mode copies the
                    // WebView's current address.
                    ClipboardUse(targetUrl);
                } else {
                    ClipboardUse(webView.getUrl());
                }
                break;
            case R.id.open_browser:// 在浏览器打开
                if (isPublic) {
                    startSystemBrowser(targetUrl);
                } else {
                    startSystemBrowser(webView.getUrl());
                }
                break;
            case R.id.report:
                Intent intent1 = new Intent(this, ReportReasonActivity.class);
                intent1.putExtra("report_source_type", ReportSourceEnum.GZH); // 来源
                intent1.putExtra("report_share_id", subMsgId);
                startActivity(intent1);
                break;
        }

        if (publicShare != null || otherShare != null) {
            String imageUrl = isPublicShare ? (publicShare == null ? "" : publicShare.getImageUrl()) : (otherShare == null ? "" : otherShare.getImageUrl());
            String shareTitle = isPublicShare ? (publicShare == null ? "" : publicShare.getTitle()) : (otherShare == null ? "" : otherShare.getTitle());
            String share_remark = isPublicShare ? (publicShare == null ? "" : publicShare.getRemark()) : (otherShare == null ? "" : otherShare.getRemark());
            String targetUrl = isPublicShare ? (publicShare == null ? "" : publicShare.getTargetUrl()) : (otherShare == null ? "" : otherShare.getTargetUrl());
            String weChatPicUrl = isPublicShare ? (publicShare == null ? "" : publicShare.getWeChatPicUrl()) : (otherShare == null ? "" : otherShare.getWeChatPicUrl());

            switch (v.getId()) {
                case R.id.forward:
                    // The message is stored only as a temporary detail under a fixed id, and
                    // ForwordActivity receives that same id so it can read the message back.
                    MsgDetail detail = new MsgDetail("99999999999999999999999999999999", getLoginedUser().getUserId(), "", 0, getLoginedUser().getUserId(), true, MsgType.SHARE.getValue(), targetUrl, new Date(), VoiceMsgType.READED, ChatSendEnum.SENDING.getValue(), getNoticeDB().getIntegerValue("needBack"),
                            new Date());// 全局变量临时发消息ID

                    detail.setContentExt(imageUrl);
                    detail.setContentExtOne(shareTitle);
                    detail.setContentExtTwo(publicId);
                    if (Validators.isEmpty(publicName)) {
                        publicName = "";
                    }
                    detail.setContentExtFour(publicName);
                    detail.setContentExtFive(share_remark);

                    // 把MsgDetail存入临时数据表、不存储到本地数据库
                    DBManager.getMsgDetailDaoAdapter().addTempDetail(detail);

                    Intent forwardIntent = new Intent(this, ForwordActivity.class);
                    forwardIntent.putExtra(ForwordActivity.PARAM_MSGID, "99999999999999999999999999999999");
                    startActivity(forwardIntent);
                    break;
                // 分享到班级圈
                case R.id.class_circle:
                    Intent classIntent = new Intent(this, SendShareToClassActivity.class);
                    classIntent.putExtra("shareUrl", imageUrl);
                    classIntent.putExtra("shareTitle", shareTitle);
                    classIntent.putExtra("shareRemark", share_remark);
                    classIntent.putExtra("targetUrl", targetUrl);
                    classIntent.putExtra("publicId", publicId);
                    startActivity(classIntent);
                    break;
                // 分享到圈子
                case R.id.circle_share:
                    Intent circleIntent = new Intent(this, ShareToChoseCircleActivity.class);
                    circleIntent.putExtra("publicId", publicId);
                    circleIntent.putExtra("shareTitle", shareTitle);
                    circleIntent.putExtra("shareUrl", imageUrl);
                    circleIntent.putExtra("shareRemark", share_remark);
                    circleIntent.putExtra("targetUrl", targetUrl);
                    startActivity(circleIntent);
                    overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                    break;
                case R.id.learning_circle:
                    //分享到学习圈

                    final String learnTitle = shareTitle;
                    final String learnImageUrl = imageUrl;
                    final String learnRemark = share_remark;
                    final String learnTargetUrl = targetUrl;
                    // The final copies above let the dialog's listener use these values.
                    // Confirming hides the keyboard and hands the typed words to
                    // uploadGzhToLearningCircle.
                    AlterDialogForShareGzhToLearn.show(this, "分享到学习圈", shareTitle, imageUrl, new AlterDialogForShareGzhToLearn.OkOnclickListener() {
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            EmotionEditText editText = (EmotionEditText)view.findViewById(R.id.saySomething);
                            String message = editText.getText().toString().trim();
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                            }
                            uploadGzhToLearningCircle(message, dialog, learnTitle, learnImageUrl, learnRemark, learnTargetUrl);

                        }
                    }, new AlterDialogForShareGzhToLearn.CancelOnclickListener() {
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    break;
                case R.id.moment:

                    WXWebpageObject wxWebPage = new WXWebpageObject();
                    wxWebPage.webpageUrl = targetUrl;
                    WXMediaMessage wxMsg = new WXMediaMessage();
                    wxMsg.mediaObject = wxWebPage;
                    wxMsg.title = shareTitle;
                    wxMsg.description = share_remark;
                    // The thumbnail is decoded from the local WeChat picture path and scaled by
                    // SHARE_WX_ZOOM_PIC_VAL. The bitmap is recycled after sending, and the current
                    // millisecond time serves as the transaction id.
                    Bitmap bm = BitmapFactory.decodeFile(weChatPicUrl);
                    wxMsg.thumbData = ImageUtils.bmpToByteArray(ImageUtils.imageZoom(bm, Constants.SHARE_WX_ZOOM_PIC_VAL), true);

                    SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
                    wxReq.transaction = String.valueOf(System.currentTimeMillis());
                    wxReq.message = wxMsg;
                    // The timeline scene posts to moments; weixin_friend below uses the session
                    // scene.
                    wxReq.scene = SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(wxReq);
                    ImageUtils.bitmapRecycle(bm);
                    break;
                case R.id.weixin_friend:
                    WXWebpageObject webPage = new WXWebpageObject();
                    webPage.webpageUrl = targetUrl;
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = webPage;
                    msg.title = shareTitle;
                    msg.description = share_remark;
                    Bitmap bitmap = BitmapFactory.decodeFile(weChatPicUrl);
                    msg.thumbData = ImageUtils.bmpToByteArray(ImageUtils.imageZoom(bitmap, Constants.SHARE_WX_ZOOM_PIC_VAL), true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    wxApi.sendReq(req);
                    ImageUtils.bitmapRecycle(bitmap);
                    break;
                case R.id.qq_zone:
                    // Qzone takes a list of images, here holding the single image URL.
                    params.putInt(QzoneShare.SHARE_TO_QQ_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
                    params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);
                    params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, share_remark);
                    params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(imageUrl);
                    params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
                    mTencent.shareToQzone(this, params, null);
                    break;
                case R.id.qq_friend:
                    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                    params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, share_remark);
                    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
                    params.putSerializable("cflag", 2);
                    mTencent.shareToQQ(this, params, null);
                    break;
                case R.id.subscription_detail:
                    Intent intent2 = new Intent(this, SubscriptionDetailActivity.class);
                    intent2.putExtra("publicId", publicId);
                    startActivity(intent2);
                    break;
                case R.id.collect_public:
                    // Posts the item to getEtohUrl() + /collect/add.json with three Params: the
                    // ticket, the URL and the form map; resType 4 marks a link. On success, the
                    // item is also stored locally and returned to the caller as collectResult 1
                    // along with the CollectShare.
                    BaseHttpTask task = new BaseHttpTask(this, false);
                    final String collectTargetUrl = targetUrl;
                    final String collectTitle = shareTitle;
                    final String collectImageUrl = imageUrl;

                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Results result) {
                            ToastUtils.displayTextShort(CommonWebViewActivity.this, "收藏成功");
                            CollectShare collectShare = collectDoSuccess(result, 4, collectTargetUrl, collectTitle, collectImageUrl);
                            Intent intent = new Intent();
                            intent.putExtra("collectResult", 1);
                            intent.putExtra("collectObj", collectShare);
                            setResult(RESULT_OK, intent);
                        }
                    });
                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Results result) {
                            ToastUtils.displayTextShort(CommonWebViewActivity.this, "收藏失败");
                        }
                    });
                    task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                        @Override
                        public Object dataCallback(JSONObject jSONObject) throws JSONException {
                            return JsonEntityUtils.getCollectShareAdd(jSONObject);
                        }
                    });
                    Params paramss = new Params(getLoginedUser().getTicket());
                    Params params1 = new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/collect/add.json");
                    Map<String, String> map = getCollectParamsMap(4, targetUrl, shareTitle, imageUrl, share_remark);

                    Params params2 = new Params(map);
                    task.execute(paramss, params1, params2);
                    break;
            }
        }

        // Both sheets exist after init, so each is dismissed if showing, whichever button fired.
        if (rightPopWindow.isShowing()) {
            rightPopWindow.dismiss();
        }

        if (sharePupWindow.isShowing()) {
            sharePupWindow.dismiss();
        }
    }

    /**
     * Builds a local web-type learning circle post with empty media fields and in-progress status,
     * then closes the dialog. 800 ms later it starts LearningShareService with the post and the
     * user. An image URL equal to SHARE_ICON_PATH is sent as an empty cover.
     */
    private void uploadGzhToLearningCircle(String words, DialogInterface dialog, String shareTitle, String imageUrl, String shareRemark, String targetUrl) {
        final LearningCircle learningCircle = new LearningCircle();
        String topId = UUIDUtils.createId();
        learningCircle.setId(topId);
        learningCircle.setUserId(getLoginedUser().getUserId());
        learningCircle.setRealName(getLoginedUser().getNickName());
        learningCircle.setHeadIconUrl(getLoginedUser().getHeadIcon());
        learningCircle.setWords(words);
        learningCircle.setPics("");
        learningCircle.setPictures("");
        learningCircle.setPicsTip("");
        learningCircle.setSounds("");
        learningCircle.setSoundVoices("");
        learningCircle.setTimeLength(0);
        learningCircle.setDocId("");
        learningCircle.setDocName("");
        learningCircle.setDocType(0);
        learningCircle.setDocSize("");
        learningCircle.setDocPath("");
        learningCircle.setWebTitle(shareTitle);
        if (SHARE_ICON_PATH.equals(imageUrl)) {
            learningCircle.setWebCoverPic("");
        } else {
            learningCircle.setWebCoverPic(imageUrl);
        }
        learningCircle.setWebRemark(shareRemark);
        learningCircle.setWebUrl(targetUrl);
        learningCircle.setWebParam(publicId);
        learningCircle.setCreationTime(new Date().getTime());
        learningCircle.setShareType(ShareTypeEnum.WEB.getValue());
        learningCircle.setStatus(ShareStatusEnum.ING.getValue());
        learningCircle.setCommentData("[]");
        learningCircle.setPraiseData("[]");
        learningCircle.setCommentList(null);
        learningCircle.setPraiseList(null);
        learningCircle.setLocalData(true);
        learningCircle.setOwnerUserId(getLoginedUser().getUserId());
        //消失对话框
        dialog.dismiss();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CommonWebViewActivity.this, LearningShareService.class);
                intent.putExtra("loginedUser", getLoginedUser());
                intent.putExtra("learningCircle", learningCircle);
                startService(intent);
            }
        }, 800);
    }

    /**
     * 获取公众号：收藏
     *
     * @param result
     * @param collectType
     * @param targetUrl
     * @param shareTitle
     * @param imageUrl
     * @return
     */
    private CollectShare collectDoSuccess(Results result, int collectType, String targetUrl, String shareTitle, String imageUrl) {
        // Reads the server's id and createTime from the result map; createTime must be a Long. If
        // either value is missing or null, it returns null and stores nothing. Otherwise it saves
        // a CollectShare through collectShareDao, filling the link fields when collectType is 4.
        Map<String, Object> map = (Map<String, Object>)result.getObject();
        CollectShare share = null;
        if (map.containsKey("id") && map.containsKey("createTime") && map.get("id") != null && map.get("createTime") != null) {
            String id = (String)map.get("id");
            long createTime = ((Long)map.get("createTime")).longValue();
            String avatarUrl = (String)map.get("avatarUrl");

            share = new CollectShare();
            share.setId(id);
            share.setCreationTime(createTime);
            share.setAvatarUrl(avatarUrl);
            share.setFromType(1); // 纯公众号 1：订阅号，2：公众号 3：用户自定义
            share.setResType(collectType); // 1：文档 2：信息 3：回应 4：链接
            share.setSourceId(publicId);
            share.setSourceName(publicName);
            share.setUserId(getLoginedUser().getUserId());

            if (collectType == 4) { //链接
                share.setContent(targetUrl);
                share.setTitle(shareTitle);
                share.setPicUrls(imageUrl);
            }

            collectShareDao.addOneCollectShare(share);
        }
        return share;
    }

    private Map<String, String> getCollectParamsMap(int collectType, String targetUrl, String shareTitle, String imageUrl, String shareRemark) {
        // Builds the form fields for collect/add.json. sourceName falls back to the header title
        // text when publicName is empty, content is set only for links (type 4), and ext carries
        // the JSON from getExtParam.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        map.put("avatarUrl", iconUrl);
        map.put("fromType", "3"); // 纯公众号
        map.put("sourceId", publicId);
        map.put("sourceName", TextUtils.isEmpty(publicName) ? title.getText().toString() : publicName);
        map.put("resType", collectType + ""); // 1：文档 2：信息 3：回应 4：链接
        if (collectType == 4) { //链接
            map.put("content", targetUrl);
        }
        String ext = getExtParam(collectType, shareTitle, imageUrl, shareRemark);
        map.put("ext", ext);
        return map;
    }

    /**
     * 链接的ext
     *
     * @param collectType
     * @param shareTitle
     * @param imageUrl
     * @param shareRemark
     * @return
     */
    private String getExtParam(int collectType, String shareTitle, String imageUrl, String shareRemark) {
        // For type 4, serializes title, publicId, picUrls and remark with fastjson; any other type
        // yields an empty JSON object.
        Map<String, String> map = new HashMap<String, String>();
        if (collectType == 4) {
            // 标题
            map.put("title", shareTitle);
            // 公众号ID
            map.put("publicId", publicId);
            //图片
            map.put("picUrls", imageUrl);
            //描述
            map.put("remark", shareRemark);

        }
        String json = JSON.toJSONString(map);
        LogUtils.info("collect add json", json);
        return json;
    }

    /**
     * 获取公众号文章唯一id
     *
     * @param linkUrl
     * @return
     */
    private String getMsgId(String linkUrl) {
        // Returns everything after the first ?msgId= (7 characters), or an empty string if there
        // is none. For example, a?msgId=abc gives abc, and a?msgId=abc&x=1 gives abc&x=1.
        String msgId = "";
        if (linkUrl.contains("?msgId=")) {
            msgId = linkUrl.substring(linkUrl.indexOf("?msgId=") + 7);
        }
        return msgId;
    }

    /**
     * 执行js
     *
     * @param js
     */
    private void doJS(String js) {
        // Runs script in the page. On KitKat and later it uses evaluateJavascript and discards the
        // result; older versions load it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl("javascript:" + js);
        }
    }

    /**
     * 转为js字符串字面量
     *
     * @param value
     * @return
     */
    private static String toJsString(String value) {
        // Produces a quoted and escaped JavaScript string literal; for example, a"b becomes
        // "a\"b". Because of String.valueOf, null becomes the quoted text null.
        return JSON.toJSONString(String.valueOf(value));
    }

    /**
     * Carries the prompt's final decision to the page's geolocation callback.
     * onGeolocationPermissionsShowPrompt creates a new one for each prompt.
     */
    private interface LocationCallback {

        void locationPermission(boolean allowed);
    }
}
