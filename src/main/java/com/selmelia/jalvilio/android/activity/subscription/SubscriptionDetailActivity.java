/*
 * Shows the detail screen of one public account for the logged-in user and lets the user follow or
 * unfollow it, switch message reminders, open its message lists and clear its stored messages.
 * onCreate reads the account id and origin flag from the intent, then init wires the listeners and
 * starts the detail request, and the two popups are built afterwards. Each server call is a
 * BaseHttpTask whose success callback updates the local DAOs, the NoticeDB store under "notice:" +
 * publicId keys and the visible controls. The subscription field, assigned only when the detail
 * response arrives, is shared by the later follow handlers, and attentionBtn's tag carries the
 * follow state they read.
 */
package com.selmelia.jalvilio.android.activity.subscription;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.db.SubMenuDaoAdapter;
import com.selmelia.jalvilio.android.db.SubMsgDetailDaoAdapter;
import com.selmelia.jalvilio.android.db.SubscriptionDaoAdapter;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail;
import com.selmelia.jalvilio.android.entity.subscription.Subscription;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.SubscriptionTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 公众号详情
 */
public class SubscriptionDetailActivity extends BaseActivity
{

    @InjectView(R.id.title)
    private TextView title;

    /**
     * Anchor view for both popups, which are shown at the bottom of this layout with zero offsets.
     */
    @InjectView(R.id.subinfo_root)
    private RelativeLayout rootView;// 全布局

    /**
     * Holds the two lower buttons. It is shown once the account is fixed or followed, and hidden
     * after an unfollow.
     */
    @InjectView(R.id.optionArea)
    private LinearLayout optionArea;// 下方两个按钮布局

    @InjectView(R.id.gotoMsgList)
    private Button gotoMsgList;// 查看消息列表

    @InjectView(R.id.guanzhu)
    private Button attention;// 关注

    @InjectView(R.id.portraitImageView)
    private ImageView headIcon;// 公众号头像

    @InjectView(R.id.subinfo_name)
    private TextView subName;// 公众号名

    @InjectView(R.id.subinfo_weikehao)
    private TextView jalvilioIdView;// 微课号

    @InjectView(R.id.subinfo_summary)
    private TextView summaryView;// 简介

    @InjectView(R.id.switchBtn)
    private CheckBox checkBox;// 接收消息提醒

    @InjectView(R.id.gotoHistoryMsgList)
    private RelativeLayout gotoHistoryMsgList;// 进入历史消息列表

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;// 返回

    /**
     * Opens the "more" popup. It is made visible by the detail and follow callbacks.
     */
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;// 右上角布局

    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;// 右上角图标

    /**
     * The "more" popup built by initPopupWindow. It holds the unfollow entry and the clear-content
     * button.
     */
    private PopupWindow popupWindow;

    /**
     * Confirmation popup built by initPopupWindow2. It opens over popupWindow, and confirming
     * closes both.
     */
    private PopupWindow popupWindow2;

    /**
     * Unfollow entry inside popupWindow, not part of the activity layout. Its tag is a Boolean
     * follow flag that the detail callback sets and attentionEvent reads and updates.
     */
    private TextView attentionBtn;

    /**
     * Account id from the launching intent. It is used in request parameters, in NoticeDB keys and
     * in DAO lookups.
     */
    private String publicId;

    /**
     * Stays null until the detail request succeeds, and is replaced each time that request runs
     * again. noAttention, attentionEvent and the clear action all dereference it.
     */
    private Subscription subscription;

    /**
     * Per-user preference store keyed by strings such as "notice:" + publicId.
     */
    private NoticeDB noticeDB;// 消息提醒设置

    private final Handler handler = new Handler();

    /**
     * True when the message list opened this screen. The message-list button then just finishes.
     */
    private boolean isFromMsgList;

    /**
     * The three DAO adapters are fetched once, when the activity instance is constructed.
     */
    private SubMsgDetailDaoAdapter subMsgDetailDaoAdapter = DBManager.getSubMsgDetailDaoAdapter();

    private SubMenuDaoAdapter subMenuDaoAdapter = DBManager.getSubMenuDaoAdapter();

    private SubscriptionDaoAdapter sDao = DBManager.getSubscriptionDaoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscription_detail);

        // getStringExtra returns null when the extra is absent. That null would then be
        // concatenated into keys such as "notice:null" and sent as the publicId parameter.
        publicId = getIntent().getStringExtra("publicId");
        isFromMsgList = getIntent().getBooleanExtra("isFromMsgList", false);
        // NoticeDB is scoped to the logged-in user's id, so reminder flags are kept per user.
        noticeDB = new NoticeDB(this, getLoginedUser().getUserId());

        // init starts the detail request before initPopupWindow creates attentionBtn. The success
        // callback writes to attentionBtn, so it has to run after onCreate returns.
        init();
        initPopupWindow();
        initPopupWindow2();
    }

    private void init()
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
        // The icon comes from the skin library, so it follows the current skin.
        rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.more_selector));
        rightBtnArea.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
        checkBox.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // The checkbox has already toggled when onClick runs, so isChecked is the new
                // state. It is also stored in the tag so the failure callback can restore the
                // previous state.
                boolean isChecked = ((CheckBox)view).isChecked();
                checkBox.setTag(isChecked);
                if (isChecked)
                {
                    // The server receives the string "1" to enable reminders and "0" to disable
                    // them. The boolean is what the success callback writes locally.
                    setSubscriptionNotice("1", true);
                }
                else
                {
                    setSubscriptionNotice("0", false);
                }
                

                // The choice is written locally at once, before the server answers. The success
                // callback then writes the same value again.
                noticeDB.setBooleanValue("notice:" + publicId, isChecked);
            }
        });
        gotoHistoryMsgList.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SubscriptionDetailActivity.this, SubscriptionMsgHistoryListActivity.class);
                intent.putExtra("publicId", publicId);
                // The icon URL is only passed once the detail has loaded. A tap before that opens
                // the history list without it.
                if (subscription != null)
                {
                    intent.putExtra("publicHeadIconUrl", subscription.getIconUrl());
                }
                startActivity(intent);
            }
        });
        attention.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                noAttention();
            }
        });
        gotoMsgList.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the message list launched this screen, finishing returns to that list
                // instead of stacking a second copy on top of it.
                if (isFromMsgList)
                {
                    finish();
                }
                else
                {
                    Intent intent = new Intent(SubscriptionDetailActivity.this, SubscriptionMsgListActivity.class);
                    intent.putExtra("publicId", publicId);
                    // Tells the message list that it was opened from this detail screen.
                    intent.putExtra("isFromDetail", true);
                    startActivity(intent);
                }

            }
        });
        noticeDB = new NoticeDB(this, getLoginedUser().getUserId());

        // Shows the locally stored reminder state first. The detail callback later overwrites both
        // this store entry and the checkbox with the server's value.
        boolean o = noticeDB.getNoticeState("notice:" + publicId);

        checkBox.setChecked(o);

        initDetail();

    }

    /**
     * Fetches the account by publicId and userId, stores it through sDao, fills the header and
     * info views, and then picks which follow controls to show. It runs on create and again after
     * a follow made through noAttention.
     */
    private void initDetail()
    {

        BaseHttpTask detailTask = new BaseHttpTask(this, true);
        detailTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results result)
            {
                // The object is whatever dataCallback below returned, which is the Subscription
                // that JsonEntityUtils built from the JSON. A null result leaves every view
                // unchanged.
                subscription = (Subscription)result.getObject();
                if (subscription != null)
                {
                    sDao.modifySubInfo(subscription);

                    title.setText(subscription.getName());

                    // The URL is held in a final local so the click listener below can open the
                    // full image. With an empty URL, the avatar gets neither an image nor a click
                    // listener, but it is still made visible.
                    final String uri = subscription.getIconUrl();
                    if (!Validators.isEmpty(uri))
                    {
                        BitmapUtils.loadImg4Url(SubscriptionDetailActivity.this, headIcon, uri, ImageEnums.AVATAR_SMALL_5R);

                        headIcon.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ActivityHelper.gotoViewImageActivity(SubscriptionDetailActivity.this, 2, 0, uri);
                            }
                        });
                    }
                    headIcon.setVisibility(View.VISIBLE);
                    subName.setText(subscription.getName());
                    // Shows the app's short number label, then a full-width colon, then the public
                    // code.
                    jalvilioIdView.setText(AreaPackageConfig.getAppShortNumber() + "：" + subscription.getPublicCode());
                    summaryView.setText(subscription.getIntroduction());

                    // 判断关注类型
                    attentionBtn.setTag(subscription.isAttention());

                    // Three cases. A fixed account shows neither the follow button nor the
                    // unfollow entry. A followed account shows the unfollow entry only when
                    // cancelEnable is set. Any other account shows the follow button and leaves
                    // optionArea and rightBtnArea as they are.
                    if (subscription.isFixedEnable())
                    {// 固定公众号
                        attention.setVisibility(View.GONE);
                        rightBtnArea.setVisibility(View.VISIBLE);
                        optionArea.setVisibility(View.VISIBLE);
                        attentionBtn.setVisibility(View.GONE);

                    }
                    else if (subscription.isAttention())
                    {// 已关注
                        attention.setVisibility(View.GONE);
                        rightBtnArea.setVisibility(View.VISIBLE);
                        attentionBtn.setVisibility(View.VISIBLE);
                        optionArea.setVisibility(View.VISIBLE);

                        if (subscription.isCancelEnable())
                        {
                            attentionBtn.setVisibility(View.VISIBLE);

                            attentionBtn.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {

                                    // Reads the follow state from subscription at click time. A
                                    // followed account asks for confirmation first, while any
                                    // other account is followed straight away.
                                    if (subscription.isAttention())
                                    {
                                        // 取消关注提示框
                                        AlterDialogUtils2.show(SubscriptionDetailActivity.this, new AlterDialogUtils2.OkOnclickListner()
                                        {
                                            @Override
                                            public void onClick(View view, DialogInterface dialog, int which)
                                            {
                                                // Resets this account's stored sub-menu date to 0
                                                // before the unfollow request is sent.
                                                noticeDB.setSubMenuDate(publicId, 0L);
                                                attentionEvent();
                                                dialog.dismiss();
                                            }
                                        }, new AlterDialogUtils2.CancelOnclickListner()
                                        {
                                            @Override
                                            public void onClick(View view, DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        }, "取消关注\"" + subscription.getName() + "\"后将不再收到其下发的消息", "取消关注", "取消");

                                    }
                                    else
                                    {
                                        // 重新关注
                                        attentionEvent();

                                    }
                                }

                            });
                        }
                        else
                        {
                            attentionBtn.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        // 新关注
                        attention.setVisibility(View.VISIBLE);
                    }
                    // 通知提醒
                    boolean b = true;
                    // Maps the server's noticeEnable: 1 gives true and 0 gives false. Any other
                    // value keeps the default true, so a noticeEnable of 2 turns reminders on.
                    if (subscription.getNoticeEnable() == 1)
                    {
                        b = true;
                    }
                    else if (subscription.getNoticeEnable() == 0)
                    {
                        b = false;
                    }
                    // The server's setting replaces whatever the user chose locally before this
                    // response.
                    noticeDB.setBooleanValue("notice:" + publicId, b);
                    checkBox.setChecked(b);
                }
            }
        });
        detailTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results result)
            {
                // On failure the screen keeps whatever it already shows and only displays the
                // server message.
                ToastUtils.displayTextShort(SubscriptionDetailActivity.this, result.getMessage());
            }
        });
        detailTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException
            {
                return JsonEntityUtils.getSubscription(jsonObject, getLoginedUser());
            }
        });
        // Every request in this class passes three Params in the same order: the login ticket, the
        // full URL, then the form fields.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/public/getPublicInfoById.htm";
        Params param2 = new Params(httpUrl);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("publicId", publicId);
        paramsMap.put("userId", getLoginedUser().getUserId());
        Params param3 = new Params(paramsMap);
        detailTask.execute(param1, param2, param3);

    }

    /**
     * 设置订阅号消息接收
     * 
     * @param isChecked
     */
    private void setSubscriptionNotice(final String isChecked, final boolean isSelect)
    {
        final BaseHttpTask setSubscriptionTask = new BaseHttpTask(this, false);
        setSubscriptionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results result)
            {
                noticeDB.setBooleanValue("notice:" + publicId, isSelect);
            }
        });
        setSubscriptionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results result)
            {
                // Restores the state from before the click. The click listener stored the new
                // state in the tag, so for example a box just checked has tag true, and a failure
                // unchecks it. The tag is always set before this runs, because the click listener
                // is the only caller.
                checkBox.setChecked(!(Boolean)checkBox.getTag());
            }
        });
        setSubscriptionTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException
            {
                // The response JSON is passed through unchanged, and the success callback ignores
                // it.
                return jsonObject;
            }
        });

        Params params1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/public/notice_setting.json";
        Params params2 = new Params(httpUrl);
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("userId", getLoginedUser().getUserId());
        hashMap.put("publicId", publicId);
        hashMap.put("noticeEnable", isChecked);
        Params params3 = new Params(hashMap);
        setSubscriptionTask.execute(params1, params2, params3);
    }

    /**
     * Follows the account from the follow button. On success it records the follow locally, then
     * calls initDetail so the views and the attentionBtn tag are reloaded from the server.
     */
    private void noAttention()
    {
        BaseHttpTask attentionTask = new BaseHttpTask(this, true);
        attentionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results result)
            {
                // Adds a local welcome message to this account's message store so the list has an
                // entry right after the follow.
                SubMsgDetail subMsgDetail = new SubMsgDetail("00000000000000000000000000000000", getLoginedUser().getUserId(), publicId, 1, "",
                        "您好，欢迎关注" + subscription.getName(), "", "", new Date(), false, false, "", "", false, "");
                subMsgDetailDaoAdapter.addDetails(subMsgDetail);// 添加默认消息

                // Marks the stored account as having a new message, with the welcome text as its
                // preview and now as its update time.
                subscription.setType(SubscriptionTypeEnum.NEWMSG);
                subscription.setContent("您好，欢迎关注" + subscription.getName());
                subscription.setIconUrl(subscription.getIconUrl());
                subscription.setId(subscription.getId());
                subscription.setUserId(getLoginedUser().getUserId());
                subscription.setName(subscription.getName());
                subscription.setPublicCode(subscription.getPublicCode());
                subscription.setUpdateTime(new Date());
                // Seeds the home page unread count for this account with 1, matching the single
                // welcome message.
                CacheUtils.setHomePageCache("noread_num" + subscription.getId(), 1);
                // Saves the account locally only when it is not already stored, then raises the
                // static SubscriptionActivity.isDataChanged flag.
                sDao.addSubscriptionIfNotExists(subscription);// 保存公众号
                SubscriptionActivity.isDataChanged = true;

                noticeDB.setBooleanValue("notice:" + publicId, true);// 默认接收提醒
                checkBox.setChecked(true);
                optionArea.setVisibility(View.VISIBLE);
                rightBtnArea.setVisibility(View.VISIBLE);
                attention.setVisibility(View.GONE);
                if (subscription.isCancelEnable())
                {
                    attentionBtn.setVisibility(View.VISIBLE);
                }
                initDetail();
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/public/changePublicAttention.htm";
        Params param2 = new Params(httpUrl);
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The type is "2" when subscription reports a follow and "1" otherwise. The same choice is
        // made in attentionEvent.
        if (subscription.isAttention())
        {
            paramsMap.put("type", "2");
        }
        else
        {
            paramsMap.put("type", "1");
        }
        paramsMap.put("publicId", subscription.getId());
        paramsMap.put("userId", getLoginedUser().getUserId());
        Params param3 = new Params(paramsMap);
        attentionTask.execute(param1, param2, param3);
    }

    /**
     * 关注/取消关注
     */
    private void attentionEvent()
    {

        BaseHttpTask attentionTask = new BaseHttpTask(this, true);
        attentionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results result)
            {

                // 更新缓存
                final boolean a = (Boolean)attentionBtn.getTag();
                // Unfollow path: deletes this account's messages, sub-menu and stored
                // subscription, and removes the "PTT" + publicId key from NoticeDB. It then opens
                // MainActivity and finishes this screen.
                if (a)
                {// 取消关注
                    subMsgDetailDaoAdapter.removeSubMsgsByPublicIdAndUserId(publicId, getLoginedUser().getUserId());// 取消关注删除本公众号消息
                    subMenuDaoAdapter.deleteSubMenu(publicId);
                    sDao.removeSubscriptionIfExists(publicId, getLoginedUser().getUserId());
                    getNoticeDB().removeKey("PTT" + publicId);// 直接从本地删除置顶公众号
                    attentionBtn.setTag(false);
                    optionArea.setVisibility(View.GONE);

                    Intent intent = new Intent(SubscriptionDetailActivity.this, MainActivity.class);
                    startActivity(intent);

                    SubscriptionActivity.isDataChanged = true;
                    finish();
                }
                else
                {

                    // Follow path: the same local bookkeeping as noAttention, but without
                    // reloading the detail. Here it also turns the entry red and sets its tag to
                    // true.
                    SubMsgDetail subMsgDetail = new SubMsgDetail("00000000000000000000000000000000", getLoginedUser().getUserId(), publicId, 1, "",
                            "您好，欢迎关注" + subscription.getName(), "", "", new Date(), false, false, "", "", false, "");
                    subMsgDetailDaoAdapter.addDetails(subMsgDetail);// 添加默认消息

                    subscription.setType(SubscriptionTypeEnum.NEWMSG);
                    subscription.setContent("您好，欢迎关注" + subscription.getName());
                    subscription.setIconUrl(subscription.getIconUrl());
                    subscription.setId(subscription.getId());
                    subscription.setUserId(getLoginedUser().getUserId());
                    subscription.setName(subscription.getName());
                    subscription.setPublicCode(subscription.getPublicCode());
                    subscription.setUpdateTime(new Date());
                    CacheUtils.setHomePageCache("noread_num" + subscription.getId(), 1);
                    sDao.addSubscriptionIfNotExists(subscription);// 保存公众号
                    SubscriptionActivity.isDataChanged = true;
                    attentionBtn.setBackgroundResource(R.drawable.userinfo_btn_red);
                    attentionBtn.setTag(true);
                    noticeDB.setBooleanValue("notice:" + publicId, true);// 默认接收提醒
                    checkBox.setChecked(true);
                    optionArea.setVisibility(View.VISIBLE);
                    rightBtnArea.setVisibility(View.VISIBLE);
                    attention.setVisibility(View.GONE);

                }
                // Re-enables the entry after either branch succeeds.
                attentionBtn.setEnabled(true);
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/public/changePublicAttention.htm";
        Params param2 = new Params(httpUrl);
        Map<String, String> paramsMap = new HashMap<String, String>();
        if (subscription.isAttention())
        {
            paramsMap.put("type", "2");
        }
        else
        {
            paramsMap.put("type", "1");
        }
        paramsMap.put("publicId", subscription.getId());
        paramsMap.put("userId", getLoginedUser().getUserId());
        Params param3 = new Params(paramsMap);
        attentionTask.execute(param1, param2, param3);
    }

    // 更多弹窗
    private void initPopupWindow()
    {
        RelativeLayout v = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.userinfo_popup, null);
        // setAlpha takes a value from 0 to 255, so 153 makes the background 60 percent opaque.
        v.getBackground().setAlpha(153);
        v.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });
        // attentionBtn has to be looked up here, because it lives in the popup layout and not in
        // the activity layout.
        attentionBtn = (TextView)v.findViewById(R.id.attentionBtn);

        Button okBtn = (Button)v.findViewById(R.id.popupOk);
        okBtn.setText("清空内容");
        okBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                popupWindow2.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

            }
        });
        Button cancleBtn = (Button)v.findViewById(R.id.popupCancel);
        cancleBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });
        // The popup is focusable and as wide as the parent. With outside touches allowed and a
        // background drawable set, a tap outside the popup dismisses it.
        popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    //  清空消息框
    private void initPopupWindow2()
    {
        // A second, separate inflation of the same layout. This copy shows the title text and acts
        // as the confirmation step for clearing content.
        RelativeLayout v = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.userinfo_popup, null);
        v.getBackground().setAlpha(153);
        v.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow2.dismiss();
            }
        });
        TextView textView = (TextView)v.findViewById(R.id.popupTitle);
        textView.setText("将删除该公众号的所有历史内容？");
        textView.setVisibility(View.VISIBLE);

        Button okBtn = (Button)v.findViewById(R.id.popupOk);
        okBtn.setText("确定");
        okBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Deletes all stored messages for this account and user, then removes the account
                // from the index through sDao. The account itself stays followed.
                subMsgDetailDaoAdapter.removeSubMsgsByPublicIdAndUserId(publicId, getLoginedUser().getUserId());//清空所有消息
                sDao.modifySubInfoToRemoveInIndex(subscription.getId(), subscription.getUserId());
                // Both popups are closed so the screen returns straight to the detail view.
                popupWindow2.dismiss();
                popupWindow.dismiss();
                ToastUtils.displayTextShort(SubscriptionDetailActivity.this, "消息内容已清空");
            }
        });
        Button cancleBtn = (Button)v.findViewById(R.id.popupCancel);
        cancleBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                popupWindow2.dismiss();
            }
        });
        // Configured like popupWindow, so a tap outside it also dismisses it.
        popupWindow2 = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow2.setOutsideTouchable(true);
        popupWindow2.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    protected void onDestroy()
    {

        super.onDestroy();
    }

}
