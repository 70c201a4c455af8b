/*
 * Shows the logged-in user's circle list, loaded first from the local circle table and then
 * replaced by the result of a network request to the server's my_circle endpoint. The activity's
 * list field and its adapter share one list object: broadcast receivers rewrite the local table,
 * reload into a new list and hand it to the adapter, while the network callback edits the shared
 * list in place. A title-bar button either opens a create/join popup (teachers) or goes straight
 * to circle search (everyone else). The button's tag holds a Boolean open/closed state that the
 * popup's show and dismiss paths toggle together with a rotation animation and a dimming
 * foreground view.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.CircleListDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.MyCircle;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MyCircleListActivity extends BaseActivity
{
    
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private CanDoubleClickTextView title;
    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;
    
    @InjectView(R.id.circleListView)
    private ListView circleListView;
    @InjectView(R.id.empty_view)
    private RelativeLayout emptyView;
    
    @InjectView(R.id.rootLayout)
    private RelativeLayout rootLayout;
    @InjectView(R.id.foreground)
    private View foreGround;
    
    /**
     * Must stay the same object the adapter holds; code that reassigns it must also pass the new
     * list to MyCircleAdapter.notifyDataSetChanged(List), or in-place edits and the adapter's rows
     * fall out of step.
     */
    private List<MyCircle> myCircleList = new ArrayList<MyCircle>();
    private MyCircleAdapter myCirlceAdapter;
    private CircleListDao circleListDao = DBManager.getCircleListDao();
    
    /**
     * Rotates the add icon 45 degrees about its own centre (pivot 0.5, 0.5 relative to self);
     * together with setFillAfter in initData the icon stays turned while the popup is open.
     */
    private final Animation openAnimation = new RotateAnimation(0f, 45f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Reverse of openAnimation, turning the icon from 45 degrees back to 0 when the popup closes.
     */
    private final Animation closeAnimation = new RotateAnimation(45f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    
    private PopupWindow topPopupWindow = null;
    
    /**
     * Pixel values computed once in initData and used as the popup's vertical offset below the top
     * edge.
     */
    private int dp50;
    private int barHeight;
    
    private BroadcastReceiver createCircleReceiver, modifyNameIconReceiver, disbandCircleReceiver,
            addCircleReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_circle_list);
        
        // Order matters: initData sets up the animations and offsets that popupWindwShow uses, the
        // popup must exist before the title button can show it, and initTitle sets the Boolean tag
        // on rightBtn before any click or dismiss reads it.
        initData();
        initBroadCast();
        initPopupWindow();
        initTitle();
        initList();
    }
    
    private void initData()
    {
        openAnimation.setFillAfter(true);
        openAnimation.setDuration(250);
        closeAnimation.setFillAfter(true);
        closeAnimation.setDuration(250);
        // The foreground is a translucent overlay shown only while the popup is open, dimming the
        // list behind it.
        foreGround.setAlpha(0.3f);
        // For example, on a screen with density 2.0 this gives 100 px; added to a 50 px status
        // bar, the popup appears 150 px from the top.
        dp50 = (int)DisplayUtils.getPxByDp(this, 50f);
        barHeight = DisplayUtils.getStatusBarHeight(this);
    }
    
    private void initBroadCast()
    {
        createCircleReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null)
                {
                    // Stores the circle with flag 0, then reloads the whole list from the table
                    // rather than inserting into the visible list, so ordering matches what the
                    // table returns.
                    MyCircle newCircle = (MyCircle)intent.getSerializableExtra("newCircle");
                    if (newCircle != null)
                    {
                        newCircle.setIsSpace(0);
                        circleListDao.addCircle(newCircle);
                        myCircleList.clear();
                        // Assigns a new list object, so the adapter gets it through the overload
                        // that replaces its own reference; scrolling to position 0 brings the top
                        // of the reloaded list into view.
                        myCircleList = circleListDao
                                .getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);
                        myCirlceAdapter.notifyDataSetChanged(myCircleList);
                        circleListView.setSelection(0);
                    }
                }
            }
        };
        registerAppReceiver(createCircleReceiver, new IntentFilter("create.circle.broadcast"));
        
        // modify circleName or circleIcon
        modifyNameIconReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null)
                {
                    String circleId = intent.getStringExtra("circleId");
                    String name = intent.getStringExtra("name");
                    // Icon and name are updated together only when the sender included an icon
                    // extra; otherwise only the name is written.
                    if (intent.hasExtra("icon"))
                    {
                        String icon = intent.getStringExtra("icon");
                        circleListDao.updateCircle(name, icon, circleId, getLoginedUser().getUserId());
                    } else
                    {
                        circleListDao.updateCircleName(name, circleId, getLoginedUser().getUserId());
                    }
                    myCircleList.clear();
                    myCircleList = circleListDao.getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);
                    myCirlceAdapter.notifyDataSetChanged(myCircleList);
                    circleListView.setSelection(0);
                }
            }
        };
        registerAppReceiver(modifyNameIconReceiver, new IntentFilter("modify.name.icon.broadcast"));
        
        // disband myCircle
        disbandCircleReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(final Context context, final Intent intent)
            {
                if (intent != null)
                {
                    String circleId = intent.getStringExtra("circleId");
                    // Deletes the disbanded circle for this user, then reloads and rebinds the
                    // list the same way as the other receivers.
                    circleListDao.removeCircleByCircleId(getLoginedUser().getUserId(), circleId);
                    myCircleList.clear();
                    myCircleList = circleListDao.getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);
                    myCirlceAdapter.notifyDataSetChanged(myCircleList);
                    circleListView.setSelection(0);
                }
            }
        };
        registerAppReceiver(disbandCircleReceiver, new IntentFilter("disband.circle.broadcast"));
        
        addCircleReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null)
                {
                    MyCircle circle = (MyCircle)intent.getSerializableExtra("circle");
                    circle.setIsSpace(0);
                    circleListDao.addCircle(circle);
                    myCircleList.clear();
                    myCircleList = circleListDao.getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);
                    myCirlceAdapter.notifyDataSetChanged(myCircleList);
                    circleListView.setSelection(0);
                }
            }
        };
        registerAppReceiver(addCircleReceiver, new IntentFilter("add.circle.broadcast"));
    }
    
    /**
     * From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps cannot reach it; earlier platforms lack this three-argument overload and use
     * the plain call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else
        {
            registerReceiver(receiver, filter);
        }
    }
    
    private void initPopupWindow()
    {
        // Inflated with a null parent because the PopupWindow, not an activity view, becomes its
        // parent.
        LinearLayout innerLayout = (LinearLayout)LayoutInflater.from(this).inflate(
                R.layout.create_join_circle_popup, null);
        
        TextView joinCircle = (TextView)innerLayout.findViewById(R.id.join_circle);
        SkinChooseUtil.setDrawableTop(joinCircle, R.drawable.join_circle);
        TextView createCircle = (TextView)innerLayout.findViewById(R.id.create_circle);
        
        joinCircle.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MyCircleListActivity.this, SearchCircleActivity.class);
                startActivity(intent);
                // Dismissing fires the dismiss listener, which turns the icon back and hides the
                // overlay.
                topPopupWindow.dismiss();
            }
        });
        
        createCircle.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MyCircleListActivity.this, CreateCircleActivity.class);
                startActivity(intent);
                topPopupWindow.dismiss();
            }
        });
        
        // The final argument makes the popup focusable so it takes key and touch focus while
        // shown.
        topPopupWindow = new PopupWindow(innerLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        topPopupWindow.setOutsideTouchable(true);
        topPopupWindow.setTouchable(true);
        topPopupWindow.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Runs for every way the popup closes (menu item, outside touch, back key, title
                // button), so the icon and overlay state are reset in one place.
                dismissPopWindow();
            }
        });
        // A non-null background is what lets outside touches and the back key dismiss a
        // PopupWindow on older platform versions.
        topPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        topPopupWindow.setAnimationStyle(R.style.circle_popupwindow_anim);
    }
    
    /**
     * Clearing any running animation first keeps a half-finished close rotation from fighting the
     * open rotation; the tag becomes true so the next title click dismisses instead of showing
     * again.
     */
    public void popupWindwShow()
    {
        rightBtn.clearAnimation();
        rightBtn.setAnimation(openAnimation);
        openAnimation.startNow();
        rightBtn.setTag(true);
        // Anchored to the top of rootLayout and shifted down by the title-bar height plus the
        // status bar, so it drops out just below the title bar.
        topPopupWindow.showAtLocation(rootLayout, Gravity.TOP, 0, dp50 + barHeight);
        foreGround.setVisibility(View.VISIBLE);
    }
    
    private void initTitle()
    {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        title.setText("我的圈子");
        rightBtnArea.setVisibility(View.VISIBLE);
        rightBtn.setTag(false);
        rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.add_selector));
        rightBtnArea.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only teachers get the create/join menu; for other user types the button goes
                // directly to circle search.
                if (getLoginedUser().getUserType() == UserType.TEACHER)
                {
                    // The tag is always a Boolean here because initTitle set it to false before
                    // attaching this listener.
                    boolean tag = (Boolean)rightBtn.getTag();
                    if (tag)
                    {
                        topPopupWindow.dismiss();
                    } else
                    {
                        popupWindwShow();
                    }
                } else
                {
                    Intent intent = new Intent(MyCircleListActivity.this, SearchCircleActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    
    private void initList()
    {
        // Shows the locally stored list immediately, then asks the server for fresh data; the
        // adapter is built on this same list object.
        myCircleList = circleListDao.getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);
        myCirlceAdapter = new MyCircleAdapter(this, myCircleList);
        circleListView.setAdapter(myCirlceAdapter);
        // Both user types currently get the same empty view.
        if (getLoginedUser().getUserType() == UserType.TEACHER)
        {
            circleListView.setEmptyView(emptyView);
        } else
        {
            circleListView.setEmptyView(emptyView);
        }
        
        refreshCircleList();
    }
    
    /**
     * Three callbacks cooperate: the data callback turns the JSON response into a list of circles,
     * the success callback receives that list as the result object, and the fail callback shows
     * the result message as a toast.
     */
    private void refreshCircleList()
    {
        BaseHttpTask circleListTask = new BaseHttpTask(this, false);
        circleListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results result)
            {
                List<MyCircle> newCircleList = (List<MyCircle>)result.getObject();
                if (newCircleList != null)
                {
                    // An empty server list clears local non-space circles for this user, and for
                    // each circle still shown also removes its stored detail; this loop must run
                    // before myCircleList.clear(), which empties the ids it reads.
                    if (newCircleList.size() == 0)
                    {
                        circleListDao.removeAllNotSpaceCircle(getLoginedUser().getUserId());
                        for (MyCircle myCircle : myCircleList)
                        {
                            DBManager.getCircleInfoDao().removeDetailByOwnerId(getLoginedUser().getUserId(),
                                    myCircle.getId());
                        }
                        
                        myCircleList.clear();
                        myCirlceAdapter.notifyDataSetChanged();
                    } else
                    {
                        // Contents are replaced in place instead of assigning newCircleList, so
                        // the adapter's reference to the shared list stays valid and the plain
                        // notifyDataSetChanged is enough.
                        myCircleList.clear();
                        for (MyCircle circle : newCircleList)
                        {
                            myCircleList.add(circle);
                        }
                        
                        myCirlceAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        circleListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results result)
            {
                ToastUtils.displayTextShort(MyCircleListActivity.this, result.getMessage());
            }
        });
        circleListTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject json) throws JSONException
            {
                return JsonEntityUtils.getCircleList(json, getLoginedUser().getUserId(),
                        EventTypeEnum.PAGE_DOWN.getValue());
            }
        });
        // The task receives ticket, URL and request parameters as three Params in this order.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/my_circle.json";
        Params param2 = new Params(httpUrl);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        // Sends the updatestamp of the last item in the current list, or 0 when the list is empty;
        // for example, if the last of three circles has updatestamp 1500, the request carries
        // "1500".
        long updatestamp = 0;
        if (myCircleList.size() > 0)
        {
            updatestamp = myCircleList.get(myCircleList.size() - 1).getUpdatestamp();
        }
        paramsMap.put("updatestamp", String.valueOf(updatestamp));
        Params param3 = new Params(paramsMap);
        circleListTask.execute(param1, param2, param3);
    }
    
    /**
     * Only acts when the tag says the popup was open, so a dismiss on an already closed popup does
     * not replay the close rotation or hide the overlay again.
     */
    private void dismissPopWindow()
    {
        boolean tag = (Boolean)rightBtn.getTag();
        if (tag)
        {
            rightBtn.clearAnimation();
            rightBtn.setAnimation(closeAnimation);
            closeAnimation.startNow();
            rightBtn.setTag(false);
            foreGround.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Each receiver is unregistered only if it was created, which guards against onCreate
        // having stopped before initBroadCast assigned it.
        if (createCircleReceiver != null)
        {
            unregisterReceiver(createCircleReceiver);
        }
        if (modifyNameIconReceiver != null)
        {
            unregisterReceiver(modifyNameIconReceiver);
        }
        if (disbandCircleReceiver != null)
        {
            unregisterReceiver(disbandCircleReceiver);
        }
        if (addCircleReceiver != null)
        {
            unregisterReceiver(addCircleReceiver);
        }
    }
    
    /**
     * Caches the row's child views in the row's tag so recycled rows skip repeated findViewById
     * lookups.
     */
    private static class ViewHolder
    {
        RelativeLayout itemtLayout;
        ImageView headIcon;
        TextView circleName;
        View dividerLine;
        View endLine;
    }
    
    public class MyCircleAdapter extends BaseAdapter
    {
        private Context context;
        /**
         * Starts as the activity's list object and is replaced only through
         * notifyDataSetChanged(List).
         */
        private List<MyCircle> myCircleList;
        
        public MyCircleAdapter(Context context, List<MyCircle> myCircleList)
        {
            this.context = context;
            this.myCircleList = myCircleList;
        }
        
        /**
         * Replaces the adapter's list reference before notifying, for callers that built a new
         * list instead of editing the current one.
         */
        public void notifyDataSetChanged(List<MyCircle> newCircleList)
        {
            this.myCircleList = newCircleList;
            this.notifyDataSetChanged();
        }
        
        @Override
        public int getCount()
        {
            // A null list is treated as empty, so the ListView shows its empty view.
            return myCircleList == null ? 0 : myCircleList.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return myCircleList.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final MyCircle circleItem = myCircleList.get(position);
            ViewHolder holder;
            // Rows are inflated only when the ListView has no recycled view to offer; otherwise
            // the holder stored in the recycled view's tag is reused.
            if (null == convertView)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.my_circle_list_item, null);
                holder.itemtLayout = (RelativeLayout)convertView.findViewById(R.id.itemLayout);
                holder.headIcon = (ImageView)convertView.findViewById(R.id.headIcon);
                holder.circleName = (TextView)convertView.findViewById(R.id.circleName);
                holder.dividerLine = convertView.findViewById(R.id.dividerLine);
                holder.endLine = convertView.findViewById(R.id.endLine);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            // Both lines are set on every bind because recycled rows keep the visibility they had
            // at their previous position.
            holder.dividerLine.setVisibility(View.VISIBLE);
            // With four circles, only position 3 hides the divider and shows the closing line;
            // positions 0 to 2 show the divider and hide the closing line.
            if (position == myCircleList.size() - 1)
            {
                holder.dividerLine.setVisibility(View.GONE);
                holder.endLine.setVisibility(View.VISIBLE);
            } else
            {
                holder.dividerLine.setVisibility(View.VISIBLE);
                holder.endLine.setVisibility(View.GONE);
            }
            holder.circleName.setText(circleItem.getName());
            
            Drawable headIconDrawable = SkinResourcesUtils.getDrawable(R.drawable.icon_my_circle_list);
            // Only non-empty values starting with "http" (which also covers https) are loaded with
            // Glide; anything else shows the skin's default circle icon, which also serves as
            // Glide's placeholder and error image.
            if (!Validators.isEmpty(circleItem.getHeadIcon()) && circleItem.getHeadIcon().startsWith("http"))
            {
                // dontAnimate avoids a fade when a recycled row switches images, and centerCrop
                // fills the square icon without distortion.
                Glide.with(context).load(circleItem.getHeadIcon()).placeholder(headIconDrawable)
                        .error(headIconDrawable).dontAnimate().centerCrop().into(holder.headIcon);
            } else
            {
                holder.headIcon.setImageDrawable(headIconDrawable);
            }
            // A new listener is attached on every bind, so a recycled row always opens the circle
            // for its current position rather than a previous one.
            holder.itemtLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(MyCircleListActivity.this, CircleInfoActivity.class);
                    intent.putExtra("circleId", circleItem.getId());
                    // Every row in this list is opened with hasJoined set to true.
                    intent.putExtra("hasJoined", true);
                    startActivity(intent);
                }
            });
            
            return convertView;
        }
    }
}
