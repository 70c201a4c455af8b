/*
 * Lays out recommended dubbing videos as a two-column grid of cards. Each card has a cover sized
 * from half the screen width at 16:9, a title, a formatted duration, a done marker and a VIP lock.
 * The card width is computed once in the constructor and reused by every convert call.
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
 * 配音推荐列表适配器
 *
 */
public class DubbingRecommendAdapter extends BaseAdapter<DubbingVideoData> {
    private int mDisplayWidth = 0;

    public DubbingRecommendAdapter(Context context, List<DubbingVideoData> data) {
        super(context, R.layout.item_dubbing, data);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Half the screen width minus 17.5dp, which matches the 15dp plus 2.5dp horizontal margins
        // that convert gives every card.
        mDisplayWidth = wm.getDefaultDisplay().getWidth() / 2;
        mDisplayWidth -= DisplayUtil.dip2px(mBaseContext, 17.5f);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, DubbingVideoData itemEntity) {
        final ViewGroup baseLayout = viewHolder.getView(R.id.base_layout);
        ViewGroup.MarginLayoutParams baselP = (ViewGroup.MarginLayoutParams) baseLayout.getLayoutParams();
        //偶数位置左边距15dp，奇数位置右边距15dp
        if (viewHolder.getAdapterPosition() % 2 == 0) {
            // Inner margins are 2.5dp on each card, so two neighbouring cards sit 5dp apart.
            baselP.rightMargin = DisplayUtil.dip2px(mBaseContext, 2.5f);
            baselP.leftMargin = DisplayUtil.dip2px(mBaseContext, 15);
        } else {
            baselP.rightMargin = DisplayUtil.dip2px(mBaseContext, 15);
            baselP.leftMargin = DisplayUtil.dip2px(mBaseContext, 2.5f);
        }
        baseLayout.setLayoutParams(baselP);
        // Keeps a 16:9 cover; for example, a card width of 488 px gives 488*9/16 = 274 px after
        // integer division.
        final int coverHeight = mDisplayWidth * 9 / 16;
        final int coverWidth = mDisplayWidth;
        SimpleDraweeView cover = viewHolder.getView(R.id.img_grid);
        ViewGroup.MarginLayoutParams coverLp = (ViewGroup.MarginLayoutParams) cover.getLayoutParams();
        coverLp.height = coverHeight;
        coverLp.width = coverWidth;
        cover.setLayoutParams(coverLp);
        // duration is parsed as a number and divided by 1000 before TimeUtil formats it.
        viewHolder.setText(R.id.duration, TimeUtil.timeFormat(Double.parseDouble(itemEntity.duration) / 1000));
        viewHolder.setText(R.id.title, itemEntity.title);
        ImageLoaderUtils.loadImage(mBaseContext, cover, itemEntity.imgpath, coverWidth, coverHeight);
        // The done marker shows only when doneMark is exactly 1.
        viewHolder.setVisible(R.id.ic_dubbing_point, itemEntity.doneMark == 1);
        // Free videos never show the lock; all others show it only while the user's VIP flag is 0.
        if (itemEntity.free == 1) //0-vip,1-免费
        {
            viewHolder.setVisible(R.id.vip_lock_point, false);
            return;
        }
        viewHolder.setVisible(R.id.vip_lock_point, UserInfoConfigs.getInstance().getIsVip() == 0);
    }
}
