/*
 * Lets the logged-in user look up other accounts by phone number or app number and open their
 * profile. Tapping the hint label switches the screen into search mode, hiding the header and
 * showing the input, a shade layer and the keyboard; cancelSearch reverses this. doSearch sends
 * the trimmed text with the user's id through BaseHttpTask. Its data callback parses the JSON into
 * users. Its success callback either opens UserInfoActivity for a single match, or flags section
 * heads and hands the list to FriendAdapter. Those ifTop flags are what the adapter reads to draw
 * section titles and dividers.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 在通讯录搜索要添加的好友
 */
public class AddressBookaddFriendActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.keyWord)// 搜索按钮
    private TextView keyWord;
    @InjectView(R.id.clearSearch)// 关闭搜索按钮
    private TextView clearSearch;
    @InjectView(R.id.keySearch)// 搜索输入框
    private EditText keySearch;
    @InjectView(R.id.buttonSearch)// 搜索
    private TextView buttonSearch;
    @InjectView(R.id.searchLayout2)
    private LinearLayout searchLayout2;
    /** header */
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;
    @InjectView(R.id.phoneContactsLayout)
    private RelativeLayout phoneContactsLayout;

    @InjectView(R.id.friendLayout)
    private RelativeLayout friendLayout;
    @InjectView(R.id.addressListView)
    private ListView addressListView;

    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;
    @InjectView(R.id.layout_search)
    private RelativeLayout layout_search;

    /**
     * Created together with the list view's adapter on the first search with several results;
     * showFriendList checks the list view's adapter but then calls this field, so the two must be
     * set at the same time.
     */
    private FriendAdapter friendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_add_friend);
        init();

    }

    /***
     * 初始化数据
     */
    private void init() {
        title.setText("添加好友");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch();
            }
        });
        shadeLayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                cancelSearch();
            }
        });
        layout_search.setVisibility(View.VISIBLE);
        // The hint joins a fixed phone-number label with the app-specific name from
        // AreaPackageConfig, so it changes with the area package.
        keyWord.setText("手机号/" + AreaPackageConfig.getAppShortNumber());
        keyWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clearSearch.setVisibility(View.VISIBLE);
                frameHead.setVisibility(View.GONE);
                layout_search.setVisibility(View.GONE);
                searchLayout2.setVisibility(View.VISIBLE);
                shadeLayer.setVisibility(View.VISIBLE);
                keySearch.requestFocusFromTouch();

                keySearch.requestFocus();
                setSoftInputStatus(keySearch, true);
            }
        });

        keySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence words, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int index, int num, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable words) {
                if (words.toString().length() > 0) {
                    buttonSearch.setVisibility(View.VISIBLE);
                    clearSearch.setVisibility(View.GONE);
                } else {
                    buttonSearch.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Leaves search mode: hides the keyboard, empties the input, and restores the header and hint
     * bar while hiding the input row, shade layer and any result list; setting empty text also
     * runs the text watcher.
     */
    public void cancelSearch() {
        setSoftInputStatus(keySearch, false);
        keySearch.setText("");
        shadeLayer.setVisibility(View.GONE);

        frameHead.setVisibility(View.VISIBLE);
        layout_search.setVisibility(View.VISIBLE);
        searchLayout2.setVisibility(View.GONE);
        friendLayout.setVisibility(View.GONE);

    }

    private void doSearch() {
        // The keyboard is hidden before the request so it does not cover the result list or the
        // next screen.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        BaseHttpTask task = new BaseHttpTask(AddressBookaddFriendActivity.this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // An empty list leaves the screen as it is, still in search mode.
                List<EtohUser> list = (ArrayList<EtohUser>)results.getObject();

                if (!Validators.isEmpty(list)) {
                    if (list.size() > 1) {
                        List<EtohUser> userList2 = new ArrayList<EtohUser>();//把学生 老师 显示分离出来

                        // Marks the first user of each owner type as a section head without
                        // reordering, so a type gets a single header only when the server returns
                        // its users next to each other; for example owner types [1, 1, 2, 1] give
                        // ifTop true, false, true, false, and the last type 1 user is drawn after
                        // the type 2 header.
                        Set<Integer> ownerSet = new HashSet<Integer>();
                        for (int i = 0; i < list.size(); i++) {
                            EtohUser temp = list.get(i);
                            if (ownerSet.contains(temp.getOwnerType())) {
                                userList2.add(temp);
                            } else {
                                // This changes the EtohUser objects from the results themselves;
                                // FriendAdapter reads the flag for titles and dividers.
                                temp.setIfTop(true);
                                ownerSet.add(temp.getOwnerType());
                                userList2.add(temp);
                            }
                        }

                        showFriendList(userList2);
                        // The result list is shown and the shade layer removed so rows can be
                        // tapped; the input row stays visible.
                        friendLayout.setVisibility(View.VISIBLE);
                        shadeLayer.setVisibility(View.GONE);
                    } else {
                        // Exactly one match skips the list and opens the profile directly; the
                        // self extra tells UserInfoActivity whether the match is the logged-in
                        // user.
                        Intent intent = new Intent();
                        intent.setClass(AddressBookaddFriendActivity.this, UserInfoActivity.class);
                        intent.putExtra("userinfo", list.get(0));
                        intent.putExtra("self", getLoginedUser().getUserId().equals(list.get(0).getUserId()));
                        startActivity(intent);
                    }

                }
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {

                // Parses the response JSON with dealWithSearchUser; the success callback above
                // casts its result object to a list of EtohUser.
                return JsonEntityUtils.dealWithSearchUser(jsonObject);
            }
        });

        // 1、授权参数
        Params authority = new Params(getLoginedUser().getTicket());
        // 2、URL参数
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/getAccountByPhoneOrSequence.htm";
        Params uri = new Params(url);
        // 3、业务请求参数
        HashMap<String, String> parami = new HashMap<String, String>();
        // Trimmed, so surrounding spaces are not sent; text made only of spaces is sent as an
        // empty string.
        String keyword = keySearch.getEditableText().toString().trim();
        parami.put("text", keyword);
        parami.put("userId", getLoginedUser().getUserId());

        Params param = new Params(parami);
        // The ticket, endpoint URL and form fields go to the task as three Params in this order.
        task.execute(authority, uri, param);

    }

    /**
     * 填充 搜索的id 列表
     * 
     * @param userList
     */
    private void showFriendList(List<EtohUser> userList) {

        // The first call builds the adapter; later calls keep it and only replace its list, so the
        // list view is not given a new adapter.
        if (addressListView.getAdapter() == null) {
            friendAdapter = new FriendAdapter(this, userList);

            addressListView.setAdapter(friendAdapter);
        } else {
            friendAdapter.notifyDataSetChanged(userList);
        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; stored as the row view's tag.
     */
    private static class Holder {
        LinearLayout titleLayout;
        TextView titleView;
        ImageView userIcon;
        TextView userName;
        TextView jalvilioNo;

        View line;
        RelativeLayout contentLayout;
    }

    private Holder getAllView(View view) {
        Holder holder = new Holder();

        holder.titleLayout = (LinearLayout)view.findViewById(R.id.titleLayout);
        holder.titleView = (TextView)view.findViewById(R.id.titleView);
        holder.contentLayout = (RelativeLayout)view.findViewById(R.id.contentLayout);
        holder.userIcon = (ImageView)view.findViewById(R.id.userIcon);
        holder.userName = (TextView)view.findViewById(R.id.userName);
        holder.jalvilioNo = (TextView)view.findViewById(R.id.jalvilioNo);
        holder.line = view.findViewById(R.id.line);

        return holder;
    }

    private class FriendAdapter extends BaseAdapter {
        private List<EtohUser> userList;
        private final Context context;

        public FriendAdapter(Context context, List<EtohUser> userList) {
            this.context = context;
            this.userList = userList;
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            return drawItem(position, convertView, parent);
        }

        private View drawItem(final int index, View convertView, ViewGroup parent) {
            Holder holder;
            // A recycled view is reused only if it already carries a Holder tag; otherwise a new
            // row is inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_search_friend_list, null);
                holder = getAllView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder)convertView.getTag();
            }

            // The divider under a row is hidden when the next row starts a new section, since that
            // row draws its own title, and the last row always shows it; with ifTop flags true,
            // false, true, row 1 hides its line while rows 0 and 2 show it.
            if (index != userList.size() - 1) {

                EtohUser temp = userList.get(index + 1);
                if (temp.isIfTop()) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

            final EtohUser user = userList.get(index);

            if (user.isIfTop()) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                // Owner type 1 maps to 学生, 2 to 老师, and any other value to 家长.
                holder.titleView.setText(user.getOwnerType() == 1 ? "学生" : user.getOwnerType() == 2 ? "老师" : "家长");
            } else {
                holder.titleLayout.setVisibility(View.GONE);
            }

            // Users without a head icon URL get the bundled default avatar, which also replaces an
            // image left from a recycled row.
            if (!Validators.isEmpty(user.getHeadIconUrl())) {
                BitmapUtils.loadImg4Url(AddressBookaddFriendActivity.this,
                                        holder.userIcon,
                                        user.getHeadIconUrl(),
                                        ImageEnums.AVATAR_SMALL);
            } else {
                holder.userIcon.setImageResource(R.drawable.avatar_default_80);
            }

            // Both user ids are passed so RemarkNameUtil can pick the display name as seen by the
            // logged-in user.
            holder.userName.setText(RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
                                                               user.getUserId(),
                                                               user.getName()));
            holder.jalvilioNo.setText(AreaPackageConfig.getAppShortNumber() + "：" + user.getSequence());

            // A new listener is attached on every bind so a recycled row always opens the user it
            // now shows.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(AddressBookaddFriendActivity.this, UserInfoActivity.class);
                    intent.putExtra("userinfo", user);
                    intent.putExtra("self", getLoginedUser().getUserId().equals(user.getUserId()));
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Overload used by showFriendList: the list reference is replaced before the base
         * notifyDataSetChanged, so the list view re-reads counts and rows from the new list.
         */
        public void notifyDataSetChanged(List<EtohUser> userList) {
            this.userList = userList;
            super.notifyDataSetChanged();
        }
    }
}
