/*
 * Binds dubbing video entries into a two-column grid whose cells are sized from the screen width.
 * The constructor computes one column width once. convert then sets each item's side margins by
 * position parity, sizes the cover to that width at 16:9, and fills in duration, title, image and
 * the done marker.
 */
package com.ixnevel.dubbing.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.example.ui.adapter.BaseAdapter;
import com.example.ui.utils.DisplayUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevel.corelib.entity.data.DubbingVideoData;
import com.ixnevel.corelib.utils.ImageLoaderUtils;
import com.ixnevel.corelib.utils.TimeUtil;
import com.ixnevel.mod_dub.R;
import com.galnerex.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 配音activity adapter
 *
 */
public class DubbingActAdapter extends BaseAdapter<DubbingVideoData> {
    /**
     * Column width in pixels is half the screen width minus 17.5dp, which equals the 15dp plus
     * 2.5dp margins set on each item, so an item and its margins fill half the screen.
     */
    private int mDisplayWidth = 0;

    public DubbingActAdapter(Context context, List data) {
        super(context, R.layout.item_dubbing, data);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Example: a 1080px screen gives 540; if 17.5dp converts to 52px, the width becomes 488.
        mDisplayWidth = wm.getDefaultDisplay().getWidth() / 2;
        mDisplayWidth = mDisplayWidth - DisplayUtil.dip2px(mBaseContext, 17.5f);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, DubbingVideoData itemEntity) {
        ViewGroup baseLayout = viewHolder.getView(R.id.base_layout);
        ViewGroup.MarginLayoutParams baselP = (ViewGroup.MarginLayoutParams) baseLayout.getLayoutParams();
        // Even positions get 15dp on the left and 2.5dp on the right, and odd positions the
        // reverse.
        if (viewHolder.getAdapterPosition() % 2 == 0) {
            baselP.rightMargin = DisplayUtil.dip2px(mBaseContext, 2.5f);
            baselP.leftMargin = DisplayUtil.dip2px(mBaseContext, 15f);
        } else {

            baselP.rightMargin = DisplayUtil.dip2px(mBaseContext, 15f);
            baselP.leftMargin = DisplayUtil.dip2px(mBaseContext, 2.5f);
        }
        baseLayout.setLayoutParams(baselP);

        //item 宽高
        int coverHeight = mDisplayWidth * 9 / 16;
        int coverWidth = mDisplayWidth;
        // 封面
        SimpleDraweeView cover = viewHolder.getView(R.id.img_grid);
        // The cover takes the column width and a 16:9 height truncated by integer division, so a
        // 488px width gives 274px (488 * 9 / 16 = 274.5).
        ViewGroup.MarginLayoutParams coverLp = (ViewGroup.MarginLayoutParams) cover.getLayoutParams();
        coverLp.height = coverHeight;
        coverLp.width = coverWidth;
        cover.setLayoutParams(coverLp);
        //时间
        viewHolder.setText(R.id.duration,
                TimeUtil.timeFormat(Double.parseDouble(itemEntity.duration) / 1000));
        viewHolder.setText(R.id.title, itemEntity.title);
        ImageLoaderUtils.loadImage(mBaseContext, cover, itemEntity.imgpath, coverWidth,
                coverHeight);
        // The done marker shows only when doneMark is exactly 1.
        viewHolder.setVisible(R.id.ic_dubbing_point, itemEntity.doneMark == 1);
    }
}
