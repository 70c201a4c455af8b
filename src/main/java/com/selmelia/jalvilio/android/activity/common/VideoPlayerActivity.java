/*
 * Preview screen for a recorded video, which is posted with optional text to the class circle
 * (type 0) or the learning circle (type 1). The Intent supplies the source, group id and name, and
 * the local video path. Tapping the preview opens FullScreenActivity. The right button reads the
 * video duration and, for videos of at least a second, disables itself and calls sendVideo.
 * sendVideo checks text length and network, then either checks forbidden words on a background
 * thread or uploads directly. Class uploads start NewShareService with a GroupShare; learning
 * uploads save a LearningCircle locally, broadcast it and start UploadLearingVideoService; both
 * then finish. Leaving through the return button or onBackPress deletes the video and its
 * thumbnail.
 */
package com.selmelia.jalvilio.android.activity.common;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.learning.LearningCircle;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.service.UploadLearingVideoService;
import com.selmelia.jalvilio.android.service.clazzcircle.NewShareService;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.video.VideoPlayerView;

import java.io.File;
import java.util.Date;

public class VideoPlayerActivity extends BaseActivity
{

    public static final String PRARM_VIDEO_PATH = "videoPath";
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    @InjectView(R.id.returnBtn)
    private ImageButton returnBtn;
    @InjectView(R.id.rightBtn)
    private TextView rightBtn;
    @InjectView(R.id.videoPlayerView)
    private VideoPlayerView videoPlayerView;
    @InjectView(R.id.contentText)
    private EmotionEditText contentText;

    // 0-班级圈;1-学习圈
    private int type = 0;
    /**
     * Group id goes into the class share; groupName is used only in the debug log.
     */
    private String groupId;
    private String groupName;

    // 视频本地路径
    private String videoPath;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play);
        initTitle();
        setViewSize();
        Intent intent = getIntent();
        // A missing "fromWhere" extra means the class circle.
        type = intent.getIntExtra("fromWhere", 0);
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");
        videoPath = intent.getStringExtra("videoPath");
        // No thumbnail path is given; only the video path.
        videoPlayerView.setVideoPath(null, videoPath);
        videoPlayerView.setPlayBtnVisible(View.GONE);
        videoPlayerView.setBackgroundVisible(View.VISIBLE);

        // Full-screen playback gets only the video path, so FullScreenActivity falls back to the
        // learning source with no favourite record and offers no long-press menu.
        videoPlayerView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                videoPlayerView.stopVideo();
                setSoftInputStatus(contentText, false);

                // 进入全屏播放视频
                Intent intent = new Intent(VideoPlayerActivity.this, FullScreenActivity.class);
                intent.putExtra("videoPath", videoPath);
                startActivity(intent);

            }
        });

    }

    private void initTitle()
    {
        // 初始化头部
        returnBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                deleteVideoFile();
                finish();
            }
        });

        // NoDoubleClickListener filters repeated taps, and the button is also disabled before
        // sending, so one tap posts at most once.
        rightBtn.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                if (!Validators.isEmpty(videoPath))
                {
                    File localFile = new File(videoPath);
                    if (localFile.exists())
                    {
                        // The duration comes back as a millisecond string. If it is missing or
                        // cannot be parsed, the exception is caught and length stays 0. The
                        // retriever is released in either case.
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        long length = 0;
                        try
                        {
                            media.setDataSource(localFile.getAbsolutePath());
                            String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 播放时长单位为毫秒
                            Log.d(TAG, "视频时长：" + duration);
                            length = Long.parseLong(duration);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        finally
                        {
                            try
                            {
                                media.release();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // Videos shorter than one second are ignored with no message, and the
                        // button stays enabled; e.g. 800 ms does nothing, while 1000 ms is sent.
                        if (length >= 1000)
                        {
                            // The button stays disabled until a failure path re-enables it, either
                            // directly in sendVideo or through handler. Successful uploads finish
                            // the activity instead.
                            rightBtn.setEnabled(false);
                            setSoftInputStatus(contentText, false);

                            sendVideo(type, length);
                        }
                    }
                }
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so any message it receives
     * re-enables the send button on that thread. The forbidden-word thread uses it because it
     * cannot touch views itself.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            rightBtn.setEnabled(true);
        }
    };

    // 更新界面UI
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Each time focus returns, the path is set again and playback resumes, e.g. after coming
        // back from FullScreenActivity.
        if (hasFocus)
        {
            // 如果activity还原了，把videoView的状态从PasueVideo变回来
            videoPlayerView.setVideoPath(null, videoPath);
            videoPlayerView.resumePlay();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        videoPlayerView.pauseVideo();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        videoPlayerView.stopVideo();
    }

    private void setViewSize()
    {
        // Content text width is the screen width minus 60 and 20 raw pixels minus the player
        // width. E.g. on a 1080 px screen with a player of 300 px, that gives 1080 - 80 - 300 =
        // 700 px. Its height matches the player.
        int sreenWidth = DisplayUtils.getDisplayMetrics(VideoPlayerActivity.this).widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoPlayerView.getLayoutParams();
        lp.width = DisplayUtils.getRealPx(VideoPlayerActivity.this, 200);
        lp.height = DisplayUtils.getRealPx(VideoPlayerActivity.this, 150);
        videoPlayerView.setLayoutParams(lp);

        RelativeLayout.LayoutParams contentTextlp = (RelativeLayout.LayoutParams) contentText.getLayoutParams();
        contentTextlp.width = sreenWidth - 60 - 20 - lp.width;
        contentTextlp.height = lp.height;
        contentText.setLayoutParams(contentTextlp);
    }

    /**
     * Removes the video and the thumbnail whose path is made by replacing ".mp4" with ".jpg". If
     * the path has no ".mp4", both paths are the same and the second check finds the file already
     * gone.
     */
    public void deleteVideoFile()
    {
        if (videoPath != null)
        {
            File videoFile = new File(videoPath);
            if (videoFile.exists())
            {
                videoFile.delete();
            }
            String videoThumbnailPath = videoPath.replace(".mp4", ".jpg");
            File thumbFile = new File(videoThumbnailPath);
            if (thumbFile.exists())
            {
                thumbFile.delete();
            }
        }
    }

    /**
     * 发送视频
     *
     * @param type
     * @param length
     */
    private void sendVideo(int type, long length)
    {
        // Reached from the button only with a non-empty videoPath, so the "说点说点什么吧！" branch runs
        // only when the text and the path are both empty.
        final String words = contentText.getEditableText().toString().trim();
        if (!Validators.isEmpty(words) || !Validators.isEmpty(videoPath))
        {
            // Text whose StringUtil.getRealLength exceeds 2000 is rejected, and the button is
            // re-enabled so the user can edit and retry.
            if (StringUtil.getRealLength(words) > 2000)
            {
                showToastShort("文字内容不能超过1000个汉字");
                rightBtn.setEnabled(true);
            }
            else
            {
                // With no network the button is re-enabled and nothing is sent.
                if (!ContextUtils.hasNetwork(VideoPlayerActivity.this))
                {
                    ToastUtils.displayTextShort2Ui(VideoPlayerActivity.this, "请先连接Wifi或蜂窝网络");
                    rightBtn.setEnabled(true);
                    return;
                }
                // Text present means a forbidden-word check comes first; otherwise the upload
                // starts at once. A type other than 0 or 1 sends nothing and leaves the button
                // disabled.
                if (type == 0)
                {
                    if (!Validators.isEmpty(words))
                    {
                        checkForbiddenWords(words, type, length);
                    }
                    else
                    {
                        uploadClassVideo(length);
                    }
                }
                else if (type == 1)
                {
                    if (!Validators.isEmpty(words))
                    {
                        checkForbiddenWords(words, type, length);
                    }
                    else
                    {
                        uploadLearningVideo(length);
                    }
                }
            }
        }
        else
        {
            ToastUtils.displayTextLong(VideoPlayerActivity.this, "说点说点什么吧！");
            rightBtn.setEnabled(true);
        }
    }

    /**
     * 发送敏感词检测请求
     *
     * @param words
     * @param type
     * @param length
     */
    private void checkForbiddenWords(final String words, final int type, final long length)
    {
        String threadName = "voicePlayActivity";
        final Thread thread = new Thread()
        {
            public void run()
            {
                // 查询敏感词
                Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(VideoPlayerActivity.this,
                        getLoginedUser(), words);
                // On success the upload method runs on this background thread, not the main
                // thread.
                if (results.isSuccess())
                {
                    if (type == 0)
                    {
                        uploadClassVideo(length);
                    }
                    else if (type == 1)
                    {
                        uploadLearningVideo(length);
                    }
                }
                else if (results.isForbidden())
                {
                    ToastUtils.displayTextShort2Ui(VideoPlayerActivity.this, "文字中含有敏感词，不能发送");
                    // The check failed or returned an error: a toast is shown, and the handler
                    // re-enables the send button on the main thread.
                    handler.sendEmptyMessage(0);
                }
                else
                {
                    ToastUtils.displayTextShort2Ui(VideoPlayerActivity.this, results.getMessage());
                    handler.sendEmptyMessage(0);
                }
            }
        };
        thread.setName(threadName);
        thread.start();
    }

    // 上传班级视频
    private void uploadClassVideo(long length)
    {
        // The id is generated on the device. The creation and send times are both the current
        // time, and the status is ING so the share counts as in progress until the service
        // completes it.
        GroupShare share = new GroupShare();

        share.setId(UUIDUtils.createId());
        share.setGroupId(groupId);
        share.setUserId(getLoginedUser().getUserId());
        share.setRealName(getLoginedUser().getNickName());
        share.setHeadIconUrl(getLoginedUser().getHeadIcon());
        String words = contentText.getEditableText().toString().trim();
        share.setWords(words);
        // The thumbnail is assumed to sit next to the video with the same name, e.g. "/a/v.mp4"
        // gives "/a/v.jpg". The video path itself goes into the sounds field.
        String videoThumbnailPath = videoPath.replace(".mp4", ".jpg");
        share.setPics(videoThumbnailPath);
        share.setPicsTip(ImageUtils.getImageTips(videoThumbnailPath));
        share.setSounds(videoPath);
        share.setTimeLength(length);
        share.setSignSwitch(0);
        share.setSignCount(0);
        share.setCreationTime((new Date()).getTime());
        share.setShareType(ShareTypeEnum.VIDEO.getValue());
        share.setStatus(ShareStatusEnum.ING.getValue());
        share.setData("");
        share.setOwnerUserId(getLoginedUser().getUserId());
        share.setType(0);
        share.setSendType(0);
        share.setSendTime((new Date()).getTime());

        Intent intent = new Intent(VideoPlayerActivity.this, NewShareService.class);
        intent.putExtra("share", share);
        intent.putExtra("loginedUser", getLoginedUser());

        LogUtils.debug(TAG, "准备发送视频通知到：" + groupName + ":::" + words);
        VideoPlayerActivity.this.startService(intent);

        // The broadcast is sent right after the service is started, not after the upload
        // completes.
        Intent intent11 = new Intent("clazz.video.update");
        VideoPlayerActivity.this.sendBroadcast(intent11);

        finish();
    }

    // 上传学习圈视频
    private void uploadLearningVideo(long length)
    {
        LearningCircle learningCircle = new LearningCircle();

        learningCircle.setId(UUIDUtils.createId());
        learningCircle.setUserId(getLoginedUser().getUserId());
        learningCircle.setRealName(getLoginedUser().getNickName());
        learningCircle.setHeadIconUrl(getLoginedUser().getHeadIcon());
        String words = contentText.getEditableText().toString().trim();
        learningCircle.setWords(words);
        String videoThumbnailPath = videoPath.replace(".mp4", ".jpg");
        learningCircle.setPics(videoThumbnailPath);
        learningCircle.setPicsTip(ImageUtils.getImageTips(videoThumbnailPath));
        learningCircle.setSounds(videoPath);
        // The duration in milliseconds is narrowed to int, which holds durations up to about 24.8
        // days (2^31 ms).
        learningCircle.setTimeLength((int) length);
        learningCircle.setDocId("");
        learningCircle.setDocName("");
        learningCircle.setDocType(0);
        learningCircle.setDocSize("");
        learningCircle.setDocPath("");
        learningCircle.setCreationTime(new Date().getTime());

        learningCircle.setShareType(ShareTypeEnum.VIDEO.getValue());
        learningCircle.setStatus(ShareStatusEnum.ING.getValue());
        learningCircle.setCommentData("[]");
        learningCircle.setPraiseData("[]");
        learningCircle.setCommentList(null);
        learningCircle.setPraiseList(null);
        learningCircle.setLocalData(true);
        learningCircle.setOwnerUserId(getLoginedUser().getUserId());

        // 数据入库
        DBManager.getLearningCircleDao().addLearningCircle(learningCircle);
        Intent broadcastIntent = new Intent("learning.circle.share.change");
        broadcastIntent.putExtra("learningCircle", learningCircle);
        sendBroadcast(broadcastIntent);

        Intent intent = new Intent(VideoPlayerActivity.this, UploadLearingVideoService.class);
        intent.putExtra("share", learningCircle);
        intent.putExtra("loginedUser", getLoginedUser());
        startService(intent);

        Intent intent11 = new Intent("learning.video.update");
        sendBroadcast(intent11);

        finish();
    }

    @Override
    public void onBackPress()
    {
        // Back leaves the same way as the return button: playback stops and the recorded video and
        // its thumbnail are deleted before finishing.
        videoPlayerView.stopVideo();
        deleteVideoFile();
        finish();
    }
}
