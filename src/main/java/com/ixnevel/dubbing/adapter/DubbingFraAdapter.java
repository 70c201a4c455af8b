/*
 * Binds dubbing video entries into a two-column grid, with the margin sides swapped by parity
 * compared with the activity adapter and an extra VIP lock marker. The constructor computes one
 * column width from the screen. convert sets margins, a 16:9 cover of that width, duration, title,
 * image, the done marker and the lock.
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
import com.galnerex.mrouter.core.UserInfoConfigs;

import java.util.List;

/**
 * 配音 adapter
 *
 */
public class DubbingFraAdapter extends BaseAdapter<DubbingVideoData> {
    /**
     * Half the screen width minus 17.5dp, matching the 2.5dp plus 15dp of side margins each item
     * receives.
     */
    private int mDisplayWidth = 0;

    public DubbingFraAdapter(Context context, List data) {
        super(context, R.layout.item_dubbing, data);
        /**获取屏幕尺寸*/
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayWidth = wm.getDefaultDisplay().getWidth() / 2;
        mDisplayWidth = mDisplayWidth - DisplayUtil.dip2px(mBaseContext, 17.5f);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, DubbingVideoData itemEntity) {
        ViewGroup baseLayout = viewHolder.getView(R.id.base_layout);
        ViewGroup.MarginLayoutParams baselP = (ViewGroup.MarginLayoutParams) baseLayout.getLayoutParams();
        // Here even positions get 15dp on the right and 2.5dp on the left, and odd positions the
        // reverse, mirroring the activity adapter.
        if (viewHolder.getAdapterPosition() % 2 == 0) {
            baselP.rightMargin = DisplayUtil.dip2px(mBaseContext, 15f);
            baselP.leftMargin = DisplayUtil.dip2px(mBaseContext, 2.5f);
        } else {
            baselP.rightMargin = DisplayUtil.dip2px(mBaseContext, 2.5f);
            baselP.leftMargin = DisplayUtil.dip2px(mBaseContext, 15f);
        }
        baseLayout.setLayoutParams(baselP);
        /**item 宽高*/
        int coverHeight = mDisplayWidth * 9 / 16;
        int coverWidth = mDisplayWidth;
        // 封面
        SimpleDraweeView cover = viewHolder.getView(R.id.img_grid);
        // Example: a 488px column gives a 274px cover, since 488 * 9 / 16 = 274.5 is truncated.
        ViewGroup.MarginLayoutParams coverLp = (ViewGroup.MarginLayoutParams) cover.getLayoutParams();
        coverLp.height = coverHeight;
        coverLp.width = coverWidth;
        cover.setLayoutParams(coverLp);
        /**时间*/
        viewHolder.setText(R.id.duration, TimeUtil.timeFormat(Double.parseDouble(itemEntity.duration) / 1000));
        viewHolder.setText(R.id.title, itemEntity.title);
        ImageLoaderUtils.loadImage(mBaseContext, cover, itemEntity.imgpath, coverWidth, coverHeight);
        //是否已经配音过
        viewHolder.setVisible(R.id.ic_dubbing_point, itemEntity.doneMark == 1);
        // A free item (free == 1) never shows the lock; for any other value the lock shows only
        // when the user's VIP flag reads 0, so a non-VIP user sees it on paid items and a VIP user
        // never does.
        if (itemEntity.free == 1) {
            viewHolder.setVisible(R.id.vip_lock_point, false);
        } else {
            viewHolder.setVisible(R.id.vip_lock_point, UserInfoConfigs.getInstance().getIsVip() == 0);
        }
    }
}
