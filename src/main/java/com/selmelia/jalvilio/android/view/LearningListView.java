/*
 * Extends a ListView with a profile header and a load-more footer, and drives pull-to-refresh and
 * load-more from touch and scroll events. The header holds a cover image, an avatar, a name and a
 * spinner. Dragging down from the top stretches the cover and moves the header through the states
 * none, pull, release and refreshing, and lifting the finger in the release state fires
 * OnRefreshListener. Reaching the footer when scrolling stops fires OnLoadListener once until
 * onLoadComplete is called, while setLoading tells the footer whether more pages remain. Refresh
 * and load react only once their listeners are set.
 */
package com.selmelia.jalvilio.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.learning.LearningUserActivity;
import com.selmelia.jalvilio.android.entity.UserInfo;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.LogUtils;

public class LearningListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = LearningListView.class.getSimpleName();

	private LayoutInflater inflater;

	private View headerView;// 列表头部
	private ImageView learningCoverImageView;
	private ImageView learningUserAvatarView;
	private TextView learningUserNameView;

	private View footerView;// 列表底部

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private OnUpdateCoverImageListener onUpdateCoverImageListener;

	/**
	 * A downward drag moves NONE to PULL, dragging past the threshold gives RELEASE, and lifting
	 * in RELEASE gives REFRESHING, which lasts until onRefreshComplete or setRefreshing(false).
	 */
	private static final int HEADER_NONE = 0;
	private static final int HEADER_PULL = 1;
	private static final int HEADER_RELEASE = 2;
	private static final int HEADER_REFRESHING = 3;

	/**
	 * Measured in initView before the header is laid out; cover heights are set relative to it.
	 */
	private int headerInitHeight;// 顶部控件原始高度
	private int headerHeight;// 变换到Pull状态时的高度，设为0
	/**
	 * Multiplied by 6 in initView, so reaching the release state needs a drag of more than 120 px.
	 */
	private int headerSpace = 20;// 头部控件上方预留的空间
	/**
	 * Y position of the touch from which the current pull distance is measured.
	 */
	private int startY;
	private int headerState;// 头部状态：包括下拉刷新，松开刷新，正在刷新几种
	/**
	 * 0 means undecided for this gesture, 1 that the gesture began at or reached the first row and
	 * may pull the header, and 2 that it started lower and must not.
	 */
	private int showRefreshStatus = 0;// 是否显示刷新提示 0 不显示 1显示：松开刷新 或 下拉刷新
	private boolean refreshEnable = false;
	/**
	 * Last value from onScrollStateChanged; whenMove enters the release state only while this is
	 * TOUCH_SCROLL.
	 */
	private int scrollState;

	/**
	 * Set when onLoad fires and cleared only by onLoadComplete, so one scroll to the footer gives
	 * one load.
	 */
	private boolean isLoading; // 是否正在加载中
	/**
	 * True once setLoading reports the last page or hides the footer; no load fires while it is
	 * set.
	 */
	private boolean isLoadFull;// 是否加载完毕
	private boolean loadEnable = false;
	/**
	 * A page that returns this many items means more may follow; any other count marks the list as
	 * full.
	 */
	private int pageSize = 10;// 每页显示条数

	// Refresh header变量
	private ImageView learningUserRefreshPic;
	private RotateAnimation animation;

	// Load more footer变量
	private TextView footerLoadTip;
	private ProgressBar footerLoadPic;
	/**
	 * Footer view shown in place of the tip when setLoading reports a single item on a short page.
	 */
	private RelativeLayout no_Date2;

	// 用户信息
	private UserInfo userInfo;

	public LearningListView(Context context) {
		super(context);
		initView(context);
	}

	public LearningListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		// Refresh gestures are ignored until a listener is set.
		this.refreshEnable = true;
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.loadEnable = true;
		// Shows the footer with its spinner and clears the full flag, so the first scroll to the
		// bottom can load.
		this.setLoading(true, pageSize, pageSize);
		this.onLoadListener = onLoadListener;
	}

	public void setOnUpdateCoverImageListener(OnUpdateCoverImageListener onUpdateCoverImageListener) {
		this.onUpdateCoverImageListener = onUpdateCoverImageListener;
	}

	/**
	 * Hides the spinner, then returns the header to NONE, which restores the cover height and
	 * scrolls back to the first row.
	 */
	public void onRefreshComplete() {
		this.headerState = HEADER_NONE; // 初始化下拉刷新的状态
		this.learningUserRefreshPic.setVisibility(View.GONE);
		refreshHeaderViewByState();// 恢复初始状态
	}

	public void onLoadComplete() {
		// Does not change the full flag; setLoading with the size of the page just received
		// updates it.
		isLoading = false;
	}

	/**
	 * 加载封面和头像数据
	 */
	public void initCoverImage(final UserInfo userInfo) {
		// Stored first because updateLearningCoverImage does nothing while it is null; the
		// argument must not be null.
		this.userInfo = userInfo;
		// 加载封面信息
		updateLearningCoverImage(userInfo.getCoverImageUrl());
		learningCoverImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LogUtils.debug(TAG, "点击封面设置");
				if (onUpdateCoverImageListener != null) {
					onUpdateCoverImageListener.onUpdateCoverImage();
				}
			}
		});

		// 加载头像信息
		updateLearningAvatarImage(userInfo.getHeadIconUrl());
		learningUserAvatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getContext(), LearningUserActivity.class);
				// Sends the info object that this view holds, including any cover URL set later
				// through updateLearningCoverImage.
				intent.putExtra("user_info", userInfo);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				getContext().startActivity(intent);
			}
		});
		learningUserNameView.setText(userInfo.getName());
	}

	/**
	 * 更新封面照片
	 * 
	 * @param coverImageUrl
	 */
	public void updateLearningCoverImage(String coverImageUrl) {
		// Does nothing before initCoverImage or for an empty URL; otherwise the stored info is
		// updated along with the image.
		if (this.userInfo != null && !Validators.isEmpty(coverImageUrl)) {
			this.userInfo.setCoverImageUrl(coverImageUrl);
			BitmapUtils.loadImg4Url(getContext(), learningCoverImageView, coverImageUrl, ImageEnums.IMAGE_L);
		}
	}

	public void setRefreshing(boolean isRefreshing) {
		// Lets code show or clear the refreshing spinner without a gesture; the refresh listener
		// is not called.
		if (!isRefreshing) {
			headerState = HEADER_NONE;
		} else {
			headerState = HEADER_REFRESHING;
		}
		refreshHeaderViewByState();
	}

	public void setLoading(int allSize, int pullPageSize) {
		setLoading(true, allSize, pullPageSize);
	}

	private void updateLearningAvatarImage(String avatarImageUrl) {
		if (!Validators.isEmpty(avatarImageUrl)) {
			BitmapUtils.loadImg4Url(getContext(), learningUserAvatarView, avatarImageUrl, ImageEnums.AVATAR_SMALL);
		}
	}

	/**
	 * The parameter shadows the isLoading field, which this method never changes. With pageSize
	 * 10, a page of 10 shows the spinner and keeps loading possible. A page of 7 marks the list
	 * full and shows the full text, or shows the no-data view instead of any tip when allSize is
	 * 1. Passing false hides the footer and marks the list full.
	 */
	public void setLoading(boolean isLoading, int allSize, int pullPageSize) {
		LogUtils.debug(TAG, "allSize ==================" + allSize);
		if (!isLoading) {
			footerView.setVisibility(GONE);
			isLoadFull = true;
		} else {
			footerView.setVisibility(VISIBLE);
			if (pullPageSize != pageSize) {
				if (allSize == 1) {
					no_Date2.setVisibility(View.VISIBLE);
					footerLoadTip.setVisibility(View.GONE);
				} else {
					footerLoadTip.setText(R.string.load_full);
				}
				isLoadFull = true;
				footerLoadPic.setVisibility(View.GONE);
			} else {
				footerLoadTip.setText(R.string.pull_to_refresh_refreshing_label);
				footerLoadPic.setVisibility(View.VISIBLE);
				isLoadFull = false;
			}
		}
	}

	/**
	 * 移除无数据显示图片
	 */
	public void setNoDataHidden() {
		this.no_Date2.setVisibility(View.GONE);
	}

	private void initView(Context context) {
		// Built once and reused for the spinner on each refresh.
		animation = getRotateAnimation(0, 359);
		inflater = LayoutInflater.from(context);

		// Inflated without a parent, so it has no layout params, and measureView falls back to
		// full width and content height.
		headerView = inflater.inflate(R.layout.common_header_learning, null);

		learningCoverImageView = (ImageView) headerView.findViewById(R.id.learningCoverImageView);
		learningUserAvatarView = (ImageView) headerView.findViewById(R.id.learningUserAvatarView);
		learningUserNameView = (TextView) headerView.findViewById(R.id.learningUserNameView);

		learningUserRefreshPic = (ImageView) headerView.findViewById(R.id.learningUserRefreshPic);
		// Must come before getMeasuredHeight below, since the header has not been laid out yet.
		measureView(headerView);
		addHeaderView(headerView);// 刷新和其它文字头部

		footerView = inflater.inflate(R.layout.common_footer_load, null);
		footerLoadPic = (ProgressBar) footerView.findViewById(R.id.footerLoadPic);
		footerLoadTip = (TextView) footerView.findViewById(R.id.footerLoadTip);
		no_Date2 = (RelativeLayout) footerView.findViewById(R.id.no_Date2);
		// Starts with the footer hidden and the list marked full until a load listener is set.
		setLoading(false, 0, 0);
		addFooterView(footerView);
		setOnScrollListener(this);

		headerInitHeight = headerView.getMeasuredHeight();
		headerHeight = 0;
		// 20 becomes 120.
		headerSpace = headerSpace * 6;
	}

	// 获取绕自身中心无限循环旋转的RotateAnimation
	private RotateAnimation getRotateAnimation(float from, float to) {
		RotateAnimation rotate = new RotateAnimation(from, to, RotateAnimation.RESTART, 0.5f,
		        RotateAnimation.RESTART, 0.5f);
		rotate.setInterpolator(new LinearInterpolator());
		// One full turn every 500 ms at constant speed, repeated without end.
		rotate.setDuration(500);
		rotate.setRepeatCount(RotateAnimation.INFINITE);
		rotate.setFillAfter(true);
		return rotate;
	}

	private void onRefresh() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	private void onLoad() {
		if (onLoadListener != null) {
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Kept for the release check in whenMove.
		this.scrollState = scrollState;
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:// 空闲
				int start = getFirstVisiblePosition();
				if (start > 1) {
					start--;
				}
				int end = getLastVisiblePosition();
				int total = getCount();
				if (end > 1) {
					end--;
				} else {
					end = 0;
				}
				if (end > total) {
					end = total - 1;
				}

				break;
			default:
				break;
		}

		// Called on every state change; ifNeedLoad itself acts only on IDLE.
		ifNeedLoad(view, scrollState);

	}

	/**
	 * Listview 发生响应之后，判断Listview相应位置是否是FooterView，如果是的话，加载更多内容。
	 */
	private void ifNeedLoad(AbsListView view, int scrollState) {
		if (loadEnable) {
			LogUtils.debug(TAG, "isLoading." + isLoading + " isLoadFull." + isLoadFull + " scrollState." + scrollState
			        + "getLastVisiblePosition." + view.getLastVisiblePosition());
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				try {
					if (!isLoading && !isLoadFull) {
						LogUtils.debug(TAG, "getPositionForView." + view.getPositionForView(footerView));
						// The footer is the last visible row only when the list has been scrolled
						// to its very end.
						if (view.getLastVisiblePosition() == view.getPositionForView(footerView)) {
							onLoad(); // 实现上拉自动加载
							// Blocks further loads until onLoadComplete.
							isLoading = true;
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		LogUtils.debug(TAG, "MotionEvent." + ev.getAction());
		switch (ev.getAction()) {// 获取事件
			case MotionEvent.ACTION_DOWN:// 按下后就赋值起始坐标
				// Recorded even when the list is not at the top; a later MOVE may replace it.
				startY = (int) ev.getY();
				if (getFirstVisiblePosition() == 0) {
					showRefreshStatus = 1; // 开始刷新
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (showRefreshStatus == 0) {
					if (getFirstVisiblePosition() == 0) {
						showRefreshStatus = 1; // 开始刷新
						// Restarting here makes the pull distance count from the point where the
						// list reached the top, not from the first touch.
						startY = (int) ev.getY(); // 手指按下的时候第一次取值，这样之后可以每滑动一次就获取一次坐标，然后差值，判断刷新状态
					} else {
						showRefreshStatus = 2;
					}
				}
				whenMove(ev);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Lifting before the threshold snaps the header back; lifting past it starts
				// refreshing and notifies the listener.
				if (headerState == HEADER_PULL) {
					headerState = HEADER_NONE;
					refreshHeaderViewByState();
				} else if (headerState == HEADER_RELEASE) {
					headerState = HEADER_REFRESHING;
					refreshHeaderViewByState();
					onRefresh();
				}
				showRefreshStatus = 0;
				break;
		}

		// The event always goes on to the list, so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	/*
	 * 判断移动过程操作
	 */
	private void whenMove(MotionEvent ev) {
		if (showRefreshStatus != 1 || !refreshEnable) {
			return;
		}

		int tmpY = (int) ev.getY();
		// With headerHeight 0, topPadding equals this distance; a finger moved from y 300 to 450
		// gives 150, which passes the 120 threshold.
		int space = tmpY - startY;// 每次变化的Y坐标的间距
		int topPadding = space - headerHeight;
		switch (headerState) {
			case HEADER_NONE:// 初始状态
				if (space > 0) {
					headerState = HEADER_PULL;
					refreshHeaderViewByState();
				}

				break;
			case HEADER_PULL:// 下拉状态
				topPadding(topPadding);
				// 进入松开刷新状态后就不再显示箭头图片
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && space > headerHeight + headerSpace) {
					headerState = HEADER_RELEASE;
					refreshHeaderViewByState();
				}

				break;
			case HEADER_RELEASE:// 释放后状态（准备刷新）
				topPadding(topPadding);
				// Moving back under the threshold returns to PULL, and moving to or above the
				// start point cancels to NONE; at exactly 120 the state stays RELEASE.
				if (space > 0 && space < headerHeight + headerSpace) {
					headerState = HEADER_PULL;
					refreshHeaderViewByState();
				} else if (space <= 0) {
					headerState = HEADER_NONE;
					refreshHeaderViewByState();
				}
				break;
			// REFRESHING lands here, so drags during a refresh change nothing.
			default:
				break;
		}
	}

	/*
	 * 滑动动态改变UI
	 */
	private void topPadding(int topPadding) {
		// In NONE and REFRESHING the cover returns to its measured height if it is still taller
		// than that height plus the offset, and the spinner is set to a top margin of -50 or 50.
		if (headerState == HEADER_NONE || headerState == HEADER_REFRESHING) {// 老的变新的
			int bgScrollHeight = learningCoverImageView.getHeight() - headerInitHeight - topPadding;
			if (bgScrollHeight > 0) {
				changeLayoutParamsWithHeight(learningCoverImageView, 0);
			}

			if (headerState == HEADER_NONE) {
				if (learningUserRefreshPic.getVisibility() == View.VISIBLE) {
					changeLayoutParamsWithMargin(learningUserRefreshPic, -50);
				}
			} else if (onRefreshListener != null) {
				changeLayoutParamsWithMargin(learningUserRefreshPic, 50);
			}
		} else if (topPadding <= headerSpace * 2) {
			changeLayoutParamsWithHeight(learningCoverImageView, topPadding);
			if (onRefreshListener != null) {
				changeLayoutParamsWithMargin(learningUserRefreshPic, topPadding);
			}
		}
	}

	private void changeLayoutParamsWithHeight(View view, int heightOffset) {
		// The cast requires the view to sit in a RelativeLayout in the header layout; other params
		// throw ClassCastException.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
		p.height = headerInitHeight + heightOffset;
		view.setLayoutParams(p);
		view.invalidate();
	}

	private void changeLayoutParamsWithMargin(View view, int heightOffset) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
		p.topMargin = heightOffset;
		view.setLayoutParams(p);
		view.invalidate();
	}

	private void refreshHeaderViewByState() {
		// Without a refresh listener the header visuals never change.
		if (!refreshEnable) {
			return;
		}
		switch (headerState) {
			case HEADER_NONE:// 最初没有下拉状态
				topPadding(-headerHeight);
				learningUserRefreshPic.clearAnimation();
				learningUserRefreshPic.setVisibility(View.GONE);
				// Scrolls back to the first row so the header is in view once refreshing ends.
				setSelection(0); // 刷新完毕之后从headerView头部开始，防止用户划到尾部
				break;
			case HEADER_PULL:
				learningUserRefreshPic.setVisibility(View.GONE);
				break;
			case HEADER_RELEASE:
				learningUserRefreshPic.setVisibility(View.VISIBLE);
				break;
			case HEADER_REFRESHING:
				// With headerHeight 0 this is topPadding(0), which restores the cover height.
				topPadding(headerHeight);
				learningUserRefreshPic.setAnimation(animation);
				learningUserRefreshPic.setVisibility(View.VISIBLE);
				break;
		}
	}

	// 通知父布局，我占用的宽，高
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width gets an unspecified spec because the parent spec passed is 0; height is exact when
		// the params give a positive height, and otherwise unconstrained, so the header takes its
		// content height.
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height;
		int tempHeight = p.height;
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}

	/**
	 * Listview刷新数据的接口
	 */
	public interface OnRefreshListener {
		/**
		 * Called when a pull is released past the threshold; finish with onRefreshComplete.
		 */
		void onRefresh();
	}

	/**
	 * Listview 刷新加载更多数据的接口
	 */
	public interface OnLoadListener {
		/**
		 * Called once per scroll to the footer; finish with onLoadComplete and setLoading.
		 */
		void onLoad();
	}

	/**
	 * [修改背景图片]
	 */
	public interface OnUpdateCoverImageListener {
		/**
		 * Called when the cover image is tapped.
		 */
		void onUpdateCoverImage();
	}
}
