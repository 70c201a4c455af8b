/*
 * Full-screen drop-down with two vertical lists forming a two-level picker: the left list holds
 * top entries and the right list shows the twoDatas children of one of them. Both PopupAdapters
 * report clicks back here. A left click swaps the right list to that entry's children, and a right
 * click closes the window. The window is built once in the constructor and can be refilled with
 * initDatas while the instance lives.
 */
package com.example.ui.widget.popupwindow;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.ui.R;
import com.example.ui.adapter.PopupAdapter;
import com.example.ui.entity.PopupEntity;
import com.example.ui.entity.UserInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class TwoSelectionPW implements PopupAdapter.OnItemClickListener {

    /**
     * Each constant is given to the matching adapter at construction, and onItemClick switches on
     * the same values.
     */
    private static final int TAG_LEFT_LIST = 1;
    private static final int TAG_RIGHT_LIST = 2;
    private View mBaseView;
    PopupWindow mPopupWindow;
    private PopupAdapter mLeftAdapter;
    private PopupAdapter mRightAdapter;
    private Context mContext;
    private List<PopupEntity> mDatas;
    private TwoOnClickListener mTwoOnClickListener;
    private RecyclerView mLeftRecycleView;
    private RecyclerView mRightRecycleView;

    public TwoSelectionPW(Context context, View baseView, List<PopupEntity> datas) {
        mContext = context;
        mBaseView = baseView;
        mDatas = datas;
        buildPopupWindow();
    }

    private void buildPopupWindow() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_select_list, null);

        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));

        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        //当前view点击隐藏
        contentView.setOnClickListener(view -> {
            // Taps reaching the root view close the window directly.
            mPopupWindow.dismiss();
        });

        //建立列表数据
        createList(contentView);
    }

    /*
    * 创建list数据
    */
    private void createList(View contentView) {
        mLeftRecycleView = (RecyclerView) contentView.findViewById(R.id.left_recycle_view);
        mRightRecycleView = (RecyclerView) contentView.findViewById(R.id.right_recycle_view);
        setRecyclerViewManager(mLeftRecycleView);
        setRecyclerViewManager(mRightRecycleView);

        List<UserInfoEntity> userInfoEntities = new ArrayList<UserInfoEntity>();
        for (int i = 0; i < 5; i++) {
            UserInfoEntity userInfoEntity = new UserInfoEntity();
            userInfoEntities.add(userInfoEntity);
        }

        // The right list starts with the first left entry's children, so datas must be non-empty.
        // An empty list throws IndexOutOfBoundsException and null throws NullPointerException.
        mLeftAdapter = new PopupAdapter(mContext, mDatas, TAG_LEFT_LIST);
        mRightAdapter = new PopupAdapter(mContext, mDatas.get(0).twoDatas, TAG_RIGHT_LIST);
        mLeftAdapter.setOnItemClickListener(this);
        mRightAdapter.setOnItemClickListener(this);
        mLeftRecycleView.setAdapter(mLeftAdapter);
        mRightRecycleView.setAdapter(mRightAdapter);
    }

    /*
    * 初始化左右数据
    */
    public void initDatas(List<PopupEntity> left) {
        // The same rule as construction applies: left must hold at least one entry, since the
        // right list is reset to the first entry's children.
        mLeftAdapter.setNewData(left);
        mRightAdapter.setNewData(left.get(0).twoDatas);
    }

    public void updataList(List<PopupEntity> leftDatas, List<PopupEntity> rightDatas) {

    }

    /*
    * 关闭list列表
    */
    public void dismissPopupWindow() {
        // Dismisses only when the window is currently showing, so repeated calls do nothing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /*
    * 设置RecyclerView布局
    */
    private void setRecyclerViewManager(RecyclerView recyclerView) {
        LinearLayoutManager ll = new LinearLayoutManager(mContext);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(ll);
    }

    public void showAsDropDown() {
        // Unlike dismissPopupWindow, this has no showing check; TwoSelectionPWManager tests
        // isShowing before calling it again.
        mPopupWindow.showAsDropDown(mBaseView);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /*左右列表的点击事件*/
    @Override
    public void onItemClick(View view, int tag, PopupEntity entity, int postion) {
        switch (tag) {
            case TAG_LEFT_LIST:
                // Reads the entry from the adapter's current data rather than mDatas, so it
                // follows lists installed by initDatas. For example, clicking left position 2
                // shows entry 2's children on the right.
                mRightAdapter.setNewData(mLeftAdapter.getData().get(postion).twoDatas);
                break;
            case TAG_RIGHT_LIST:
                // A right-list pick ends the selection and closes the window.
                dismissPopupWindow();
                break;
        }
    }

    public interface TwoOnClickListener {
        void twoOnClick(int tag, PopupEntity entity);
    }
}
