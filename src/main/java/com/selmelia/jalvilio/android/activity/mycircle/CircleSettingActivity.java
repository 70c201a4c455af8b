/*
 * Shows and edits the settings of either a circle or a chat group on one screen, with the mode
 * chosen in onCreate from the IS_CHAT_GROUP_SETTING extra. In chat mode the circle layout is
 * reused: the chat fields are pointed at the circle views and given new labels, and the dissolve,
 * quit and topic-notice rows are hidden. Each server change builds a BaseHttpTask with a parse
 * callback plus success and fail callbacks, then executes it with the login ticket, the endpoint
 * URL and a parameter map, in that order. Successful changes are copied into the local circle DAOs
 * and NoticeDB and announced by broadcast. A receiver registered at start updates the
 * posting-permission label when another screen reports a new count, and onDestroy unregisters it.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.chat.NameChangeActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.CircleInfoDao;
import com.selmelia.jalvilio.android.db.CircleMemberDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.CircleInfo;
import com.selmelia.jalvilio.android.entity.CircleMember;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.chat.MsgGroup;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils.CancelOnclickListner;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils.OkOnclickListner;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * writeTopicNumber, auditEnable, chatName and noticeDb are mutable state shared by the request
 * callbacks, the broadcast receiver and the label refresh code.
 */
public class CircleSettingActivity extends BaseActivity{

    /**
     * Request code used when starting NameChangeActivity; onActivityResult accepts a result only
     * when this code comes back together with RESULT_OK.
     */
    public static final int NAME_RESULT_CODE = 1565;
    /**
     * Extra key under which onActivityResult reads the returned group name.
     */
    public static final String NAME_RESULT_VALUE = "name";
    /**
     * Boolean extra that switches onCreate into chat-group mode; when it is absent the screen runs
     * in circle mode.
     */
    public static final String IS_CHAT_GROUP_SETTING = "is_chat_group_setting";
    /**
     * Serializable extra holding the MsgGroup; chat mode dereferences it without a null check, so
     * the intent must carry it in that mode.
     */
    public static final String MSG_GROUP = "msg_group";

    /**
     * Owner id from the intent, compared with the logged-in user's id in initCircleDetail; it
     * stays null in chat mode.
     */
    private String adminId;

    @InjectView(R.id.title)
    private CanDoubleClickTextView title;

    @InjectView(R.id.transfer_area)
    private RelativeLayout transferArea;

    @InjectView(R.id.need_check_area)
    private RelativeLayout checkLayout;

    @InjectView(R.id.need_check_area_desc_tv)
    private TextView nameDescTipTv;

    @InjectView(R.id.admin_set)
    private RelativeLayout adminSet;

    @InjectView(R.id.dissolution_circle)
    private Button dissolutionCircle;

    @InjectView(R.id.new_topic)
    private RelativeLayout newTopicArea;

    @InjectView(R.id.newTopic_checkbox)
    private CheckBox newTopic_checkbox;

    @InjectView(R.id.writeTopicPermission)
    private RelativeLayout writeTopicPermission;

    /**
     * These three are assigned only in initChatGroupSettingDetail, as aliases of
     * writeTopicPermission, permissionTip and permissionTipDescTv, and they stay null in circle
     * mode.
     */
    private RelativeLayout chatPermissionArea;
    private TextView chatPermissionTv;
    private TextView chatPermissionDescTv;

    @InjectView(R.id.writeTopicTip)
    private TextView writeTopicTip;

    @InjectView(R.id.permission_tip)
    private TextView permissionTip;
    @InjectView(R.id.writeTopicPermissionTipDesc)
    private TextView permissionTipDescTv;

    @InjectView(R.id.out_circle)
    private Button outCircle;

    @InjectView(R.id.tip)
    private TextView tip;

    @InjectView(R.id.transfer_area_des_tv)
    private TextView changeAdminTv;
    /**
     * Chat-mode aliases of transferArea and changeAdminTv, assigned in initChatGroupSettingDetail.
     */
    private RelativeLayout chatChangeAdminArea;
    private TextView chatChangeAdminDescTv;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    /**
     * Circle id from the intent; it keys every request map, DAO call and NoticeDB entry on this
     * screen.
     */
    private String circleId;
    @InjectView(R.id.checkValue)
    private TextView checkValueTip;

    // 当前用户是否为管理员
    private boolean isAdmin = false;
    /**
     * Join-audit mode as labelled by setCheckValue: 0 means no approval, 1 means approval needed
     * and 2 means nobody may join. It defaults to 1 when the intent has no auditEnable extra and
     * changes only after changeFlag succeeds.
     */
    private int auditEnable = 1;
    /**
     * Picker built by initPopWindow; a new dialog replaces it each time the join-mode row is
     * clicked.
     */
    private Dialog dialog;

    private CircleInfoDao circleInfoDao = DBManager.getCircleInfoDao();
    private CircleMemberDao circleMemberDao = DBManager.getCircleMemberDao();

    //是否是群聊的设置
    private boolean isChatSetting = false;
    private MsgGroup msgGroup  = null;

    /**
     * Chat-mode aliases of checkLayout, nameDescTipTv and checkValueTip; chatName holds the group
     * name currently shown, which is also passed to NameChangeActivity.
     */
    private RelativeLayout chatNameArea;
    private TextView chatNameDescTv;
    private TextView chatNameTv;
    private String chatName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The data intent is read without a null check, so the name screen must return an intent
        // whenever it reports RESULT_OK.
        if(requestCode == NAME_RESULT_CODE && resultCode == Activity.RESULT_OK){
            String nameStr = data.getStringExtra(NAME_RESULT_VALUE);
            chatNameTv.setText(nameStr);
            // Keeping chatName in step means the next launch of the name screen starts from the
            // edited name, not the original one.
            chatName = nameStr;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_setting);

        Intent intent = getIntent();
        if(intent.hasExtra(IS_CHAT_GROUP_SETTING)){
            isChatSetting = intent.getBooleanExtra(IS_CHAT_GROUP_SETTING, false);
        }

        // Chat mode registers the receiver, then loads data and starts the member request, and
        // only then relabels the views. The request callbacks write to chatPermissionTv, which
        // initChatGroupSettingDetail assigns, so they rely on that method having run before the
        // response arrives.
        if(isChatSetting){
            iniBroadCast();
            initChatSettingData();
            initChatGroupSettingDetail();
        }else {
            // Intent extras are read first because initView, initEvent, initCircleDetail and
            // getSettingTopic all use circleId, adminId or auditEnable. getSettingTopic also
            // creates noticeDb, which the checkbox listener set up in initView uses when clicked.
            initData();
            initView();
            iniBroadCast();
            initEvent();
            initCircleDetail();
            getSettingTopic();
        }
    }

    /**
     * <p>
     *     设置管理员权限页面
     * </p>
     */
    private void initCircleDetail(){
        // A null adminId makes equals return false, so the user is treated as an ordinary member.
        // This check runs at start and again once the member list has loaded.
        isAdmin = getLoginedUser().getUserId().equals(adminId);
        // Only the owner gets the dissolve button and the admin settings; everyone else is offered
        // the quit button instead.
        if(isAdmin){
            dissolutionCircle.setVisibility(View.VISIBLE);
            adminSet.setVisibility(View.VISIBLE);
            outCircle.setVisibility(View.GONE);
        }else{
            dissolutionCircle.setVisibility(View.GONE);
            adminSet.setVisibility(View.GONE);
            outCircle.setVisibility(View.VISIBLE);
        }
    }
    /**
     * <p>
     *     接受数据
     * </p>
     */
    private void initData(){
        Intent intent = getIntent();
        if(intent != null){
            circleId = intent.getStringExtra("circleId");
            adminId = intent.getStringExtra("adminId");
            auditEnable = intent.getIntExtra("auditEnable", 1);
        }
        // The label shows the stored count minus one, and both 0 and 1 give the owner-only text;
        // for example, a count of 4 reads as permission for 3 people. This is only a first value
        // until getServerPermission answers.
        writeTopicNumber = circleMemberDao.findMemberCount(circleId);
        if(writeTopicNumber != 0){
            if(writeTopicNumber == 1){
                permissionTip.setText("仅允许圈主发话题");
            }else {
                permissionTip.setText("允许"+(writeTopicNumber-1)+"人发话题");
            }
        }else{
            permissionTip.setText("仅允许圈主发话题");
        }
        getServerPermission();
    }

    /**
     * Chat-mode counterpart of initData: it also reads the MsgGroup and leaves adminId unset. The
     * permissionTip text set here is cleared again when initChatGroupSettingDetail relabels the
     * views.
     */
    private void initChatSettingData(){
        Intent intent = getIntent();
        if(intent != null){
            if(intent.hasExtra(IS_CHAT_GROUP_SETTING)){
                isChatSetting = intent.getBooleanExtra(IS_CHAT_GROUP_SETTING, false);
            }
            if(intent.hasExtra(MSG_GROUP)){
                msgGroup = (MsgGroup)intent.getSerializableExtra(MSG_GROUP);
            }
            circleId = intent.getStringExtra("circleId");
            auditEnable = intent.getIntExtra("auditEnable", 1);
        }
        writeTopicNumber = circleMemberDao.findMemberCount(circleId);
        if(writeTopicNumber != 0){
            if(writeTopicNumber == 1){
                permissionTip.setText("仅允许圈主发话题");
            }else {
                permissionTip.setText("允许"+(writeTopicNumber-1)+"人发话题");
            }
        }else{
            permissionTip.setText("仅允许圈主发话题");
        }
        getServerPermission();
    }

    /**
     * Requests the circle member list from the server and, when it returns, refreshes the
     * posting-permission label from the local member count.
     */
    private void getServerPermission(){
        BaseHttpTask circleMemberlistTask = new BaseHttpTask(this, true);
        //成功回调
        circleMemberlistTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // A null list leaves both labels and the owner check as they are.
                List<CircleMember> memberlist = (List<CircleMember>) result.getObject();
                if(memberlist != null){
                    // The count is read again from circleMemberDao rather than taken from the
                    // returned list. The minus-one rule applies here too, and any count up to 1
                    // shows the owner-only text.
                    writeTopicNumber = circleMemberDao.findMemberCount(circleId);
                    if(isChatSetting){
                        if(writeTopicNumber <=1){
                            chatPermissionTv.setText("仅允许群主发动态");
                        }else{
                            chatPermissionTv.setText("允许"+(writeTopicNumber-1)+"人发动态");
                        }
                    }else{
                        if(writeTopicNumber <=1){
                            permissionTip.setText("仅允许圈主发话题");
                        }else{
                            permissionTip.setText("允许"+(writeTopicNumber-1)+"人发话题");
                        }
                        // Repeats the owner check now that member data has arrived.
                        initCircleDetail();
                    }
                }
            }
        });
        //失败回调
        circleMemberlistTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // In circle mode this only shows the message. Chat mode also fills the label from
                // the count already held, because that label was blanked when the views were
                // relabelled.
                ToastUtils.displayTextShort(CircleSettingActivity.this, results.getMessage());
                if(isChatSetting){
                    if(writeTopicNumber <=1){
                        chatPermissionTv.setText("仅允许群主发动态");
                    }else{
                        chatPermissionTv.setText("允许"+(writeTopicNumber-1)+"人发动态");
                    }
                }
            }
        });
        //解析返回数据
        circleMemberlistTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject resultObj) throws JSONException {
                // Parsing is delegated to JsonEntityUtils.getMemberList with the circle id, the
                // member DAO and the current user id; successCallback casts result.getObject() to
                // a member list.
                return JsonEntityUtils.getMemberList(resultObj,circleId,circleMemberDao,getLoginedUser().getUserId());
            }
        });

        Params setParams = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() +"/circle/member.json";
        Params endParams = new Params(url);
        Map<String, String> pramMaps = new HashMap<String, String>();
        // updatestamp comes from the first stored member and is 0 when none is stored; chat mode
        // always sends 0 whatever is stored.
        long updatestamp = 0;
        List<CircleMember> memberlist = circleMemberDao.findMemberListById(circleId);
        if(!Validators.isEmpty(memberlist)){
            updatestamp = memberlist.get(0).getUpdatestamp();
        }
        pramMaps.put("updatestamp", isChatSetting ? "0" : String.valueOf(updatestamp));
        pramMaps.put("circleId", circleId);
        Params reqParam = new Params(pramMaps);
        // The argument order is ticket, endpoint URL, then request map, and every request on this
        // screen follows it.
        circleMemberlistTask.execute(setParams,endParams,reqParam);
    }

    /**
     * Turns the circle layout into the chat-group screen. It hides the circle-only rows, shows
     * admin settings to every user, and rewires the join-mode, permission and transfer rows to
     * group name, group posting permission and owner transfer.
     */
    private void initChatGroupSettingDetail() {
        title.setText("群设置");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dissolutionCircle.setVisibility(View.GONE);
        outCircle.setVisibility(View.GONE);
        newTopicArea.setVisibility(View.GONE);
        tip.setVisibility(View.GONE);
        adminSet.setVisibility(View.VISIBLE);

        writeTopicTip.setText("选择哪些成员可以发群动态");

        //群名称设置
        chatNameArea = checkLayout;
        chatNameDescTv = nameDescTipTv;
        chatNameTv = checkValueTip;
        chatNameDescTv.setText("群名称");
        // A null or empty group name becomes an empty string; any other name is trimmed.
        chatName = !TextUtils.isEmpty(msgGroup.getName()) ? msgGroup.getName().trim() : "";
        chatNameTv.setText(chatName);
        chatNameArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CircleSettingActivity.this, NameChangeActivity.class);
                // The result of NameChangeActivity comes back through onActivityResult under
                // NAME_RESULT_CODE.
                intent.putExtra("param_toid", msgGroup.getId());
                intent.putExtra("param_toname", chatName);
                startActivityForResult(intent, NAME_RESULT_CODE);
            }
        });

        chatPermissionArea = writeTopicPermission;
        chatPermissionDescTv = permissionTipDescTv;
        chatPermissionTv = permissionTip;
        // The label is left blank here and later filled by the member request callbacks or by the
        // count broadcast.
        chatPermissionTv.setText("");
        chatPermissionDescTv.setText("群动态发布权限");
        chatPermissionArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircleSettingActivity.this,WritePermissionChooseActivity.class);
                // Unlike the circle-mode handler, this one passes the group id and sets
                // ischatgroupwritepermission to true.
                intent.putExtra("circleId",msgGroup.getId());
                intent.putExtra("ischatgroupwritepermission",true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
            }
        });

        chatChangeAdminArea = transferArea;
        chatChangeAdminDescTv = changeAdminTv;
        chatChangeAdminDescTv.setText("转让群主");
        chatChangeAdminArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(CircleSettingActivity.this,ChooseCircleMemberActivity.class);
                intent.putExtra("circleId",msgGroup.getId());
                // The logged-in user is passed as the current owner, since chat mode has no
                // adminId extra.
                intent.putExtra("adminId",getLoginedUser().getUserId());
                intent.putExtra("isChangeAdmin",true);
                intent.putExtra("isChatGroupChangeAdmin",true);
                startActivity(intent);
            }
        });
    }

    /**
     * <p>
     *     初始化界面
     * </p>
     */
    private void initView(){
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("圈子设置");
        // setCheckValue depends on the auditEnable that initData read, which onCreate runs first.
        setCheckValue();
        //新话题是否提醒
        newTopic_checkbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is saved in the tag so the fail callback of setTopicNotice can
                // undo the change. NoticeDB is written right away, before the server answers.
                boolean isSelect = ((CheckBox)v).isChecked();
                newTopic_checkbox.setTag(isSelect);
                if (isSelect) {
                    setTopicNotice("1", true);
                } else {
                    setTopicNotice("0", false);
                }
                noticeDb.setBooleanValue("circle_new_msg" + circleId, isSelect);
            }
        });
    }

    /**
     * <p>
     *     获取新的话题提醒
     * </p>
     */
    private void getSettingTopic() {
        // Creates noticeDb for the current user. The checkbox first shows the stored state, and
        // the server's answer overwrites it later.
        noticeDb = new NoticeDB(this, getLoginedUser().getUserId());
        boolean o1 = noticeDb.getNoticeState("circle_new_msg" + circleId);
        newTopic_checkbox.setChecked(o1);
        // 请求服务端
        BaseHttpTask httpTask = new BaseHttpTask(this, true);
        // 回调成功
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                String o = (String) result.getObject();
                boolean b = true;
                // A reply of "1" means on and "0" means off; any other string keeps the default of
                // true.
                if (o.equals("1")) {
                    b = true;
                } else if (o.equals("0")) {
                    b = false;
                }
                noticeDb.setBooleanValue("circle_new_msg" + circleId, b);
                newTopic_checkbox.setChecked(b);
            }
        });
        // 失败回调
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            // On failure the locally stored state stays on screen.
            public void failCallback(Results result) {
            }
        });
        // 解析返回数据
        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            public Object dataCallback(JSONObject resulf) throws JSONException {
                return JsonEntityUtils.getNoticeEnable(resulf);
            }
        });
        // 组织相应的业务参数
        Params httpParams = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/check_notice_enable.json";
        Params plansParams = new Params(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        map.put("circleId", circleId);
        Params businessParams = new Params(map);
        // 执行异步http请求
        httpTask.execute(httpParams, plansParams, businessParams);
    }

    /**
     * <p>
     *     设置接受新的话题提示
     * </p>
     */
    private void setTopicNotice(String isChecked, final boolean isSelect) {
        // isChecked is the string sent as noticeSwitch, and isSelect is the matching boolean saved
        // on success.
        final BaseHttpTask httpTask = new BaseHttpTask(this, false);
        // 回调成功
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {

                noticeDb.setBooleanValue("circle_new_msg" + circleId, isSelect);

            }
        });
        // 失败回调
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // Sets the box to the opposite of the state the click handler saved in the tag,
                // undoing the click.
                newTopic_checkbox.setChecked(!(Boolean)newTopic_checkbox.getTag());
            }
        });
        // 解析返回数据
        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject resultObj) throws JSONException {
                // The raw JSON is passed through unchanged, and the success callback does not read
                // it.
                return resultObj;
            }
        });

        // 组织相应的业务参数
        Params httpParams = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/notice_setting.json";
        Params plansParams = new Params(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        map.put("circleId", circleId);
        map.put("noticeSwitch", isChecked);
        Params businessParams = new Params(map);
        // 执行异步http请求
        httpTask.execute(httpParams, plansParams, businessParams);
    }

    /**
     * Count behind the posting-permission label; it is set from circleMemberDao and overwritten by
     * the count broadcast.
     */
    private int writeTopicNumber = 0;
    private void iniBroadCast() {
        writeTopicNumberCast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // newNumber is shown as it arrives, without subtracting one: 0 gives the
                // owner-only text, and 2 reads as 2 people. Intents without the extra are ignored.
                if(intent != null && intent.hasExtra("newNumber")){
                    int newNumber = intent.getIntExtra("newNumber", 0);
                    writeTopicNumber = newNumber;
                    if(isChatSetting){
                        if(writeTopicNumber == 0){
                            chatPermissionTv.setText("仅允许群主发动态");
                        }else{
                            chatPermissionTv.setText("允许"+writeTopicNumber+"人发动态");
                        }
                    }else{
                        if(writeTopicNumber == 0){
                            permissionTip.setText("仅允许圈主发话题");
                        }else{
                            permissionTip.setText("允许"+writeTopicNumber+"人发话题");
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("circle.writeTopicNumberChange");
        // Registered on every start in both modes and released in onDestroy.
        registerReceiver(writeTopicNumberCast, filter);

    }

    private BroadcastReceiver writeTopicNumberCast;

    // 根据原来的审核设置来给予当前的设置
    public void setCheckValue() {
        // Values other than 0, 1 and 2 leave the label unchanged.
        switch (auditEnable) {
            case 0:
                checkValueTip.setText("无需圈主审核");
                break;
            case 1:
                checkValueTip.setText("需要圈主审核");
                break;
            case 2:
                checkValueTip.setText("拒绝任何人加入");
                break;
            default:
                break;
        }
    }

    /**
     * <p>
     *     设置popwindow的样式及功能
     * </p>
     */
    public void initPopWindow() {
        // The click handlers are added in the same order as the labels passed to show, so the
        // first label maps to 1, the second to 0 and the third to 2. Reordering either list needs
        // the same change in the other.
        List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                changeFlag(1);
            }

        });
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                changeFlag(0);
            }
        });
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                changeFlag(2);
            }
        });
        dialog = PopupWindowUtils.show(this, new String[]{"需要圈主审核", "无需圈主审核", "拒绝任何人加入"}, clicks, "", null, true);
    }

    /**
     * <p>
     *     设置界面的操作
     * </p>
     */
    private void initEvent() {

        // 设置圈子加入方式
        checkLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh picker is built on every click and stored in dialog before show is
                // called.
                initPopWindow();
                dialog.show();
            }

        });

        // 设置发话题权限
        writeTopicPermission.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircleSettingActivity.this,WritePermissionChooseActivity.class);
                // Circle mode passes only the circle id, without the chat-group flag.
                intent.putExtra("circleId",circleId);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
            }
        });

        // 转让管理员权限
        transferArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(CircleSettingActivity.this,ChooseCircleMemberActivity.class);
                intent.putExtra("circleId",circleId);
                intent.putExtra("adminId",adminId);
                intent.putExtra("isChangeAdmin",true);
                startActivity(intent);
            }
        });

        // 解散圈子
        dissolutionCircle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialogUtils.show(CircleSettingActivity.this, "确定要解散圈子吗？", null, "确定", new OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        // The dialog closes at once; the outcome arrives later through
                        // disbandCircle's callbacks.
                        disbandCircle();
                        dialog.dismiss();
                    }
                }, "取消", new CancelOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "", null);
            }
        });

        // 退出圈子
        outCircle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialogUtils.show(CircleSettingActivity.this, "确定要退出圈子吗？", null, "确定", new OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        // memberOut is given a fresh CircleInfo. The member number written
                        // locally is counted from the stored members after removal.
                        memberOut(new CircleInfo());
                        dialog.dismiss();

                    }
                }, "取消", new CancelOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "", null);
            }
        });
    }

    private NoticeDB noticeDb;

    /**
     * <p>
     *     成员退出所调用接口
     * </p>
     */
    private void memberOut(final CircleInfo circle) {
        // noticeDb is recreated here for the current user, so the success callback always has a
        // store for the hasQuit flag.
        noticeDb = new NoticeDB(this, getLoginedUser().getUserId());
        BaseHttpTask httpTask = new BaseHttpTask(this, false);
        // 回调成功
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            public void successCallback(Results result) {
                ToastUtils.displayTextShort(CircleSettingActivity.this, result.getMessage());
                //删除数据库操作
                circleMemberDao.removeMemberByIds(circleId, getLoginedUser().getUserId());
                circleInfoDao.updateMemberNum(circleMemberDao.findMemberCounts(circleId), circleId);
                circleInfoDao.modifyIn(0, circleId, getLoginedUser().getUserId());
                noticeDb.setBooleanValue("hasQuit" + circleId, true);
                // Sends the same disband.circle.broadcast action and circleId extra that
                // disbandCircle sends.
                Intent threadIntent = new Intent("disband.circle.broadcast");
                threadIntent.putExtra("circleId", circleId);
                sendBroadcast(threadIntent);
                // Goes back to MyCircleListActivity and closes this screen, since its settings no
                // longer apply to the user.
                Intent intent = new Intent(CircleSettingActivity.this,MyCircleListActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // 失败回调
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            public void failCallback(Results result) {
                ToastUtils.displayTextShort(CircleSettingActivity.this, result.getMessage());
            }
        });
        // 解析返回数据
        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            public Object dataCallback(JSONObject resultObj) throws JSONException {
                return resultObj;
            }
        });

        // 组织相应的业务参数
        Params httpParams = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/member_out.json";
        Params plansParams = new Params(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        map.put("circleId", circleId);
        Params businessParams = new Params(map);
        // 执行异步http请求
        httpTask.execute(httpParams, plansParams, businessParams);
    }

    /**
     * <p>
     *     更改圈子设置标记
     * </p>
     *
     * @param auditEnable 加入审核方式
     */
    private void changeFlag(final int auditEnable) {
        BaseHttpTask httpTask = new BaseHttpTask(this, false);
        // 回调成功
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                ToastUtils.displayTextShort(CircleSettingActivity.this, result.getMessage());
                // The parameter shadows the field, hence the qualified assignment. The field, the
                // DAO row and the label change only after the server accepts the new mode.
                CircleSettingActivity.this.auditEnable = auditEnable;
                circleInfoDao.modifyAuditEnable(auditEnable, circleId);
                setCheckValue();
                Intent threadIntent = new Intent("modify.setting.broadcast");
                // The broadcast carries no extras.
                sendBroadcast(threadIntent);
            }
        });
        // 失败回调
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            // On failure the label keeps showing the previous mode.
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(CircleSettingActivity.this, result.getMessage());
            }
        });
        // 解析返回数据
        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            public Object dataCallback(JSONObject resultObj) throws JSONException {
                return resultObj;
            }
        });
        // 组织相应的业务参数
        Params httpParams = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/audit_setting.json";
        Params plansParams = new Params(url);
        Map<String, String> map = new HashMap<String, String>();
        // Unlike the other requests on this screen, this one sends no userId.
        map.put("auditEnable", String.valueOf(auditEnable));
        map.put("circleId", circleId);
        Params businessParams = new Params(map);
        // 执行异步http请求
        httpTask.execute(httpParams, plansParams, businessParams);
    }

    /**
     * <p>
     *     解散圈子
     * </p>
     */

    private void disbandCircle() {
        BaseHttpTask httpTask = new BaseHttpTask(this, false);
        // 回调成功
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            public void successCallback(Results result) {
                ToastUtils.displayTextShort(CircleSettingActivity.this, result.getMessage());
                //删除数据库操作
                circleMemberDao.removeAllMemberById(circleId);
                circleInfoDao.removeDetailById(circleId);
                Intent threadIntent = new Intent("disband.circle.broadcast");
                threadIntent.putExtra("circleId", circleId);
                sendBroadcast(threadIntent);
                Intent intent = new Intent(CircleSettingActivity.this,MyCircleListActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // 失败回调
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(CircleSettingActivity.this, result.getMessage());
            }
        });
        // 解析返回数据
        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            public Object dataCallback(JSONObject resultObj) throws JSONException {
                return resultObj;
            }
        });
        // 组织相应的业务参数
        Params httpParams = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/disband.json";
        Params plansParams = new Params(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        map.put("circleId", circleId);
        Params businessParams = new Params(map);
        // 执行异步http请求
        httpTask.execute(httpParams, plansParams, businessParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before iniBroadCast has run.
        if(writeTopicNumberCast != null){
            unregisterReceiver(writeTopicNumberCast);
        }
    }
}
