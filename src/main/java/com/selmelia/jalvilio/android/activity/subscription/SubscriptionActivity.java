/*
 * Shows the subscriptions that the logged-in user follows, read from the local database, and shows
 * a "no subscriptions" panel when there are none. onCreate sets the layout and calls initViews,
 * which wires the title bar and calls getSubscriptionList; that method hands the rows to showList,
 * which builds the adapter. The static isDataChanged flag lets other screens ask for a reload:
 * onResume reloads only when it is true, and showList clears it. Tapping a row opens
 * SubscriptionMsgListActivity with that subscription's id. attentionEvent posts an attention
 * change to the server and, on success, clears that subscription's local messages, menu, notice
 * keys and list row.
 */
package com.selmelia.jalvilio.android.activity.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.SubMsgDetailDaoAdapter;
import com.selmelia.jalvilio.android.db.SubscriptionDaoAdapter;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.subscription.Subscription;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 我关注的公众号列表<br>
 * 功能：展示用户关注的订阅号<br>
 * 显示项：公众号图标 / 公众号名称
 * 跳转操作：点击列表中的某一项，进入SubscriptionMsgListActivity,显示对应公众号的推送消息列表；
 *           右上角按钮，进入SubscriptionSearchActivity,显示公众号搜索功能；
 *          
 * @see SubscriptionSearchActivity
 * @see SubscriptionMsgListActivity
 */
public class SubscriptionActivity extends BaseActivity {

    @InjectView(R.id.title) 
    private TextView title;
    @InjectView(R.id.returnBtn) 
    private RelativeLayout returnBtn;
    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;
    @InjectView(R.id.subscription_list)
    private ListView subscriptionListView;
    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;
    @InjectView(R.id.noticeContent)
    private TextView noticeContent;
    @InjectView(R.id.no_sub)
    private RelativeLayout no_sub;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;
    
    /**
     * Null until the DAO first returns a non-null list; the adapter reads this field directly.
     */
    private List<Subscription> subscriptionList;
    /**
     * 10dp converted to pixels once in onCreate and used as the left inset of row dividers.
     */
    private int dp10;
    
    private ListAdapter listAdapter;
    /**
     * Runs at construction, before onCreate.
     */
    private SubscriptionDaoAdapter sDao =  DBManager.getSubscriptionDaoAdapter();

    /**
     * Static, so any screen can set it and it is shared by every instance of this activity.
     */
    public static boolean isDataChanged  = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.subscriptions);
        dp10 = (int) DisplayUtils.getPxByDp(this, 10);
        initViews();
    }

    public void initViews() {
        title.setText("公众号");
        noticeImage.setBackgroundResource(R.drawable.not_available_subscription);
        noticeContent.setText("暂无公众号");
        
        title.setVisibility(View.VISIBLE);
        returnBtn.setVisibility(View.VISIBLE);
        rightBtnArea.setVisibility(View.VISIBLE);
        // Taken from the skin library so the button follows the current skin.
        rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.add_selector));
        
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionActivity.this.finish();
            }
        });
        
        rightBtnArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SubscriptionActivity.this, SubscriptionSearchActivity.class);
                startActivity(intent);
            }
        });
        // Loads only after the click listeners are set up.
        getSubscriptionList();
    }
    
    private void getSubscriptionList() {
        // Filtered by the logged-in user's id, so getLoginedUser must already hold a user.
        List<Subscription> subList = sDao.getAttentionSubscriptionList(getLoginedUser().getUserId());
        // A null result keeps the previously loaded list instead of clearing it.
        if(subList != null) 
            subscriptionList = subList;
        showList();
        
    }
    
    private void showList() {
        // 显示列表
        if(subscriptionList != null && subscriptionList.size() > 0) {
            no_sub.setVisibility(View.GONE);
            // A new adapter is made on each reload, and listAdapter always points to the latest
            // one.
            listAdapter = new ListAdapter();
            subscriptionListView.setAdapter(listAdapter);
        }
        else {
            // When the list is empty the adapter's getCount reads the field and returns 0, so only
            // the notice panel shows.
            no_sub.setVisibility(View.VISIBLE);
        }
        // Cleared on every load, including the first one from onCreate.
        isDataChanged = false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Right after onCreate, showList has just cleared the flag, so the first resume does not
        // load a second time.
        if(isDataChanged) {
            getSubscriptionList();
        }
    }

    /**
     * 取消关注
     * @param sub 公众号
     */
    private void attentionEvent(final Subscription sub) {
        
        // With attention set to true here, the later isAttention check puts type "2" into the
        // request.
        sub.setAttention(true);
        BaseHttpTask task = new BaseHttpTask(this,true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Results results) {
                // 清楚关注公众号的通知
                SubMsgDetailDaoAdapter subMsgDetailDao = DBManager.getSubMsgDetailDaoAdapter();
                // Runs only after the server call succeeds; removes this public id's stored
                // messages for the logged-in user.
                subMsgDetailDao.removeSubMsgsByPublicIdAndUserId(sub.getId(), getLoginedUser().getUserId());
                
                // Resets the stored menu date for this id to 0 before its menu rows are deleted.
                getNoticeDB().setSubMenuDate(sub.getId(), 0l);
                DBManager.getSubMenuDaoAdapter().deleteSubMenu(sub.getId());
                // Deletes the subscription row keyed by the subscription's own user id.
                sDao.removeSubscriptionIfExists(sub.getId(), sub.getUserId());
                
                // 最新一条推送的未读时间
                getNoticeDB().removeKey("PTT" + sub.getId());
                
                // The list and adapter are updated in place, so no reload from the database is
                // needed.
                subscriptionList.remove(sub);
                listAdapter.notifyDataSetChanged();
            }
        });
        // The task gets three Params in this order: the user's ticket, the endpoint URL built on
        // the website config's base, then the form fields.
        Params params1 = new Params(getLoginedUser().getTicket());
        String unReadMsgUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/public/changePublicAttention.htm";
        Params params2 = new Params(unReadMsgUrl);
        Map<String, String> paraMap = new HashMap<String, String>();
        if(sub.isAttention()){
            paraMap.put("type", "2");
        } else {
            paraMap.put("type", "1");
        }
        paraMap.put("publicId", sub.getId());
        paraMap.put("userId", getLoginedUser().getUserId());
        Params params3 = new Params(paraMap);
        task.execute(params1, params2, params3);
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Inner class, so it reads subscriptionList and dp10 straight from the activity.
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while no list has been loaded.
            return subscriptionList == null ? 0 : subscriptionList.size();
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
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row carries its holder in its tag; when the row is null or has no holder,
            // a new row is inflated.
            if (v != null) {
                holder = (ViewHolder) v.getTag();
            }
            if (holder == null) {
                v = LayoutInflater.from(SubscriptionActivity.this).inflate(R.layout.listview_item_other, null);
                holder = new ViewHolder();
                holder.itemLayout = (RelativeLayout) v.findViewById(R.id.itemLayout);
                holder.leftIcon = (ImageView) v.findViewById(R.id.logoIcon);
                holder.nameText = (TextView) v.findViewById(R.id.nameTitle);
                holder.line = v.findViewById(R.id.custom_divider);
                v.setTag(holder);
            }
            
            // The divider is 1 pixel high and pinned to the row's bottom, and new params are made
            // on each bind because a recycled row can move to or from the last position. With 3
            // items, positions 0 and 1 are inset by dp10 and position 2 spans the full width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (position == getCount() - 1) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = dp10;
            }
            holder.line.setLayoutParams(params);

            final Subscription sub = subscriptionList.get(position);
            ImageView img = holder.leftIcon;
            // An empty icon URL shows the default avatar; otherwise the small avatar is loaded
            // from the URL.
            if(Validators.isEmpty(sub.getIconUrl())) {
                img.setImageResource(R.drawable.avatar_default);
            } else { // 显示头像
                BitmapUtils.loadImg4Url(SubscriptionActivity.this, img, sub.getIconUrl(), ImageEnums.AVATAR_SMALL);
            }
            
            holder.nameText.setText(sub.getName());
            
            // The listener is replaced on each bind so a recycled row opens its current
            // subscription.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SubscriptionActivity.this, SubscriptionMsgListActivity.class);
                    // The subscription id is passed under the key "publicId".
                    intent.putExtra("publicId", sub.getId());
                    startActivity(intent);
                }
            });
            return v;
        }
        
    }
    
    /**
     * Caches a row's child views in the view tag so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder {

        RelativeLayout itemLayout;
        
        ImageView leftIcon;
        
        TextView nameText;
        
        View line;
    }

}
