/*
 * Binds recommended videos into a horizontal row, sized so that three items share the screen
 * width. The constructor computes one item width. convert sets each item's width and edge margins
 * by position and sizes the cover at 16:9, while setErrorDataView installs a network error view
 * whose button reports back to the context.
 */
package com.ixnevel.dubbing.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.example.ui.adapter.BaseAdapter;
import com.example.ui.utils.DisplayUtil;
import com.example.ui.widget.adapterview.BaseNetworkErrorView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevel.corelib.callback.ExceptionViewCallBack;
import com.ixnevel.corelib.entity.dub.VideoEntity;
import com.ixnevel.corelib.utils.ImageLoaderUtils;
import com.ixnevel.corelib.utils.TimeUtil;
import com.ixnevel.mod_dub.R;
import com.galnerex.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 配音信息页底部推荐视频
 *
 */
public class DubbingInfoBottomAdapter extends BaseAdapter<VideoEntity> {
    /**
     * Item width in pixels is the screen width minus 45dp, divided by three.
     */
    private int mDisplayWidth = 0;

    public DubbingInfoBottomAdapter(Context context, List<VideoEntity> data) {
        super(context, R.layout.item_dubbing_hor, data);
        /**获取屏幕尺寸*/
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayWidth = wm.getDefaultDisplay().getWidth();
        // Example: a 1080px screen where 45dp converts to 135px gives (1080 - 135) / 3 = 315.
        mDisplayWidth = (mDisplayWidth - DisplayUtil.dip2px(mBaseContext, 45)) / 3;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, VideoEntity itemEntity) {
        ViewGroup baseView = viewHolder.getView(R.id.base_layout);
        ViewGroup.MarginLayoutParams baseLp = (ViewGroup.MarginLayoutParams) baseView.getLayoutParams();
        // The first item has no left margin and the last has no right margin, and every other item
        // gets 3.75dp on both sides, so adjacent items are 7.5dp apart; with a single item,
        // position 0 takes the first branch and the last-item branch is skipped.
        if (viewHolder.getAdapterPosition() == 0) {
            baseLp.rightMargin = DisplayUtil.dip2px(mBaseContext, 3.75f);
            baseLp.leftMargin = 0;
        } else if (viewHolder.getAdapterPosition() == (getData().size() - 1)) {
            baseLp.rightMargin = 0;
            baseLp.leftMargin = DisplayUtil.dip2px(mBaseContext, 3.75f);
        } else {
            baseLp.rightMargin = DisplayUtil.dip2px(mBaseContext, 3.75f);
            baseLp.leftMargin = DisplayUtil.dip2px(mBaseContext, 3.75f);
        }
        // The item root is fixed to the computed width rather than left to the layout file.
        baseLp.width = mDisplayWidth;
        baseView.setLayoutParams(baseLp);


        /**item 宽高*/
        int coverHeight = mDisplayWidth * 9 / 16;
        int coverWidth = mDisplayWidth;
        // 封面
        SimpleDraweeView cover = viewHolder.getView(R.id.img_grid);
        // The cover gets the item width and a 16:9 height, so 315px wide gives 177px (315 * 9 / 16
        // = 177.19, truncated).
        ViewGroup.MarginLayoutParams coverLp = (ViewGroup.MarginLayoutParams) cover.getLayoutParams();
        coverLp.height = coverHeight;
        coverLp.width = coverWidth;
        /**时间*/
        viewHolder.setText(R.id.duration, TimeUtil.timeFormat(Double.parseDouble(itemEntity.duration)/1000));
        viewHolder.setText(R.id.title, itemEntity.title);
        ImageLoaderUtils.loadImage(mBaseContext, cover, itemEntity.imgpath, coverWidth, coverHeight);
    }

    @Override
    public void setErrorDataView() {
        BaseNetworkErrorView netWorkErrorView = new BaseNetworkErrorView(mBaseContext, getEmptyView());
        // Taps reach the context only if it implements ExceptionViewCallBack, with code 1,
        // distinct from the 2 used by the history empty view.
        netWorkErrorView.mEmptyButtonClickListener = v -> {
            if (mBaseContext instanceof ExceptionViewCallBack) {
                ((ExceptionViewCallBack) mBaseContext).exceptionViewCallBack(v, 1);
            }
        };
        setEmptyView(netWorkErrorView);
    }
}
