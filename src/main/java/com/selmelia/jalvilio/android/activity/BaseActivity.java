/*
 * Base screen that keeps the logged-in user and that user's NoticeDB in static fields, so every
 * screen sees the same session until it is replaced or logout clears it. Each setContentView
 * overload recolours the title bar once the layout exists. onCreate builds the screen's own
 * MediaPlayer and onDestroy tears down everything the screen created: the lazily registered
 * name-change receiver, both voice players and pending handler work. Server calls go through
 * requestHttp, which needs a logged-in user for its ticket and base address. Subclasses fill in
 * hooks such as onGranted, onDenied and onNoticeCategoryTempleteUpdated, which do nothing here.
 */
package com.selmelia.jalvilio.android.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.WebView;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.HomePageMsg;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.entity.sysandappnotice.NoticeCategoryTemplete;
import com.selmelia.jalvilio.android.enums.ChatSendEnum;
import com.selmelia.jalvilio.android.enums.DocumentSourceEnum;
import com.selmelia.jalvilio.android.enums.ReportSourceEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.enums.VoiceMsgType;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;

/**
 * Base of the app's screens: the logged-in user with its per-user NoticeDB, the title bar skin,
 * remark-name changes, voice playback, the picture chooser and the small helpers the screens share.
 */
public class BaseActivity extends BaseActivity2 {

    private static final String TAG = "BaseActivity";

    /** 评论动态 */
    public static final int COMMENT_TO_SHARE = 1;
    /** 回复评论 */
    public static final int REPLY_TO_COMMENT = 2;

    /** 好友备注名、群昵称修改后发出的广播 */
    private static final String ACTION_NAME_MODIFY = "action.friend.name.modify";

    /** 登录用户信息 */
    private static volatile LoginedUser loginedUser;

    /** 当前登录用户的NoticeDB */
    private static volatile NoticeDB noticeDB;

    /**
     * 选择图片弹窗的类型，相机页和学习圈之间共享：2 设置封面，20 封面已拍好待上传，21 封面已更新
     */
    protected static int popupWindowType;

    /**
     * Created with the activity, so it posts to that thread's looper. It runs delayed navigation
     * and upload results, and onDestroy drops everything still queued.
     */
    protected Handler handler = new Handler();

    /** 语音播放 */
    protected MediaPlayer mediaPlayer;

    /** 10dp 对应的像素 */
    protected int dp10;

    /** 拍照或选图的结果（相机页保存的图片地址） */
    protected Result<Uri> result;

    /** 备注名修改的广播 */
    private RemarkNameModifyReceiver remarkNameModifyReceiver;

    /**
     * Second voice path, created lazily by playVoice and kept for the screen's lifetime;
     * ClosePlayer and onDestroy release it.
     */
    private MediaPlayerModel mediaPlayerModel;

    /** 正在播放语音的按钮 */
    private ImageButton playingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed once here, so dp10 is only valid after onCreate; the cast drops any fraction,
        // e.g. 10.5 px becomes 10.
        dp10 = (int) DisplayUtils.getPxByDp(this, 10);
        mediaPlayer = new MediaPlayer();
        // The stream type is set while the player is still idle, before any data source or
        // prepare.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setContentView(int layoutResID) {
        // super runs first so the layout, and any frameHead in it, exists before
        // setHeaderBackground looks it up; the other two overloads follow the same order.
        super.setContentView(layoutResID);
        setHeaderBackground();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setHeaderBackground();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setHeaderBackground();
    }

    /**
     * 设置标题栏背景：标题栏 frameHead 按登录用户的皮肤着色
     */
    public void setHeaderBackground() {
        View frameHead = findViewById(R.id.frameHead);
        LoginedUser user = getLoginedUser();
        // Layouts without a frameHead, or a missing session, leave the header untouched rather
        // than failing.
        if (frameHead != null && user != null) {
            SkinChooseUtil.setHeadBackground(this, user, frameHead);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is only registered once a callback is set, and unregistering one that was
        // never registered throws, hence the null check.
        if (remarkNameModifyReceiver != null) {
            unregisterReceiver(remarkNameModifyReceiver);
            remarkNameModifyReceiver = null;
        }
        // ClosePlayer needs a live player to call isPlaying and reset on, so it runs before
        // release; nulling the field afterwards makes later ClosePlayer and playVoiceAlter calls
        // skip the player.
        ClosePlayer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayerModel != null) {
            mediaPlayerModel.release();
        }
        // A null token removes every pending runnable, so delayed gotoActivity jumps and queued
        // upload results never run against a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 设置登录用户信息
     */
    public static void setLoginedUser(LoginedUser loginedUser) {
        BaseActivity.loginedUser = loginedUser;
        // Both copies are updated together, and passing null clears both. NoticeDB is not rebuilt
        // here; until updateNoticeDB runs, getNoticeDB keeps handing out the database it already
        // holds.
        BaseActivity2.setLoginedUser(loginedUser);
    }

    /**
     * 按当前登录用户重建NoticeDB
     */
    public static void updateNoticeDB() {
        LoginedUser user = loginedUser;
        if (user == null) {
            // Without a current session, the user saved at the last login is used; with neither,
            // the database is opened under an empty user id.
            user = ApplicationConfigHelper.getLastLoginedUserInfo();
        }
        String userId = user == null ? "" : user.getUserId();
        // Built on the application context so it outlives any single screen; the volatile field
        // publishes the new instance to other threads.
        noticeDB = new NoticeDB(AppApplication.getApplication(), userId);
    }

    /**
     * 当前登录用户的NoticeDB
     */
    public NoticeDB getNoticeDB() {
        if (noticeDB == null) {
            // Lazy rebuild, which after doLogout nulls the field picks whoever is logged in or
            // last saved at that moment.
            updateNoticeDB();
        }
        return noticeDB;
    }

    /**
     * 权限已授予，子类覆盖
     */
    public void onGranted() {
    }

    /**
     * 权限被拒绝，子类覆盖
     */
    public void onDenied(String permission) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first, then PermissionManager receives the results together with this
        // activity.
        PermissionManager.doOnRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 显示或隐藏软键盘
     */
    protected void setSoftInputStatus(EditText editText, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // The view must hold focus for showSoftInput to attach the keyboard to it.
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        } else {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showToastShort(String msg) {
        ToastUtils.displayTextShort(this, msg);
    }

    protected boolean matchPhone(String phone) {
        return BaseActivityUtils.matchPhone(phone);
    }

    protected boolean matchEmail(String email) {
        if (Validators.isEmpty(email)) {
            return false;
        }
        return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /**
     * 是否安装了某应用
     */
    protected boolean isPkgInstalled(String pkgName) {
        if (Validators.isEmpty(pkgName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which is turned
            // into false.
            return getPackageManager().getPackageInfo(pkgName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 延时跳转页面
     */
    protected void gotoActivity(final Class<?> targetClass, final Intent intent, long delay) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The class is set only when the runnable runs, on the caller's own Intent object,
                // which is therefore modified. SINGLE_TOP reuses the target if it is already on
                // top instead of stacking a copy.
                intent.setClass(BaseActivity.this, targetClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }, delay);
    }

    /**
     * WebView 请求头（登录票据等）
     */
    protected Map<String, String> getWebViewHeader() {
        return BaseActivityUtils.getWebViewHeader(getLoginedUser());
    }

    /**
     * 用系统浏览器打开
     */
    protected void startSystemBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        } catch (Exception e) {
            // Any failure to start, such as no activity for ACTION_VIEW with CATEGORY_BROWSABLE,
            // ends in a toast instead of a crash.
            ToastUtils.displayTextShort(this, "没有可以打开链接的浏览器");
        }
    }

    /**
     * 给url加一个参数（值做URL编码）
     */
    protected String appendParam(String url, String key, String value) {
        if (Validators.isEmpty(url)) {
            // A null or empty url is returned as it is, with no parameter added.
            return url;
        }
        String encoded = value == null ? "" : value;
        try {
            encoded = URLEncoder.encode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the platform; if the catch were reached, the value
            // would be appended unencoded.
            LogUtils.error(TAG, "appendParam", e);
        }
        return url + (url.contains("?") ? "&" : "?") + key + "=" + encoded;
    }

    /**
     * 复制到剪贴板
     */
    protected void ClipboardUse(String msg) {
        BaseActivityUtils.ClipboardUse(msg, this);
    }

    /**
     * 监听好友备注名的修改
     */
    protected void setNameChangeModifyCallBack(RemarkNameModifyReceiver.ChangeNameInPage changeNameInPage) {
        // Both name callbacks share the one receiver from getRemarkNameModifyReceiver, so setting
        // both registers it only once.
        getRemarkNameModifyReceiver().setChangeNameInPage(changeNameInPage);
    }

    /**
     * 监听群昵称的修改
     */
    protected void setGroupNickNameChangeCallBack(RemarkNameModifyReceiver.ChangeNameInPage changeNameInPage) {
        getRemarkNameModifyReceiver().setChangeNameForGroupNickName(changeNameInPage);
    }

    private RemarkNameModifyReceiver getRemarkNameModifyReceiver() {
        if (remarkNameModifyReceiver == null) {
            remarkNameModifyReceiver = new RemarkNameModifyReceiver();
            // Registered on first use and unregistered in onDestroy. It only hears broadcasts with
            // ACTION_NAME_MODIFY.
            registerReceiver(remarkNameModifyReceiver, new IntentFilter(ACTION_NAME_MODIFY));
        }
        return remarkNameModifyReceiver;
    }

    /**
     * 把未读总数告诉OPPO桌面的角标
     */
    protected void sendOppoBroadcast() {
        LoginedUser user = getLoginedUser();
        if (user == null) {
            return;
        }
        int unread = 0;
        try {
            // The unread total is the sum over this user's home-page message rows, e.g. rows with
            // 2, 0 and 5 unread give 7. A database error is logged and the sum reached so far,
            // often 0, is still sent.
            List<HomePageMsg> msgs = DBManager.getHomePageMsgListDaoAdapter().getHomePageMsgLists(user.getUserId(), true);
            if (msgs != null) {
                for (HomePageMsg msg : msgs) {
                    unread += msg.getUnreadedNum();
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "sendOppoBroadcast", e);
        }
        // Launcher badge broadcast: the package name plus the same total under both count extras.
        Intent intent = new Intent("com.oppo.unsettledevent");
        intent.putExtra("pakeageName", getPackageName());
        intent.putExtra("number", unread);
        intent.putExtra("upgradeNumber", unread);
        sendBroadcast(intent);
    }

    /**
     * 退出登录：取消自动登录，停止消息服务，回到启动页
     */
    protected void doLogout() {
        // Saved logins are kept per region, so the selected region (or the configured default)
        // picks which list to change.
        String regionId = (String) getPreferenceModel().getSystemProperties("jalvilio.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);
        List<LoginUser> loginUsers = DBManager.getLoginUserDaoAdapter().getLoginUsers(regionId);
        if (loginUsers != null) {
            for (LoginUser loginUser : loginUsers) {
                // With auto-login off, the next start stops at the login screen instead of signing
                // the user back in.
                loginUser.setAutoLogin(false);
                DBManager.getLoginUserDaoAdapter().modifyLoginUser(loginUser);
            }
        }
        // 按类名停止消息服务（与 MsgClientService.isAlive 一样按类名找服务）
        Intent service = new Intent();
        service.setClassName(this, "com.selmelia.jalvilio.android.service.MsgClientService");
        stopService(service);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        setLoginedUser(null);
        // Cleared with the user, so the next getNoticeDB opens a database for whoever is then
        // logged in or last saved.
        noticeDB = null;
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // NEW_TASK together with CLEAR_TASK empties the back stack, so no screen from the old
            // session stays reachable. Without a launch intent, nothing is restarted.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * 停止语音播放
     */
    protected void ClosePlayer() {
        if (mediaPlayer != null) {
            try {
                // isPlaying and stop throw IllegalStateException in some player states, such as
                // after an error; that case is logged and the rest of the cleanup still runs.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // reset returns the player to idle, the only state in which playVoiceAlter can
                // call setDataSource again.
                mediaPlayer.reset();
            } catch (IllegalStateException e) {
                LogUtils.error(TAG, "ClosePlayer", e);
            }
        }
        if (playingButton != null) {
            playingButton.setSelected(false);
            playingButton = null;
        }
        if (mediaPlayerModel != null) {
            // Releasing the model here makes a single ClosePlayer call stop both voice paths.
            mediaPlayerModel.release();
        }
    }

    /**
     * 播放语音（先缓存到本地）
     */
    public void playVoice(Context context, String url, ImageButton imageButton) {
        if (mediaPlayerModel == null) {
            // Created on first use with this activity and then reused for every later call.
            mediaPlayerModel = new MediaPlayerModel(this);
        }
        mediaPlayerModel.playVoiceByUrl(context, url, imageButton);
    }

    /**
     * 用本页的播放器播放语音，再点一次停止
     */
    protected void playVoiceAlter(String url, final ImageButton voiceButton, View voiceLayout) {
        if (mediaPlayer == null || Validators.isEmpty(url)) {
            return;
        }
        // Both facts are read before ClosePlayer, which clears playingButton and stops playback.
        boolean sameButton = playingButton == voiceButton;
        boolean playing = false;
        try {
            playing = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            LogUtils.error(TAG, "playVoiceAlter", e);
        }
        ClosePlayer();
        // Tapping the button that is playing only stops it. Tapping another button stops the
        // current voice and starts the new one. A voice that has finished already went through
        // ClosePlayer, so tapping it again plays it from the start.
        if (playing && sameButton) {
            return;
        }
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only after the asynchronous prepare completes, so the UI
                    // thread never blocks on buffering the URL.
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Finishing resets the player and deselects the button, just as a manual stop
                    // does.
                    ClosePlayer();
                }
            });
            mediaPlayer.prepareAsync();
            playingButton = voiceButton;
            if (voiceButton != null) {
                // The button shows the playing state right away, before preparation ends.
                voiceButton.setSelected(true);
            }
        } catch (Exception e) {
            // A bad address or an invalid player state ends here; ClosePlayer resets the player so
            // the next tap can start over.
            LogUtils.error(TAG, "playVoiceAlter", e);
            ToastUtils.displayTextShort(this, "语音播放失败");
            ClosePlayer();
        }
    }

    /**
     * 语音时长显示，如 5''
     */
    protected String getTimeLength(long millisecond) {
        // Integer division truncates, then the value is clamped to 1..60: 450 ms gives "1''", 5300
        // ms gives "5''", 75000 ms gives "60''".
        long sec = Math.min(Math.max(millisecond / 1000, 1), 60);
        return sec + "''";
    }

    /**
     * 语音时长的秒数（1到60）
     */
    public String getStringTimeLength(long millisecond) {
        // Same clamp without the suffix, e.g. 75000 ms gives "60".
        return String.valueOf(Math.min(Math.max(millisecond / 1000, 1), 60));
    }

    /**
     * 选择图片的底部弹窗：拍照、从相册选择、取消；监听为空的一项不显示
     */
    protected Dialog initPicSelectPopupWindow(String title, final View.OnClickListener cameraListener,
            final View.OnClickListener albumListener) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getResources().getColor(R.color.frame_white));
        if (!Validators.isEmpty(title)) {
            // A title row is only a label; tapping it just closes the dialog.
            layout.addView(createPopupItem(title, null, dialog));
        }
        if (cameraListener != null) {
            layout.addView(createPopupItem("拍照", cameraListener, dialog));
        }
        if (albumListener != null) {
            layout.addView(createPopupItem("从相册选择", albumListener, dialog));
        }
        // The cancel row is always added last, so even with both listeners null the dialog shows a
        // cancel row to close it.
        layout.addView(createPopupItem("取消", null, dialog));
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Pinned to the bottom at full screen width, with height wrapping the rows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private TextView createPopupItem(String text, final View.OnClickListener listener, final Dialog dialog) {
        TextView item = new TextView(this);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(16);
        // dp10 comes from onCreate, so the dialog must be built after it. Vertical padding is one
        // and a half times dp10: with dp10 = 30 px, rows get 45 px top and bottom.
        item.setPadding(dp10, dp10 + dp10 / 2, dp10, dp10 + dp10 / 2);
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that opens the
                // camera or gallery does not leave it showing.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return item;
    }

    /**
     * 上传NoticeDB里记下的照片作为个人封面，成功后回调新封面地址
     */
    protected void uploadUserCoverImage(final Callback2 callback) {
        final LoginedUser user = getLoginedUser();
        // The photo path is read from NoticeDB; with no session or no saved path, the method
        // returns without any toast.
        String photoPath = getNoticeDB().getPhotoUrl();
        if (user == null || Validators.isEmpty(photoPath)) {
            return;
        }
        File file = new File(Uri.parse(photoPath).getPath() == null ? photoPath : Uri.parse(photoPath).getPath());
        if (!file.exists()) {
            ToastUtils.displayTextShort(this, "图片不存在");
            return;
        }
        // The ticket and user id travel in the query string of the upload address on the user's
        // etoh host.
        String url = user.getWebsiteConfig().getEtohUrl() + "/usershare/uploadCoverPic.htm?ticket=" + user.getTicket()
                + "&userId=" + user.getUserId();
        HttpUtils.uploadFile(url, file, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String response) {
                JSONObject json = null;
                try {
                    json = JSON.parseObject(response);
                } catch (Exception e) {
                    LogUtils.error(TAG, "uploadUserCoverImage", e);
                }
                final String coverUrl = json == null ? null : json.getString("coverPicPath");
                // Success needs "success" to be "1" or "true" and a non-empty coverPicPath;
                // unparseable JSON leaves json null and counts as a failure.
                final boolean success = json != null
                        && ("1".equals(json.getString("success")) || "true".equals(json.getString("success")));
                // The result is handled on the handler's thread, and runs only if the screen still
                // exists, because onDestroy clears the handler.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (success && !Validators.isEmpty(coverUrl)) {
                            user.setCoverImageUrl(coverUrl);
                            // The new cover is saved into the stored login info so it survives a
                            // restart; the callback fires only on success.
                            ApplicationConfigHelper.setLastLoginUserInfo(user);
                            callback.callback(coverUrl);
                        } else {
                            ToastUtils.displayTextShort(BaseActivity.this, "封面上传失败");
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.displayTextShort(BaseActivity.this, "封面上传失败");
                    }
                });
            }
        });
    }

    /**
     * 让ListView按全部子项的高度展开（放在ScrollView里时）
     */
    protected void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh with no recycled view, so this costs one getView per
            // item.
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both sizes, so each row reports its natural
            // height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus the dividers between them: 3 rows of 100 px with a 2 px divider give 304. An
        // empty adapter gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * 按图片尺寸（"宽,高"）设置显示大小，宽不超过屏幕的一半
     */
    protected void setImageWH(String picsTip, ImageView imageView) {
        if (Validators.isEmpty(picsTip) || !picsTip.contains(",")) {
            return;
        }
        try {
            String[] wh = picsTip.split(",");
            int width = Integer.parseInt(wh[0].trim());
            int height = Integer.parseInt(wh[1].trim());
            if (width <= 0 || height <= 0) {
                return;
            }
            // Half the screen width is the cap. "800,600" on a 1080 px screen gives 540 by
            // 540*600/800 = 405; "200,100" stays 200 by 100.
            int maxWidth = DisplayUtils.getDisplayMetrics(this).widthPixels / 2;
            int showWidth = Math.min(width, maxWidth);
            int showHeight = showWidth * height / width;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params != null) {
                params.width = showWidth;
                params.height = showHeight;
                imageView.setLayoutParams(params);
            }
        } catch (NumberFormatException e) {
            // Non-numeric parts such as "a,b" are logged, and the view keeps its current size.
            LogUtils.error(TAG, "setImageWH " + picsTip, e);
        }
    }

    /**
     * 把题目等html内容显示在WebView里，图片按宽度缩放
     */
    protected void loadHtmlImageByHtml(WebView webView, String html) {
        // The style caps every image at the page width and keeps its aspect ratio; null html
        // yields an empty body.
        String content = "<html><head><style>img{max-width:100%;height:auto;}</style></head><body>"
                + (html == null ? "" : html) + "</body></html>";
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    /**
     * 打开文档：本地文件交给能打开它的应用，网络地址交给浏览器
     */
    public void openDocument(Context context, String name, String path, int type) {
        if (Validators.isEmpty(path)) {
            ToastUtils.displayTextShort(context, "文件不存在");
            return;
        }
        Uri uri;
        File file = new File(path);
        if (file.exists()) {
            // An existing local file gets a file Uri; anything else is parsed as an address.
            uri = Uri.fromFile(file);
        } else {
            uri = Uri.parse(path);
        }
        // The extension comes from name when it has a dot, otherwise from path: "plan.docx" gives
        // "docx". A path without a dot yields the whole path, which finds no MIME type.
        String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1)
                : path.substring(path.lastIndexOf('.') + 1);
        String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is set only for existing local files, so remote addresses go out with data
        // alone and a browser-type handler can open them.
        if (mime != null && file.exists()) {
            intent.setDataAndType(uri, mime);
        } else {
            intent.setData(uri);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // No app for this data or type ends in a toast instead of an ActivityNotFoundException
            // crash.
            ToastUtils.displayTextShort(context, "没有可以打开该文件的应用");
        }
    }

    /**
     * 把别人分享的文档收藏到我的文档
     */
    protected void collectDocument(String docId, ReportSourceEnum source, String shareId) {
        Map<String, String> map = new HashMap<String, String>();
        // Needs a logged-in user. This and collectDocRequest post to the same endpoint; this one
        // sends shareId, the other a remark.
        map.put("userId", getLoginedUser().getUserId());
        map.put("fileId", docId);
        map.put("shareId", shareId);
        // The enum's numeric value is sent as a string.
        map.put("source", String.valueOf(source.getValue()));
        requestHttp(createDocTask(), "/mydoc/collectDoc.htm", map);
    }

    /**
     * 把公众号里的文档加到我的文档
     */
    protected void collectDocRequest(String fileId, String remark, DocumentSourceEnum source) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        map.put("fileId", fileId);
        map.put("remark", remark);
        map.put("source", String.valueOf(source.getValue()));
        requestHttp(createDocTask(), "/mydoc/collectDoc.htm", map);
    }

    private BaseHttpTask createDocTask() {
        // A new task is built for each request, each carrying its own add-succeeded and add-failed
        // toasts.
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                ToastUtils.displayTextShort(BaseActivity.this, "添加成功");
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(BaseActivity.this, "添加失败");
            }
        });
        return task;
    }

    /**
     * 向学校服务器发请求：票据、etoh地址加路径、参数
     */
    protected void requestHttp(BaseHttpTask task, String path, Map<String, String> map) {
        LoginedUser user = getLoginedUser();
        // Three parameters in this order: the ticket, the full address (etoh base plus path) and
        // the form map. A logged-in user with a website config is required.
        task.execute(new Params(user.getTicket()), new Params(user.getWebsiteConfig().getEtohUrl() + path), new Params(map));
    }

    /**
     * 在群聊里加一条本地提示，返回消息id
     */
    protected String addGroupChatNotice(String notice, String groupId) {
        // The notice gets a fresh unique id and is written only to the local message table, as a
        // group message of the notice type from the current user, stamped with the current time.
        String msgId = UUIDUtils.createId();
        String userId = getLoginedUser().getUserId();
        DBManager.getMsgDetailDaoAdapter().addDetails(new MsgDetail(msgId, userId, userId, ToType.GROUP.getValue(), groupId, false,
                MsgType.NOTICE.getValue(), notice, new Date(), VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(), 0, new Date()));
        return msgId;
    }

    /**
     * 告诉服务器该用户这一消息分类的消息已看过（删掉分类或打开其列表时），不等结果
     */
    protected void updateServerStatus(String userId, String categoryId) {
        // No callbacks are set, so the server's reply is neither shown nor checked.
        BaseHttpTask task = new BaseHttpTask(this, false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("categoryId", categoryId);
        requestHttp(task, "/noticeCategory/updateStatus.json", map);
    }

    /**
     * 重新取消息分类模板，存到本地，再告诉页面（onNoticeCategoryTempleteUpdated）
     */
    protected void updateNoticeCategoryTemplete(String version, final int type) {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                LogUtils.debug(TAG, "updateNoticeCategoryTemplete " + result.getMessage());
                // Subclasses override onNoticeCategoryTempleteUpdated to redraw once the request
                // succeeds; the type is the one that was requested.
                onNoticeCategoryTempleteUpdated(type);
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) {
                // Each entry of templeteList becomes a stored template with its type, content and
                // params; a missing array stores nothing. getIntValue gives 0 when "type" is
                // absent.
                JSONArray array = jsonObject.getJSONArray("templeteList");
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        NoticeCategoryTemplete templete = new NoticeCategoryTemplete();
                        templete.setType(obj.getIntValue("type"));
                        templete.setContent(obj.getString("content"));
                        templete.setParams(obj.getString("params"));
                        DBManager.getNoticeCategoryTempleteDaoAdapter().addNoticeCategoryTemplete(templete);
                    }
                }
                // Returns null because the templates are already saved to the database.
                return null;
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        map.put("version", version);
        map.put("type", String.valueOf(type));
        requestHttp(task, "/noticeCategory/getTempleteList.json", map);
    }

    /**
     * 消息分类模板已存到本地：用模板显示消息的页面重画
     */
    protected void onNoticeCategoryTempleteUpdated(int type) {
    }

    /**
     * 在线作业：老师看布置的作业，学生和家长看自己（孩子）的作业
     */
    protected void gotoZXZY() {
        // Same helper as gotoKYZY, with spoken set to false.
        startActivity(getHomeworkIntent(this, getLoginedUser(), false));
    }

    /**
     * 口语作业：老师看布置的作业，学生和家长看自己（孩子）的作业
     */
    protected void gotoKYZY() {
        startActivity(getHomeworkIntent(this, getLoginedUser(), true));
    }

    /**
     * 打开作业页的Intent（在线作业或口语作业）。老师进布置作业的页面；学生和家长进自己的作业，家长带上孩子列表，
     * 先看第一个孩子。
     */
    public static Intent getHomeworkIntent(Context context, LoginedUser user, boolean spoken) {
        Intent intent = new Intent();
        // Teachers go to the screens for work they assigned; every other user type goes to its own
        // work.
        if (user.getUserType() == UserType.TEACHER) {
            intent.setClass(context, spoken ? SpokenworkActivity.class : HomeworkActivity.class);
        } else {
            intent.setClass(context, spoken ? MySpokenworkActivity.class : MyHomeworkActivity.class);
            intent.putExtra("userType", user.getUserType().getValue());
            intent.putExtra("userId", user.getUserId());
            // 作业列表页只在 newWork 大于 0 时取作业列表（口语作业为 0 时只显示空页面）
            intent.putExtra("newWork", 1);
            if (user.getUserType() == UserType.PARENT) {
                intent.putExtra("students", user.getChildList());
                if (!Validators.isEmpty(user.getChildList())) {
                    // A parent's userId is replaced by the first child's id, e.g. children [c1,
                    // c2] give c1; with no children, the parent's own id stays.
                    intent.putExtra("userId", user.getChildList().get(0).getId());
                }
            }
        }
        return intent;
    }
}
