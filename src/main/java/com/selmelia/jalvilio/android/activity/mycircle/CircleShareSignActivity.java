package com.selmelia.jalvilio.android.activity.mycircle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseTitle2Activity;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.CircleMemberDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.CircleMember;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.AutoListView;
import com.selmelia.jalvilio.android.view.NewProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 圈子-文章签阅情况
 */
public class CircleShareSignActivity extends BaseTitle2Activity{

    public static final String     PARAM_CIRCLEID           = "param.circleid";
    public static final String     PARAM_SHAREID            = "param.shareid";
    public static final String     PARAM_USERID             = "param.userid";

    @InjectView(R.id.signNameListView)
    private AutoListView           signNameListView;
    @InjectView(R.id.empty_view)
    private RelativeLayout         emptyView;
    /** 已阅明细个数，未阅明细个数 */
    @InjectView(R.id.signNumReceived)
    private TextView               signNumReceived;
    @InjectView(R.id.signNumUnReceived)
    private TextView               signNumUnReceived;

    private NewProgressDialog      newProgressDialog;

    /**
     * Page size for loadMore: each call moves at most this many entries from signItems into the
     * adapter's list.
     */
    private int                    pageSize                 = 10;                                 // 每一页展示10条
    private List<SignItem>         signItemList             =  new ArrayList<CircleShareSignActivity.SignItem>();
    private SignItemAdapter        signItemAdapter;

    private List<CircleMember>     memberList               = new ArrayList<CircleMember>();      // 所有的圈子成员
    private List<String>           memberIdsList            = new ArrayList<String>();            // 所有的圈子成员
    private String                 circleId;
    private String                 shareId;
    private String                 userId;
    private List<String>           signedIdsList            = new ArrayList<String>();            // 已签阅id
    private List<String>           signedList               = new ArrayList<String>();            // 已签阅
    private List<String>           unSignedIdsList;                                               // 未签阅
    private int                    receivedNum;                                                   // 已签阅
    private int                    unReceivedNum;                                                 // 未签阅
    private List<SignItem>         signItems;
    private int                    hasLoadCount             = 0;
    private CircleMemberDao circleMemberDao = DBManager.getCircleMemberDao();

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("阅读明细", new View.OnClickListener() {

            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_share_sign);

        circleId = getIntent().getStringExtra(PARAM_CIRCLEID);
        shareId = getIntent().getStringExtra(PARAM_SHAREID);
        userId = getIntent().getStringExtra(PARAM_USERID);
        initSignList();
    }

    /**
     * 签阅列表
     */
    private void initSignList(){
        // Empty message is blank because emptyView is attached below and shown instead when the
        // adapter has no rows.
        signNameListView.setNoDataMessage("");
        signNameListView.setRefreshEnable(false); // 不需要下拉刷新
        signNameListView.setHiddenFooter();
        signItemAdapter = new SignItemAdapter(signItemList, CircleShareSignActivity.this);
        signNameListView.setAdapter(signItemAdapter);
        signNameListView.setEmptyView(emptyView);

        signNameListView.setOnLoadListener(new AutoListView.OnLoadListener() {

            public void onLoad(){
                signNameListView.showFooter();
                // The 500 ms delay lets the footer render before the next page is appended;
                // loadMore(false) then tells the list the load finished.
                handler.postDelayed(new Runnable() {

                    public void run(){
                        loadMore(false);
                    }
                }, 500);
            }
        });
        SkinChooseUtil.setDrawableLeft(signNumReceived, R.drawable.sign_read_tip);
        loadCircleMemberList();//続いて、ネットワーク要求データの読み込み
    }

    /**
     * 加载圈子成员
     */
    private void loadCircleMemberList(){
        // Without a network nothing is requested, so the progress dialog never appears and the
        // list stays empty.
        if (!ContextUtils.hasNetwork(this)){
            ToastUtils.displayTextShort(this, "请先连接Wifi或蜂窝网络");
        }
        else{
        	// Locally stored members are read first so their first entry's updatestamp can be sent
        	// below; a non-null server list replaces them.
        	memberList = circleMemberDao.findMemberListById(circleId);
            newProgressDialog = new NewProgressDialog(this, "处理中");
            newProgressDialog.show();
            BaseHttpTask memberTask = new BaseHttpTask(this, false);
            memberTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @SuppressWarnings("unchecked")
                public void successCallback(Results result){
                    List<CircleMember> list = (List<CircleMember>) result.getObject();
                    if (list != null){
                    	memberList.clear();
                        memberList.addAll(list);
                    }
                    // With no members at all the sign list is never requested, so the progress
                    // dialog stays open and the counters keep their layout text.
                    if (!Validators.isEmpty(memberList)){
                        for (CircleMember circleMember : memberList){
                            circleMember.setShowName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
                                    circleMember.getUserId(), circleMember.getRealName()));
                            // memberIdsList only grows here, so every later set calculation is
                            // done against ids in memberList order.
                            memberIdsList.add(circleMember.getUserId());
                        }
                        loadDataFromServer();
                    }
                }
            });
            memberTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                public void failCallback(Results result){
                    ToastUtils.displayTextShort(CircleShareSignActivity.this, result.getMessage());
                    newProgressDialog.dismiss();
                    signNameListView.setLoadEnable(false);
                    signNameListView.setLoadError();
                }
            });
            memberTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                public Object dataCallback(JSONObject json) throws JSONException{
                    return JsonEntityUtils.getMemberList(json, circleId, DBManager.getCircleMemberDao(), getLoginedUser().getUserId());
                }
            });
            Params param = new Params(getLoginedUser().getTicket());
            String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/member.json";
            Params params1 = new Params(httpUrl);
            Map<String, String> paramValuesMap = new HashMap<String, String>();
            // Defaults to 0 when no local members exist; otherwise the first local member's
            // updatestamp is sent as-is.
            long minUpdatestamp = 0;
          	if(!Validators.isEmpty(memberList)){
                minUpdatestamp = memberList.get(0).getUpdatestamp();
            }
            paramValuesMap.put("updatestamp", String.valueOf(minUpdatestamp));
            paramValuesMap.put("circleId", circleId);
            Params param2 = new Params(paramValuesMap);
            memberTask.execute(param, params1, param2);
        }
    }

    /**
     * 加载签阅列表数据
     */
    private void loadDataFromServer(){
        BaseHttpTask signTask = new BaseHttpTask(this, false);
        signTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            public void successCallback(Results result){
                // The dialog opened in loadCircleMemberList is closed here, so both requests share
                // one progress dialog.
                newProgressDialog.dismiss();
                List<Map<String, String>> signList = (List<Map<String, String>>) result.getObject();
                if (!Validators.isEmpty(signList)){
                    for (Map<String, String> map : signList){
                        for (String key : map.keySet()){
                            // Each map in the server list contributes its keys as signed user ids;
                            // the values are ignored.
                            signedIdsList.add(key);
                        }
                    }
                }
                List<String> memberIdsListTemp = new ArrayList<String>(memberIdsList);

                List<String> notExitSignIds = new ArrayList<String>(signedIdsList);
                // Signed ids that are not current members are counted so they can be subtracted
                // from the read total below.
                notExitSignIds.removeAll(memberIdsListTemp); // 已签阅id集合中存在 非圈子成员的id
                int notExitSignCount = notExitSignIds.size();
                if (!Validators.isEmpty(memberIdsListTemp)){
                    // removeAll drops every occurrence, so a member listed twice is still treated
                    // as signed if signed once.
                    memberIdsListTemp.removeAll(signedIdsList); // 未签阅id集合 = 圈子所有成员 - 已签阅
                }

                unSignedIdsList = new ArrayList<String>(memberIdsListTemp);

                List<String> memberIdTemp = new ArrayList<String>(memberIdsList);
                memberIdTemp.removeAll(unSignedIdsList);
                // Signed = members minus unsigned, which keeps only member ids; outsiders who
                // signed are left out.
                signedList = new ArrayList<String>(memberIdTemp); // 已签阅=所有圈子人员id-未签阅的人员id
                // The own id is removed after signedList is built, so it is still counted as
                // signed there but never as unsigned.
                unSignedIdsList.remove(userId); // 去除自己的id
                // Uses the number of maps, not keys: e.g. 5 maps with 2 outsider ids gives 3, and
                // a negative result is clamped to 0.
                receivedNum = (signList.size() - notExitSignCount) > 0 ? (signList.size() - notExitSignCount) : 0;
                unReceivedNum = unSignedIdsList.size();

                List<SignItem> signItemHasList = new ArrayList<SignItem>(); // 已签阅列表
                List<SignItem> signItemNotList = new ArrayList<SignItem>(); // 未签阅列表
                for (CircleMember member : memberList){
                    // The viewer is never listed; the read count above may still include the
                    // viewer while the row list does not.
                    if (member.getUserId().equals(userId)){
                        continue;
                    }
                    if (signedList.contains(member.getUserId())){
                        SignItem signItem = new SignItem();
                        signItem.isSign = 1;
                        signItem.name = member.getShowName();
                        signItemHasList.add(signItem);
                    }
                    else if (unSignedIdsList.contains(member.getUserId())){
                        SignItem signItem = new SignItem();
                        signItem.isSign = 0;
                        signItem.name = member.getShowName();
                        signItemNotList.add(signItem);
                    }
                }
                // 先显示签阅的人员
                signItems = new ArrayList<SignItem>(signItemHasList);
                signItems.addAll(signItemNotList);
                // The adapter list is cleared and then refilled from hasLoadCount, which is not
                // reset here.
                signItemList.clear();
                loadMore(true);
                signNumReceived.setText("已读" + receivedNum + "人");
                signNumUnReceived.setText("未读" + unReceivedNum + "人");
                Intent intent = new Intent("circle.signedcount.update");
                // The broadcast sends the caller's list position (1 if none was passed) and the
                // read count for that row.
                intent.putExtra("position", getIntent().getIntExtra("position", 1));
                intent.putExtra("signedCount", receivedNum);
                sendBroadcast(intent);
            }

        });
        signTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            public void failCallback(Results result){
                newProgressDialog.dismiss();
                ToastUtils.displayTextShort(CircleShareSignActivity.this, result.getMessage());
                signNameListView.setLoadEnable(false);
                signNameListView.setLoadError();
            }
        });

        signTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            public Object dataCallback(JSONObject json) throws JSONException{
                return JsonEntityUtils.getCircleSignList(json);
            }
        });
        Params param = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/sign_list.json";
        Params params = new Params(httpUrl);
        Map<String, String> paramValuesMap = new HashMap<String, String>();
        paramValuesMap.put("circleId", circleId);
        paramValuesMap.put("shareId", shareId);
        paramValuesMap.put("userId", getLoginedUser().getUserId());
        Params param2 = new Params(paramValuesMap);
        signTask.execute(param, params, param2);
    }

    /**
     * 每次加载10条数据
     * 
     * @param isAdd
     *            是否为首次加载（首次加载不通知列表加载完成）
     */
    private void loadMore(boolean isAdd){
        // Items still waiting; e.g. 23 items with 20 loaded gives 3, so this call adds 3 instead
        // of 10.
        int beizhishu = signItems.size() - hasLoadCount;
        int loadResultSize = 0;
        for (int i = 0; i < (beizhishu < pageSize ? beizhishu : pageSize); i++){
            signItemList.add(signItems.get(hasLoadCount + i));
            loadResultSize ++;
        }
        hasLoadCount += loadResultSize;

        // On the first fill the list is not told a page finished; only scroll loads report their
        // result size.
        if (!isAdd){
            signNameListView.onLoadComplete();
            signNameListView.setResultSize(loadResultSize);
        }

        signItemAdapter.notifyDataSetChanged();
    }

    /**
     * 签阅词条信息
     */
    public static class SignItem{

        public String name;
        /**
         * 1 means read; any other value is shown as unread in gray.
         */
        public int     isSign;

        public SignItem(String name, int isSign){
            this.name = name;
            this.isSign = isSign;
        }

        public SignItem(){}
    }

    public class SignItemAdapter extends MBaseAdapter{

        private Context            context;
        private List<SignItem> signItemList;

        public SignItemAdapter(List<SignItem> signItemList, Context context){
            this.context = context;
            this.signItemList = signItemList;
        }

        public int getCount(){
            return signItemList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused because every row is a SignItemView of the same layout.
            if (convertView == null){
                convertView = new SignItemView(context);
            }
            SignItem sign = signItemList.get(position);
            ((SignItemView) convertView).bindData(sign);
            return convertView;
        }

        private class SignItemView extends LinearLayout{
            
            private TextView name;
            private TextView isSignText;

            public SignItemView(Context context){
                super(context);

                inflate(context, R.layout.circle_share_sign_item, this);

                name = (TextView) this.findViewById(R.id.name);
                isSignText = (TextView) this.findViewById(R.id.isSignText);
            }

            public void bindData(SignItem signItem){

                name.setText(signItem.name);
                isSignText.setText(signItem.isSign == 1 ? "已读" : "未读");
                int skinColor = SkinResourcesUtils.getColor(R.color.skin_color);
                isSignText.setTextColor(signItem.isSign == 1 ? skinColor : Color.parseColor("#878787"));

            }
        }
    }

}
