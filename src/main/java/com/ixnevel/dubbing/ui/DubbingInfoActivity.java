/*
 * Shows one video's details from the key passed in the intent, and prepares the files that the
 * dubbing screen needs. On create it sends two independent requests, one for the title, length,
 * cover and playable address and one for the row of related videos. It also registers a
 * DownloadVideoManager whose listener is this activity. The dubbing button requests the dubbing
 * content, keeps it in mVideoDubbingEntity and gives it two local paths. If both files already
 * exist the dubbing list opens at once; otherwise both are downloaded, after a prompt when not on
 * Wi-Fi, and the list opens only when the manager reports that every download succeeded.
 */
package com.ixnevel.dubbing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.ixnevel.corelib.core.base.PlainBaseActivity;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.entity.dub.VideoDubbingEntity;
import com.ixnevel.corelib.entity.dub.VideoEntity;
import com.ixnevel.corelib.entity.dub.VideoInfoEntity;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.FileSaveUtils;
import com.ixnevel.corelib.utils.TimeUtil;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.WiFiUtils;
import com.ixnevel.dubbing.adapter.DubbingInfoBottomAdapter;
import com.ixnevel.dubbing.core.DownloadVideoManager;
import com.ixnevel.dubbing.widget.DetailVideoView;
import com.ixnevel.mod_dub.R;

import java.util.List;

import fm.manager.DefinitionEntity;

/**
 * A video's detail (route /dubbing/activity_dubbing_info): plays the clip, shows its title and
 * length and the related videos. "我要配音" loads the dubbing content (subtitle lines), downloads
 * the original video and the vocal-removed track, and opens {@link DubbingListActivity}.
 */
@Route(path = "/dubbing/activity_dubbing_info")
public class DubbingInfoActivity extends PlainBaseActivity implements DownloadVideoManager.OnDownloadVideoListener {

    /**
     * Extra under which startActivity puts the video key and onCreate reads it back.
     */
    private static final String EXTRA_VIDEO_KEY = "videoKey";

    /**
     * Key of the shown video; each request here sends it with the access token. It is null if the
     * activity was started without the extra.
     */
    private String mVideoKey;
    private DetailVideoView mDetailVideoView;
    private TextView mTitleView;
    private TextView mDurationView;
    private Button mGoDubbingButton;
    private DubbingInfoBottomAdapter mRelatedAdapter;
    private DownloadVideoManager mDownloadManager;
    /**
     * Set only by a successful dubbing-content request; the download, the download-failure cleanup
     * and openDubbingList all read it, so they depend on that request having run first.
     */
    private VideoDubbingEntity mVideoDubbingEntity;

    /**
     * The way this code hands a video key to the screen; a tap on a related item also uses it to
     * open the next video.
     */
    public static void startActivity(Activity activity, String videoKey) {
        Intent intent = new Intent(activity, DubbingInfoActivity.class);
        intent.putExtra(EXTRA_VIDEO_KEY, videoKey);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing_info);
        mVideoKey = getIntent().getStringExtra(EXTRA_VIDEO_KEY);
        mDetailVideoView = (DetailVideoView) findViewById(R.id.detail_video);
        mTitleView = (TextView) findViewById(R.id.video_title);
        mDurationView = (TextView) findViewById(R.id.video_duration);
        mGoDubbingButton = (Button) findViewById(R.id.btn_go_dubbing);
        // Each tap starts the whole chain again: content request, file check, then either a
        // download or opening the list directly.
        mGoDubbingButton.setOnClickListener(v -> requestDubbingContent());

        RecyclerView related = (RecyclerView) findViewById(R.id.recycler_view);
        // The related videos scroll sideways in a single row.
        related.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Starts with no data; requestRelated fills it as page 1 or puts it into its error state.
        mRelatedAdapter = new DubbingInfoBottomAdapter(this, null);
        related.setAdapter(mRelatedAdapter);
        // A related video opens its own detail screen in place of this one; a paid one, as in the
        // list, only for users whose isVip is 1, and all other users are sent to the VIP purchase page.
        mRelatedAdapter.setOnRecyclerViewItemClickListener((view, i) -> {
            // Position i indexes the adapter's current data, which comes from the last successful
            // related request.
            VideoEntity entity = mRelatedAdapter.getData().get(i);
            if (entity.free != 1 && UserInfoConfigs.getInstance().getIsVip() != 1) {
                DubbingFragment.createVipDialog(this);
                return;
            }
            startActivity(this, entity.videoKey);
            // The new detail screen replaces this one, so the back stack does not build up a chain
            // of detail screens.
            finish();
        });

        // The manager is registered before any download can start and is unregistered in
        // onDestroy; its results come back through the listener methods below.
        mDownloadManager = new DownloadVideoManager(this);
        mDownloadManager.registerDownloadVideoManager();
        mDownloadManager.setDownloadVideoListener(this);

        // The two requests are independent, so the title and the related row may fill in in either
        // order.
        requestVideoInfo();
        requestRelated();
    }

    private void requestVideoInfo() {
        RequestUtil util = RequestUtil.newInstance();
        util.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<VideoInfoEntity>() {
            @Override
            public void onSuccessful(RequestTypeEnum type, VideoInfoEntity entity) {
                // The callback checks the request type, so only the content-info response reaches
                // showVideoInfo.
                if (type.equals(RequestTypeEnum.VIDEO_CONTENT_INFO)) {
                    showVideoInfo(entity);
                }
            }

            @Override
            public void onFaild(String errorMsg) {
                ToastUtils.showShort(DubbingInfoActivity.this, "网络错误：" + errorMsg);
            }
        };
        util.sendVideoContentInfo(BuildConfigs.getInstance().getAccessToken(), mVideoKey);
    }

    private void showVideoInfo(VideoInfoEntity entity) {
        mTitleView.setText(entity.title);
        if (!TextUtils.isEmpty(entity.duration)) {
            // The duration is read as milliseconds and divided by 1000 before TimeUtil formats it.
            // For example, "95000" becomes 95.0 seconds; a non-numeric string makes parseDouble
            // throw NumberFormatException.
            mDurationView.setText(TimeUtil.timeFormat(Double.parseDouble(entity.duration) / 1000));
        }
        mDetailVideoView.setCoverImageView(entity.imgpath);
        // Without an orgPath the cover still shows, but the player is never set up.
        if (!TextUtils.isEmpty(entity.orgPath)) {
            // The single source is labelled standard definition and starts at position 0.
            mDetailVideoView.setUp(new DefinitionEntity("标清", entity.orgPath), 0, entity.title);
        }
    }

    private void requestRelated() {
        RequestUtil util = RequestUtil.newInstance();
        util.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<List<VideoEntity>>() {
            @Override
            public void onSuccessful(RequestTypeEnum type, List<VideoEntity> entities) {
                if (type.equals(RequestTypeEnum.VIDEO_RELATED)) {
                    // Hands the returned list to the adapter as page 1.
                    mRelatedAdapter.refreshUIAccordingToTheCorrectState(1, entities, null);
                }
            }

            @Override
            public void onFaild(String errorMsg) {
                // Page 1 shows its error state; a retry arrives through exceptionViewCallBack with
                // whichClick 1.
                mRelatedAdapter.refreshUIAccordingToTheErrorState(1);
            }
        };
        util.sendVideoRelated(BuildConfigs.getInstance().getAccessToken(), mVideoKey);
    }

    /**
     * Loads the subtitle lines and the addresses of the video and its vocal-removed track.
     */
    private void requestDubbingContent() {
        // The dialog stays up until the callback closes it, either on a response of the matching
        // type or on failure.
        DialogUtils.showLoadingDialog(this, "正在获取信息，请稍后...");
        RequestUtil util = RequestUtil.newInstance();
        util.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<VideoDubbingEntity>() {
            @Override
            public void onSuccessful(RequestTypeEnum type, VideoDubbingEntity entity) {
                if (type.equals(RequestTypeEnum.VIDEO_DUBBING_CONTENT)) {
                    // The dialog is closed only for the matching type; a download that follows
                    // shows its own dialog.
                    DialogUtils.closeLoadingDialog();
                    mVideoDubbingEntity = entity;
                    // Both local names come from the returned video key inside the directory given
                    // by getOrgVideoPath. For key abc this gives abc.mp4 and abc_dry.mp3, so a
                    // later tap on the same video finds the same files.
                    mVideoDubbingEntity.saveOrgPath = FileSaveUtils.getOrgVideoPath(
                            DubbingInfoActivity.this, entity.videoKey + ".mp4");
                    mVideoDubbingEntity.saveToDrySoundPath = FileSaveUtils.getOrgVideoPath(
                            DubbingInfoActivity.this, entity.videoKey + "_dry.mp3");
                    // Both files must exist to skip the download; if only one exists, both are
                    // downloaded again.
                    if (FileSaveUtils.isFileExists(mVideoDubbingEntity.saveOrgPath)
                            && FileSaveUtils.isFileExists(mVideoDubbingEntity.saveToDrySoundPath)) {
                        openDubbingList();
                    } else {
                        downloadForNetwork();
                    }
                }
            }

            @Override
            public void onFaild(String errorMsg) {
                DialogUtils.closeLoadingDialog();
                // On a network failure the dialog closes and nothing is stored, so
                // mVideoDubbingEntity keeps its earlier value.
                ToastUtils.showShort(DubbingInfoActivity.this, "网络错误：" + errorMsg);
            }
        };
        util.sendVideoDubbingContent(BuildConfigs.getInstance().getAccessToken(), mVideoKey);
    }

    /**
     * On Wi-Fi the download starts at once; otherwise the user is asked first.
     */
    private void downloadForNetwork() {
        // On Wi-Fi the download starts with no dialog. Otherwise it starts only from the dialog's
        // listener.
        if (WiFiUtils.isWifiConnected(this)) {
            startDownloadFile();
            return;
        }
        DialogUtils.createStandardDialog(this, "下载", getString(R.string.string_not_wifi_content),
                "否", "是", (dialog, which) -> startDownloadFile());
    }

    private void startDownloadFile() {
        DialogUtils.showLoadingDialog(this, "正在下载视频，请稍后...");
        // reset runs before the two files are set, so each attempt begins from the manager's reset
        // state.
        mDownloadManager.reset();
        // Tag 1 is the original video and tag 2 the vocal-removed track; each is saved to the path
        // chosen in requestDubbingContent.
        mDownloadManager.setDownloadFile1(DownloadVideoManager.TAG_1, mVideoDubbingEntity.orgPath,
                mVideoDubbingEntity.saveOrgPath);
        mDownloadManager.setDownloadFile2(DownloadVideoManager.TAG_2, mVideoDubbingEntity.vocalremovePath,
                mVideoDubbingEntity.saveToDrySoundPath);
        mDownloadManager.startDownload();
    }

    private void openDubbingList() {
        // The detail clip is stopped before the dubbing screen opens over it.
        mDetailVideoView.stopVideo();
        DubbingListActivity.startActivity(this, mVideoDubbingEntity);
    }

    /**
     * A single finished file needs no action; only downloadFileAllSuccess opens the list.
     */
    @Override
    public void downloadFileSuccess(int tag, String filePath, String fileUrl) {
    }

    @Override
    public void downloadFileAllSuccess() {
        // The work moves to the main thread because it closes a dialog and starts an activity,
        // whatever thread the manager calls from.
        runOnUiThread(() -> {
            DialogUtils.closeLoadingDialog();
            openDubbingList();
        });
    }

    @Override
    public void downloadFileFailed(int tag) {
        runOnUiThread(() -> {
            DialogUtils.closeLoadingDialog();
            ToastUtils.showShort(this, "下载文件失败");
            // On any failure both saved paths are deleted. This way the existence check in
            // requestDubbingContent never accepts a half-finished pair, and the next tap downloads
            // both again.
            FileSaveUtils.deleteFile(mVideoDubbingEntity.saveOrgPath);
            FileSaveUtils.deleteFile(mVideoDubbingEntity.saveToDrySoundPath);
        });
    }

    @Override
    public void exceptionViewCallBack(View view, int whichClick) {
        // whichClick 1 is the related list's error view, so a tap there repeats the related
        // request.
        if (whichClick == 1) {
            requestRelated();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        mDetailVideoView.stopVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerDownloadVideoManager in onCreate, so the manager stops calling back
        // into this destroyed activity.
        mDownloadManager.unRegisterDownloadVideoManager();
    }
}
