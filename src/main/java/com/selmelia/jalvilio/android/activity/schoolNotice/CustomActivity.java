/*
 * Fetches a custom recipient list from the server and shows it as a checkable list. Each selected
 * contact is mirrored as a removable green label in a horizontal strip, and on confirm the
 * selection is broadcast within the app. Three pieces of state move together: selectedUser (the
 * selection), nameMap (contact id to label view) and receiverLayout (the labels on screen). The
 * checkbox, select-all, label-click and load paths all change them as a group and then refresh the
 * confirm button. initList starts the load and then creates the adapter that the load's success
 * callback refreshes; that callback fills contactList, pre-selects the ids passed in
 * "sendUserList" and builds labels.
 */
package com.selmelia.jalvilio.android.activity.schoolNotice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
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
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeContact;
import com.selmelia.jalvilio.android.enums.NoticeAuthEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomActivity extends BaseActivity {

    /** 返回 */
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    /** 标题 */
    @InjectView(R.id.title)
    private TextView title;
    /** 确定按钮 */
    @InjectView(R.id.entryBtn)
    private Button okBtn;
    /** 显示联系人列表 */
    @InjectView(R.id.listView)
    private ListView contactListView;
    /** 联系人列表,绑定listview的数据 */
    private ArrayList<OfficeContact> contactList = new ArrayList<OfficeContact>();
    /**
     * Built over the same contactList instance, so the success callback's addAll is visible to the
     * list before notifyDataSetChanged is called.
     */
    private ContactAdapter mContactAdapter;
    /** 已选用户 */
    private ArrayList<OfficeContact> selectedUser = new ArrayList<OfficeContact>();
    /** 名字显示区域 */
    @InjectView(R.id.nameArea)
    private RelativeLayout nameArea;

    /**
     * Hosts receiverLayout; after labels change it is scrolled to an offset that grows with the
     * number of selected contacts.
     */
    @InjectView(R.id.receiverHscrollView)
    private HorizontalScrollView receiverHscrollView;

    /**
     * Label sizes in pixels, set in onCreate from 79 dp (width), 6 dp (left margin and horizontal
     * padding) and 5 dp (vertical padding), and handed to addLabel.
     */
    private int width;
    private int marginLeft;
    private int paddingLeft;
    private int paddingTop;

    /** 右侧按钮 */
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;

    // 联系人已选列表
    @InjectView(R.id.receiverLayout)
    private LinearLayout receiverLayout;

    /** 存储联系人id和对应的已选TextView控件 */
    private HashMap<String, View> nameMap = new HashMap<String, View>();

    /**
     * Ids of contacts to pre-select. onCreate replaces it with the "sendUserList" extra, which
     * Android returns as null when absent; the success callback guards it with Validators.isEmpty.
     */
    protected ArrayList<String> initUser = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_receiver);

        // The dp-to-pixel conversion runs before init because labels built during loading use
        // these sizes.
        width = (int)DisplayUtils.getPxByDp(this, 79);
        marginLeft = (int)DisplayUtils.getPxByDp(this, 6);
        paddingLeft = (int)DisplayUtils.getPxByDp(this, 6);
        paddingTop = (int)DisplayUtils.getPxByDp(this, 5);

        initUser = getIntent().getStringArrayListExtra("sendUserList");

        init();
    }

    private void init() {
        initList();
        initTitle();
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        // 返回监听
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setText("自定义");

        rightBtn.setText("全选");
        rightBtn.setVisibility(View.VISIBLE);

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle. If any selectable contact is not yet selected, every selectable contact
                // is selected; otherwise every selectable one is deselected. Example: 3
                // selectable, 2 selected gives isSelectAll true and adds the third; with all 3
                // selected, all three and their labels are removed.
                if (!Validators.isEmpty(contactList)) {
                    boolean isSelectAll = false;
                    for (OfficeContact contact : contactList) {
                        if (contact.isSelectEnable() && !selectedUser.contains(contact)) {
                            isSelectAll = true;
                            break;
                        }
                    }
                    for (OfficeContact contact : contactList) {
                        if (contact.isSelectEnable()) {
                            if (isSelectAll) {
                                if (!selectedUser.contains(contact)) {
                                    selectedUser.add(contact);
                                }
                            } else {
                                if (selectedUser.contains(contact)) {
                                    selectedUser.remove(contact);
                                    // The label is dropped from both the strip and nameMap, so a
                                    // later addNameArea can create it again.
                                    final TextView imageView = (TextView) nameMap.get(contact.getId());
                                    receiverLayout.removeView(imageView);
                                    nameMap.remove(contact.getId());
                                }
                            }
                        }
                    }

                    mContactAdapter.notifyDataSetChanged(contactList);
                    // Labels need creating only when adding; removal was done inside the loop.
                    if(isSelectAll) {
                        addNameArea();
                    }
                    updateSelectCount();
                }
            }
        });

    }

    private void initList() {

        loadCustomData();
        receiverHscrollView.setSmoothScrollingEnabled(true);
        nameArea.setVisibility(View.VISIBLE);
        // 如果上次已经选择了
        updateSelectCount();
        // 上次联系人以勾选状态展示
        mContactAdapter = new ContactAdapter(contactList);
        // Rows read the shared contactList, which stays empty until the success callback fills it.
        contactListView.setAdapter(mContactAdapter);

        // 刷新联系人已选区
        refreshNameLayout();

        // 确认选择
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown and the screen stays open.
                if (selectedUser.size() > 0) {
                    // Restricting the broadcast to this package keeps it inside the app. It
                    // carries the selection, the DEFINE notice type as a string, and ownerTypes
                    // "0".
                    Intent intent = new Intent("school.select.user");
                    intent.putExtra("selectContactList", selectedUser);
                    intent.putExtra("noticeObjectType", NoticeAuthEnum.DEFINE.getValue() + "");
                    intent.putExtra("ownerTypes", "0");
                    intent.setPackage(getPackageName());

                    sendBroadcast(intent);
                    finish();

                } else {
                    ToastUtils.displayTextShort(CustomActivity.this, "请选择接收人！");
                }
            }
        });

    }

    private void loadCustomData() {
        BaseHttpTask customTast = new BaseHttpTask(this, false);
        customTast.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {
                // The object is whatever dataCallback returned from JsonEntityUtils.getCustomList;
                // it is appended to the list the adapter displays.
                List<OfficeContact> powers = (List<OfficeContact>) result.getObject();
                contactList.addAll(powers);

                // Pre-selects contacts whose id appears in initUser. The selectedUser.contains
                // check keeps a contact from being added twice.
                if (!Validators.isEmpty(initUser) && initUser.size() > 0) {
                    for (OfficeContact officeContact : contactList) {
                        if (initUser.contains(officeContact.getId()) && !selectedUser.contains(officeContact)) {
                            selectedUser.add(officeContact);
                        }
                    }
                }

                updateSelectCount();
                addNameArea();
                mContactAdapter.notifyDataSetChanged(contactList);
            }
        });

        // Failure is ignored, so the list stays empty and no message is shown.
        customTast.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
            }
        });

        customTast.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getCustomList(jsonObject);
            }
        });

        // The ticket, URL and form fields (schoolId, userId) are passed to execute in this order.
        Params policyParams = new Params(getLoginedUser().getTicket());

        // URL参数
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/schoolNotice/customNoticeGroupList.htm";
        Params p = new Params(url);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("schoolId", getLoginedUser().getSchoolId());
        map.put("userId", getLoginedUser().getUserId());

        Params params = new Params(map);

        customTast.execute(policyParams, p, params);
    }

    /**
     * 设置发送按钮可用或不可用
     *
     * @param currentSize
     */
    protected void setBtnEnable(int currentSize, Button btn) {
        // The button is disabled exactly when the count is zero.
        if (currentSize == 0) {
            btn.setEnabled(false);
        } else {
            btn.setEnabled(true);
        }
    }

    /**
     * 更新已选中人数
     */
    private void updateSelectCount() {
        // 刷新按钮
        if (Validators.isEmpty(selectedUser)) {
            // The button shows the count only when something is selected, e.g. "确定(3)".
            okBtn.setText("确定");
        } else {
            okBtn.setText("确定(" + selectedUser.size() + ")");
        }
        setBtnEnable(selectedUser.size(), okBtn);
    }

    /**
     * 刷新联系人已选区
     */
    private void refreshNameLayout() {
        receiverHscrollView.setSmoothScrollingEnabled(true);
        // Called once, from initList. It clears the strip, adds labels for the current selection,
        // and registers the adapter callback that keeps labels in step with checkbox clicks.
        receiverLayout.removeAllViews();
        addNameArea();

        // 添加点击事件 回调
        mContactAdapter.setNameAreaLister(new Callback2() {
            @Override
            public void callback(final Object... params) {
                // The adapter passes the contact, "1" for added or "0" for removed, and the
                // selection size; the size is not read here.
                final OfficeContact user = (OfficeContact) params[0];
                final String isAdd = (String) params[1];
                // The label changes are posted to the handler and run on its thread, after the
                // checkbox listener returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdd.equals("1")) {

                            // The label is built before the map check; if the id already has a
                            // label, the new one is simply not added.
                            TextView textView = addLabel(width, marginLeft, paddingLeft, paddingTop, paddingLeft, paddingTop, user.getName());
                            addClickEvent(textView, user);

                            if (!nameMap.containsKey(user.getId())) {
                                nameMap.put(user.getId(), textView);
                                receiverLayout.addView(textView);
                            }

                        } else if (isAdd.equals("0")) {

                            TextView view = (TextView) nameMap.get(user.getId());
                            receiverLayout.removeView(view);

                            nameMap.remove(user.getId());
                        }

                        // 更新确定按钮状态
                        setBtnEnable(selectedUser.size(), okBtn);

                    }
                });

                // Posted 200 ms later, so it runs after the label change posted above and scrolls
                // toward the end of the strip.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        receiverHscrollView.scrollTo(dp10 * 158 / 10 * selectedUser.size(), 0);
                    }
                }, 200);

            }
        });

    }

    /**
     * 增加已选联系人
     */
    private void addNameArea() {
        // Only contacts without a label in nameMap get one, so repeated calls from select-all and
        // the load callback do not duplicate labels.
        for (final OfficeContact e : selectedUser) {
            if (nameMap.get(e.getId()) == null) {
                TextView textView = addLabel(width, marginLeft, paddingLeft, paddingTop, paddingLeft, paddingTop, e.getName());
                addClickEvent(textView, e);
                if (!nameMap.containsKey(e.getId())) {
                    nameMap.put(e.getId(), textView);
                    receiverLayout.addView(textView);
                }
            }
        }
        setBtnEnable(selectedUser.size(), okBtn);

        // The scroll is posted rather than done at once, so it runs after this method's label
        // additions.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                receiverHscrollView.scrollTo(dp10 * 158 / 10 * selectedUser.size(), 0);
            }
        }, 5);

    }

    /**
     * Tapping a label deselects its contact and removes the label and its map entry. It also
     * refreshes the button and the list, so the row's checkbox unchecks.
     */
    private void addClickEvent(TextView textView, final OfficeContact e) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedUser.remove(e);

                receiverLayout.removeView(v);
                nameMap.remove(e.getId());

                updateSelectCount();

                mContactAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds one fixed-width, white-on-green, centred, single-line label for the strip.
     */
    private TextView addLabel(int width, int marginLeft, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, String text) {
        TextView transmitReceiver = new TextView(this);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        vp.setMargins(marginLeft, 0, 0, 0);
        transmitReceiver.setLayoutParams(vp);
        transmitReceiver.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Names whose StringUtil.getRealLength exceeds 8 are shortened with StringUtil.cutOut to 6
        // * 2 plus "...". The END ellipsize trims anything that still overflows the width.
        transmitReceiver.setText(StringUtil.getRealLength(text) > 8 ? StringUtil.cutOut(text, 6 * 2, "...") : text);
        transmitReceiver.setGravity(Gravity.CENTER);
        transmitReceiver.setSingleLine(true);
        transmitReceiver.setEllipsize(TextUtils.TruncateAt.END);// 设置 ... 的位置

        transmitReceiver.setTextColor(Color.WHITE);
        transmitReceiver.setBackgroundResource(R.drawable.receiver_green);
        return transmitReceiver;
    }

    /**
     * Rows are drawn straight from contactList by position. getItem and getItemId are not used for
     * lookups and return null and 0.
     */
    public class ContactAdapter extends BaseAdapter {

        private ArrayList<OfficeContact> contactList;

        private Callback2 nameAreaLister;

        public ContactAdapter(ArrayList<OfficeContact> contactList) {
            this.contactList = contactList;
        }

        /**
         * Replaces the list reference before refreshing, so a caller can pass the list the adapter
         * should show from now on.
         */
        public void notifyDataSetChanged(ArrayList<OfficeContact> contactList) {
            this.contactList = contactList;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // An empty list gives zero rows.
            return Validators.isEmpty(contactList) ? 0 : contactList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is ignored, so each row gets
            // new listeners bound to its own contact.
            View view = LayoutInflater.from(CustomActivity.this).inflate(R.layout.listview_item_common, null);
            RelativeLayout contactItem = (RelativeLayout) view.findViewById(R.id.contactItem);
            final CheckBox selectBox = (CheckBox) view.findViewById(R.id.checkBtn);
            TextView name = (TextView) view.findViewById(R.id.choose_name);
            ImageView rightArrow = (ImageView) view.findViewById(R.id.rightArrow);

            final OfficeContact officeContact = contactList.get(position);
            name.setText(officeContact.getName());

            if (officeContact != null) {
                view.setVisibility(View.VISIBLE);
                // 显示联系人
                selectBox.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);

                // The box is checked only when the contact is in selectedUser and the stored entry
                // has the same getType.
                int index = selectedUser.indexOf(officeContact);
                if (index != -1 && (selectedUser.get(index).getType() == officeContact.getType())) {
                    selectBox.setChecked(true);
                } else {
                    selectBox.setChecked(false);
                }
                selectBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String isAdd;
                        // The CheckBox has already toggled by the time its click listener runs, so
                        // isChecked holds the new state. Unchecked means the contact was just
                        // removed.
                        if (!selectBox.isChecked()) {
                            isAdd = "0";
                            selectedUser.remove(officeContact);
                        } else {
                            isAdd = "1";
                            selectedUser.add(officeContact);
                        }
                        updateSelectCount();

                        if (nameAreaLister != null) {
                            // Lets the activity add or remove the matching label in the strip.
                            nameAreaLister.callback(officeContact, isAdd, selectedUser.size());
                        }
                    }
                });
                contactItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the row is forwarded to the checkbox, which toggles it and runs
                        // the same listener as a direct tap.
                        selectBox.performClick();

                    }
                });
            } else {
                view.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Set by refreshNameLayout. Until it is set, checkbox clicks update only the selection and
         * the button, not the label strip.
         */
        public void setNameAreaLister(Callback2 nameAreaLister) {
            this.nameAreaLister = nameAreaLister;
        }

    }

}
