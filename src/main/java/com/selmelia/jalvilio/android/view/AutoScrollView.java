/*
 * A ScrollView that adds a pull-to-refresh header above its single child and a load-more footer
 * below it once setHeaderStyle is called. Touch events drive a small state machine (none, pull,
 * release, refreshing) through onTouchEvent and whenMove. refreshHeaderViewByState then redraws
 * the header for each state: the common style slides in by its top padding, and the learning style
 * stretches a cover image instead. onScrollChanged fires the load listener near the bottom, gated
 * by isLoading and isLoadFull, which callers reset through onLoadComplete and setLoading. Callers
 * must call onRefreshComplete after each refresh to return the state to none.
 */
package com.selmelia.jalvilio.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.activity.learning.LearningUserActivity;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.UserInfo;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.LogUtils;

import java.util.Date;

/**
 * 下拉刷新，上拉加载更多的ScrollView
 */
public class AutoScrollView extends ScrollView {

    private static final String TAG = AutoScrollView.class.getSimpleName();

    /** 滚动到底部触发加载的距离 */
    private static final int FOOTER_SPACE = 20;

    /** 没有 */
    private static final int HEADER_NONE = 0;
    /** 下拉状态 */
    private static final int HEADER_PULL = 1;
    /** 释放刷新状态 */
    private static final int HEADER_RELEASE = 2;
    /** 刷新状态 */
    private static final int HEADER_REFRESHING = 3;

    /** HEADER_STYLE样式：普通 */
    public static final int HEADER_STYLE_COMMON = 1;
    /** HEADER_STYLE样式：微课 */
    public static final int HEADER_STYLE_LEARNING = 2;

    /**
     * Set in the constructors through initView, so it is ready before setHeaderStyle inflates the
     * header and footer.
     */
    private LayoutInflater inflater;
    /**
     * Shows the no-data, load-full or loading text that setLoading picks from the page counts.
     */
    private TextView footerLoadTip;
    /** 滚轮图标 */
    private ProgressBar footerLoadPic;
    /** 上拉加载更多视图 */
    private View footerView;

    /** 样式1 */
    private HeadStyleCommon common = new HeadStyleCommon();
    /**
     * Holds the common header's widgets; they are filled only when headerStyle is
     * HEADER_STYLE_COMMON and stay null for the learning style.
     */
    private class HeadStyleCommon {
        ProgressBar headerRefreshPic;
        ImageView headerRefreshArrow;
        TextView headerRefreshTip;
        TextView headerRefreshTime;
    }

    /** 样式2 */
    private HeadStyleLearning learning = new HeadStyleLearning();
    /**
     * Holds the learning header's widgets; they are filled only when headerStyle is
     * HEADER_STYLE_LEARNING and stay null for the common style.
     */
    private class HeadStyleLearning {
        /** 封面图片 */
        public ImageView learningCoverImageView;
        /** 头像 */
        public ImageView learningUserAvatarView;
        /** 姓名 */
        public TextView learningUserNameView;
        /** 微课刷新图标 */
        public ImageView learningUserRefreshPic;
    }

    /**
     * Starts at 0, which is HEADER_NONE; onScrollChanged loads more only while it is HEADER_NONE.
     */
    private int headerState;
    /**
     * For the common style, a one-shot flip of the arrow to -180 degrees on entering release; for
     * the learning style, an endless spin of the refresh icon while refreshing.
     */
    private RotateAnimation animation;
    /**
     * Built only for the common style; it turns the arrow back from -180 to 0 degrees when the
     * drag drops back into the pull state.
     */
    private RotateAnimation reverseAnimation;
    /** 头部视图高度 */
    private int headerHeight;
    /**
     * Extra drag beyond headerHeight needed to enter the release state: 20 px for the common
     * style, and 20 × 6 = 120 px for the learning style after initHeaderView.
     */
    private int headerSpace = FOOTER_SPACE;
    /**
     * For the common style, the header's original top padding, restored while refreshing; for the
     * learning style, the measured header height, used as the cover's resting height.
     */
    private int headerInitHeight;
    
    /** 第一个视图 */
    private ViewGroup firstView;
    /** 头部视图 */
    private View headerView;

    // 刷新监听器
    private OnRefreshListener onRefreshListener;
    // 实现加载监听器
    private OnLoadListener onLoadListener;
    
    // 更换封面监听器
    private OnUpdateCoverImageListener onUpdateCoverImageListener;

    /**
     * A child view that registered itself on ACTION_DOWN; onTouchEvent forwards the up event to
     * onViewTouchListener with this view, then clears both.
     */
    private View touchView;

    /**
     * 触摸视图的监听器，抬起时回调
     */
    private OnTouchListener onViewTouchListener;

    /**
     * 按下时的Y坐标
     */
    private int startY;
    /**
     * True only when the current gesture began with the view scrolled to the top, so whenMove
     * reacts to pulls from there only.
     */
    private boolean isShowHeaderRefresh;
    /**
     * Set when a load fires and cleared only by onLoadComplete, so only one load runs at a time.
     */
    private boolean isLoading = false;
    /**
     * Set by setLoading when the last page was short or loading was turned off; while true, no
     * further loads fire.
     */
    private boolean isLoadFull = false;

    /** 是否移动 */
    private boolean isMouseMove = false;

    /**
     * A page with exactly this many items means more may follow; any other count marks the list
     * complete in setLoading.
     */
    private int pageSize = 10;
    /** 滚动 */
    private int endScrollY;

    /** Head头部样式 **/
    private int headerStyle;

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the inflater is prepared here; the header and footer are added later by
        // setHeaderStyle, which reads the first child.
        initView(context);
    }

    public AutoScrollView(Context context) {
        super(context);
        initView(context);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * 设置图片设置监听
     * @param onUpdateCoverImageListener
     */
    public void setOnUpdateCoverImageListener(OnUpdateCoverImageListener onUpdateCoverImageListener) {
        this.onUpdateCoverImageListener = onUpdateCoverImageListener;
    }

    /**
     * Child listeners call this together with setOnViewTouchListener on ACTION_DOWN; both must be
     * non-null for onTouchEvent to forward the up event.
     */
    public void setTouchView(View touchView) {
        this.touchView = touchView;
    }

    public void setOnViewTouchListener(OnTouchListener onViewTouchListener) {
        this.onViewTouchListener = onViewTouchListener;
    }

    /**
     * Reports whether the last up event moved more than 2 px from the down point; child listeners
     * use it to tell a tap from a drag.
     */
    public boolean isMouseMove() {
        return isMouseMove;
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
    }

    private void initFooterView() {
        // Inflated without a parent and hidden until setLoading shows it; it is appended as the
        // last child of firstView.
        footerView = inflater.inflate(R.layout.common_footer_load, null);
        footerView.setVisibility(View.GONE);
        footerLoadPic = (ProgressBar) footerView.findViewById(R.id.footerLoadPic);
        footerLoadTip = (TextView) footerView.findViewById(R.id.footerLoadTip);

        firstView.addView(footerView);
    }
    
    /**
     * 设置头部样式
     * @param headerStyle
     */
    public void setHeaderStyle(int headerStyle, final UserInfo userInfo, final boolean isFromLearning) {
        this.headerStyle = headerStyle;
        // Must run once the child exists and before any scrolling, because onScrollChanged reads
        // firstView and footerLoadPic, which are set here; the first child must be a ViewGroup to
        // receive the header and footer.
        firstView = (ViewGroup) getChildAt(0);
        initHeaderView(userInfo, isFromLearning);
        initFooterView();
    }

    /**
     * Builds the header for the chosen style and records the heights that whenMove and
     * setHeaderPaddingTop compare against; userInfo and isFromLearning are used only by the
     * learning style.
     */
    private void initHeaderView(final UserInfo userInfo, final boolean isFromLearning) {
        if (headerStyle == HEADER_STYLE_COMMON) {
            animation = getRotateAnimation(0, -180);
            reverseAnimation = getRotateAnimation(-180, 0);
            // 拿到头的对象
            headerView = inflater.inflate(R.layout.common_header_refresh, null);

            common.headerRefreshPic = (ProgressBar) headerView.findViewById(R.id.headerRefreshPic);
            common.headerRefreshArrow = (ImageView) headerView.findViewById(R.id.headerRefreshArrow);
            common.headerRefreshTip = (TextView) headerView.findViewById(R.id.headerRefreshTip);
            common.headerRefreshTime = (TextView) headerView.findViewById(R.id.headerRefreshTime);

            headerView.setTag(common);

            String currentTime = DateUtils.getTime(new Date());
            common.headerRefreshTime.setText(getContext().getString(R.string.lastUpdateTime, currentTime));

            // Example: a header measured 60 px tall gets top padding -60, which pushes it fully
            // out of sight; whenMove then shrinks that negative padding as the finger moves.
            headerInitHeight = headerView.getPaddingTop();
            measureView(headerView);
            headerHeight = headerView.getMeasuredHeight();
            setHeaderPaddingTop(-headerHeight);
        }
        else if (headerStyle == HEADER_STYLE_LEARNING) {
            animation = getRotateAnimation(0, 359);
            // 拿到头的对象
            headerView = inflater.inflate(R.layout.common_header_learning, null);

            learning.learningCoverImageView = (ImageView) headerView.findViewById(R.id.learningCoverImageView);
            // Returns false so the down event is not consumed and the rest of the gesture reaches
            // this scroll view, whose onTouchEvent sets isMouseMove and forwards the up event back
            // here.
            OnTouchListener onLearningBackgroundTouchListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!isMouseMove()) {
                            LogUtils.debug(TAG, "点击封面设置");
                            setCoverImage();
                        }
                    }
                    else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Registers on down so that onTouchEvent can call back on up.
                        setTouchView(learning.learningCoverImageView);
                        setOnViewTouchListener(this);
                    }
                    return false;
                }
            };
            learning.learningCoverImageView.setOnTouchListener(onLearningBackgroundTouchListener);
            updateLearningCoverImage(userInfo.getCoverImageUrl());

            learning.learningUserAvatarView = (ImageView) headerView.findViewById(R.id.learningUserAvatarView);
            updateLearningAvatarImage(userInfo.getHeadIconUrl());
            // Consumes the gesture, so it resets isMouseMove itself on down; on up, whether
            // delivered directly or forwarded by onTouchEvent, it clears the registration and
            // opens the user's page only if isMouseMove is still false.
            OnTouchListener onUserAvatarTouchListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageUtils.VIEW_TOUCH_DARK.onTouch(v, event);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        setTouchView(null);
                        setOnViewTouchListener(null);
                        if (!isMouseMove()) {
                            // Learning screens get the full UserInfo under "user_info"; other
                            // screens get an EtohUser holding only the id and name under
                            // "userinfo".
                            if (isFromLearning) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), LearningUserActivity.class);
                                intent.putExtra("user_info", userInfo);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                getContext().startActivity(intent);
                            }
                            else {
                                EtohUser user = new EtohUser();
                                user.setUserId(userInfo.getUserId());
                                user.setName(userInfo.getName());
                                Intent intent = new Intent();
                                intent.setClass(getContext(), UserInfoActivity.class);
                                intent.putExtra("userinfo", user);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                getContext().startActivity(intent);
                            }
                        }
                    }
                    else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isMouseMove = false;
                        setTouchView(learning.learningUserAvatarView);
                        setOnViewTouchListener(this);
                    }
                    return true;
                }
            };
            learning.learningUserAvatarView.setOnTouchListener(onUserAvatarTouchListener);

            learning.learningUserNameView = (TextView) headerView.findViewById(R.id.learningUserNameView);
            learning.learningUserNameView.setText(userInfo.getName());

            learning.learningUserRefreshPic = (ImageView) headerView.findViewById(R.id.learningUserRefreshPic);

            headerView.setTag(learning);

            // The learning header is never hidden by padding: with headerHeight 0, the padding
            // computed in whenMove equals the raw drag distance, which stretches the cover image.
            measureView(headerView);
            headerInitHeight = headerView.getMeasuredHeight();
            headerHeight = 0;
            headerSpace *= 6;
        }

        // Index 0 puts the header above the child's existing content.
        firstView.addView(headerView, 0);
    }

    /**
     * Both styles pivot on the view's centre and keep the final angle through fillAfter; the
     * common arrow flips once in 100 ms, and the learning icon spins every 500 ms without end.
     * Returns null for any other style.
     */
    private RotateAnimation getRotateAnimation(float from, float to) {
        RotateAnimation rotateAnimation = null;
        if (headerStyle == HEADER_STYLE_COMMON) {
            rotateAnimation = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(100);
            rotateAnimation.setFillAfter(true);
        }
        else if (headerStyle == HEADER_STYLE_LEARNING) {
            rotateAnimation = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(500);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setFillAfter(true);
        }
        return rotateAnimation;
    }

    /**
     * 通知父布局，占用的宽，高；
     * 
     * @param view
     */
    private void measureView(View view) {
        // Measures a detached view so its height is known before layout; a missing LayoutParams is
        // treated as match-parent width and wrap-content height.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED with size 0, so the width is not constrained.
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        // A positive fixed height is measured exactly; MATCH_PARENT and WRAP_CONTENT are negative
        // constants, so they fall to an unspecified measure that yields the content height.
        if (tempHeight > 0) {
            // exactly
            height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
        }
        else {
            // wrap_content
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        // 测量
        view.measure(width, height);
    }

    /**
     * 设置头部视图的上边的填充值
     * 
     * @param padding
     */
    private void setHeaderPaddingTop(int padding) {
        // For the learning style, while idle or refreshing, it snaps a stretched cover back to
        // headerInitHeight and parks the refresh icon at margin -50 when idle or 50 when
        // refreshing. While pulling, it stretches the cover to headerInitHeight + padding and
        // moves the icon down by padding, but only while padding is at most 2 × headerSpace (240
        // px with 120).
        if (headerStyle == HEADER_STYLE_COMMON) {
            headerView.setPadding(headerView.getPaddingLeft(), padding, headerView.getPaddingRight(),
                    headerView.getPaddingBottom());
            headerView.invalidate();
        }
        else if (headerStyle == HEADER_STYLE_LEARNING) {
            if (headerState == HEADER_NONE || headerState == HEADER_REFRESHING) {
                // Example: a cover resting at 300 px but stretched to 380 gives 380 - 300 - 0 = 80
                // > 0 with padding 0, so it is reset to 300; a cover already at rest gives 0 and
                // is left alone.
                int bgScrollHeight = learning.learningCoverImageView.getHeight() - headerInitHeight - padding;
                if (bgScrollHeight > 0) {
                    changeLayoutParamsWithHeight(learning.learningCoverImageView, 0);
                }
                if (headerState == HEADER_NONE) {
                    if (learning.learningUserRefreshPic.getVisibility() == View.VISIBLE) {
                        changeLayoutParamsWithMargin(learning.learningUserRefreshPic, -50);
                    }
                }
                else {
                    if (onRefreshListener != null) {
                        changeLayoutParamsWithMargin(learning.learningUserRefreshPic, 50);
                    }
                }
            }
            else if (padding <= headerSpace * 2) {
                changeLayoutParamsWithHeight(learning.learningCoverImageView, padding);
                if (onRefreshListener != null) {
                    changeLayoutParamsWithMargin(learning.learningUserRefreshPic, padding);
                }
            }
        }
    }

    /**
     * Both helpers cast to RelativeLayout.LayoutParams, so the cover and the refresh icon must sit
     * directly in a RelativeLayout.
     */
    private void changeLayoutParamsWithHeight(View view, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The given height is an offset added to the resting height, so passing 0 restores the
        // cover.
        layoutParams.height = headerInitHeight + height;
        view.setLayoutParams(layoutParams);
        view.invalidate();
    }

    private void changeLayoutParamsWithMargin(View view, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = height;
        view.setLayoutParams(layoutParams);
        view.invalidate();
    }

    /**
     * Empty URLs are ignored and the current image stays; the learning header must already be
     * built, since its fields are null otherwise.
     */
    public void updateLearningCoverImage(String url) {
        if (!Validators.isEmpty(url)) {
            BitmapUtils.loadImg4Url(getContext(), learning.learningCoverImageView, url, ImageEnums.IMAGE_L);
        }
    }

    public void updateLearningAvatarImage(String url) {
        if (!Validators.isEmpty(url)) {
            BitmapUtils.loadImg4Url(getContext(), learning.learningUserAvatarView, url,
                    ImageEnums.AVATAR_SMALL);
        }
    }

    public void updateLearningRealName(String realName) {
        if (!Validators.isEmpty(realName)) {
            learning.learningUserNameView.setText(realName);
        }
    }

    private void setCoverImage() {
        if (onUpdateCoverImageListener != null) {
            onUpdateCoverImageListener.onUpdateCoverImage();
        }
    }

    /**
     * 当所有的刷新逻辑完成后，记录调用，一定要调用这个方法
     */
    public void onRefreshComplete() {
        // Until this runs, the state stays HEADER_REFRESHING, whenMove ignores drags and
        // onScrollChanged never loads more.
        headerState = HEADER_NONE;

        if (headerStyle == HEADER_STYLE_COMMON) {
            String currentTime = DateUtils.getTime(new Date());
            common.headerRefreshTime.setText(getContext().getString(R.string.lastUpdateTime, currentTime));
        }
        else if (headerStyle == HEADER_STYLE_LEARNING) {
            learning.learningUserRefreshPic.setVisibility(View.GONE);
        }
        refreshHeaderViewByState();
    }

    /**
     * Only clears isLoading; the footer text and isLoadFull are updated separately through
     * setLoading.
     */
    public void onLoadComplete() {
        isLoading = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMouseMove = false;
                startY = (int) ev.getY();
                // A pull can start a refresh only if the gesture begins at the very top.
                if (getScrollY() == 0) {
                    isShowHeaderRefresh = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing short of the threshold collapses the header; releasing past it starts
                // a refresh.
                if (headerState == HEADER_PULL) {
                    headerState = HEADER_NONE;
                    refreshHeaderViewByState();
                }
                else if (headerState == HEADER_RELEASE) {
                    headerState = HEADER_REFRESHING;
                    refreshHeaderViewByState();
                    // 加载最新数据；
                    onRefresh();
                }

                isShowHeaderRefresh = false;

                // Child views that registered on down get the up event here after isMouseMove is
                // set from the vertical travel; for example, a down at y 100 and an up at y 103
                // counts as a move.
                if (touchView != null && onViewTouchListener != null) {
                    int tmpY = (int) ev.getY();
                    int space = tmpY - startY;
                    if (Math.abs(space) > 2) {
                        isMouseMove = true;
                    }

                    onViewTouchListener.onTouch(touchView, ev);
                    touchView = null;
                    onViewTouchListener = null;
                }

                // Starts sampling the scroll position to follow a fling after the finger lifts.
                endScrollY = getScrollY();
                postDelayed(scrollCheckTask, 300);
                break;
            case MotionEvent.ACTION_MOVE:
                whenMove(ev);
                break;
            default:
                break;
        }
        // Always passes the event on, so normal scrolling and flinging still work.
        return super.onTouchEvent(ev);
    }

    /**
     * 手指移动时根据移动距离切换头部状态
     */
    private void whenMove(MotionEvent ev) {
        // 界面为调整到头部样式
        if (headerView != null && isShowHeaderRefresh) {
            int tmpY = (int) ev.getY();
            // 移动的距离
            int space = tmpY - startY;
            // 头部滚动的实际距离= 移动的距离 -头部的高度
            int currentPadding = space - headerHeight;
            // Example with the common style, headerHeight 60 and headerSpace 20: the first move
            // with a positive drag only enters pull; a drag of 50 then sets padding -10, showing
            // 50 px of header; a drag of 90 sets padding 30 and, being over 80, enters release;
            // dropping back to 70 returns to pull. No case handles refreshing, so drags are
            // ignored until onRefreshComplete.
            switch (headerState) {
                case HEADER_NONE:
                    if (space > 0) {
                        headerState = HEADER_PULL;
                        refreshHeaderViewByState();
                    }
                    break;
                case HEADER_PULL:
                    setHeaderPaddingTop(currentPadding);
                    if (space > headerHeight + headerSpace) {
                        headerState = HEADER_RELEASE;
                        refreshHeaderViewByState();
                    }
                    break;
                case HEADER_RELEASE:
                    setHeaderPaddingTop(currentPadding);
                    if (space > 0 && space < headerHeight + headerSpace) {
                        headerState = HEADER_PULL;
                        refreshHeaderViewByState();
                    }
                    else if (space <= 0) {
                        headerState = HEADER_NONE;
                        refreshHeaderViewByState();
                    }
                    break;
            }
        }
    }

    /**
     * 多种状态下刷新头视图
     */
    private void refreshHeaderViewByState() {
        // Only HEADER_NONE and HEADER_REFRESHING set the padding here; the pull and release cases
        // just swap the arrow, text and icon, since whenMove already sets the padding.
        switch (headerState) {
            case HEADER_NONE:
                setHeaderPaddingTop(-headerHeight);

                if (headerStyle == HEADER_STYLE_COMMON) {
                    common.headerRefreshPic.setVisibility(View.GONE);
                    common.headerRefreshArrow.setVisibility(View.VISIBLE);
                    common.headerRefreshArrow.clearAnimation();
                    common.headerRefreshTip.setText(R.string.pull_to_refresh_pull_label);
                    common.headerRefreshTime.setVisibility(View.GONE);
                }
                else if (headerStyle == HEADER_STYLE_LEARNING && onRefreshListener != null) {
                    learning.learningUserRefreshPic.clearAnimation();
                    learning.learningUserRefreshPic.setVisibility(View.GONE);
                }
                // Scrolls back to the top after collapsing.
                scrollTo(0, 0);
                break;
            case HEADER_PULL:
                if (headerStyle == HEADER_STYLE_COMMON) {
                    common.headerRefreshPic.setVisibility(View.GONE);
                    common.headerRefreshArrow.setVisibility(View.VISIBLE);
                    common.headerRefreshArrow.clearAnimation();
                    // reverseAnimation turns the arrow back when the drag falls below the release
                    // threshold; the release case uses animation to turn it the other way.
                    common.headerRefreshArrow.setAnimation(reverseAnimation);
                    common.headerRefreshTip.setText(R.string.pull_to_refresh_pull_label);
                    common.headerRefreshTime.setVisibility(View.VISIBLE);
                }
                else if (headerStyle == HEADER_STYLE_LEARNING && onRefreshListener != null) {
                    learning.learningUserRefreshPic.setVisibility(View.GONE);
                }
                break;
            case HEADER_RELEASE:
                if (headerStyle == HEADER_STYLE_COMMON) {
                    common.headerRefreshPic.setVisibility(View.GONE);
                    common.headerRefreshArrow.setVisibility(View.VISIBLE);
                    common.headerRefreshArrow.clearAnimation();
                    common.headerRefreshArrow.setAnimation(animation);
                    common.headerRefreshTip.setText(R.string.pull_to_refresh_release_label);
                    common.headerRefreshTime.setVisibility(View.VISIBLE);
                }
                else if (headerStyle == HEADER_STYLE_LEARNING && onRefreshListener != null) {
                    learning.learningUserRefreshPic.setVisibility(View.VISIBLE);
                }
                break;
            case HEADER_REFRESHING:
                if (headerStyle == HEADER_STYLE_COMMON) {
                    // Restores the header's original top padding so the whole header stays visible
                    // while refreshing.
                    setHeaderPaddingTop(headerInitHeight);
                    common.headerRefreshPic.setVisibility(View.VISIBLE);
                    common.headerRefreshArrow.setVisibility(View.GONE);
                    common.headerRefreshArrow.clearAnimation();
                    common.headerRefreshTip.setText(R.string.pull_to_refresh_refreshing_label);
                    common.headerRefreshTime.setVisibility(View.GONE);
                }
                else if (headerStyle == HEADER_STYLE_LEARNING) {
                    // With headerHeight 0, this resets the cover and moves the refresh icon to
                    // margin 50.
                    setHeaderPaddingTop(headerHeight);
                    if (onRefreshListener != null) {
                        learning.learningUserRefreshPic.setAnimation(animation);
                        learning.learningUserRefreshPic.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载下拉刷新数据,通知使用者进行更新
     */
    private void onRefresh() {
        // Without a listener the refresh completes at once, so the header does not stay in the
        // refreshing state.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
        else {
            onRefreshComplete();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Example: a 2000 px child scrolled to 1190 in an 800 px view leaves bottom = 10, inside
        // the 0 to 20 range, so a load fires and isLoading blocks another until onLoadComplete.
        // The footer icon must also be visible, which setLoading sets only when a full page
        // arrived.
        if (!isLoading && !isLoadFull && headerState == HEADER_NONE) {
            // 判断滚动到底部
            int bottom = firstView.getMeasuredHeight() - getScrollY() - getHeight();
            if (footerLoadPic.getVisibility() == View.VISIBLE && bottom >= 0 && bottom <= FOOTER_SPACE) {
                LogUtils.debug(TAG, "滚动到底部了bottom." + bottom);
                isLoading = true;
                onLoad();
            }
            else {
                LogUtils.debug(TAG, "bottom." + bottom);
            }
        }
    }

    /**
     * 加载更多,通知使用者进行更新
     */
    private void onLoad() {
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }
    }

    /**
     * 执行下拉刷新
     */
    public void setRefreshing(boolean isShow) {
        // Shows or hides the refreshing header from code; unlike a release gesture, it does not
        // call the refresh listener.
        if (!isShow) {
            headerState = HEADER_NONE;
        }
        else {
            headerState = HEADER_REFRESHING;
        }
        refreshHeaderViewByState();
    }

    /**
     * 控制加载footerView视图
     * 
     * @param isLoadOver
     */
    public void setLoading(boolean isLoadOver, int totalLiveSize, int currPageLiveSize) {
        // Example with pageSize 10: a page of 10 keeps loading enabled and shows the spinner; a
        // page of 7 shows load_full, or no_data when the total is 0, and stops further loads.
        // Passing false hides the footer and also stops loads.
        if (!isLoadOver) {
            footerView.setVisibility(View.GONE);// 隐藏
            isLoadFull = true;
        }
        else {
            footerView.setVisibility(View.VISIBLE);// 显示
            if (currPageLiveSize != pageSize) {// 无数据或有全部加载完成
                if (totalLiveSize == 0) {
                    footerLoadTip.setText(R.string.no_data);
                }
                else {
                    footerLoadTip.setText(R.string.load_full);
                }
                isLoadFull = true;

                footerLoadPic.setVisibility(View.GONE);
            }
            else {// 显示继续下载
                footerLoadTip.setText(R.string.pull_to_refresh_refreshing_label);
                footerLoadPic.setVisibility(View.VISIBLE);
                isLoadFull = false;
            }
        }
    }

    // 当ScrollView滚动的Y距离变化时执行
    private Runnable scrollCheckTask = new Runnable() {
        // Re-posts itself every 300 ms while the scroll position keeps changing after release, and
        // stops once two samples match.
        public void run() {
            ScrollView scrollView = AutoScrollView.this;
            int newY = scrollView.getScrollY();
            if (endScrollY != newY) {
                endScrollY = scrollView.getScrollY();
                postDelayed(scrollCheckTask, 300);
            }
        }
    };

    /**
     * 设置监听接口，让用户维护刷新的逻辑
     */
    public interface OnRefreshListener {
        // 刷新时会去执行下面的方法
        void onRefresh();
    }

    /**
     * Called from onScrollChanged near the bottom; the implementer should then call onLoadComplete
     * and setLoading.
     */
    public interface OnLoadListener {
        // 加载更多时会去执行下面的方法
        void onLoad();
    }
    
    /**
     * Called when the learning cover is tapped without a move.
     */
    public interface OnUpdateCoverImageListener {
        // 点击封面时会去执行下面的方法
        void onUpdateCoverImage();
    }

}
