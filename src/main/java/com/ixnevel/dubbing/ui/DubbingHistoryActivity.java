/*
 * Shows the user's dubbing records one page at a time. When a record is tapped, it fetches that
 * record's details and works out local paths for the original video and the dub audio. If both
 * files are already on disk it opens ExerciseRecordActivity; if not, it downloads them through
 * DownloadVideoManager, whose callbacks close the loading dialog and then either open the record
 * or delete both files. The list requests share one RequestUtil whose callback is this activity,
 * and mPage holds the page to ask for. A saved-dubbing event reloads the list.
 */
package com.ixnevel.dubbing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.dub.VideoDubbingInfoEntity;
import com.ixnevel.corelib.entity.dub.VideoDubrecordEntity;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.FileSaveUtils;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.WiFiUtils;
import com.ixnevel.dubbing.adapter.DubbingHistoryAdapter;
import com.ixnevel.dubbing.core.DownloadVideoManager;
import com.ixnevel.mod_dub.R;
import com.galnerex.mrouter.core.BuildConfigs;

import java.util.ArrayList;
import java.util.List;

/**
 * description:配音历史
 */
@Route(path = "/dubbing/activity_dubbing_history")
public class DubbingHistoryActivity extends BaseActivity implements RequestUtil.OnHttpCallBack<List<VideoDubrecordEntity>>, DownloadVideoManager.OnDownloadVideoListener {

    private List<VideoDubrecordEntity> mDatas = new ArrayList<>();

    private TextView mTitleName;

    private View mBack;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView mRecyclerView;


    /**
     * One-based page number sent as a string with each list request.
     */
    private int mPage = 1;

    private DubbingHistoryAdapter mAdapter;


    /**
     * Details of the last tapped record. The download methods and callbacks read its paths, so it
     * must be set before startDownloadFile runs.
     */
    private VideoDubbingInfoEntity mVideoDubbingEntity;

    private View mStudentSetting;

    private RequestUtil mRequestUtil;

    private UserInfoSettingEntity mUserInfo;

    private VideoDubrecordEntity mDubrecordEntity;

    public static final int TYPE_ORG_VIDEO = 1;

    public static final int TYPE_TO_DRY_SOUND = 2;

    public static final int TYPE_NULL = 0;

    /**
     * 当前的下载类型
     */
    private int mCurrentDownLoadType = TYPE_NULL;

    /**
     * Registered in onCreate and unregistered in onDestroy. It reports back through this
     * activity's download callbacks.
     */
    private DownloadVideoManager mDownloadManager;

    public static final String TAG = "DubbingHistoryActivity";


    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, DubbingHistoryActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dubbing_history);

        mBack = findViewById(R.id.back);

        mBack.setOnClickListener(v -> {
            finish();
        });
        mStudentSetting = findViewById(R.id.student_setting);

        mStudentSetting.setVisibility(View.GONE);

        mTitleName = (TextView) findViewById(R.id.title_name);

        mTitleName.setText("配音记录");

        initHistoryListview();

        // This instance serves only the list requests. Record details use a separate RequestUtil
        // because their callback has a different result type.
        mRequestUtil = RequestUtil.newInstance();

        mRequestUtil.mOnHttpCallBack = this;

        mDownloadManager = new DownloadVideoManager(this);

        mDownloadManager.registerDownloadVideoManager();

        mDownloadManager.setDownloadVideoListener(this);
    }

    @Override
    protected boolean isStateColor() {
        return false;
    }

    private void initHistoryListview() {
        mRecyclerView = getLinearLayoutRecyclerView(1, true);

        mSwipeRefreshLayout = getSwipeRefreshLayout(true, false);

        // The adapter starts with no data. Rows arrive through
        // refreshUIAccordingToTheCorrectState.
        mAdapter = new DubbingHistoryAdapter(this, null);

        // The activity itself receives load-more requests, which are handled in
        // onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this);

        mAdapter.openLoadMore(true);

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnRecyclerViewItemClickListener((view, position) -> {
            // The position indexes the adapter's current data. The record's id and free flag are
            // carried into the detail request.
            VideoDubrecordEntity videoDubrecord = mAdapter.getData().get(position);
            sendvideoDubrecordContent(videoDubrecord.id, videoDubrecord.free);
        });
    }

    private void sendVideoDubrecordIndex() {
        // The reply comes back to this activity's onSuccessful or onFaild.
        mRequestUtil.sendVideoDubrecordIndex(BuildConfigs.getInstance().getAccessToken(), String.valueOf(mPage));
    }

    /**
     * Requests one record's details on its own RequestUtil, showing a loading dialog until the
     * reply arrives.
     */
    private void sendvideoDubrecordContent(final String id, final int free) {
        DialogUtils.showLoadingDialog(this, "正在获取信息，请稍后...");
        RequestUtil util = RequestUtil.newInstance();
        util.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<VideoDubbingInfoEntity>() {
            @Override
            public void onSuccessful(RequestTypeEnum typeEnum, VideoDubbingInfoEntity entity) {
                LogUtils.debug(TAG, "获取信息成功：" + entity);
                // Only a record-content reply is acted on.
                if (typeEnum.equals(RequestTypeEnum.VIDEO_DUBRECORD_CONTENT)) {
                    DialogUtils.closeLoadingDialog();
                    mVideoDubbingEntity = entity;

                    // The free flag comes from the tapped list row and is copied onto the detail
                    // entity.
                    mVideoDubbingEntity.free = free;
                    // The save paths must be filled in before the existence check below reads
                    // them.
                    updateFileSavePath();

                    // If both files are already on disk, no download is needed. For example, if an
                    // earlier download saved key.mp4 and key.m4a, the record opens directly.
                    if (FileSaveUtils.isFileExists(mVideoDubbingEntity.saveOrgPath) &&
                            FileSaveUtils.isFileExists(mVideoDubbingEntity.saveComposePath)) {
                        DialogUtils.closeLoadingDialog();
                        ExerciseRecordActivity.startActivity(DubbingHistoryActivity.this,
                                mVideoDubbingEntity);
                        return;
                    }
                    // At least one file is missing, so both files are fetched again.
                    downloadForNetwork();

                }
            }

            @Override
            public void onFaild(String errorMsg) {
                LogUtils.debug(TAG, "获取信息失败：" + errorMsg);
                ToastUtils.showShort(DubbingHistoryActivity.this, errorMsg);
                DialogUtils.closeLoadingDialog();
            }
        };
        util.sendvideoDubrecordContent(BuildConfigs.getInstance().getAccessToken(), id);
    }

    /**
     * 网络情况下提示用户下载
     */
    public void downloadForNetwork() {
        // On Wi-Fi the download starts without asking.
        if (WiFiUtils.isWifiConnected(this)) {
            startDownloadFile();
            return;
        }
        // Off Wi-Fi, the download starts only when this dialog's click listener fires.
        DialogUtils.createStandardDialog(this, "下载", getString(R.string.string_not_wifi_content),
                "否", "是",
                (dialog, which) -> {
                    startDownloadFile();
                });

    }

    public void startDownloadFile() {
        // 开始下载文件
        DialogUtils.showLoadingDialog(this, "正在下载视频，请稍后...");
        // The manager is reused for every tapped record and is reset each time before the two
        // files are set. Tag 1 is the original video and tag 2 is the dub audio.
        mDownloadManager.reset();
        mDownloadManager.setDownloadFile1(1, mVideoDubbingEntity.orgPath, mVideoDubbingEntity.saveOrgPath);
        mDownloadManager.setDownloadFile2(2, mVideoDubbingEntity.dubPath, mVideoDubbingEntity.saveComposePath);
        mDownloadManager.startDownload();
    }

    /**
     * Both file names are built from videoKey. The video is always saved as key.mp4. The dub is
     * saved as .mp3 if its URL contains "mp3" anywhere, and as .m4a otherwise; for example, a
     * dubPath ending in .mp3 gives key.mp3.
     */
    private void updateFileSavePath() {
        if (mVideoDubbingEntity != null) {
            mVideoDubbingEntity.saveOrgPath = FileSaveUtils.getOrgVideoPath(this, mVideoDubbingEntity.videoKey + ".mp4");
            String type;
            if (mVideoDubbingEntity.dubPath.contains("mp3")) {
                type = ".mp3";
            } else {
                type = ".m4a";
            }
            mVideoDubbingEntity.saveComposePath = FileSaveUtils.getExercisePath(this, mVideoDubbingEntity.videoKey + type);
        }
    }

    @Override
    protected void onRefresh(int state) {
        super.onRefresh(state);
        // A refresh restarts paging from page 1.
        mPage = 1;
        sendVideoDubrecordIndex();
    }

    @Override
    public void onLoadMoreRequested() {
        super.onLoadMoreRequested();
        // The page is raised before the request and is lowered again if the request fails.
        mPage++;
        sendVideoDubrecordIndex();
    }

    @Override
    protected String[] getNeedPermissions() {
        return new String[0];
    }

    @Override
    protected void permissionGrantedSuccess() {

    }

    @Override
    protected void permissionGrantedFail() {

    }

    @Override
    protected View initSkinView() {
        return null;
    }

    @Override
    public void onSuccessful(RequestTypeEnum typeEnum, List<VideoDubrecordEntity> entitys) {
        if (typeEnum.equals(RequestTypeEnum.VIDEO_UDUBRECORD_LIST)) {
            // The adapter is given mRefreshState together with the page, so it updates the list
            // according to the current refresh state.
            mAdapter.refreshUIAccordingToTheCorrectState(mRefreshState, entitys, mRecyclerView);
            closeSwipeRefreshLayoutRefresh();
        }
    }

    @Override
    public void onFaild(String errorMsg) {
        // Page 1 is never lowered. For example, a failed request for page 3 leaves mPage at 2, so
        // the next load-more asks for page 3 again.
        if (mPage > 1) {
            mPage--;
        }
        mAdapter.refreshUIAccordingToTheErrorState(mRefreshState);
        closeSwipeRefreshLayoutRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDownloadManager != null) {
            // Undoes the registration made in onCreate.
            mDownloadManager.unRegisterDownloadVideoManager();
        }
    }

    @Override
    public void downloadFileSuccess(int tag, String filePath, String fileUrl) {
        // A single file's success is only logged. The screen acts only once both files are done.
        LogUtils.debug(TAG, "downloadFileSuccess 文件下成功：" + tag);
    }

    @Override
    public void downloadFileAllSuccess() {
        // The callback switches to the UI thread before touching the dialog or starting an
        // activity.
        runOnUiThread(() -> {
            LogUtils.debug(TAG, "downloadFileAllSuccess 全部下载成功");
            DialogUtils.closeLoadingDialog();
            ExerciseRecordActivity.startActivity(this, mVideoDubbingEntity);
        });


    }

    @Override
    public void downloadFileFailed(int tag) {
        runOnUiThread(() -> {
            ToastUtils.showShort(this, "下载文件失败");
            DialogUtils.closeLoadingDialog();
            // Both saved files are deleted so that a partly written pair cannot pass the existence
            // check on the next tap.
            FileSaveUtils.deleteFile(mVideoDubbingEntity.saveOrgPath);
            FileSaveUtils.deleteFile(mVideoDubbingEntity.saveComposePath);
        });

    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
        // A saved-dubbing event reloads the list from page 1. Other events are ignored.
        switch (event.eventType) {
            case DubbingPreviewListActivity.EVENT_DUBBING_SAVED:
                onRefresh(1);
                break;
            default:
                break;
        }
    }
}
