/*
 * Shows one full-screen drop-down under an anchor view, whose grid holds either the left or the
 * right data set, toggled by openLeftList and openRightList. mCurrentTag records which set is
 * showing. The open methods read it to choose between swapping data, showing or closing, and
 * onItemClick resets it. A single PopupAdapter serves both sets, and the remembered selected index
 * of the chosen side is restored before each refresh. Item picks and dismissals are reported
 * through two optional listeners.
 */
package com.example.ui.widget.popupwindow;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.ui.R;
import com.example.ui.adapter.PopupAdapter;
import com.example.ui.entity.PopupEntity;
import com.example.ui.utils.DeviceUtil;

import java.util.List;

/***
 * 说明：下拉列表填充有限的数据（用于账户模块---减小封装控制难度）
 **/
public class SelectPopupWindow implements PopupAdapter.OnItemClickListener {
    /**
     * Selected positions are kept per side so that reopening a list can restore its highlight;
     * both start at 0.
     */
    private int mLeftCurrentIndex; //左列表当前选中的索引
    private int mRightCurrentIndex;//右列表当前选中的索引

    private Context mContext;
    /***
     * 说明：当前打开的列表(0 表示无, 从左往右依次是1,2)
     **/
    private int mCurrentTag = TAG_NULL;
    public static final int TAG_NULL = 0;
    public static final int TAG_LEFT = 1;
    public static final int TAG_RIGHT = 2;
    //定义弹窗
    private PopupWindow mPopupWindow;
    private View mContentView;
    private boolean mIsPopupShow = false;

    private RecyclerView mRecycleView;
    private GridLayoutManager mGridLayoutManager;
    private PopupAdapter mAdapter;

    private List<PopupEntity> mLeftDatas;//左列表数据
    private List<PopupEntity> mRightDatas;//右列表数据

    private View mShowAsDropDownView;//popupwindow 显示的锚点

    public SelectPopupWindow(Context context, View showAsDropDownView) {
        mContext = context;
        mShowAsDropDownView = showAsDropDownView;
        buildPopupWindow();
    }

    private void buildPopupWindow() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.popup_select_list_o, null);
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));

        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setContentView(mContentView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        initView();

        //当前view点击隐藏
        mContentView.setOnClickListener(view -> {
            // Taps reaching the content view itself close the window and fire the dismiss
            // listener.
            dismissPopupWindow();
        });
    }

    private void initView() {
        mRecycleView = (RecyclerView) mContentView.findViewById(R.id.recycler_list_view);
        // Two-column grid. The list is capped at half the display height, e.g. 960 px on a 1920 px
        // tall display.
        mGridLayoutManager = new GridLayoutManager(mContext, 2);
        mRecycleView.setLayoutManager(mGridLayoutManager);

        ViewGroup.MarginLayoutParams recycleLp = (ViewGroup.MarginLayoutParams) mRecycleView.getLayoutParams();
        recycleLp.height = DeviceUtil.getDisplayHeight(mContext) / 2;
        mRecycleView.setLayoutParams(recycleLp);


        // Starts with no data; content arrives through updatePopupList, and this object receives
        // its item clicks.
        mAdapter = new PopupAdapter(mContext, null, 0);
        mAdapter.setOnItemClickListener(this);
        mRecycleView.setAdapter(mAdapter);
    }

    /**
     * Replaces both data sets and refreshes the grid for whichever side is open; with no side
     * open, the adapter gets a null list.
     */
    public void updateRecycleViewDatas(List<PopupEntity> leftDatas, List<PopupEntity> rightDatas) {
        mLeftDatas = leftDatas;
        mRightDatas = rightDatas;
        updatePopupList(mCurrentTag);
    }

    /*
     * 取消弹窗
     */
    public void dismissPopupWindow() {
        // The dismiss listener fires before the visibility check, so it is called even when the
        // window is already hidden.
        if (mOnDismissPopupWindowListener != null) {
            mOnDismissPopupWindowListener.onDismissPopupWindowClick();
        }

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void showPopupWindow() {
        // Does nothing if the window is already showing, which lets a switch between sides just
        // swap the data in place.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(mShowAsDropDownView);
        }
    }

    /**
     * Restores the side's remembered selection, then refreshes with that side's data; any tag
     * other than left or right leaves datas null.
     */
    private void updatePopupList(int tag) {
        if (mAdapter != null) {
            List<PopupEntity> datas = null;
            switch (tag) {
                case TAG_LEFT:
                    mAdapter.setLastSelectPostion(mLeftCurrentIndex);
                    datas = mLeftDatas;
                    break;
                case TAG_RIGHT:
                    mAdapter.setLastSelectPostion(mRightCurrentIndex);
                    datas = mRightDatas;
                    break;
            }

            mAdapter.refreshUIAccordingToTheCorrectState(1, datas, mRecycleView);
        }
    }

    public void openLeftList() {
        // From closed or from the right list, this loads the left data and shows the window. If
        // the left list is already open, the default branch closes it and returns before the tag
        // is set to 1.
        switch (mCurrentTag) {
            case TAG_NULL:
                updatePopupList(TAG_LEFT);
                showPopupWindow();
                break;
            case TAG_RIGHT:
                updatePopupList(TAG_LEFT);
                showPopupWindow();
                break;
            default:
                dismissPopupWindow();
                mCurrentTag = 0;
                return;
        }

        mCurrentTag = 1;
    }

    public void openRightList() {
        // Mirror of openLeftList: a second call while the right list is open closes it and resets
        // the tag to 0.
        switch (mCurrentTag) {
            case TAG_NULL:
                updatePopupList(TAG_RIGHT);
                showPopupWindow();
                break;
            case TAG_LEFT:
                updatePopupList(TAG_RIGHT);
                showPopupWindow();
                break;
            default:
                dismissPopupWindow();
                mCurrentTag = 0;
                return;
        }

        mCurrentTag = 2;
    }

    @Override
    public void onItemClick(View view, int tag, PopupEntity entity, int postion) {
        // The window is dismissed first, so the dismiss listener runs before the selection
        // listener.
        dismissPopupWindow();
        if (onSelectItemClickListener != null) {
            // mCurrentTag still holds the open side here; it is cleared only at the end of this
            // method.
            onSelectItemClickListener.onSelectClick(view, mCurrentTag, entity, postion);
        }

        // The stored index is chosen by the tag passed in from the adapter, not by mCurrentTag.
        switch (tag) {
            case TAG_LEFT:
                mLeftCurrentIndex = postion;
                break;
            case TAG_RIGHT:
                mRightCurrentIndex = postion;
                break;
        }

        mCurrentTag = 0;//对话框全部消失,则状态全部初始化为0
    }

    private OnSelectItemClickListener onSelectItemClickListener;

    public interface OnSelectItemClickListener {
        /***
         * 说明：
         *
         * @param view       被点击的条目
         * @param tag        当前打开的列表（左或右）
         * @param postion    当前点击列表下的索引
         **/
        public void onSelectClick(View view, int tag, PopupEntity entity, int postion);
    }

    public void setOnSelectItemClickListener(OnSelectItemClickListener onSelectItemClickListener) {
        this.onSelectItemClickListener = onSelectItemClickListener;
    }

    /**
     * Optional; dismissPopupWindow calls it on every invocation.
     */
    private OnDismissPopupWindowListener mOnDismissPopupWindowListener;

    public void setOnDismissPopupWindowListener(OnDismissPopupWindowListener listener) {
        mOnDismissPopupWindowListener = listener;
    }

    public interface OnDismissPopupWindowListener {
        public void onDismissPopupWindowClick();
    }
}
