/*
 * Shows a screen for finding subscriptions. On creation it requests a list of recommended ones
 * from the server and shows them through the inner ListAdapter. The user can instead type a
 * keyword and search by name. A search, from the button or the keyboard's search action, stores
 * the trimmed keyword in searchValue, empties subscriptionList and requests page index 0; each
 * later scroll to the end of searchListView calls onLoad, which requests the next index and
 * appends the results to the same list. Both requests go through BaseHttpTask with the login
 * ticket, a URL built from the logged-in user's configuration and a parameter map, and update the
 * views from their success and failure callbacks. Much of the code switches visibility among the
 * header, shade layer, search and clear buttons, recommendation panel and result views on focus,
 * text and click events, and several listeners overwrite one another's settings in a fixed order.
 */
package com.selmelia.jalvilio.android.activity.subscription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.adapter.BaseSearchGongZhongAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.subscription.Subscription;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.AutoListView;
import com.selmelia.jalvilio.android.view.AutoListView.OnLoadListener;
import com.selmelia.jalvilio.android.view.DelEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscriptionSearchActivity extends BaseActivity implements OnLoadListener
{
    /**
     * Tag for one of the two debug logs written by loadData.
     */
    private static final String TAG = SubscriptionSearchActivity.class.getSimpleName();

    // 公众号上级父控件
    @InjectView(R.id.gongzhong_item)
    private View gzview;
    /**
     * Overlay shown while the keyword field is focused and empty; tapping it clears the keyword,
     * hides the keyboard and brings back the header.
     */
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;
    /**
     * Swapped with clearSearch by the text watcher: this button shows when the field has any
     * characters, and clearSearch shows when it is empty.
     */
    @InjectView(R.id.buttonSearch)
    private TextView buttonSearch;
    /**
     * Header hidden while the keyword field has focus or an editor action fires, and shown again
     * when focus leaves an empty field or the shade is tapped.
     */
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;

    /**
     * Shown only when a search leaves subscriptionList empty; onCreate gives it a top padding in
     * raw pixels.
     */
    @InjectView(R.id.no_result)
    private RelativeLayout no_result;

    // 公众号列表控件
    @InjectView(R.id.searchListView)
    private AutoListView searchListView;

    @InjectView(R.id.get_sub)
    private TextView getSub;
    /**
     * Empty state for recommendations, shown when the recommendation request fails or returns no
     * items.
     */
    @InjectView(R.id.gz_no_recomm)
    private RelativeLayout noRecomm;
    /**
     * Holds the search results list; hidden whenever no_result is shown and when the search is
     * cleared.
     */
    @InjectView(R.id.Layout2)
    private LinearLayout resultView;

    /**
     * Resets the screen to the recommendation state without sending a request.
     */
    @InjectView(R.id.clearSearch)
    private TextView clearSearch;
    @InjectView(R.id.keyWord)
    private DelEditText keyWord;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;
    @InjectView(R.id.noticeContent)
    private TextView noticeContent;

    // 推荐公众号
    @InjectView(R.id.layout_recommend)
    private RelativeLayout layoutRecommend;

    /**
     * Gets a new ListAdapter from showList once the recommendation request has returned at least
     * one item.
     */
    @InjectView(R.id.recommend_number)
    private ListView recommendNumList;

    // 搜索结果
    private int pageSize;
    /**
     * Trimmed keyword from the last successful validate; loadData sends it, so onLoad keeps paging
     * the last accepted keyword even if the field has changed since.
     */
    private String searchValue;
    /**
     * Shared with baseSearchGongZhongAdapter and only ever cleared or appended in place, so the
     * adapter keeps seeing the same list object.
     */
    private List<Subscription> subscriptionList;
    private BaseSearchGongZhongAdapter baseSearchGongZhongAdapter;

    /**
     * Filled by the recommendation request's success callback and read by ListAdapter for both its
     * count and its rows.
     */
    private List<Subscription> recommendList = new ArrayList<Subscription>();

    // item间距
    private int dp10;

    private ListAdapter listAdapter;

    /**
     * The injected views are used only after setContentView; the no_result padding of 86 is in
     * pixels, not dp, while dp10 is converted from 10 dp.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_search);
        no_result.setPadding(0, 86, 0, 0);
        dp10 = (int) DisplayUtils.getPxByDp(this, 10);
        init();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Binds the result list and its adapter before any request can return, then wires the search
     * listeners and starts the recommendation request; that request is asynchronous, so its
     * callbacks can later change the visibility set here.
     */
    private void init()
    {
        // title
        title.setText("查找公众号");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });

        subscriptionList = new ArrayList<Subscription>();
        baseSearchGongZhongAdapter = new BaseSearchGongZhongAdapter(SubscriptionSearchActivity.this, subscriptionList);
        searchListView.setAdapter(baseSearchGongZhongAdapter);
        searchListView.setOnLoadListener(this);

        // 推荐公众号
        getSub.setVisibility(View.VISIBLE);
        gzview.setVisibility(View.VISIBLE);
        layoutRecommend.setVisibility(View.VISIBLE);
        // 查找公众号
        initSearch();
        getSubscriptionList();

        buttonSearch.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // These views are hidden before validation, so an empty keyword still leaves them
                // hidden while the toast is shown.
                getSub.setVisibility(View.GONE);
                layoutRecommend.setVisibility(View.GONE);
                shadeLayer.setVisibility(View.GONE);
                if (validate())
                {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive())
                    {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // 内容校验成功
                    pageSize = 0;
                    // removeAll with the list itself empties it in place, so the adapter drops the
                    // old results before the new request is sent.
                    subscriptionList.removeAll(subscriptionList);
                    baseSearchGongZhongAdapter.notifyDataSetChanged(subscriptionList);
                    // Requests page 0 with the searchValue that validate just set; pageSize then
                    // becomes 1, the index the first onLoad asks for. Unlike the keyboard search,
                    // this path makes no network check.
                    loadData(pageSize);
                    pageSize++;
                }
            }
        });

    }

    /**
     * Writes searchValue only on success, so a rejected attempt keeps the previous keyword. For
     * input "  abc " searchValue becomes "abc"; for "   " a toast is shown and false is returned.
     */
    private boolean validate()
    {
        if (isNull(keyWord))
        {
            ToastUtils.displayTextShort(SubscriptionSearchActivity.this, "请输入公众号名称或账号");
            return false;
        }
        else
        {
            searchValue = keyWord.getText().toString().trim();
            return true;
        }
    }

    /**
     * Whitespace-only text counts as empty because of the trim; toString on the editable never
     * yields null, so the length test is the one that decides.
     */
    private boolean isNull(EditText editText)
    {
        String text = editText.getText().toString().trim();
        if (null == text || text.length() <= 0)
        {
            return true;
        }
        return false;
    }

    private void loadData(final int pageSize)
    {
        LogUtils.debug("debug.out", "pageSize" + pageSize);
        LogUtils.debug(TAG, "pageSize" + pageSize);
        // 使用异步加载
        Boolean isShowProgressDialog = true;
        // The dialog shows for indexes 0 and 1 and is left out from 2 on. Since a search sends 0
        // and onLoad then sends 1, 2, 3, only the first load-more page still shows it.
        if (pageSize > 1)
        {
            isShowProgressDialog = false;
        }
        BaseHttpTask task = new BaseHttpTask(this, isShowProgressDialog);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            public void successCallback(Results results)
            {
                // The object comes from the data callback below, which parses the response with
                // JsonEntityUtils.searchSubscription.
                ArrayList<Subscription> subList = (ArrayList<Subscription>) results.getObject();
                // Appends instead of replacing, so the pages build up until the next search clears
                // the list.
                subscriptionList.addAll(subList);
                // The test is on the accumulated list, so a later page with no items still takes
                // this branch with subList size 0; no_result appears only when nothing has been
                // loaded since the last search.
                if (subscriptionList != null && subscriptionList.size() > 0)
                {
                    no_result.setVisibility(View.GONE);
                    resultView.setVisibility(View.VISIBLE);
                    searchListView.clearFocus();
                    searchListView.onLoadComplete();
                    // Passes the count of this page alone, not the running total.
                    searchListView.setResultSize(subList.size());
                    baseSearchGongZhongAdapter.notifyDataSetChanged(subscriptionList);
                }
                else
                {
                    // An empty search also hides the recommendation views and their empty state,
                    // leaving only no_result.
                    resultView.setVisibility(View.GONE);
                    no_result.setVisibility(View.VISIBLE);
                    noRecomm.setVisibility(View.GONE);
                    gzview.setVisibility(View.GONE);
                    getSub.setVisibility(View.GONE);
                    layoutRecommend.setVisibility(View.GONE);
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            public void failCallback(Results results)
            {
                // Only ends the list's loading state; the list and the views stay as they were.
                searchListView.onLoadComplete();
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException
            {
                return JsonEntityUtils.searchSubscription(jsonObject);
            }
        });
        // Parameters go to execute in the order ticket, URL, map; the map sends the keyword as
        // name and the index as a decimal string.
        Params ticketParams = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/public/getPublicsByName.htm";
        Params urlParams = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("name", searchValue);
        paramsMap.put("pageIndex", Integer.toString(pageSize));
        Params mapParams = new Params(paramsMap);
        task.execute(ticketParams, urlParams, mapParams);
    }

    /**
     * Requests the recommended subscriptions once, from init; success fills recommendList and
     * builds its adapter, failure shows only the empty state.
     */
    private void getSubscriptionList()
    {
        BaseHttpTask subscriptionListTask = new BaseHttpTask(this, true);
        subscriptionListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            public void successCallback(Results results)
            {
                ArrayList<Subscription> subList = (ArrayList<Subscription>) results.getObject();
                // recommendList starts empty and this runs once per request, so after a single
                // call it holds just this response.
                recommendList.addAll(subList);
                if (recommendList != null && recommendList.size() > 0)
                {
                    getSub.setVisibility(View.VISIBLE);
                    layoutRecommend.setVisibility(View.VISIBLE);
                    noRecomm.setVisibility(View.GONE);
                }
                else
                {
                    noRecomm.setVisibility(View.VISIBLE);
                    layoutRecommend.setVisibility(View.GONE);
                }
                // Called after the panel visibility is set; it sets noRecomm again from the same
                // list size.
                showList();
            }
        });
        subscriptionListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            public void failCallback(Results results)
            {
                noRecomm.setVisibility(View.VISIBLE);
                layoutRecommend.setVisibility(View.GONE);
            }
        });
        subscriptionListTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException
            {
                return JsonEntityUtils.getRecommendSubscription(jsonObject);
            }
        });
        Params ticketParams = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/public/getRecommedPublicInfos.htm";
        Params urlParams = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Besides the user id, the request carries a fixed version "1", the user's map type and
        // the PAGE_UP event value, each as a string.
        paramsMap.put("userId",getLoginedUser().getUserId());
        paramsMap.put("version", "1");
        paramsMap.put("mapType", getLoginedUser().getMapType() + "");
        paramsMap.put("eventType", EventTypeEnum.PAGE_UP.getValue() + "");
        Params mapParams = new Params(paramsMap);
        subscriptionListTask.execute(ticketParams, urlParams, mapParams);
    }

    /**
     * Builds a new ListAdapter each time instead of notifying an existing one; the adapter reads
     * recommendList directly, so the list must be filled first.
     */
    private void showList()
    {
        if (recommendList != null && recommendList.size() > 0)
        {
            listAdapter = new ListAdapter();
            recommendNumList.setAdapter(listAdapter);
            noRecomm.setVisibility(View.GONE);
        }
        else
        {
            // 空状态
            noRecomm.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Called by AutoListView when scrolled to the end. The post-increment means the index sent is
     * the counter before adding one.
     */
    @Override
    public void onLoad()
    {
        // After a search pageSize is 1, so the first scroll requests index 1 and leaves 2 for the
        // next one.
        loadData(pageSize++);
    }

    private void initSearch()
    {
        // Restores the start screen: the recommendation panel or its empty state, chosen by
        // recommendList, with results and no_result hidden. setText("") fires the text watcher and
        // clearFocus can fire the focus listener; the settings that follow override only the views
        // they name.
        clearSearch.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                keyWord.setText("");
                keyWord.clearFocus();
                if (recommendList != null && recommendList.size() > 0) {
                    noRecomm.setVisibility(View.GONE);
                    layoutRecommend.setVisibility(View.VISIBLE);
                } else {
                    noRecomm.setVisibility(View.VISIBLE);
                    layoutRecommend.setVisibility(View.GONE);
                }
                resultView.setVisibility(View.GONE);
                no_result.setVisibility(View.GONE);
                getSub.setVisibility(View.VISIBLE);
                gzview.setVisibility(View.VISIBLE);
            }
        });
        getSub.setVisibility(View.VISIBLE);
        gzview.setVisibility(View.VISIBLE);


        // On focus the inner branch sets the shade by whether the trimmed text is empty, and the
        // lines after it always end with clear shown and search hidden. On losing focus the header
        // returns only when the untrimmed text is empty; otherwise nothing changes.
        keyWord.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    if (Validators.isEmpty(keyWord.getText().toString().trim()))
                    {
                        shadeLayer.setVisibility(View.VISIBLE);
                        buttonSearch.setVisibility(View.VISIBLE);
                        clearSearch.setVisibility(View.GONE);
                    }
                    else
                    {
                        shadeLayer.setVisibility(View.GONE);
                    }

                    frameHead.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.VISIBLE);
                    buttonSearch.setVisibility(View.GONE);
                }
                else
                {
                    if (Validators.isEmpty(keyWord.getText().toString()))
                    {
                        shadeLayer.setVisibility(View.GONE);
                        frameHead.setVisibility(View.VISIBLE);
                        clearSearch.setVisibility(View.GONE);
                        buttonSearch.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The visibility settings run after setText("") and clearFocus, so they override what the
        // text watcher and focus listener just set, such as the shade the watcher made visible.
        shadeLayer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive())
                {
                    imm.hideSoftInputFromWindow(keyWord.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                keyWord.setText("");
                keyWord.clearFocus();
                shadeLayer.setVisibility(View.GONE);
                frameHead.setVisibility(View.VISIBLE);
                clearSearch.setVisibility(View.GONE);
                buttonSearch.setVisibility(View.GONE);
            }
        });

        // Header and recommendation views are hidden for any editor action, not only search. With
        // no network it returns false, leaving the action unhandled; every other path returns
        // true, including a rejected keyword.
        keyWord.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                frameHead.setVisibility(View.GONE);
                getSub.setVisibility(View.GONE);
                layoutRecommend.setVisibility(View.GONE);
                shadeLayer.setVisibility(View.GONE);
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    if (!ContextUtils.hasNetwork(SubscriptionSearchActivity.this))
                    {
                        ToastUtils.displayTextShort(SubscriptionSearchActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
                        return false;
                    }
                    else if (validate())
                    {
                        // 隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive())
                        {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        // 内容校验成功
                        pageSize = 0;
                        subscriptionList.clear();
                        baseSearchGongZhongAdapter.notifyDataSetChanged(subscriptionList);
                        loadData(pageSize);
                        pageSize++;
                    }
                }
                return true;
            }
        });

        // Checks the untrimmed length, so a field holding only spaces shows the search button even
        // though validate will reject it.
        keyWord.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.toString().length() > 0)
                {
                    buttonSearch.setVisibility(View.VISIBLE);
                    clearSearch.setVisibility(View.GONE);
                }
                if (s.toString().length() == 0)
                {
                    buttonSearch.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.VISIBLE);
                    shadeLayer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Child views of one recommendation row, kept as that row's tag so a reused row skips the
     * findViewById calls.
     */
    private static class ViewHolder
    {
        RelativeLayout itemLayout;
        ImageView leftIcon;
        TextView t1;
        TextView t2;
    }

    // 推荐公众号adapter
    private class ListAdapter extends BaseAdapter
    {
        /**
         * Returns 0 while recommendList is null, so the list shows no rows.
         */
        @Override
        public int getCount()
        {
            return recommendList == null ? 0 : recommendList.size();
        }

        /**
         * getView reads recommendList by position itself and does not go through getItem.
         */
        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            // A reused view whose tag is not a ViewHolder falls through to the inflate below and
            // is replaced.
            if (convertView != null)
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (viewHolder == null)
            {
                // Inflated with no parent, so the row gets no layout parameters from the list at
                // inflation time.
                convertView = LayoutInflater.from(SubscriptionSearchActivity.this).inflate(R.layout.listview_weixin_item, null);
                viewHolder = new ViewHolder();
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
                viewHolder.leftIcon = (ImageView) convertView.findViewById(R.id.leftIcon);
                viewHolder.t1 = (TextView) convertView.findViewById(R.id.t1);
                viewHolder.t2 = (TextView) convertView.findViewById(R.id.t2);
                convertView.setTag(viewHolder);
            }

            RelativeLayout.LayoutParams orlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            orlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            if (position == getCount() - 1)
            {
                orlp.leftMargin = 0;
            }
            else
            {
                orlp.leftMargin = dp10;
            }

            // Looked up on every call, so the click listener below captures this position's item
            // even when the row view is reused.
            final Subscription sub = recommendList.get(position);

            ImageView mImageView = viewHolder.leftIcon;
            // An empty icon URL gets the default avatar; any other URL is loaded at the small
            // avatar size.
            if (Validators.isEmpty(sub.getIconUrl()))
            {
                mImageView.setImageResource(R.drawable.avatar_default);
            }
            else
            {
                BitmapUtils.loadImg4Url(SubscriptionSearchActivity.this, mImageView, sub.getIconUrl(), ImageEnums.AVATAR_SMALL);
            }

            viewHolder.t1.setText(sub.getName());
            viewHolder.t2.setText(sub.getIntroduction());
            // A new listener is set on every bind, which replaces the one left from the row's
            // previous position.
            viewHolder.itemLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Intent intent = new Intent(SubscriptionSearchActivity.this, SubscriptionDetailActivity.class);
                    // The detail screen gets the subscription's id under the key "publicId".
                    intent.putExtra("publicId", sub.getId());
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
