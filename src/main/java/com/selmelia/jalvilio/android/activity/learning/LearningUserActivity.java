/*
 * Shows one user's timeline of learning shares and, on the user's own page, lets them change the
 * cover image. onCreate picks the data source: entries cached by LearningUserCenterDao for the
 * user's own page, or a network request to getUserShareList.htm otherwise, or when a cached
 * refresh flag is set. Each batch goes through loadLearningUserCenterViews, which inflates one row
 * per entry into a LinearLayout. Rows that fall on the same day share one date label.
 * Pull-to-refresh (PAGE_DOWN) replaces the list, and load-more (PAGE_UP) appends to it. Both share
 * allLearningUserCenterData, whose last entry's creation time is the paging cursor sent to the
 * server.
 */
package com.selmelia.jalvilio.android.activity.learning;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.LearningUserCenterDao;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.UserInfo;
import com.selmelia.jalvilio.android.entity.learning.LearningUserCenter;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.model.UnknowShareTypeModel;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.AutoScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps per-screen state that all loads share: the accumulated entries, the day string of the last
 * rendered row, and whether any load has ever returned data. Loads can be started from onCreate,
 * from the scroll view's load listener and from delayed handler posts, so all of them read and
 * write these same fields.
 */
public class LearningUserActivity extends BaseActivity {

    private String                    TAG                        = LearningUserActivity.class.getSimpleName();
    private UserInfo                  userInfo;
    /**
     * True when the viewed user id equals the logged-in user's id. Only then is the cached list
     * used, the title reads as the user's own page, and the cover-change listener is installed.
     */
    private boolean                   isMe;
    /**
     * Built at the end of initWidgits and shown by the cover-change listener, so initWidgits must
     * run before the user can tap the cover.
     */
    private Dialog                    dialog;
    @InjectView(R.id.returnBtn)
    private RelativeLayout            returnButton;
    @InjectView(R.id.learningUserCenterScrollView)
    private AutoScrollView            learningUserCenterScrollView;
    @InjectView(R.id.learningUserCenterListView)
    private LinearLayout              learningUserCenterListView;
    /**
     * Used to read cached entries for the viewed user, and passed to the JSON parser of the
     * share-list request together with the user id.
     */
    private LearningUserCenterDao     learningUserCenterDao      = DBManager.getLearningUserCenterDao();
    /**
     * Starts true and becomes false for another user's page, or when the cached refresh flag is
     * set. onCreate then chooses a local load or a network PAGE_DOWN load from it.
     */
    private boolean                   isLocal                    = true;
    /**
     * Day string of the previously rendered row. A row shows its date label only when its day
     * differs from this value. Example: entries from day A, day A, day B show labels on rows 1 and
     * 3. It is reset only on PAGE_DOWN, so a PAGE_UP batch whose first entry has the same day as
     * the last shown row gets no label.
     */
    private String                    lastDateTime;
    /**
     * Placeholder pixel value; onCreate overwrites it with the pixel size of 5dp, used as left
     * padding of content text.
     */
    private int                       dp5                        = 10;
    /**
     * Placeholder pixel value; onCreate overwrites it with the pixel size of 8dp, used as vertical
     * padding of boxed content text.
     */
    private int                       dp8                        = 16;
    @InjectView(R.id.title)
    private TextView                  title;
    @InjectView(R.id.no_moreDate)
    private RelativeLayout            no_moreDate;
    /**
     * Starts true and is set false as soon as a local or network load yields at least one entry.
     * No shown code sets it back to true. While it stays true, an empty batch shows the no-data
     * view.
     */
    private boolean                   isNoData                   = true;
    public static final String        EXTRA_USER                 = "user_info";
    /**
     * Indexed by Calendar.MONTH, which is zero-based (0 to 11). The first element is therefore the
     * label for the first month, and "月" is appended when displayed.
     */
    private static final String[]     monthsName                 = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };
    private boolean                   isFirst                    = true;
    private int                       loadTime                   = 0;
    /**
     * Every entry rendered since the last PAGE_DOWN, in display order. PAGE_DOWN clears it, every
     * non-empty batch is appended, and its last element's creation time becomes the salt of the
     * next PAGE_UP request.
     */
    private List<LearningUserCenter>  allLearningUserCenterData  = new ArrayList<LearningUserCenter>();
    /**
     * Checked and cleared in onResume to start a cover upload. Being public and static, it can be
     * set from outside this instance.
     */
    public static boolean             isNeedRefresh              = false;
    // 是否有文件读取权限
    private boolean                   hasReadPermission          = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreate." + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learning_circle_user_center);
        // Initial read-permission state. onGranted and onDenied keep it current afterwards, and
        // the cover listener checks it before opening the picker.
        hasReadPermission = PermissionManager.readExternalPermission(this);
        // Converts 5dp and 8dp to pixels once, so rows built later reuse the device-specific
        // values.
        dp5 = (int) DisplayUtils.getPxByDp(this, 5);
        dp8 = (int) DisplayUtils.getPxByDp(this, 8);
        // The starting intent must carry a UserInfo under EXTRA_USER, because its user id is
        // dereferenced on the next line.
        userInfo = (UserInfo) this.getIntent().getSerializableExtra(EXTRA_USER);
        isMe = getLoginedUser().getUserId().equals(userInfo.getUserId());
        if (isMe) {
            // 判断是否更新
            Object object = CacheUtils.getObjectFromCache("learning_user_center_refresh");
            if (object != null) {
                // This local variable shadows the static field of the same name, which is left
                // unchanged here.
                boolean isNeedRefresh = (Boolean) object;
                if (isNeedRefresh) {
                    isLocal = false;
                    CacheUtils.setObjectToCache("learning_user_center_refresh", false);
                }
            }
        } else {
            // Another user's page has no local cache path and always starts with a network
            // PAGE_DOWN load.
            isLocal = false;
        }
        // Runs before any load so the title, listeners and dialog exist by the time result
        // callbacks touch the views.
        initWidgits(isMe);

        // 昵称修改回调
        this.setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {
            @Override
            public void callBack(String targetId, String newRemarkName) {
                // Only another user's page follows remark-name changes, and only for the user it
                // shows. The title and the header's real name are both replaced.
                if (!isMe && targetId.equals(userInfo.getUserId())) {
                    title.setText(newRemarkName + "的主页");
                    learningUserCenterScrollView.updateLearningRealName(newRemarkName);
                }
            }
        });

        // Local loading may itself fall back to the network when the cache is empty. Both paths
        // end in loadLearningUserCenterViews.
        if (isLocal) {
            loadLearningUserLocalData();
        } else {
            // Puts the scroll view into the refreshing state first. The PAGE_DOWN success path
            // clears it in loadLearningUserCenterViews, and the failure path clears it in
            // failCallback.
            learningUserCenterScrollView.setRefreshing(true);
            loadLearningUserCenterData(EventTypeEnum.PAGE_DOWN.getValue());
        }

        // The cover is requested from the server only when the passed UserInfo has no cover URL.
        // Otherwise the header set in initWidgits shows the URL it already has.
        if (Validators.isEmpty(userInfo.getCoverImageUrl())) {
            loadUserBackgroundImage();
        }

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
     * 加载用户背景图片
     */
    private void loadUserBackgroundImage() {
        // Requests the viewed user's cover path. The data callback extracts the URL string from
        // the JSON, and the success callback receives that string as result.getObject() and hands
        // it to the header. Failure only shows a toast.
        LogUtils.debug(TAG, "loadUserBackgroundImage");
        BaseHttpTask loadUserBackgroundImageHttpTask = new BaseHttpTask(this, false);
        loadUserBackgroundImageHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                String coverImageUrl = (String) result.getObject();
                learningUserCenterScrollView.updateLearningCoverImage(coverImageUrl);
            }
        });
        loadUserBackgroundImageHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(LearningUserActivity.this, "封面加载失败：" + result.getMessage());
            }
        });
        loadUserBackgroundImageHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getUserCoverImageUrl(jsonObject);
            }
        });
        // BaseHttpTask receives three Params in this order: login ticket, full request URL, form
        // fields. The same order is used for the share-list request.
        Params param1 = new Params(this.getLoginedUser().getTicket());
        String httpUrl = this.getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/getCoverPicPath.htm";
        Params param2 = new Params(httpUrl);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userInfo.getUserId());
        paramsMap.put("pageSize", "50");
        Params param3 = new Params(paramsMap);
        loadUserBackgroundImageHttpTask.execute(param1, param2, param3);
    }

    private void initWidgits(boolean isMe) {
        // The title depends on isMe: a fixed own-page title, or the viewed user's name followed by
        // "的主页".
        if (isMe) {
            title.setText("我的主页");
        } else {
            title.setText(userInfo.getName() + "的主页");
        }
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        learningUserCenterScrollView.setHeaderStyle(2, userInfo, false);// 加载头像，并且设置title
        // Only the owner gets the cover-tap handler. Without read permission it shows a toast
        // instead of opening the picker dialog.
        if (isMe) {
            learningUserCenterScrollView.setOnUpdateCoverImageListener(new AutoScrollView.OnUpdateCoverImageListener() {
                @Override
                public void onUpdateCoverImage() {
                    if (!hasReadPermission) {
                        ToastUtils.displayTextShort(LearningUserActivity.this, "没有文件读取权限，无法正常使用相册");
                    } else {
                        popupWindowType = 4;
                        dialog.show();
                    }
                }
            });
        }
        // 上拉分页加载
        learningUserCenterScrollView.setOnLoadListener(new AutoScrollView.OnLoadListener() {
            public void onLoad() {
                loadLearningUserCenterData(EventTypeEnum.PAGE_UP.getValue());
            }
        });

        // Album choice opens AlbumDirectoryActivity in single-selection mode, since a cover is one
        // image.
        final View.OnClickListener popupPicClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LearningUserActivity.this, AlbumDirectoryActivity.class);
                intent.putExtra("isMiltiSelectImage", false);
                LearningUserActivity.this.startActivity(intent);
            }
        };

        dialog = this.initPicSelectPopupWindow("设置个人封面", null, popupPicClickListener);
    }

    /**
     * 加载本地数据操作
     */
    private void loadLearningUserLocalData() {
        // Reads every cached entry for the viewed user. An empty cache falls back to a network
        // PAGE_DOWN load with the refresh indicator on.
        final List<LearningUserCenter> learningUserCenterList = learningUserCenterDao.findLearningUserCenterList(userInfo.getUserId());
        LogUtils.debug(TAG, "loadLearningUserLocalData." + learningUserCenterList.size());
        if (learningUserCenterList.size() == 0) {
            learningUserCenterScrollView.setRefreshing(true);
            loadLearningUserCenterData(EventTypeEnum.PAGE_DOWN.getValue());
        } else {
            isNoData = false;
            // Rendering is posted 500 ms later through the handler. PAGE_STATIC matches neither
            // the PAGE_DOWN nor the PAGE_UP branch in loadLearningUserCenterViews, so the list is
            // not cleared and no refresh or load completion callbacks are called.
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadLearningUserCenterViews(learningUserCenterList, EventTypeEnum.PAGE_STATIC.getValue());
                }
            }, 500);
        }
    }

    /**
     * 加载用户学习分享列表数据
     */
    private void loadLearningUserCenterData(final int eventType) {
        // Fetches one page of shares for eventType, PAGE_DOWN to replace or PAGE_UP to append. The
        // JSON is parsed in the data callback, and the resulting list arrives in the success
        // callback.
        LogUtils.debug(TAG, "loadLearningUserCenterData." + eventType);
        BaseHttpTask learningUserCenterListHttpTask = new BaseHttpTask(this, false);
        learningUserCenterListHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // The object is whatever the data callback returned, expected to be a list of
                // entries; it may be null or empty.
                List<LearningUserCenter> learningUserCenterList = (List<LearningUserCenter>) result.getObject();
                boolean hasData = learningUserCenterList != null && learningUserCenterList.size() > 0 ? true : false;
                if (hasData) {
                    isNoData = false;
                }
                // Rendering also runs for an empty or null list, so the refresh or load indicator
                // is completed and the no-data view is updated.
                loadLearningUserCenterViews(learningUserCenterList, eventType);
            }
        });
        learningUserCenterListHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // On failure only the indicator matching this request is stopped. For PAGE_UP,
                // setLoading(false, 0, 0) is called, while the success path calls setLoading(true,
                // total, batch).
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                    learningUserCenterScrollView.onRefreshComplete();
                } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
                    learningUserCenterScrollView.onLoadComplete();
                    learningUserCenterScrollView.setLoading(false, 0, 0);
                }
                ToastUtils.displayTextShort(LearningUserActivity.this, "数据加载失败：" + result.getMessage());
            }
        });
        learningUserCenterListHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // The parser receives the event type, the dao and the viewed user id in addition
                // to the JSON.
                return JsonEntityUtils.getLearningUsetCenterData(jsonObject, eventType, learningUserCenterDao, userInfo.getUserId());
            }
        });
        Params param1 = new Params(this.getLoginedUser().getTicket());
        String httpUrl = this.getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/getUserShareList.htm";
        Params param2 = new Params(httpUrl);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userInfo.getUserId());
        // Paging fields are sent only when something is already shown, so a first load carries
        // just userId. PAGE_DOWN sends an empty salt. Any other type sends the PAGE_UP value with
        // the last entry's creation time. Example: last entry creationTime 1600000000000 gives
        // salt "1600000000000".
        if (allLearningUserCenterData != null && !allLearningUserCenterData.isEmpty()) {
            if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
                paramsMap.put("salt", "");
            } else {
                paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
                paramsMap.put("salt", String.valueOf(allLearningUserCenterData.get(allLearningUserCenterData.size() - 1).getCreationTime()));
            }
        }
        Params param3 = new Params(paramsMap);
        learningUserCenterListHttpTask.execute(param1, param2, param3);
    }

    /**
     * 加载主页数据
     * 
     * @param learningUserCenterList
     */
    private void loadLearningUserCenterViews(List<LearningUserCenter> learningUserCenterList, final int eventType) {

        // A refresh clears the stored entries, the last day string and all row views before
        // appending, so the new batch replaces the old list instead of following it.
        if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
            allLearningUserCenterData.clear();
            lastDateTime = null;
            // 清除所有View
            learningUserCenterListView.removeAllViews();
        }

        // Validators.isEmpty covers a null or empty batch. The no-data view is shown only while no
        // load has ever returned an entry; otherwise it is hidden.
        if (Validators.isEmpty(learningUserCenterList)) {
            // 没有历史学习圈记录
            if (isNoData) {
                no_moreDate.setVisibility(View.VISIBLE);
            } else {
                no_moreDate.setVisibility(View.GONE);
            }
        } else {
            // Entries are stored before their rows are built, so a later PAGE_UP salt uses this
            // batch's last entry. Today's and yesterday's day strings are computed once per batch
            // and compared with each row's day.
            allLearningUserCenterData.addAll(learningUserCenterList);
            Date now = new Date();// 当前时间
            Date yesterday = DateUtils.addDay(now, -1);// 昨天时间
            String currentDateTime = DateUtils.date2StringByDay(now);
            String yesterdayDateTime = DateUtils.date2StringByDay(yesterday);
            for (int index = 0; index < learningUserCenterList.size(); index++) {
                LearningUserCenter learningUserCenter = learningUserCenterList.get(index);
                loadLearningUserCenterView(index, learningUserCenter, currentDateTime, yesterdayDateTime);
            }
        }

        // setLoading receives the total count and this batch's count. Example: 10 rows shown and
        // 10 more arrive gives setLoading(true, 20, 10); an empty batch gives (true, 10, 0).
        if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
            learningUserCenterScrollView.onRefreshComplete();
        } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
            learningUserCenterScrollView.onLoadComplete();
            learningUserCenterScrollView.setLoading(true, allLearningUserCenterData.size(),
                    learningUserCenterList != null ? learningUserCenterList.size() : 0);
        }
    }

    /**
     * 加载view
     */
    private void loadLearningUserCenterView(final int position, final LearningUserCenter learningUserCenter, String currentDateTime,
            String yesterdayDateTime) {
        // Each entry gets a freshly inflated row appended to the end of the list container. The
        // row's sections are switched on according to the share type.
        final View learningUserCenterItemView = LayoutInflater.from(this).inflate(R.layout.learning_circle_user_center_item, null);
        learningUserCenterListView.addView(learningUserCenterItemView);
        final ViewHolder viewHolder = getAllView(learningUserCenterItemView);

        long creationTime = learningUserCenter.getCreationTime();
        Date date = new Date(creationTime);
        String dateTime = DateUtils.date2StringByDay(date);
        LogUtils.debug(TAG, "dateTime." + dateTime + " lastDateTime." + lastDateTime);
        // A label shows for the first row after a reset and whenever the day string changes from
        // the previous row's.
        boolean isNeedShowTime = lastDateTime == null || !lastDateTime.equals(dateTime) ? true : false;
        if (!isNeedShowTime) {
            viewHolder.publishDayText.setVisibility(View.GONE);
            viewHolder.publishMonthText.setVisibility(View.GONE);
        } else {
            // Day strings equal to today's or yesterday's show a word instead of a number and hide
            // the month. Older days show the day of month plus the month label from monthsName.
            if (dateTime.equals(currentDateTime)) {
                viewHolder.publishDayText.setText("今天");
                viewHolder.publishMonthText.setVisibility(View.GONE);
            } else if (dateTime.equals(yesterdayDateTime)) {
                viewHolder.publishDayText.setText("昨天");
                viewHolder.publishMonthText.setVisibility(View.GONE);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                viewHolder.publishDayText.setText("" + calendar.get(Calendar.DAY_OF_MONTH));
                viewHolder.publishMonthText.setText(monthsName[calendar.get(Calendar.MONTH)] + "月");
            }
        }
        // Updated for every row, labelled or not, so the next row compares against this row's day.
        lastDateTime = dateTime;
        // 学习圈分享
        if (ShareTypeEnum.SHARE.getValue() == learningUserCenter.getShareType()) {
            if (!Validators.isEmpty(learningUserCenter.getWords())) {
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setPadding(dp5, 0, 0, 0);
                TextViewHtmlUtil.setTextFinalVersion(this.getBaseContext(), viewHolder.contentText, learningUserCenter.getWords(), false);
                if (Validators.isEmpty(learningUserCenter.getPics())) {
                	viewHolder.contentText.setPadding(dp5, dp8, 0, dp8);
                    viewHolder.contentText.setBackgroundColor(getResources().getColor(R.color.color_bg_text));
                }
                viewHolder.contentText.setOnTouchListener(null);
            }
            if (!Validators.isEmpty(learningUserCenter.getPics())) {
                String[] imagePaths = learningUserCenter.getPics().split(",");
                loadLearningUserCenterImageView(position, viewHolder, imagePaths, ImageEnums.IMAGE_S);
            }
        } else if (ShareTypeEnum.TEW.getValue() == learningUserCenter.getShareType()) {
            viewHolder.imageVoiceLayout.setVisibility(View.VISIBLE);
            loadLearningUserCenterImageView(position, viewHolder, new String[] { learningUserCenter.getPics() }, ImageEnums.IMAGE_N);
        } else if (ShareTypeEnum.DOC.getValue() == learningUserCenter.getShareType()) {
            if (!Validators.isEmpty(learningUserCenter.getWords())) {
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setMaxLines(1);
                viewHolder.contentText.setPadding(dp5, dp8, 0, dp8);
                TextViewHtmlUtil.setTextFinalVersion(this.getBaseContext(), viewHolder.contentText, learningUserCenter.getWords(), false);
                viewHolder.contentText.setBackgroundColor(getResources().getColor(R.color.color_bg_text));
            }
            viewHolder.documentLayout.setVisibility(View.VISIBLE);
            String docId = learningUserCenter.getDocId();
            if (Validators.isEmpty(docId)) {
                viewHolder.documentDeletedTextView.setVisibility(View.VISIBLE);
                viewHolder.documentIconImageView.setVisibility(View.GONE);
                viewHolder.documentNameTextView.setVisibility(View.GONE);
                viewHolder.documentSizeTextView.setVisibility(View.GONE);
            } else {
                viewHolder.documentIconImageView.setImageResource(DocumentTypeEnums.getTypeImage(learningUserCenter.getDocType()));
                viewHolder.documentNameTextView.setText(learningUserCenter.getDocName());
                viewHolder.documentSizeTextView.setText(learningUserCenter.getDocSize());
            }
        } else if (ShareTypeEnum.WEB.getValue() == learningUserCenter.getShareType()) {
            if (!Validators.isEmpty(learningUserCenter.getWords())) {
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setPadding(dp5, dp8, 0, dp8);
                viewHolder.contentText.setMaxLines(1);
                TextViewHtmlUtil.setTextFinalVersion(this.getBaseContext(), viewHolder.contentText, learningUserCenter.getWords(), false);
                viewHolder.contentText.setBackgroundColor(getResources().getColor(R.color.color_bg_text));
            }
            viewHolder.webLayout.setVisibility(View.VISIBLE);
            viewHolder.webTitle.setText(learningUserCenter.getWebTitle());
            // 网页封面
            if (!Validators.isEmpty(learningUserCenter.getWebCoverPic())) {
                BitmapUtils.loadImg4Url(this, viewHolder.webCoverPic, learningUserCenter.getWebCoverPic(), ImageEnums.IMAGE_N);
            } else {
                viewHolder.webCoverPic.setImageResource(R.drawable.share_icon);
            }
        } else if (ShareTypeEnum.VIDEO.getValue() == learningUserCenter.getShareType()) {
            viewHolder.videoLayout.setVisibility(View.VISIBLE);
            if (!Validators.isEmpty(learningUserCenter.getWords())) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.contentText.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, viewHolder.videoLayout.getId());
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setPadding(dp5, 0, 0, 0);
                TextViewHtmlUtil.setTextFinalVersion(this.getBaseContext(), viewHolder.contentText, learningUserCenter.getWords(), false);
                viewHolder.contentText.setOnTouchListener(null);
            }
            int px80 = (int) DisplayUtils.getPxByDp(this, 80);
            RelativeLayout.LayoutParams params = changeLayoutParams(viewHolder.videoImage, px80, px80);
            viewHolder.videoImage.setLayoutParams(params);
            if (!Validators.isEmpty(learningUserCenter.getPics())) {
                BitmapUtils.loadImg4Url(this, viewHolder.videoImage, learningUserCenter.getPics(), ImageEnums.IMAGE_S);
            }
        } else {
            // Any other share type shows a tip text chosen by UnknowShareTypeModel for that type
            // value.
            int unknowType = learningUserCenter.getShareType();
            final String unknowShareTypeTip = UnknowShareTypeModel.getUnknowTypeTip(unknowType);
            viewHolder.unkownLayout.setVisibility(View.VISIBLE);
            viewHolder.unkownText.setText(unknowShareTypeTip);
        }

        // 学习圈触摸
        View.OnTouchListener onUserCenterItemTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ImageUtils.TEXT_VIEW_TOUCH_DARK.onTouch(view, event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!learningUserCenterScrollView.isMouseMove()) {
                        Intent intent = new Intent();
                        intent.setClass(LearningUserActivity.this, LearningDetailActivity.class);
                        intent.putExtra("topId", learningUserCenter.getId());
                        intent.putExtra("isBack", true);
                        startActivity(intent);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    learningUserCenterScrollView.setTouchView(learningUserCenterItemView);
                    learningUserCenterScrollView.setOnViewTouchListener(this);
                }
                return false;
            }
        };
        // 学习圈触摸
        learningUserCenterItemView.setOnTouchListener(onUserCenterItemTouchListener);

        // 纯文字点击事件
        viewHolder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(LearningUserActivity.this, LearningDetailActivity.class);
                intent.putExtra("topId", learningUserCenter.getId());
                intent.putExtra("isBack", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Modifies the view's current layout params in place and returns that same object. The view's
     * parent must be a RelativeLayout, or the cast fails. Callers set the params back on the view
     * so the new size is applied.
     */
    private RelativeLayout.LayoutParams changeLayoutParams(View view, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        return params;
    }

    /**
     * 学习圈 获取图片
     * 
     * @param imagePaths
     */
    private void loadLearningUserCenterImageView(final int parentPosition, ViewHolder viewHolder, String[] imagePaths, ImageEnums imageEnums) {
        // Shows the image block and sizes its container to 80dp square. Up to four paths are
        // loaded. The count label is shown for more than one image and reports the full count,
        // including paths beyond the fourth.
        viewHolder.imageRelativeLayout.setVisibility(View.VISIBLE);

        int px80 = (int) DisplayUtils.getPxByDp(this, 80);
        RelativeLayout.LayoutParams params = changeLayoutParams(viewHolder.imagesView, px80, px80);
        viewHolder.imagesView.setLayoutParams(params);
        int count = imagePaths.length;
        if (count >= 1) {
            if (count != 1) {
                viewHolder.picNumText.setVisibility(View.VISIBLE);
                viewHolder.picNumText.setText("共" + count + "张");
                // With several images next to visible text, the text gets a 60dp minimum height.
                if (viewHolder.contentText.getVisibility() == View.VISIBLE) {
                	int px60 = (int) DisplayUtils.getPxByDp(this, 60);
                	viewHolder.contentText.setMinHeight(px60);
                }
            }
            viewHolder.imageViewOne.setVisibility(View.VISIBLE);
            String imagePath = imagePaths[0];
            // The first image uses the small variant only when more than one image is shown and
            // the requested type is not IMAGE_N. A single image, or any IMAGE_N request, is loaded
            // as the "m" variant with IMAGE_N.
            if (imageEnums.getValue() != ImageEnums.IMAGE_N.getValue() && count != 1) {
                BitmapUtils.loadImg4Url(this, viewHolder.imageViewOne, imagePath, ImageEnums.IMAGE_S);
            } else {
                imagePath = ImageUtils.getImageForType(imagePath, "m");
                BitmapUtils.loadImg4Url(this, viewHolder.imageViewOne, imagePath, ImageEnums.IMAGE_N);
            }
            LogUtils.debug(TAG, "loadLearningUserCenterImageView.0" + imagePaths[0]);
        }

        if (count >= 2) {
            viewHolder.imageViewTwo.setVisibility(View.VISIBLE);
            BitmapUtils.loadImg4Url(this, viewHolder.imageViewTwo, imagePaths[1], ImageEnums.IMAGE_S);
            LogUtils.debug(TAG, "loadLearningUserCenterImageView.1" + imagePaths[1]);
        }

        if (count >= 3) {
            viewHolder.imageViewThree.setVisibility(View.VISIBLE);
            BitmapUtils.loadImg4Url(this, viewHolder.imageViewThree, imagePaths[2], ImageEnums.IMAGE_S);
            LogUtils.debug(TAG, "loadLearningUserCenterImageView.2" + imagePaths[2]);
        }

        if (count >= 4) {
            viewHolder.imageViewFour.setVisibility(View.VISIBLE);
            BitmapUtils.loadImg4Url(this, viewHolder.imageViewFour, imagePaths[3], ImageEnums.IMAGE_S);
            LogUtils.debug(TAG, "loadLearningUserCenterImageView.3" + imagePaths[3]);
        }
        // Tiles are sized to fill the 80dp square from 39dp pieces. One image is 80x80. Two images
        // are 39x80 each. Three images are 39x39, 39x80, 39x39. Four or more are four 39x39 tiles.
        int px39 = (int) DisplayUtils.getPxByDp(this, 39);
        if (count == 1) {
            params = changeLayoutParams(viewHolder.imageViewOne, px80, px80);
            viewHolder.imageViewOne.setLayoutParams(params);

        } else if (count == 2) {
            params = changeLayoutParams(viewHolder.imageViewOne, px39, px80);
            viewHolder.imageViewOne.setLayoutParams(params);
            params = changeLayoutParams(viewHolder.imageViewTwo, px39, px80);
            viewHolder.imageViewTwo.setLayoutParams(params);

        } else if (count == 3) {
            params = changeLayoutParams(viewHolder.imageViewOne, px39, px39);
            viewHolder.imageViewOne.setLayoutParams(params);
            params = changeLayoutParams(viewHolder.imageViewTwo, px39, px80);
            viewHolder.imageViewTwo.setLayoutParams(params);
            params = changeLayoutParams(viewHolder.imageViewThree, px39, px39);
            viewHolder.imageViewThree.setLayoutParams(params);

        } else if (count >= 4) {
            params = changeLayoutParams(viewHolder.imageViewOne, px39, px39);
            viewHolder.imageViewOne.setLayoutParams(params);
            params = changeLayoutParams(viewHolder.imageViewTwo, px39, px39);
            viewHolder.imageViewTwo.setLayoutParams(params);
            params = changeLayoutParams(viewHolder.imageViewThree, px39, px39);
            viewHolder.imageViewThree.setLayoutParams(params);
            params = changeLayoutParams(viewHolder.imageViewFour, px39, px39);
            viewHolder.imageViewFour.setLayoutParams(params);
        }

    }

    /**
     * Looks up every child the row builder may touch. Each row gets its own holder because rows
     * are inflated fresh and never recycled.
     */
    private ViewHolder getAllView(View learningUserCenterItemView) {
        ViewHolder holder = new ViewHolder();
        holder.publishDayText = (TextView) learningUserCenterItemView.findViewById(R.id.publishDayText);
        holder.publishMonthText = (TextView) learningUserCenterItemView.findViewById(R.id.publishMonthText);
        holder.imageRelativeLayout = (RelativeLayout) learningUserCenterItemView.findViewById(R.id.imageRelativeLayout);
        holder.imagesView = (RelativeLayout) learningUserCenterItemView.findViewById(R.id.imagesView);
        holder.imageViewOne = (ImageView) learningUserCenterItemView.findViewById(R.id.imageViewOne);
        holder.imageViewTwo = (ImageView) learningUserCenterItemView.findViewById(R.id.imageViewTwo);
        holder.imageViewThree = (ImageView) learningUserCenterItemView.findViewById(R.id.imageViewThree);
        holder.imageViewFour = (ImageView) learningUserCenterItemView.findViewById(R.id.imageViewFour);
        holder.contentText = (TextView) learningUserCenterItemView.findViewById(R.id.contentText);
        holder.picNumText = (TextView) learningUserCenterItemView.findViewById(R.id.picNumText);
        holder.imageVoiceLayout = (RelativeLayout) learningUserCenterItemView.findViewById(R.id.imageVoiceLayout);
        holder.documentLayout = (RelativeLayout)learningUserCenterItemView.findViewById(R.id.documentLayout);
        holder.documentIconImageView = (ImageView)learningUserCenterItemView.findViewById(R.id.documentIconImageView);
        holder.documentNameTextView = (TextView)learningUserCenterItemView.findViewById(R.id.documentNameTextView);
        holder.documentSizeTextView = (TextView)learningUserCenterItemView.findViewById(R.id.documentSizeTextView);
        holder.documentDeletedTextView = (TextView)learningUserCenterItemView.findViewById(R.id.documentDeletedTextView);
        holder.webLayout = (RelativeLayout)learningUserCenterItemView.findViewById(R.id.webLayout);
        holder.webCoverPic = (ImageView)learningUserCenterItemView.findViewById(R.id.webCoverPic);
        holder.webTitle = (TextView)learningUserCenterItemView.findViewById(R.id.webTitle);
        holder.unkownLayout = (RelativeLayout)learningUserCenterItemView.findViewById(R.id.unkownLayout);
        holder.unkownText = (TextView)learningUserCenterItemView.findViewById(R.id.unkownText);
        holder.videoLayout=(RelativeLayout)learningUserCenterItemView.findViewById(R.id.videoLayout);
        holder.videoImage = (ImageView)learningUserCenterItemView.findViewById(R.id.videoImage);
        return holder;
    }

    @Override
    public void onBackPress() {
        // Back is routed through the return button's click handler, which finishes the activity.
        returnButton.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A set flag is cleared before uploading, so one set triggers one upload. The callback's
        // first argument is shown as the new cover and popupWindowType is set to 21.
        if (isNeedRefresh) {
            isNeedRefresh = false;
            this.uploadUserCoverImage(new Callback2() {

                @Override
                public void callback(Object... params) {
                    learningUserCenterScrollView.updateLearningCoverImage(params[0].toString());
                    popupWindowType = 21;
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Plain holder of one row's child views, filled by getAllView and read only while that row is
     * built.
     */
    private class ViewHolder {
        TextView          publishDayText;
        TextView          publishMonthText;
        RelativeLayout    imageRelativeLayout;
        RelativeLayout    imagesView;
        ImageView         imageViewOne;
        ImageView         imageViewTwo;
        ImageView         imageViewThree;
        ImageView         imageViewFour;
        TextView          contentText;
        TextView          picNumText;
        RelativeLayout    imageVoiceLayout;
        RelativeLayout    documentLayout;
        ImageView         documentIconImageView;
        TextView          documentNameTextView;
        TextView          documentSizeTextView;
        TextView          documentDeletedTextView;
        RelativeLayout    unkownLayout;
        TextView          unkownText;
        RelativeLayout    webLayout;
        ImageView         webCoverPic;
        TextView          webTitle;
        RelativeLayout    videoLayout;
        ImageView         videoImage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is handled. The photo stored in getNoticeDB() is
        // resized by changeOppositeSize into a new temp file under Constants.IMAGE_PATH named by a
        // fresh id.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String imagePath = Constants.IMAGE_PATH + UUIDUtils.createId() + ".tmp";
            Uri imageResultUri = Uri.parse(getNoticeDB().getPhotoUrl());
            LogUtils.debug(TAG, "imageResultUri." + imageResultUri);
            try {
                ImageUtils.changeOppositeSize(this, imageResultUri, imagePath, 1000);
            } catch (Exception e) {
                // A failure while resizing is only logged. The stored photo URL is still replaced
                // with the temp path and the upload still starts.
                LogUtils.error(TAG, "", e);
            }
            getNoticeDB().setPhotoUrl(imagePath);
            this.uploadUserCoverImage(new Callback2() {

                @Override
                public void callback(Object... params) {
                    learningUserCenterScrollView.updateLearningCoverImage(params[0].toString());
                    popupWindowType = 21;
                }
            });
        }
    }
    @Override
    protected void onDestroy() {

        // The player inherited from the base class is stopped and reset only while playing, but it
        // is released in every case before the base class teardown runs.
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.reset(); // 重置播放器
        }
        mediaPlayer.release();
        super.onDestroy();
    }
}
