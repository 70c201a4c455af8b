/*
 * Shows the study tab: a header, an optional banner ad and a two-column grid of recommended apps.
 * Each time the view is created, it checks a timestamp in NoticeDB to see whether the
 * recommendation list is older than six hours. If so, it fetches the list from the server through
 * BaseHttpTask; otherwise it reads the list saved in StudyBaoFastDao. Either path fills dataMap
 * with the app list plus any cached ad fields. showPic and showApp then render from dataMap and
 * may post a scroll to the top. Clicking a grid cell starts a local or outside app and clears that
 * app's "new" badge.
 */
package com.selmelia.jalvilio.android.tabfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.StudyBaoFastDao;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.StudyBaoFast;
import com.selmelia.jalvilio.android.enums.AppTypeEnum;
import com.selmelia.jalvilio.android.enums.CommandEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.model.UserLogModel;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.view.CustomScrollView;
import com.selmelia.jalvilio.android.view.MyGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment2 extends BaseFragment{
    
    
    private static final String TAG = Fragment2.class.getSimpleName();
    
    @InjectView(R.id.frame_head_xxb)
    private RelativeLayout frameHead;
    @InjectView(R.id.frame_head_text)
    private TextView frameHeadText;
    @InjectView(R.id.grid_module_layout)
    private MyGridView gridModuleLayout;
    @InjectView(R.id.advertisement)
    private LinearLayout advertisement;
    @InjectView(R.id.image_banner)
    private ImageView imageBanner;
    
    @InjectView(R.id.scrollView)
    private CustomScrollView scrollView;
    
    private AppGridAdapter appGridAdapter = null;
    /**
     * Held weakly so the inflated layout can be reused when the view is re-created, without this
     * fragment alone keeping it alive.
     */
    protected WeakReference<View> mRootView;
    /**
     * State shared by loading and rendering: "aboveAppList" holds the app list, and ad keys such
     * as "recommendPic" and "recommendPicUrl" come from the cached ad map.
     */
    private Map<String,Object> dataMap = new HashMap<String,Object>();
    /**
     * Built from the logged-in user's site config in onCreateView and passed to startOutApp on
     * clicks.
     */
    private UserLogModel log = null;
    /**
     * The same list object the adapter reads; showApp refills it in place.
     */
    private List<StudyBaoFast> fastList = new ArrayList<StudyBaoFast>();
    
    private StudyBaoFastDao studyBaoFastDao = DBManager.getStudyBaoFastDao();
    /**
     * True when the list came from the server; both show methods then scroll to the top whatever
     * the current position.
     */
    private boolean isFirst = true;
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        LogUtils.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate end"); 
    }   
      
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        boolean needCreate = true;  
        // Reuse path: a view can have only one parent, so the cached root is detached from its old
        // container before it is returned again.
        if (mRootView == null || mRootView.get() == null) {  
        	View view = inflater.inflate(R.layout.frame_xxb, container, false);
            mRootView = new WeakReference<View>(view);  
        } else {  
            needCreate = false;  
            ViewGroup parent = (ViewGroup) mRootView.get().getParent();  
            if (parent != null) {  
                parent.removeView(mRootView.get());  
            }  
        }  
  
        if (needCreate) {  
            LogUtils.debug(TAG, "onCreateView");  
        }  
        View childView = mRootView.get();
        // Injection and loading run on every call, including the reuse path, so the data is
        // refreshed each time the view is created.
        ViewUtils.inject(this, childView);
        log = new UserLogModel(getLoginedUser().getWebsiteConfig());

        initView();
        
        if (needCreate) {  
            LogUtils.debug(TAG, "onCreateView end");  
        }  
        
        return childView;  
    }  
  
    @Override  
    public void onResume() {  
        super.onResume();  
    }  
      
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
    }  
  
    private void initView(){
        // Header first, then data; local data renders before this returns, and server data renders
        // when the success callback runs.
        initHeader();
        loadServerStudyRecommendData();
    }
    
    private void initHeader(){
    	// The title text comes from AreaPackageConfig given "学习", and the head background uses the
    	// default skin.
    	frameHeadText.setText(AreaPackageConfig.getTopName("学习"));
        SkinChooseUtil.setHeadBackground(this.getContext(), LoginedUser.SKIN_DEFAULT, frameHead);
    }
    
    private void loadServerStudyRecommendData(){
        // Age check: a last update at 08:00 plus 360 minutes gives 14:00. At 13:00 that is not
        // before now, so local data is used; at 15:00 it is, so the server is asked.
        long lastUpdateTime = getNoticeDB().getLongValue("study.bao.last.update.time");
        Date luDate = new Date(lastUpdateTime);
        Date nowDate = new Date();
        if(DateUtils.addMinute(luDate, 360).before(nowDate)){
            //请求服务器获取
            LogUtils.debug(TAG, "学习宝页面--请求服务器推荐数据");
        	isFirst = true;
            BaseHttpTask wareHttpTask = new BaseHttpTask(getContext(), false);
            wareHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public void successCallback(Results results) {
                    // The timestamp is set only on success, so a failed request leaves it
                    // unchanged and the next view creation asks again.
                    getNoticeDB().setLongValue("study.bao.last.update.time", System.currentTimeMillis());
                    dataMap.clear();
                    
                    List<StudyBaoFast> studyList = (List<StudyBaoFast>)results.getObject();
                    Map<String,Object> objMap = new HashMap<String,Object>();
                    
                    objMap.put("aboveAppList", studyList);
                    dataMap.putAll(objMap);
                    
                    // Ad fields come from the cache, not from this response; their keys are merged
                    // into dataMap next to the app list.
                    Object advertisementObj = CacheUtils.getObjectFromCache(("study.bao.ad.data"));
                    if(advertisementObj != null){
                        LogUtils.debug(TAG, "学习宝页面--服务器有广告数据");
                        Map<String,Object> advmentMap = (Map<String,Object>)advertisementObj;
                        dataMap.putAll(advmentMap);
                    }else{
                        LogUtils.debug(TAG, "学习宝页面--服务器无广告数据");
                    }
                    showStudyRecommendData();

                }
            });
            wareHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException {
                    // Turns the JSON response into recommendation entries for the current user,
                    // with NoticeDB passed along.
                    return JsonEntityUtils.getStudyBaoRecommendList(jsonObject, getLoginedUser().getUserId(), false, getNoticeDB());
                }
            });
            // Three positional Params: the login ticket, the request URL built on the site's base
            // URL, and query fields for user, map type, owner type and school.
            Params ticketParams = new Params(getLoginedUser().getTicket());
            String appUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/app/getMyAppList.json";
            Params urlParams = new Params(appUrl);
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("mapType", getLoginedUser().getMapType() + "");
            paramMap.put("userId", getLoginedUser().getUserId());
            paramMap.put("ownerType", getLoginedUser().getUserType().getValue() + "");
            paramMap.put("schoolId", getLoginedUser().getSchoolId());
            Params mapParams = new Params(paramMap);
            wareHttpTask.execute(ticketParams, urlParams, mapParams);
        }else{
        	isFirst = false;
            dataMap.clear();
            LogUtils.debug(TAG, "学习宝页面--加载本地推荐数据");
            // The local path reads this user's saved recommendation list, with an empty second
            // filter.
            List<StudyBaoFast> localData = studyBaoFastDao.findRecommendListByUserId(getLoginedUser().getUserId(), "");
            Map<String,Object> objMap = new HashMap<String,Object>();
            
            objMap.put("aboveAppList",localData);
            dataMap.putAll(objMap);
           
            
            Object advertisementObj = CacheUtils.getObjectFromCache(("study.bao.ad.data"));
            if(advertisementObj != null){
                LogUtils.debug(TAG, "学习宝页面--本地有广告数据");
                Map<String,Object> advmentMap = (Map<String,Object>)advertisementObj;
                dataMap.putAll(advmentMap);
            }else{
                LogUtils.debug(TAG, "学习宝页面--本地无广告数据");
            }
            showStudyRecommendData();
        }
    }

    private void showStudyRecommendData(){
        showPic();
        showApp();
    }
    
    private void showApp(){
        LogUtils.debug(TAG, "学习宝页面--显示推荐应用app展示");
        
        fastList.clear();
        if(dataMap.get("aboveAppList") != null){
        	// Copied into fastList instead of replacing it, because the adapter holds a reference
        	// to that list.
        	fastList.addAll((List<StudyBaoFast>) dataMap.get("aboveAppList"));
        }
        
        // The adapter is created once; later loads only pass it the list and refresh it.
        if (appGridAdapter == null) {
            appGridAdapter = new AppGridAdapter(getContext(), fastList);
            gridModuleLayout.setAdapter(appGridAdapter);
        }
        else {
            appGridAdapter.notifyDataSetChanged(fastList);
        }
        
        // Scrolls when the data is fresh from the server or the user has scrolled away; a local
        // load that is already at the top stays put.
        if(isFirst || scrollView.getScrollY() != 0){
        	//不在顶部，需要滚动
        	LogUtils.debug(TAG, "不在顶部，需要滚动");
        	moveToTop();
        }
        
    }
    
    private void showPic(){
        LogUtils.debug(TAG, "学习宝页面--显示广告pic展示");
        // A missing or empty picture hides the whole ad area.
        String recommendPic = (String) dataMap.get("recommendPic");
        if(recommendPic == null){
        	recommendPic = "";
        }
        if(!Validators.isEmpty(recommendPic)){
            advertisement.setVisibility(View.VISIBLE);
            BitmapUtils.loadImg4Url(getContext(), imageBanner, recommendPic, ImageEnums.IMAGE_L_R);
            imageBanner.setOnClickListener(new NoDoubleClickListener(){

                @Override
                public void onNoDoubleClick(View v) {
                    // The URL is read at click time, so it reflects dataMap after any later
                    // reload.
                    Object url = dataMap.get("recommendPicUrl");
                    if(url != null){
                        String linkUrl = (String) url;
                        if(!Validators.isEmpty(linkUrl)){
                            CommonWebViewActivity.showWebViewPageByUrl(getContext(), linkUrl, true);
                            LogUtils.info(TAG, "图片的链接地址是========" + linkUrl);
                        }
                    }
                }
            });
        }else{
            advertisement.setVisibility(View.GONE);
        }
        
        if(isFirst || scrollView.getScrollY() != 0){
        	//不在顶部，需要滚动
        	LogUtils.debug(TAG, "不在顶部，需要滚动");
        	moveToTop();
        }
        
    }
    
    private void moveToTop(){
    	// Posted to the activity's handler so the scroll runs as a later message, after the
    	// current one has finished.
    	getHandler().post(new Runnable(){

			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_UP);  
			}});
    }
    
    /**
     * Holds a cell's child views in the convert view's tag, so recycled cells skip findViewById.
     */
    private static class GridViewHolder{
        RelativeLayout appLayout;
        ImageView appIcon;
        ImageView studyNew;
        TextView appName;
        TextView appRemark;
    }
    
    private class AppGridAdapter extends BaseAdapter {

        private final Context context;
        private List<StudyBaoFast> fastList;

        public AppGridAdapter(Context context,List<StudyBaoFast> fastList){
            this.context = context; 
            this.fastList = fastList;
        }

        @Override
        public int getCount() {
        	// Pads the count up to a multiple of the column count so the last row is full. With 2
        	// columns, 5 apps give 5%2=1 and 2-1=1, so 6 cells. 4 apps give remainder 0 and 2-0=2,
        	// which fails the < col test, so 4 cells.
        	int col = 2;//显示列数
        	if(col - fastList.size()%col > 0 && col - fastList.size()%col < col){
        		return fastList.size() + col - fastList.size()%col;
        	}
            return fastList.size();
        }

        @Override
        public Object getItem(int position) {
            // Only positions below fastList.size() have an item.
            return fastList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new GridViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gridview_studybao_item, null);
                viewHolder.appLayout= (RelativeLayout) convertView.findViewById(R.id.appLayout);
                viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
                viewHolder.appName = (TextView) convertView.findViewById(R.id.appName);
                viewHolder.appRemark = (TextView) convertView.findViewById(R.id.appRemark);
                viewHolder.studyNew = (ImageView) convertView.findViewById(R.id.study_new);
                
                
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            // Positions at or past the list size are padding cells.
            if(position < fastList.size()){
	            // Captured as final so the click listener opens this cell's app.
	            final StudyBaoFast fast = fastList.get(position);
	            if (Validators.isEmpty(fast.getAppLogo())) {
	                viewHolder.appIcon.setImageResource(R.drawable.avatar_default);
	            }
	            else {
	                BitmapUtils.loadImg4Url(getContext(), viewHolder.appIcon, fast.getAppLogo(), ImageEnums.AVATAR_SMALL);
	            }
	            
	            viewHolder.appName.setText(fast.getAppName());
	            viewHolder.appRemark.setText(fast.getRemark());
	            final String appCode = fast.getCode();
	            boolean isShowNew = true;
	            // The badge flag is keyed by app id and is set once that app has been opened.
	            boolean isClick = getNoticeDB().getBooleanValue(fast.getAppId());
	            // These two app codes never show the badge.
	            if (AppTypeEnum.ZXZY.getCode().equals(appCode) 
	                    || AppTypeEnum.KYZY.getCode().equals(appCode)) {
	                isShowNew = false;
	            }
	            if (isShowNew && !isClick) {
	                viewHolder.studyNew.setVisibility(View.VISIBLE);
	            }else{
	                viewHolder.studyNew.setVisibility(View.GONE);
	            }
	            // Badge view captured so the listener can hide it on click.
	            final ImageView imageView = viewHolder.studyNew;
	            viewHolder.appLayout.setOnClickListener(new NoDoubleClickListener(){
	                @Override
	                public void onNoDoubleClick(View v) {
	                    // A non-empty code marks a built-in app, and the user id and type are
	                    // saved to preferences before launch. Without a code, the entry opens as
	                    // an outside app using the fragment's log.
	                    if (!Validators.isEmpty(appCode)) {
	                        PreferenceModel preferenceModel = getPreferenceModel();
	                        preferenceModel.putString("xsyyUserId", getLoginedUser().getUserId());
	                        preferenceModel.putInt("xsyyOwnerTyp", getLoginedUser().getUserType().getValue());
	                        startLocalApp(appCode);
	                    }
	                    else {
	                        startOutApp(log, fast, false);
	                    }
	                    // Recorded after either kind of launch, so the badge stays hidden on later
	                    // renders; it is also hidden on this cell right away.
	                    getNoticeDB().setBooleanValue(fast.getAppId(), true);
	                    imageView.setVisibility(View.GONE);
	                }
	                
	            });
            }
            else {
                // A recycled cell may still show a previous app and listener, so padding cells are
                // blanked and made unclickable.
                viewHolder.appIcon.setImageDrawable(null);
                viewHolder.appName.setText("");
                viewHolder.appRemark.setText("");
                viewHolder.studyNew.setVisibility(View.GONE);
                viewHolder.appLayout.setOnClickListener(null);
            }
            return convertView;
        }

        public void notifyDataSetChanged(List<StudyBaoFast> fastList){
            // Replaces the list the adapter reads before redrawing.
            this.fastList = fastList;
            notifyDataSetChanged();
        }
        
        
        
    }

    @Override
    public boolean callByActivity(int command, Object ... data) {
        LogUtils.debug(TAG, "command = " +command);
        // frameHead is null until onCreateView has injected the views; in that case the command
        // goes straight to the parent.
        if (frameHead == null) {
            return super.callByActivity(command, data);
        }
        if (CommandEnum.ALL_NEW.getValue() == command) {
           
        }
        return super.callByActivity(command, data); 
    }


}
