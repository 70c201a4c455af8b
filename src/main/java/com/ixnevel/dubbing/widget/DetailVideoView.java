/*
 * Implements a video player view on top of VideoPlayerLayout. It adds a standard header, a
 * fullscreen header, a picker for switching between definitions of the same video, auto-hiding
 * controls and custom seek and volume dialogs. setUp builds the definition rows from its varargs
 * and then defers to the base class. setUiWitStateAndScreen and currentScreenUpdateView turn the
 * inherited currentState and currentScreen into visibilities for the overlay views. Taps on the
 * surface slide the controls in or out through openViewAnim and closeViewAnim, with mIsOpen
 * tracking the result. A shared static Timer hides the controls 5 seconds after it is started.
 * Progress updates are kept in mCurrentTime so a definition switch resumes at the same position.
 */
package com.ixnevel.dubbing.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ui.utils.DisplayUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevel.corelib.utils.ImageLoaderUtils;
import com.ixnevel.dubbing.callback.IAnimatorListenerAdapter;
import com.ixnevel.mod_dub.R;

import fm.manager.DefinitionEntity;
import fm.video.VideoPlayerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on inherited fields such as currentState, currentScreen, startButton, progressBar,
 * bottomContainer and topContainer, which the base class is expected to set up before any of the
 * methods here run.
 */
public class DetailVideoView extends VideoPlayerLayout {

    public static final String TAG = "DetailVideoView";

    /**
     * Duration in milliseconds of the fade and slide used to show or hide the definition picker.
     */
    protected static final int ANIM_DEFINITION_VIEW_DURATION = 300;

    /**
     * Duration in milliseconds of the fade and slide that shows or hides the top and bottom
     * controls.
     */
    protected static final int ANIM_VIDEO_VIEW_DURATION = 445;

    /**
     * Static, so every instance shares one timer. Starting or cancelling it on one view, such as
     * the fullscreen copy, replaces or cancels whatever another instance scheduled.
     */
    protected static Timer DISSMISS_CONTROL_VIEW_TIMER;

    /**
     * Passed on to the fullscreen player in setFullScreenVideoPlayer so its buttons report to the
     * same listener.
     */
    public OnVideoClickListener mOnVideoClickListener;
    public OnViewStateCallBack mOnViewStateCallBack;

    protected String mCoverUrl;
    /**
     * Last currentTime value from setProgressAndTime. A definition row passes it to initPrepare so
     * playback of the new URL resumes there.
     */
    protected int mCurrentTime;

    /**
     * The view fields from here through mCustomCover are bound in onFinishInflate and stay null
     * until inflation finishes.
     */
    protected LinearLayout mCompleteLayout;
    protected LinearLayout mStandardMode;
    protected ImageView mStandardBack;
    protected LinearLayout mFullMode;
    protected ImageView mFullBack;
    protected TextView mFullTitle;
    protected ImageView mFullFavorite;
    protected ImageView mFullShare;
    protected TextView mFullDefinition;
    protected LinearLayout mDefinitionSwitchLayout;
    protected ImageView mBackground;
    protected View mReplay;
    protected View mShare;
    protected ProgressBar mLoading;
    protected SimpleDraweeView mCustomCover;

    /**
     * The dialog fields from here through mDialogIcon are created on the first showProgressDialog
     * call and reused afterwards.
     */
    protected Dialog mProgressDialog;
    protected ProgressBar mDialogProgressBar;
    protected TextView mDialogSeekTime;
    protected TextView mDialogTotalTime;
    protected ImageView mDialogIcon;
    /**
     * Created on the first showVolumDialog call together with its progress bar and icon, then
     * reused.
     */
    protected Dialog mVolumeDialog;
    protected ProgressBar mDialogVolumeProgressBar;
    protected ImageView mVideoVolumeMin;
    /**
     * True while the definition picker is open. onTouch and setDefinitionView check it to decide
     * whether a tap closes the picker.
     */
    protected boolean mIsDefinition = false;
    /**
     * Whether the top and bottom controls count as shown. The animations update it when they
     * start, not when they finish, and only when the change isn't caused by the definition picker.
     */
    protected boolean mIsOpen = true;
    public DetailVideoView(Context context) {
        super(context);
    }

    /**
     * Kept so stopAnim can cancel a running open or close before starting the opposite one.
     */
    protected AnimatorSet mOpenViewAnimSet;
    protected AnimatorSet mCloseViewAnimSet;
    protected DismissControlViewTimerTask mDismissControlViewTimerTask;
    /**
     * Filled by setUp from its second vararg. After setUp it is never null, only possibly empty.
     */
    protected List<DefinitionEntity> mDefinitionEntitys;
    /**
     * The fullscreen copy given to setFullScreenVideoPlayer. stopVideo forwards to it.
     */
    private DetailVideoView mDetailVideoView;
    private ProgressCallBack mProgressCallBack;
    protected boolean mFavoriteLike;


    public DetailVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Names the layout whose ids onFinishInflate looks up. Each of those ids must exist in it, or
     * the listener calls below hit a null view.
     */
    @Override
    public int getLayoutId() {
        return R.layout.view_details_video;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Every control button is routed to this view's onClick, which first hands most clicks to the
     * base class.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mStandardMode = (LinearLayout) findViewById(R.id.standard_mode);
        mStandardBack = (ImageView) findViewById(R.id.standard_back);
        mFullMode = (LinearLayout) findViewById(R.id.full_mode);
        mFullBack = (ImageView) findViewById(R.id.full_back);
        mFullTitle = (TextView) findViewById(R.id.full_title);
        mFullFavorite = (ImageView) findViewById(R.id.full_favorite);
        mFullShare = (ImageView) findViewById(R.id.full_share);
        mFullDefinition = (TextView) findViewById(R.id.definition);
        mDefinitionSwitchLayout = (LinearLayout) findViewById(R.id.definition_switch_layout);
        mLoading = (ProgressBar) findViewById(R.id.loading);
        mCustomCover = (SimpleDraweeView) findViewById(R.id.custom_cover);
        mBackground = (ImageView) findViewById(R.id.background_view);
        mCompleteLayout = (LinearLayout) findViewById(R.id.complete_layout);
        mReplay = findViewById(R.id.replay);
        mShare = findViewById(R.id.share);

        mStandardBack.setOnClickListener(this);
        mFullBack.setOnClickListener(this);
        mFullFavorite.setOnClickListener(this);
        mFullShare.setOnClickListener(this);
        mFullDefinition.setOnClickListener(this);
        mReplay.setOnClickListener(this);
        mShare.setOnClickListener(this);
        // swallow clicks on the definition list
        mDefinitionSwitchLayout.setOnClickListener(v -> {
        });
    }

    /**
     * Rebuilds the picker rows in list order, so three entries give three rows top to bottom. A
     * null or empty list returns early and leaves any earlier rows in place.
     */
    protected void addDefinitionListView() {
        if (mDefinitionEntitys != null && mDefinitionEntitys.size() > 0) {
            mDefinitionSwitchLayout.removeAllViews();
            for (int i = 0; i < mDefinitionEntitys.size(); i++) {
                final DefinitionEntity definitionEntity = mDefinitionEntitys.get(i);
                mDefinitionSwitchLayout.addView(addDefinitionSelectView(definitionEntity));
            }
        }
    }

    /**
     * Builds one full-width row labelled with the entry's clarity. The 16 dp padding is converted
     * to pixels for the current density.
     */
    private View addDefinitionSelectView(DefinitionEntity entity) {
        TextView definitionTextView = new TextView(getContext());
        definitionTextView.setText(entity.clarity);
        definitionTextView.setTextSize(16f);
        definitionTextView.setTextColor(getResources().getColor(R.color.color_ffffff));
        int definitionPadding = DisplayUtil.dip2px(getContext(), 16f);
        definitionTextView.setPadding(definitionPadding, definitionPadding, definitionPadding, definitionPadding);
        definitionTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams definitionLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        definitionTextView.setLayoutParams(definitionLp);

        definitionTextView.setOnClickListener(v -> {
            // Re-prepares the new URL at the saved position before the picker closes and the label
            // changes. If mCurrentTime is 42000, the new source is prepared with 42000.
            initPrepare(entity.clarityUrl, mCurrentTime);
            closeAnimDefinition();
            mDefinitionEntity = entity;
            mFullDefinition.setText(mDefinitionEntity.clarity);
        });
        return definitionTextView;
    }

    /**
     * Expects objects[0] to be the title and an optional objects[1] to be the definition list. For
     * example, setUp(entity, 0, "Clip") gives an empty list and the title "Clip". The picker is
     * rebuilt before the base setUp runs, so it changes even when false is returned.
     */
    @Override
    public boolean setUp(DefinitionEntity definitionEntity, int screen, Object... objects) {
        if (objects.length > 1) {
            // Unchecked cast: a non-List second argument throws ClassCastException here.
            mDefinitionEntitys = (List<DefinitionEntity>) objects[1];
            if (null == mDefinitionEntitys) {
                mDefinitionEntitys = new ArrayList<DefinitionEntity>();
            }
        } else {
            mDefinitionEntitys = new ArrayList<>();
        }
        addDefinitionListView();
        Log.d(TAG, "currentScreen : " + currentScreen);
        // No varargs means no title to show, so false is returned before the base class is
        // consulted.
        if (objects.length == 0
                || !super.setUp(definitionEntity, screen, objects)) {
            return false;
        }
        mFullTitle.setText(objects[0].toString());
        mFullDefinition.setText(definitionEntity.clarity);
        // Uses the currentScreen field as it stands after the base setUp, not the screen argument.
        currentScreenUpdateView(currentScreen);
        return true;
    }

    /**
     * Screen 1, marked as fullscreen elsewhere in this class, shows the full header, the progress
     * bar, both times and the definition button, and hides the standard header, the fullscreen
     * button and the picker. Screens 0 and 2 get identical settings, with full-mode widgets
     * INVISIBLE so they keep their layout space. Any other value changes nothing.
     */
    public void currentScreenUpdateView(int currentScreen) {
        Log.d(TAG, "currentScreenUpdateView : " + currentScreen);
        if (currentScreen == 1) {
            setCurrentScreenUpdateView(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE
                    , View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE
                    , View.GONE, View.GONE);
        } else if (currentScreen == 0) {
            setCurrentScreenUpdateView(View.VISIBLE, View.GONE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
                    View.INVISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE);
        } else if (currentScreen == 2) {
            setCurrentScreenUpdateView(View.VISIBLE, View.GONE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
                    View.VISIBLE, View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE);

        }
    }

    /**
     * While the picker is open, any touch closes it, brings the controls back and restarts the
     * auto-hide timer. Otherwise the touch is consumed without reaching super.onTouch for screens
     * 0, 2 and -1 and for state 6, because the || chain stops before that call.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isTouch = true;
        if (mIsDefinition) {
            mIsDefinition = false;
            startDismissControlViewTimer();
            closeAnimDefinition();
            openViewAnim(true);
        } else if (currentScreen == 0
                || currentScreen == 2
                || currentScreen == -1 || currentState == 6
                || super.onTouch(v, event)) {
            isTouch = true;
        } else {
            isTouch = false;
        }
        return isTouch;
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click except the start button while currentState is 9.
        if (v.getId() != R.id.start || currentState != 9) {
            super.onClick(v);
        }
        int i = v.getId();
        if (i == R.id.surface_container) {
            // Cancels any running open or close first, so an older animation cannot finish after
            // the new one and undo the toggle.
            stopAnim();
            if (mIsOpen) {
                mIsOpen = false;
                closeViewAnim(false);
            } else {
                mIsOpen = true;
                openViewAnim(false);
            }
            // Each tap restarts the 5-second countdown from zero.
            cancelDismissControlViewTimer();
            startDismissControlViewTimer();
        } else if (i == R.id.fullscreen ||  i == R.id.standard_back
                ||i == R.id.full_back) {
            if (currentScreen == 1) { //quit fullscreen
                // Cleared before backPress so the controls are treated as hidden once the
                // fullscreen view is gone.
                mIsOpen = false;
                backPress();
            } else if (mOnVideoClickListener != null) {
                mOnVideoClickListener.onVideoClick(v);
            }
        } else if (i == R.id.start ||  i == R.id.full_favorite
                ||i == R.id.full_share||  i == R.id.share) {
            if (mOnVideoClickListener != null) {
                mOnVideoClickListener.onVideoClick(v);
            }
        } else if (i == R.id.replay ) {
            startVideo();
        } else if (i == R.id.definition) {
            setDefinitionView();
        }
    }

    /**
     * Toggles the picker. Opening it cancels the auto-hide timer so the timer cannot fire a second
     * closeViewAnim while the user picks. Both branches pass true to the animations, which leaves
     * mIsOpen unchanged, so the surface-tap toggle state survives opening and closing the picker.
     */
    public void setDefinitionView() {
        if (mIsDefinition) {
            mIsDefinition = false;
            startDismissControlViewTimer();
            closeAnimDefinition();
            openViewAnim(true);
        } else {
            cancelDismissControlViewTimer();
            mIsDefinition = true;
            openAnimDefinition();
            closeViewAnim(true);
        }

    }

    /**
     * super runs first and may update currentState, so the switch reads that field rather than the
     * argument. The six arguments are, in order: loading, start, cover, background, complete
     * layout and fullscreen button. Each branch passes GONE for the fullscreen button. States
     * outside the listed cases get only the base class changes. The callback then receives the
     * original state argument.
     */
    @Override
    public void setUiWitStateAndScreen(int state) {
        Log.d(TAG, "setUiWitStateAndScreen : " + state);
        Log.d(TAG, "currentState " + currentState);
        super.setUiWitStateAndScreen(state);
        switch (currentState) {
            case 0:
                if (currentScreen == 1) {      //全屏
                    setUiWitStateAndScreenUpdateView(View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE, View.GONE);
                } else {
                    setUiWitStateAndScreenUpdateView(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE, View.GONE);
                }
                updateStartImage();
                break;
            case 1:
                if (currentScreen == 1) {      //全屏
                    setUiWitStateAndScreenUpdateView(View.VISIBLE, View.INVISIBLE, View.GONE, View.INVISIBLE, View.GONE, View.GONE);
                } else {
                    setUiWitStateAndScreenUpdateView(View.VISIBLE, View.INVISIBLE, View.GONE, View.INVISIBLE, View.GONE, View.GONE);
                }
                updateStartImage();
                break;
            case 2:
                // In fullscreen this state shows the start button and background and starts the
                // 5-second auto-hide countdown.
                if (currentScreen == 1) {      //全屏
                    setUiWitStateAndScreenUpdateView(View.INVISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                    startDismissControlViewTimer();
                } else {
                    setUiWitStateAndScreenUpdateView(View.INVISIBLE, View.INVISIBLE, View.GONE, View.INVISIBLE, View.GONE, View.GONE);
                }
                updateStartImage();
                break;
            case 3:
                if (currentScreen == 1) {      //全屏
                    setUiWitStateAndScreenUpdateView(View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                } else {
                    setUiWitStateAndScreenUpdateView(View.VISIBLE, View.INVISIBLE, View.GONE, View.INVISIBLE, View.GONE, View.GONE);
                }
                updateStartImage();
                break;
            case 5:
                if (currentScreen == 1) {      //全屏
                    setUiWitStateAndScreenUpdateView(View.INVISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                } else {
                    setUiWitStateAndScreenUpdateView(View.INVISIBLE, View.INVISIBLE, View.GONE, View.INVISIBLE, View.GONE, View.GONE);
                }
                // Stops the countdown so the controls stay as they are in this state.
                cancelDismissControlViewTimer();
                updateStartImage();
                break;
            case 6:
                if (currentScreen == 1) {      //全屏
                    // Both screens show the cover and the complete layout and bring the controls
                    // back. Any open seek or volume dialog is then closed.
                    setUiWitStateAndScreenUpdateView(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.GONE);
                    cancelDismissControlViewTimer();
                    openViewAnim(false);
                } else {
                    setUiWitStateAndScreenUpdateView(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.GONE);
                    cancelDismissControlViewTimer();
                    openViewAnim(false);
                }
                dismissVolumDialog();
                dismissProgressDialog();
                updateStartImage();
                break;
            case 7:
                setUiWitStateAndScreenUpdateView(View.INVISIBLE, View.VISIBLE, View.GONE, View.INVISIBLE, View.GONE, View.GONE);
                updateStartImage();
                break;
            case 8:
                setUiWitStateAndScreenUpdateView(View.VISIBLE, View.INVISIBLE, View.GONE, View.INVISIBLE, View.GONE, View.GONE);
                updateStartImage();
                setLoadingView();
                break;
            case 9:
                setUiWitStateAndScreenUpdateView(View.INVISIBLE, View.VISIBLE, View.GONE, View.INVISIBLE, View.GONE, View.GONE);
                updateStartImage();
                break;
        }

        if (mOnViewStateCallBack != null) {
            mOnViewStateCallBack.onViewStateCallBack(state);
        }
    }

    /**
     * Arguments map one-to-one to the views in the order set below. Each value is passed straight
     * to setVisibility.
     */
    protected void setUiWitStateAndScreenUpdateView(int isLoading, int isStart,
                                                    int isCustomCover, int isBackground, int isCommplete, int isFullScreen) {
        mLoading.setVisibility(isLoading);
        startButton.setVisibility(isStart);
        mCustomCover.setVisibility(isCustomCover);
        mBackground.setVisibility(isBackground);
        mCompleteLayout.setVisibility(isCommplete);
        fullscreenButton.setVisibility(isFullScreen);
    }

    /**
     * Takes twelve visibilities in the order assigned below. currentScreenUpdateView supplies them
     * positionally, so reordering parameters changes what every screen shows.
     */
    protected void setCurrentScreenUpdateView(int isStandardMode, int isFullMode
            , int isProgressBar, int isCurrentTime, int isTotalTime
            , int isFullDefinition, int isCustomCover, int isBackground, int isStart
            , int isIsCommplete, int isFullScreen, int isFullDefinitionList) {
        mStandardMode.setVisibility(isStandardMode);
        mFullMode.setVisibility(isFullMode);
        progressBar.setVisibility(isProgressBar);
        currentTimeTextView.setVisibility(isCurrentTime);
        totalTimeTextView.setVisibility(isTotalTime);
        mFullDefinition.setVisibility(isFullDefinition);
        mCustomCover.setVisibility(isCustomCover);
        mBackground.setVisibility(isBackground);
        startButton.setVisibility(isStart);
        mCompleteLayout.setVisibility(isIsCommplete);
        fullscreenButton.setVisibility(isFullScreen);
        mDefinitionSwitchLayout.setVisibility(isFullDefinitionList);

    }

    private void setLoadingView() {
        // TODO: 设置 loading
    }

    /**
     * State 2 shows the stop icon, states 7 and 9 the error selector, and every other state the
     * play icon.
     */
    public void updateStartImage() {
        if (currentState == 2) {
            startButton.setImageResource(R.drawable.ic_video_stop);
        } else if (currentState == 7 || currentState == 9) {
            startButton.setImageResource(R.drawable.jc_click_error_selector);
        } else {
            startButton.setImageResource(R.drawable.ic_video_player);
        }
    }

    public void startOrStopVideo() {
        startVideo();
    }

    /**
     * Stops the fullscreen copy too, if one was ever attached.
     */
    @Override
    public void stopVideo() {
        super.stopVideo();
        if (mDetailVideoView != null) {
            mDetailVideoView.stopVideo();
        }
    }

    @Override
    public void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime);
        // Stored before forwarding so a definition switch triggered from the callback already sees
        // the new time.
        mCurrentTime = currentTime;
        if (mProgressCallBack != null) {
            mProgressCallBack.setProgressAndTime(progress, secProgress, currentTime, totalTime);
        }
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
        if (mProgressCallBack != null) {
            mProgressCallBack.resetProgressAndTime();
        }
    }

    public void setProgressCallBack(ProgressCallBack progressCallBack) {
        this.mProgressCallBack = progressCallBack;
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so a new Timer and task are created each
     * time. The task runs once, 5000 ms later.
     */
    public void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        DISSMISS_CONTROL_VIEW_TIMER = new Timer();
        mDismissControlViewTimerTask = new DismissControlViewTimerTask();
        DISSMISS_CONTROL_VIEW_TIMER.schedule(mDismissControlViewTimerTask, 5000);
    }

    /**
     * Cancels both the shared timer and this view's task. With nothing scheduled it does nothing.
     */
    public void cancelDismissControlViewTimer() {
        if (DISSMISS_CONTROL_VIEW_TIMER != null) {
            DISSMISS_CONTROL_VIEW_TIMER.cancel();
        }
        if (mDismissControlViewTimerTask != null) {
            mDismissControlViewTimerTask.cancel();
        }
    }

    /**
     * Keeps the URL and loads it into the cover view through ImageLoaderUtils.
     */
    public void setCoverImageView(String url) {
        mCoverUrl = url;
        ImageLoaderUtils.loadImage(getCustomCover(), url);
    }

    public SimpleDraweeView getCustomCover() {
        return mCustomCover;
    }

    public void setFullFavorite(boolean like) {
        mFavoriteLike = like;
        if (mDetailVideoView != null) {
        }
    }

    public ImageView getFullFavorite() {
        return mFullFavorite;
    }

    /**
     * The argument must be a DetailVideoView or the cast throws. Listeners are copied once here,
     * so listeners set on this view afterwards do not reach the fullscreen copy.
     */
    @Override
    public void setFullScreenVideoPlayer(VideoPlayerLayout jcVideoPlayer) {
        super.setFullScreenVideoPlayer(jcVideoPlayer);
        mDetailVideoView = (DetailVideoView) jcVideoPlayer;
        mDetailVideoView.setOnVideoClickListener(mOnVideoClickListener);
        mDetailVideoView.setOnViewStateCallBack(mOnViewStateCallBack);
        setFullFavorite(mFavoriteLike);
    }

    public void setOnVideoClickListener(OnVideoClickListener videoClickListener) {

        mOnVideoClickListener = videoClickListener;
    }

    public void setOnViewStateCallBack(OnViewStateCallBack onViewStateCallBack) {
        mOnViewStateCallBack = onViewStateCallBack;
    }

    /**
     * Receives every progress update and reset after this view has applied it.
     */
    public interface ProgressCallBack {
        void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime);

        void resetProgressAndTime();
    }

    /**
     * Receives clicks on the start, favorite and share buttons, and on the fullscreen and back
     * buttons when not in screen 1.
     */
    public interface OnVideoClickListener {
        void onVideoClick(View v);
    }

    /**
     * Called with the raw state after setUiWitStateAndScreen has updated the views.
     */
    public interface OnViewStateCallBack {
        void onViewStateCallBack(int state);
    }

    /**
     * Runs on the Timer's own thread, so the hide animation is posted to the UI thread through the
     * Activity. It does nothing in states 0, 6 and 7, and when the context is not an Activity,
     * such as a wrapped context.
     */
    public class DismissControlViewTimerTask extends TimerTask {

        @Override
        public void run() {
            if (currentState != 0 && currentState != 7 && currentState != 6
                    && DetailVideoView.this.getContext() != null && DetailVideoView.this.getContext() instanceof Activity) {
                ((Activity) DetailVideoView.this.getContext()).runOnUiThread(() -> closeViewAnim(false));
            }
        }
    }


    /**
     * The bar shows the seek position as a whole percent: seeking to 30000 of 120000 gives 30000 *
     * 100 / 120000 = 25. A total of zero or less shows 0. A positive deltaX shows the right icon,
     * and zero or negative shows the left one.
     */
    @Override
    public void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
        if (mProgressDialog == null) {
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_progress, null);
            View contentView = dialogView.findViewById(R.id.content);
            contentView.setRotation(0.0F);
            mDialogProgressBar = ((ProgressBar) dialogView.findViewById(R.id.duration_progressbar));
            mDialogSeekTime = ((TextView) dialogView.findViewById(R.id.tv_current));
            mDialogTotalTime = ((TextView) dialogView.findViewById(R.id.tv_duration));
            mDialogIcon = ((ImageView) dialogView.findViewById(R.id.duration_image_tip));

            mProgressDialog = new Dialog(getContext(), R.style.jc_style_dialog_progress);
            mProgressDialog.setContentView(dialogView);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // The not-focusable and not-touchable flags let touches pass through to the player, so
            // the drag gesture continues while the dialog is up.
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            mProgressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams layoutParams = mProgressDialog.getWindow().getAttributes();
            // Overrides the wrap-content size just set, so the window fills the screen with its
            // content centered.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            mProgressDialog.getWindow().setAttributes(layoutParams);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mDialogSeekTime.setText(seekTime);
        mDialogTotalTime.setText(" / " + totalTime);
        mDialogProgressBar.setProgress(totalTimeDuration <= 0 ? 0 : (seekTimePosition * 100 / totalTimeDuration));
        if (deltaX > 0) {
            mDialogIcon.setImageResource(R.drawable.ic_video_right);
        } else {
            mDialogIcon.setImageResource(R.drawable.ic_video_left);

        }
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Anchored to the left edge. Zero or negative volume switches to the muted icon, and the bar
     * takes the percent value unchanged.
     */
    @Override
    public void showVolumDialog(float deltaY, int volumePercent) {
        super.showVolumDialog(deltaY, volumePercent);
        if (mVolumeDialog == null) {
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_volume, null);
            View contentView = dialogView.findViewById(R.id.content);
            mVideoVolumeMin = (ImageView) dialogView.findViewById(R.id.video_volume_min);
            contentView.setRotation(0.0F);
            mDialogVolumeProgressBar = ((ProgressBar) dialogView.findViewById(R.id.volume_progressbar));
            mVolumeDialog = new Dialog(getContext(), R.style.jc_style_dialog_progress);
            mVolumeDialog.setContentView(dialogView);
            mVolumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mVolumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            mVolumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            mVolumeDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams layoutParams = mVolumeDialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.LEFT;
            mVolumeDialog.getWindow().setAttributes(layoutParams);
        }
        if (!mVolumeDialog.isShowing()) {
            mVolumeDialog.show();
        }
        if (null != mVideoVolumeMin) {
            if (volumePercent <= 0) {
                mVideoVolumeMin.setImageResource(R.drawable.ic_video_volume_none);
            } else {
                mVideoVolumeMin.setImageResource(R.drawable.ic_video_volume_min);
            }
        }

        mDialogVolumeProgressBar.setProgress(volumePercent);
    }

    @Override
    public void dismissVolumDialog() {
        super.dismissVolumDialog();
        if (mVolumeDialog != null) {
            mVolumeDialog.dismiss();
        }
    }

    /**
     * Builds a new dialog on every call. Confirm starts playback through startPlayLocic and clears
     * the shared WIFI_TIP_DIALOG_SHOWED flag. Cancel only dismisses.
     */
    @Override
    public void showWifiDialog() {
        super.showWifiDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.string_not_wifi);
        builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm),
                (dialog, which) -> {
                    dialog.dismiss();
                    startPlayLocic();
                    VideoPlayerLayout.WIFI_TIP_DIALOG_SHOWED = false;
                });
        builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * Prepares the video, then starts the countdown that hides the controls.
     */
    public void startPlayLocic() {
        prepareVideo();
        startDismissControlViewTimer();
    }

    /**
     * start definition initial position :  mDefinitionSwitchLayout.getHeight()
     * end definition position : 0
     */
    public void openAnimDefinition() {
        // Animates from the picker's current alpha and offset, so reopening during a close
        // continues smoothly. The picker is made VISIBLE at the start so the fade-in can be seen.
        ObjectAnimator fDCAnimAlpha = ObjectAnimator.ofFloat(mDefinitionSwitchLayout, "alpha", 1.0f);
        ObjectAnimator fDAnimY = ObjectAnimator.ofFloat(mDefinitionSwitchLayout, "translationX", 0);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(fDCAnimAlpha, fDAnimY);
        animSet.setDuration(ANIM_DEFINITION_VIEW_DURATION);
        animSet.addListener(new IAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                mDefinitionSwitchLayout.setVisibility(VISIBLE);
            }
        });
        animSet.start();
    }

    public void closeAnimDefinition() {
        ObjectAnimator fDCAnimAlpha = ObjectAnimator.ofFloat(mDefinitionSwitchLayout, "alpha", 0.0f);
        // Slides along X by the picker's height and sets it GONE at the end, so it stops catching
        // clicks once hidden.
        ObjectAnimator fDAnimY = ObjectAnimator.ofFloat(mDefinitionSwitchLayout, "translationX", mDefinitionSwitchLayout.getHeight());
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(fDCAnimAlpha, fDAnimY);
        animSet.setDuration(ANIM_DEFINITION_VIEW_DURATION);
        animSet.addListener(new IAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mDefinitionSwitchLayout.setVisibility(GONE);
            }

        });
        animSet.start();
    }

    /**
     * Brings both bars back to offset 0 and full alpha. With isDefinitionList true, mIsOpen is
     * left alone.
     */
    public void openViewAnim(final boolean isDefinitionList) {
        ObjectAnimator bCAnimAlpha = ObjectAnimator.ofFloat(bottomContainer, "alpha", 1.0f);
        ObjectAnimator bCAnimY = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0);
        ObjectAnimator tCAnimAlpha = ObjectAnimator.ofFloat(topContainer, "alpha", 1.0f);
        ObjectAnimator tCAnimY = ObjectAnimator.ofFloat(topContainer, "translationY", 0);
        ObjectAnimator startButtonAnim = ObjectAnimator.ofFloat(startButton, "alpha", 1.0f);


        ObjectAnimator backgroundAnim = ObjectAnimator.ofFloat(mBackground, "alpha", 1.0f);

        mOpenViewAnimSet = new AnimatorSet();
        mOpenViewAnimSet.playTogether(bCAnimAlpha, bCAnimY, tCAnimAlpha, tCAnimY, startButtonAnim, backgroundAnim);
        mOpenViewAnimSet.setDuration(ANIM_VIDEO_VIEW_DURATION);
        mOpenViewAnimSet.addListener(new IAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                bottomContainer.setVisibility(VISIBLE);
                topContainer.setVisibility(VISIBLE);
                // In states 1, 3 and 6 the start button stays GONE even though the other controls
                // reappear.
                if (currentState == 3 || currentState
                        == 1 || currentState == 6) {
                    startButton.setVisibility(GONE);
                } else {
                    startButton.setVisibility(VISIBLE);
                }
                mBackground.setVisibility(VISIBLE);
                if (!isDefinitionList) {
                    mIsOpen = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        mOpenViewAnimSet.start();
    }

    public void closeViewAnim(boolean isDefinitionList) {
        ObjectAnimator bCAnimAlpha = ObjectAnimator.ofFloat(bottomContainer, "alpha", 0.0f);
        // The bottom bar slides down and the top bar slides up by their own heights while fading.
        // INVISIBLE at the end keeps their layout space.
        ObjectAnimator bCAnimY = ObjectAnimator.ofFloat(bottomContainer, "translationY", bottomContainer.getHeight());
        ObjectAnimator tCAnimAlpha = ObjectAnimator.ofFloat(topContainer, "alpha", 0.0f);
        ObjectAnimator tCAnimY = ObjectAnimator.ofFloat(topContainer, "translationY", -topContainer.getHeight());
        ObjectAnimator startButtonAnim = ObjectAnimator.ofFloat(startButton, "alpha", 0.0f);
        ObjectAnimator backgroundAnim = ObjectAnimator.ofFloat(mBackground, "alpha", 0.0f);

        mCloseViewAnimSet = new AnimatorSet();
        mCloseViewAnimSet.playTogether(bCAnimAlpha, bCAnimY, tCAnimAlpha, tCAnimY, startButtonAnim, backgroundAnim);
        mCloseViewAnimSet.setDuration(ANIM_VIDEO_VIEW_DURATION);
        mCloseViewAnimSet.addListener(new IAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                bottomContainer.setVisibility(INVISIBLE);
                topContainer.setVisibility(INVISIBLE);
                startButton.setVisibility(INVISIBLE);
                mBackground.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared at the start, so a tap during the fade already sees the controls as
                // hidden.
                if (!isDefinitionList) {
                    mIsOpen = false;
                }
            }
        });
        mCloseViewAnimSet.start();
    }

    /**
     * Animator.cancel also delivers onAnimationEnd, so a cancelled close still sets the views
     * INVISIBLE before any following open sets them VISIBLE again.
     */
    public void stopAnim() {
        if (mOpenViewAnimSet != null && mOpenViewAnimSet.isRunning()) {
            mOpenViewAnimSet.cancel();
        }
        if (mCloseViewAnimSet != null && mCloseViewAnimSet.isRunning()) {
            mCloseViewAnimSet.cancel();
        }
    }

    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();
        // The fullscreen controls start out shown, so the next surface tap hides them.
        mIsOpen = true;
    }
}
