/*
 * Drives TwoSelectionPW from two toggle actions, each feeding it one of two fixed sample lists
 * built in the constructor. mCurrentTag remembers which list was opened last. Pressing the same
 * side while it is showing closes the window and discards the instance. Other presses create,
 * refill or reshow it through buildPopuwWindow.
 */
package com.example.ui.widget.popupwindow;

import android.content.Context;
import android.view.View;

import com.example.ui.entity.PopupEntity;

import java.util.ArrayList;
import java.util.List;

/***
 * 说明：两级列表下拉框管理类
 **/
public class TwoSelectionPWManager {
    private TwoSelectionPW mSelectionPW;
    private List<PopupEntity> mLeftDatas;//左列表源数据
    private List<PopupEntity> mRightDatas;//右列表源数据
    private View mView;//左右列表所在的控件

    //当前处理的界面
    private int mCurrentTag;
    private static final int TAG_LEFT = 1;
    private static final int TAG_RIGHT = 2;

    private Context mContext;

    /**
     * Builds five top entries per side, each with ten children titled like "left 2--7", all
     * unselected.
     */
    public TwoSelectionPWManager(Context context, View view) {
        mLeftDatas = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            List<PopupEntity> twoDatas = new ArrayList<>();
            for (int j = 0; j < 10; j++) {
                PopupEntity subEntity = new PopupEntity();
                subEntity.title = "left " + i + "--" + j;
                subEntity.isSelect = false;
                twoDatas.add(subEntity);
            }

            PopupEntity entity = new PopupEntity();
            entity.title = "left " + i;
            entity.isSelect = false;
            entity.twoDatas = twoDatas;
            mLeftDatas.add(entity);
        }


        mRightDatas = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            List<PopupEntity> twoDatas = new ArrayList<>();
            for (int j = 0; j < 10; j++) {
                PopupEntity subEntity = new PopupEntity();
                subEntity.title = "right " + i + "--" + j;
                subEntity.isSelect = false;
                twoDatas.add(subEntity);
            }

            PopupEntity entity = new PopupEntity();
            entity.title = "right " + i;
            entity.isSelect = false;
            entity.twoDatas = twoDatas;
            mRightDatas.add(entity);
        }


        mContext = context;
        mView = view;
    }

    /*
    * 创建list并初始化
    */
    private void buildPopuwWindow(List<PopupEntity> datas) {
        // The first call creates and shows the window; later calls swap the data if it is showing,
        // otherwise swap the data and show it again.
        if (mSelectionPW == null) {
            mSelectionPW = new TwoSelectionPW(mContext, mView, datas);
            mSelectionPW.showAsDropDown();
        } else {
            if (mSelectionPW.isShowing()) {
                mSelectionPW.initDatas(datas);
            } else {
                mSelectionPW.initDatas(datas);
                mSelectionPW.showAsDropDown();
            }
        }
    }

    /*
    * 打开左侧列表
    */
    public void openLeftList() {
        // The && short-circuits, so isShowing is called only when the tag matches. The tag becomes
        // TAG_LEFT only after buildPopuwWindow has created mSelectionPW, and mSelectionPW becomes
        // null only together with tag -1.
        if (mCurrentTag == TAG_LEFT && mSelectionPW.isShowing()) {
            mSelectionPW.dismissPopupWindow();
            // Dropping the instance makes the next open build a fresh window with the requested
            // list.
            mSelectionPW = null;
            // -1 matches neither side, so the next press on either side opens a window.
            mCurrentTag = -1;
        } else {
            buildPopuwWindow(mLeftDatas);

            mCurrentTag = 1;
        }
    }

    /*
    * 打开右侧列表
    */
    public void openRightList() {
        // Same toggle as openLeftList, for the right list. Switching from left to right while the
        // window is showing only swaps the data in the existing window.
        if (mCurrentTag == TAG_RIGHT && mSelectionPW.isShowing()) {
            mSelectionPW.dismissPopupWindow();
            mSelectionPW = null;
            mCurrentTag = -1;
        } else {
            buildPopuwWindow(mRightDatas);
            mCurrentTag = TAG_RIGHT;
        }
    }
}
