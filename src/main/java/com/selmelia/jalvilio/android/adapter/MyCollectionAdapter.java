/*
 * Binds a list of collected items to list rows and plays their voice and video content. getView
 * reuses a tagged ViewHolder and fills the shared header (avatar, name, day label). It then
 * chooses a body by resource type, showing the matching view and hiding the others through
 * typeViews and otherViewGone. A voice click stops whatever video the shared
 * ParamWraper.videoPlayerModel tracks, caches a remote clip to a local file on a background
 * thread, and plays it on the handler thread. Repeated clicks on the same clip toggle between
 * pause and resume. A video click stops the tracked video and any voice clip, registers its own
 * player as current and starts it after a short delay, while long-press handling goes to a
 * LongPressListener with labels for each type.
 */
package com.selmelia.jalvilio.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassCircleHelper;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.activity.common.FullScreenActivity;
import com.selmelia.jalvilio.android.adapter.clazzcircle.ParamWraper;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.entity.CollectShare;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.VoicePlayingBgUtil;
import com.selmelia.jalvilio.android.video.VideoPlayerView;
import com.selmelia.jalvilio.android.view.imageview.ClassCircleImageView;
import com.selmelia.jalvilio.android.view.textview.CollapsibleTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Rows are recycled through ViewHolder tags, and every voice row plays through the single
 * MediaPlayer the caller passes in, so starting one clip stops or reuses the player of another.
 */
public class MyCollectionAdapter extends BaseAdapter {
    /**
     * Replaced by reference in setNotifyDataSetChanged and may be null, which getCount reports as
     * zero rows.
     */
    private List<CollectShare> collectShareList = new ArrayList<CollectShare>();
    private Context context;
    /**
     * Supplied by the caller; playVoice creates a new player only on its same-source path when
     * this is null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set when the current clip is paused or stopped through this adapter; playVoice reads it to
     * choose between resuming with start() and reloading the source.
     */
    private boolean isPause = false;
    /**
     * Holds the source last started by playVoice2, so a second click on the same source toggles
     * pause and resume instead of restarting. Starting empty means the first click always takes
     * the load path.
     */
    private String lastClickVoiceId = "";
    /**
     * Shared with the caller; its videoPlayerModel tracks the video view currently in use, and its
     * loginedUser is read in the constructor.
     */
    private final ParamWraper paramWraper;
    /**
     * Drives the playing animation on a voice icon; its image view is switched to the clicked row
     * before each playback.
     */
    private VoicePlayingBgUtil playBgUtil;
    /**
     * Request code for the web view opened from link rows that carry a source id, so the hosting
     * Activity receives the result under this code.
     */
    private final int REQUEST_COLLECT_LINK = 1321;
    private LongPressListener longPressListener;
    private LoginedUser loginedUser; // 当前登录用户
    private int[] layoutRes = { R.id.contentTv, R.id.singleImageIv, R.id.voiceLayout, R.id.videoPlayerView, R.id.linkLayout };
    /**
     * Rebuilt in every getView call from the holder being bound, so otherViewGone always toggles
     * the current row's views; the order is text, image, voice, video, link.
     */
    private View[] typeViews; // 用于不同布局的view对象
    /**
     * Created with no looper argument, so it posts to the thread that constructs the adapter; it
     * is used to hand a downloaded voice clip back for playback and to delay video start.
     */
    private Handler handler = new Handler();

    /**
     * Caches a row's child views so recycled rows skip findViewById; getView makes one content
     * group visible at a time.
     */
    private static class ViewHolder {

        public LinearLayout rootLayout;
        public ImageView headIconIv;
        public TextView nameTv;
        public TextView timeTv;
        public CollapsibleTextView contentTv;

        // 单张图片
        public ClassCircleImageView singleImageIv;

        // 音频
        public RelativeLayout voiceLayout;
        public ImageView voiceImg;
        public TextView voiceLength;

        // 视频
        public VideoPlayerView videoPlayerView;

        // 聊天链接
        public RelativeLayout linkLayout;
        public ImageView shareImg;
        public TextView shareTitle;

    }

    /**
     * paramWraper must be non-null because its user is read here, and context must be an Activity
     * because the link and video branches cast it; the audio manager fetched here backs every
     * focus request.
     */
    public MyCollectionAdapter(Context context, List<CollectShare> collectShareList, ParamWraper paramWraper,
            MediaPlayer mediaPlayer, VoicePlayingBgUtil playBgUtil, LongPressListener longPressListener) {
        super();
        this.context = context;
        this.collectShareList = collectShareList;
        this.paramWraper = paramWraper;
        loginedUser = paramWraper.loginedUser;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.mediaPlayer = mediaPlayer;
        this.playBgUtil = playBgUtil;
        this.longPressListener = longPressListener;
    }

    /**
     * Lets the host mark playback as paused, so the next click on the same clip resumes with
     * start() rather than reloading.
     */
    public void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }

    /**
     * Stores the caller's list reference without copying it and redraws, so later changes by the
     * caller appear on the next redraw.
     */
    public void setNotifyDataSetChanged(List<CollectShare> collectShareList) {
        this.collectShareList = collectShareList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (collectShareList == null || collectShareList.isEmpty()) ? 0 : collectShareList.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads items directly from collectShareList, so nothing is exposed here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A missing tag also forces a fresh inflate, so a recycled view not built here is never
        // cast to ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root's layout_ attributes from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.collect_listview_item, null);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.rootLayout);
            holder.headIconIv = (ImageView) convertView.findViewById(R.id.headIconIv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            holder.contentTv = (CollapsibleTextView) convertView.findViewById(R.id.contentTv);

            holder.singleImageIv = (ClassCircleImageView) convertView.findViewById(R.id.singleImageIv);

            holder.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.voiceLayout);
            holder.voiceImg = (ImageView) convertView.findViewById(R.id.voiceImg);
            holder.voiceLength = (TextView) convertView.findViewById(R.id.voiceLength);

            holder.videoPlayerView = (VideoPlayerView) convertView.findViewById(R.id.videoPlayerView);

            holder.linkLayout = (RelativeLayout) convertView.findViewById(R.id.linkLayout);
            holder.shareImg = (ImageView) convertView.findViewById(R.id.shareImg);
            holder.shareTitle = (TextView) convertView.findViewById(R.id.shareTitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Must be rebuilt on each bind because a recycled convertView brings a different holder;
        // otherViewGone reads this array.
        typeViews = new View[] { holder.contentTv, holder.singleImageIv, holder.voiceLayout, holder.videoPlayerView, holder.linkLayout };

        // No bounds check is made here; position is expected to be below getCount.
        final CollectShare collectShare = collectShareList.get(position);
        // The header is filled for every type before the body branch runs.
        initCommonArea(holder, collectShare);

        // Types handled: 1 text, 2 single image, 3 voice, 4 link, 5 video; any other value leaves
        // the body views as the recycled row last had them.
        int collectType = collectShare.getResType();

        switch (collectType) {
            case 1:
                otherViewGone(holder.contentTv);
                // Puts the collapsible view into a fixed state before the HTML-aware text is set
                // on its inner TextView.
                holder.contentTv.setmState(2);
                TextViewHtmlUtil.setTextFinalVersion(context, holder.contentTv, holder.contentTv.getmText(), collectShare.getContent(), true);
                // Long press is attached to the inner text view with copy and delete labels; the
                // other types offer delete only.
                setLongPress(holder.contentTv.getmText(), collectShare, new String[] { "复制", "删除" }, collectType);
                break;
            case 2:
                otherViewGone(holder.singleImageIv);
                holder.singleImageIv.setVisibility(View.VISIBLE);
                // The image tip comes from picTip, which link rows reuse as their share summary.
                holder.singleImageIv.setImageMode(1, collectShare.getPicTip());

                // 图片
                final String imagePathMiddle = ImageUtils.getImageForType(collectShare.getContent(), "m");

                // The "m" variant URL derived from content is loaded here and is also what the
                // click passes to the image viewer, so the row and the viewer show the same
                // variant.
                BitmapUtils.loadImg4Url(context, holder.singleImageIv, imagePathMiddle, ImageEnums.IMAGE_N);
                holder.singleImageIv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ActivityHelper.gotoViewImageActivity(context, 2, 0, imagePathMiddle);
                    }
                });
                setLongPress(holder.singleImageIv, collectShare, new String[] { "删除" }, collectType);
                break;
            case 3:
                // For voice rows, content holds the audio URL or local path that playVoiceByUrl
                // resolves.
                final String voiceId = collectShare.getContent();

                // An empty source hides only the voice layout, without calling otherViewGone.
                if (!Validators.isEmpty(voiceId)) {
                    otherViewGone(holder.voiceLayout);
                    holder.voiceLayout.setVisibility(View.VISIBLE);
                    // Scaled by 1000 as a long before formatting, so a stored length of 7 is
                    // passed as 7000L with no int overflow.
                    holder.voiceLength.setText(ClassCircleHelper.getTimeLengthStr(collectShare.getSoundTimeLength() * 1000L));
                    // Final copy captured so the listener animates the icon of the row bound at
                    // this moment.
                    final ViewHolder clickHolder = holder;
                    holder.voiceLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LogUtils.debug("debug.out", "Collect VOICE_ID:" + voiceId);

                            // 播放之前如果有视频在播放，则停止播放
                            if (paramWraper.videoPlayerModel.getPlayerView() != null) {
                                paramWraper.videoPlayerModel.setPlayBtnVisible(View.VISIBLE);// 播放按钮显示
                                paramWraper.videoPlayerModel.setBackGroundVisible(View.VISIBLE);// 背景显示
                                paramWraper.videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
                                paramWraper.videoPlayerModel.stopVideo();
                                paramWraper.videoPlayerModel.getPlayerView().setIsCanceled(true);
                            }
                            playBgUtil.setModelType(3);
                            // The previous row's animation is stopped before the image view
                            // switches to this row's icon, so only the clicked icon animates.
                            playBgUtil.stopPlay();
                            playBgUtil.setImageView(clickHolder.voiceImg);
                            // Goes through playVoiceByUrl so a remote clip is cached locally
                            // before playback.
                            playVoiceByUrl(voiceId);
                        }
                    });
                } else {
                    holder.voiceLayout.setVisibility(View.GONE);
                }
                // Long press is attached even when the voice layout was just hidden.
                setLongPress(holder.voiceLayout, collectShare, new String[] { "删除" }, collectType);
                break;
            case 4:
                otherViewGone(holder.linkLayout);
                holder.linkLayout.setVisibility(View.VISIBLE);
                // picUrls holds the preview image; the title is trimmed and falls back to an empty
                // string.
                String perviewPic = collectShare.getPicUrls();
                String linkTitle;
                if(!TextUtils.isEmpty(collectShare.getTitle())){
                    linkTitle = collectShare.getTitle().trim();
                } else{
                    linkTitle ="";
                }
                final String linkUrl = collectShare.getContent();
                final String publicId = collectShare.getSourceId();
                final String remark = collectShare.getPicTip();

                // A preview equal to this fixed URL is cleared on the item itself, so this bind
                // and later ones show the bundled share icon, and the click below passes the
                // cleared value as shareImagUrl.
                if ("http://cdn.example/mnt/sdcard/app/share_icon.png".equals(perviewPic)) {
                    collectShare.setPicUrls("");
                }
                if (!Validators.isEmpty(collectShare.getPicUrls())) {
                    BitmapUtils.loadImg4Url(context, holder.shareImg, collectShare.getPicUrls(), ImageEnums.IMAGE_S);
                } else {
                    holder.shareImg.setImageResource(R.drawable.share_icon);
                }

                holder.shareTitle.setText(linkTitle);
                final String title = linkTitle;
                holder.linkLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Links with a source id open the web view with share extras and a result
                        // request; links without one open the URL directly.
                        if (!Validators.isEmpty(publicId)) {
                            Intent intent = new Intent(context, CommonWebViewActivity.class);
                            intent.putExtra("isPublic", true);
                            intent.putExtra("publicId", publicId);
                            intent.putExtra("shareTitle", !TextUtils.isEmpty(title) ? title.trim() : "");
                            intent.putExtra("shareSummary", !TextUtils.isEmpty(remark) ? remark.trim() : "");
                            intent.putExtra("shareImagUrl", collectShare.getPicUrls());
                            intent.putExtra("shareSource", "");
                            intent.putExtra("isShowCollect", false);
                            intent.putExtra("content.url", linkUrl);

                            ((Activity) context).startActivityForResult(intent, REQUEST_COLLECT_LINK);
                        } else {
                            CommonWebViewActivity.showWebViewPageByUrl(context, linkUrl);
                        }
                    }
                });
                setLongPress(holder.linkLayout, collectShare, new String[] { "删除" }, collectType);
                break;
            case 5:
                // For video rows content holds the video URL, and picUrls holds the preview image.
                final String videoUrl = collectShare.getContent();

                // As in the voice branch, an empty URL hides only the video view.
                if (!Validators.isEmpty(videoUrl)) {
                    otherViewGone(holder.videoPlayerView);
                    holder.videoPlayerView.setVisibility(View.VISIBLE);
                    // The same preview is given to the inline player and to the full-screen
                    // activity.
                    final String preViewPic = collectShare.getPicUrls();
                    
                    // 播放按钮显示
                    holder.videoPlayerView.setPlayBtnVisible(View.VISIBLE);
                    // 背景显示
                    holder.videoPlayerView.setBackgroundVisible(View.VISIBLE);
                    //防止播放的时候遮挡预览图像
                    holder.videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);
                    //播放的时候其他地方有滑动情况重置
                    if(holder.videoPlayerView.getVideoView().isPlaying()) {
                        //结束播放
                        holder.videoPlayerView.getVideoView().stopPlayback();
                    }
                    // 设置图片和视频路径
                    holder.videoPlayerView.setVideoPath(preViewPic, videoUrl);

                    // 为播放按钮添加点击事件
                    final ViewHolder clickHolder = holder;
                    // A play click stops the video the shared model tracks and any voice clip,
                    // then registers this row's player as current, hides the button, and starts
                    // playback 200 ms later on the handler.
                    clickHolder.videoPlayerView.getPlayBtn().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 播放之前停止另一个视频的播放
                            if (paramWraper.videoPlayerModel.getPlayerView() != null) {
                                paramWraper.videoPlayerModel.setPlayBtnVisible(View.VISIBLE);// 播放按钮显示
                                paramWraper.videoPlayerModel.setBackGroundVisible(View.VISIBLE);// 背景显示
                                paramWraper.videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);// loading进度隐藏
                                paramWraper.videoPlayerModel.stopVideo();
                                paramWraper.videoPlayerModel.getPlayerView().setIsCanceled(true);
                            }
                            // 另外停止音频播放
                            setMediaplayerPause();

                            // Registering here is what lets the next voice or video click find and
                            // stop this player.
                            paramWraper.videoPlayerModel.setPlayerView(clickHolder.videoPlayerView);
                            paramWraper.videoPlayerModel.getPlayerView().setIsCanceled(false);
                            clickHolder.videoPlayerView.setPlayBtnVisible(View.GONE);// 隐藏播放按钮
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    clickHolder.videoPlayerView.playVideo();
                                }
                            }, 200);
                        }
                    });

                    // 为整个视频布局添加点击事件，正在播放时点击则启动全屏活动
                    clickHolder.videoPlayerView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // While the play button shows, a tap anywhere on the view acts as
                            // play; once playing with the progress bar hidden, a tap stops inline
                            // playback and opens the full-screen activity with the same thumbnail
                            // and path.
                            if (clickHolder.videoPlayerView.getPlayBtn().getVisibility() == View.VISIBLE) {
                                clickHolder.videoPlayerView.getPlayBtn().performClick();// 触发播放
                            } else if (clickHolder.videoPlayerView.getProgressBar().getVisibility() != View.VISIBLE) {
                                clickHolder.videoPlayerView.stopVideo();
                                Intent intent = new Intent(context, FullScreenActivity.class);
                                intent.putExtra("videoThumbnailPath", preViewPic);
                                intent.putExtra("videoPath", videoUrl);
                                context.startActivity(intent);
                            }
                        }
                    });

                    // The cast requires the player's parent to be a RelativeLayout; the size is
                    // reset on every bind to 430 by 310, converted through DisplayUtils.
                    RelativeLayout.LayoutParams videoLp = (RelativeLayout.LayoutParams) clickHolder.videoPlayerView.getLayoutParams();

                    videoLp.width = DisplayUtils.getRealPx((Activity) context, 430);
                    videoLp.height = DisplayUtils.getRealPx((Activity) context, 310);
                    clickHolder.videoPlayerView.setLayoutParams(videoLp);
                    setLongPress(holder.videoPlayerView, collectShare, new String[] { "删除" }, collectType);

                } else {
                    holder.videoPlayerView.setVisibility(View.GONE);
                }
                break;
        }

        return convertView;
    }

    // 暂停播放
    public void setMediaplayerPause() {
        // Stops a playing clip, sets isPause and stops the animation, then drops audio focus
        // whenever a player exists; an IllegalStateException from the player is caught and
        // printed.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    isPause = true;
                    playBgUtil.stopPlay();
                }
                abandonAudioFocus();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // ==============播放音频工具部分 start=======================
    // 播放某个ID的语音
    private void playVoice(String id) {
        // Same source: pause if playing, resume if marked paused, otherwise reload. New source:
        // stop and reset the old clip if it is active, then load. If the switch throws
        // IllegalStateException, the player is reset before the load.
        try {

            // lastClickVoiceId is set only after a successful start in playVoice2, so a failed
            // load is not treated as the same source.
            if (lastClickVoiceId.equals(id)) {

                if (mediaPlayer == null)
                    mediaPlayer = new MediaPlayer();

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPause = true;
                    abandonAudioFocus();
                    LogUtils.debug("VOICE", "same voice pause");
                    return;
                }

                if (isPause) {
                    mediaPlayer.start();
                    isPause = false;
                    playBgUtil.voicePlay();
                    requestAudioFocus();
                    return;
                } else {
                    playVoice2(id);
                    isPause = false;
                    LogUtils.debug("VOICE", "same voice start");
                    return;
                }

            }
            // Stops and resets a clip that is playing or paused, and clears isPause so the new
            // clip is not taken for a paused one.
            if (mediaPlayer.isPlaying() || isPause) {
                isPause = false;
                mediaPlayer.stop();
                mediaPlayer.reset();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Resets only when a different, previously started source was active.
            if (!"".equals(lastClickVoiceId) && !lastClickVoiceId.equals(id)) {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
            }
        }
        // Reached for a new source, including after the catch block.
        playVoice2(id);
    }

    /**
     * Prepares synchronously on the calling thread. On any exception it releases focus and logs,
     * and lastClickVoiceId keeps the previous source.
     */
    private void playVoice2(String url) {
        requestAudioFocus();
        try {
            // Resetting first makes setDataSource legal whatever state the player was left in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Recorded only after start() succeeds.
            lastClickVoiceId = url;
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the player returns to idle, so a later click on the same
                    // source with isPause false reloads it from the start.
                    mp.reset();
                    playBgUtil.stopPlay();
                    abandonAudioFocus();
                }
            });
            // Starts the icon animation only after playback has begun.
            playBgUtil.voicePlay();
        } catch (Exception e) {
            abandonAudioFocus();
            LogUtils.error("error.out", "", e);
        }
    }

    /**
     * Obtained in the constructor; every focus request and release goes through it.
     */
    private AudioManager mAudioManager;
    /**
     * Tracks whether focus is held so requests and releases are not repeated; the focus listener
     * below also updates it.
     */
    private boolean mAudioFocus; // 获取音频管理焦点
    private final String TAG = getClass().getSimpleName();

    private void abandonAudioFocus() {
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        if (mAudioFocus) {
            mAudioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }

    private void requestAudioFocus() {
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        if (!mAudioFocus) {
            // Requests transient focus on the music stream, and the flag is set only if the
            // request is granted.
            int result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                LogUtils.error(TAG, "AudioManager request Audio Focus result = " + result);
            }
        }
    }

    /**
     * Only updates mAudioFocus and logs; playback is not paused or resumed on focus changes here.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    mAudioFocus = false;
                    break;
                default:
                    LogUtils.debug(TAG, "AudioFocusChange focus = " + focusChange);
                    break;
            }
        }
    };

    // ==============播放音频工具部分 end=======================

    public void playVoiceByUrl(String url) {
        // Empty input is ignored. Strings starting with "http" are cached as .amr files under
        // VOICE_PATH_CLASS, named by the MD5 of the URL, so the same URL always maps to the same
        // file; any other string is played as a local path.
        if (!Validators.isEmpty(url)) {
            if (url.startsWith("http")) {
                final String localUrl = Constants.VOICE_PATH_CLASS + SecurityUtils.encodeByMD5(url) + ".amr";
                // A missing file is downloaded on a background thread, then playVoice is posted
                // back through the handler, so the player is always driven from the handler's
                // thread.
                if (!new File(localUrl).exists()) {
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            FileUtils.loadVoiceUrl(url, localUrl);
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    playVoice(localUrl);
                                }
                            });
                        }
                    });
                    thread.setName("mediaDownload");
                    thread.start();
                } else {
                    playVoice(localUrl);
                }
            } else {
                playVoice(url);
            }
        }
    }

    /**
     * Shows the given view and hides every other entry in typeViews; a view outside the array
     * leaves all five entries hidden.
     */
    private void otherViewGone(View view) {
        for (View v : typeViews) {
            if (view != v) {
                v.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Passes the view, item, menu labels and type to the listener, which decides what a long press
     * does; with no listener, no long-press behavior is set.
     */
    private void setLongPress(View view, CollectShare collectShare, String[] messages, int collectType) {
        if (longPressListener != null) {
            longPressListener.onLongPress(view, collectShare, messages, collectType);
        }
    }

    /**
     * Fills the avatar, falling back to a default image, plus the source name and a day label.
     */
    private void initCommonArea(ViewHolder holder, CollectShare collectShare) {
        String headUrl = collectShare.getAvatarUrl();
        // 用户头像
        if (!Validators.isEmpty(headUrl)) {
            BitmapUtils.loadImg4Url(context, holder.headIconIv, headUrl, ImageEnums.AVATAR_SMALL);
        } else {
            holder.headIconIv.setImageResource(R.drawable.avatar_default_80);
        }

        holder.nameTv.setText(collectShare.getSourceName());

        // The reference days are computed from the clock on every bind, so labels stay correct
        // when rows are rebound after midnight.
        Date now = new Date();
        Date yesterday = DateUtils.addDay(now, -1);
        Date beforeYesterday = DateUtils.addDay(now, -2);
        String currentDateTime = DateUtils.date2StringByDay(now);
        String yesterdayDateTime = DateUtils.date2StringByDay(yesterday);
        String beforeYesterdayDateTime = DateUtils.date2StringByDay(beforeYesterday);

        //发布时间
        long creationTime = collectShare.getCreationTime();
        Date date = new Date(creationTime);
        String dateTime = DateUtils.date2StringByDay(date);
        // Days are compared as date2StringByDay strings against today, one day back and two days
        // back; anything older shows year/month/day, with Calendar's zero-based month raised by
        // one, so month 2 prints as 3.
        if (dateTime.equals(currentDateTime)) {
            holder.timeTv.setText("今天");
        } else if (dateTime.equals(yesterdayDateTime)) {
            holder.timeTv.setText("昨天");
        } else if (dateTime.equals(beforeYesterdayDateTime)) {
            holder.timeTv.setText("前天");
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            holder.timeTv.setText(calendar.get(Calendar.YEAR) + "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/"
                    + calendar.get(Calendar.DATE));
        }

    }

    /**
     * Implemented by the host to attach long-press handling to each row's content view, using the
     * given labels and type.
     */
    public interface LongPressListener {
        void onLongPress(View view, CollectShare collectShare, String[] messages, int collectType);
    }
}
