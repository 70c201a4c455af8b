/*
 * Shows subscription search results. Each row shows one Subscription's icon, name and
 * introduction, and has a button that opens SubscriptionDetailActivity for its id. The adapter
 * holds the caller's list by reference, and notifyDataSetChanged(List) swaps in a new list before
 * redrawing.
 */
package com.selmelia.jalvilio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.subscription.SubscriptionDetailActivity;
import com.selmelia.jalvilio.android.entity.subscription.Subscription;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.util.BitmapUtils;

import java.util.List;

public class BaseSearchGongZhongAdapter extends BaseAdapter {

    private Context context;

    private List<Subscription> subscriptionList;

    public BaseSearchGongZhongAdapter(Context context, List<Subscription> subscriptionList) {
        this.context = context;
        this.subscriptionList = subscriptionList;
    }

    /**
     * Empty hook that subclasses may override. getView calls it twice per row, once with t1 and
     * once with t2 as the text view.
     */
    public void setupViewItem(final int position, final ViewItem viewItem) {

    }

    @Override
    public int getCount() {
        // Requires a non-null list, because its size is read directly.
        return subscriptionList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_search_gongzhong_item, null);
        Button btn = (Button) view.findViewById(R.id.btn);
        ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
        TextView t1 = (TextView) view.findViewById(R.id.t1);
        TextView t2 = (TextView) view.findViewById(R.id.t2);
        setupViewItem(position, new ViewItem(btn, leftIcon, t1));
        setupViewItem(position, new ViewItem(btn, leftIcon, t2));
        view.setBackgroundResource(R.drawable.btn_l_body1);

        final Subscription s = subscriptionList.get(position);
        // The icon is loaded only for a non-null, non-empty URL; otherwise the layout's own image
        // stays.
        if (s.getIconUrl() != null && !"".equals(s.getIconUrl())) {
            BitmapUtils.loadImg4Url(context, leftIcon, s.getIconUrl(), ImageEnums.AVATAR_SMALL);
        }

        t1.setText(s.getName());
        t2.setText(s.getIntroduction());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SubscriptionDetailActivity.class);
                // FLAG_ACTIVITY_NO_USER_ACTION stops the current activity's onUserLeaveHint
                // callback from firing for this launch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("publicId", s.getId());
                context.startActivity(intent);
            }
        });

        return view;
    }

    public void notifyDataSetChanged(List<Subscription> subscriptionList) {
        this.subscriptionList = subscriptionList;
        super.notifyDataSetChanged();
    }

    /**
     * Bundles a row's button, icon and one text view for setupViewItem.
     */
    public static class ViewItem {

        private final Button button;

        private final ImageView leftIcon;

        private final TextView leftTextView;

        protected ViewItem(Button button, ImageView leftIcon, TextView leftTextView) {
            this.button = button;
            this.leftIcon = leftIcon;
            this.leftTextView = leftTextView;
        }

        public Button getButton() {
            return button;
        }

        public ImageView getLeftIcon() {
            return leftIcon;
        }

        public TextView getLeftTextView() {
            return leftTextView;
        }
    }
}
