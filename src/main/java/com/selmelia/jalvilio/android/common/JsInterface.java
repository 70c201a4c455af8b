/*
 * Bridges script in a web page to native app features. The page calls onReceiveValue with a JSON
 * array of action objects, and each one is dispatched by its actionType. Depending on the type, it
 * starts activities, sends broadcasts, starts Alipay or WeChat payments, or passes values to the
 * host's JSCallBack. Replies to the page are "javascript:" URLs loaded into webView, posted
 * through handler or WebView.post, mostly via doJs. setWebView must be called before any action
 * that replies, and setLoginedUser before getUserInfo, clearLoginToken or loadUrl. Background
 * tasks started with ThreadUtils share these fields with the bridge and UI threads.
 */
package com.selmelia.jalvilio.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.OAuthTwoActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.activity.subscription.FullScreenForWebviewVideo;
import com.selmelia.jalvilio.android.activity.subscription.SubscriptionDetailActivity;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.HeadParam;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.WXPayEntity;
import com.selmelia.jalvilio.android.tabfragment.XSYYActivity;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.Rom;
import com.selmelia.jalvilio.android.util.SecurityUtils;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.weixin.WXPay;
import com.zbar.lib.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsInterface {
	private static final String TAG = "JsInterface";
	
	/**
	 * Intent extra keys used by the broadcasts from showVoiceBox, startVideoRecord, showPhotoBox
	 * and showHideCommentBox; receivers must read the values with these same keys.
	 */
	public static final String PARAM_UNIQUE_ID = "param.unique.id";
	public static final String PARAM_COMMENT_TYPE = "param.comment.type";
	public static final String PARAM_AUDIO_FORMAT = "param.audio.format";
	public static final String PARAM_PHOTO_NUM = "param.photo.num";
	
	/**
	 * Target of every reply; handler posts at isSoftInstalled and startAuth use it directly, while
	 * doJs skips the reply when it is null.
	 */
	private WebView webView;
	private Activity activity;
	private Context context;
	private LoginedUser loginedUser;
	/**
	 * Optional host callback; quickBtn, share and getPublicInfo check it for null and otherwise
	 * drop the request.
	 */
	private JSCallBack jsCallBack;
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs this object, and
	 * posted runnables run on that thread.
	 */
	private Handler handler = new Handler();
	
	public JsInterface(Activity activity,Context context) {
		this.activity = activity;
		this.context = context;
	}
	
	public interface JSCallBack{
		/**
		 * 快捷按钮
		 * @param iconUrl
		 * @param quickName
		 * @param fn
		 */
		void setQuickBtn(String iconUrl,String quickName,String fn);
		
		/**
		 * 分享
		 * @param iconUrl
		 * @param title
		 * @param remark
		 * @param shareUrl
		 */
		void sendShare(String iconUrl,String title,String remark,String shareUrl,int popupType,List<String> innerTypeList);
		
		/**
		 * 获取系统号信息
		 * @param squareImgUrl
		 * @param title
		 * @param remark
		 * @param iconUrl
		 * @param pId
		 */
		void sendSysSubInfo(String squareImgUrl,String title,String remark,String iconUrl,String pId);
	}
	
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public void setLoginedUser(LoginedUser loginedUser) {
		this.loginedUser = loginedUser;
	}

	public void setJsCallBack(JSCallBack jsCallBack) {
		this.jsCallBack = jsCallBack;
	}

	/**
	 * Entry point called from page script through the JavaScript bridge, possibly off the UI
	 * thread. That is why WebView work is posted and not run inline.
	 */
	@JavascriptInterface
	public void onReceiveValue(String jsonData){
		LogUtils.debug(TAG, jsonData);
		// One catch covers the whole loop, so an exception in any entry also stops every later
		// entry in the same array.
		try {
			// Expects text such as [{"actionType":"viewImage","urls":["a","b"],"index":1}]; each
			// element is handled independently by actionType.
			JSONArray jsonArray = JSON.parseArray(jsonData);
			//逐个处理页面发来的请求
            for (int i=0;i<jsonArray.size();i++) {
            	JSONObject jsonObject = jsonArray.getJSONObject(i);
            	LogUtils.info(TAG, "webView页面请求数据===="+jsonObject.toJSONString());
            	String actionType = jsonObject.getString("actionType");
            	String name = jsonObject.getString("name");
            	String src = jsonObject.getString("src");
            	// urls stays null when "urls" is missing or empty; otherwise it is copied into a
            	// String array for the image viewer.
            	JSONArray imageUrlss = jsonObject.getJSONArray("urls");
            	String[] urls = null;
            	if(imageUrlss != null && imageUrlss.size() > 0){
           			urls = new String[imageUrlss.size()];
            		imageUrlss.toArray(urls);
            	}
            	// fastjson getIntValue yields 0 when the key is absent, so a missing index opens
            	// the first image.
            	int index = jsonObject.getIntValue("index");
            	if("viewImage".equals(actionType)){
            		// With urls ["a","b"] and index 1 the viewer opens on "b"; the 2 is passed on
            		// unchanged.
            		ActivityHelper.gotoViewImageActivity(context, 2, index, urls);
            	}else if("viewPublicInfo".equals(actionType)){
            		String publicId = jsonObject.getString("publicId");
            		Intent intent = new Intent(context, SubscriptionDetailActivity.class);
        			intent.putExtra("publicId", publicId);
        			context.startActivity(intent);
            	}else if("fullScreen".equals(actionType)){
            		Intent intent = new Intent(context, FullScreenForWebviewVideo.class);
    				intent.putExtra("src", src);
    				context.startActivity(intent);
            	}else if("isSoftInstalled".equals(actionType)){
            		// pi is null when the named package is not installed, and the page then
            		// receives "{}" with no version fields.
            		PackageInfo pi = ContextUtils.getPackageInfo(context, name);
            		final JSONObject json=new JSONObject();
            		if(pi != null){ 
            			json.put("vCode", pi.versionCode);
            			json.put("vName", pi.versionName);
            		}
            		// The JSON is wrapped in single quotes, so doAfterCheckInstalled receives it
            		// as a string, not as an object literal.
            		handler.post(new Runnable() {
						public void run() {
							webView.loadUrl("javascript:doAfterCheckInstalled('" + json.toString() + "');");
						}
					});
            	}else if("quickPayServer".equals(actionType)){
            		String payInfo = jsonObject.getString("payInfo");
            		String fn = jsonObject.getString("fn");
            		quickPay(payInfo, fn);
            	}else if("startAuth".equals(actionType)){
            		final String appId = jsonObject.getString("appId");
            		final String state = jsonObject.getString("state");
            		// Posted to handler because loadAuthUrl works on the WebView, which must not
            		// be touched from the bridge thread.
            		handler.post(new Runnable() {
						public void run() {
		            		OAuthTwoActivity.loadAuthUrl(webView,loginedUser, appId, state);
						}
            		});
            	}else if("appDetail".equals(actionType)){
            		
            	}else if("windowClose".equals(actionType)){
            		// Finishing the activity does not stop the loop; later entries in the same
            		// array are still processed.
            		activity.finish();
            	}else if("copyUrl".equals(actionType)){
            		String url = jsonObject.getString("url");
            		BaseActivityUtils.ClipboardUse(url, context);
            	}else if("quickBtn".equals(actionType)){
            		String iconUrl = jsonObject.getString("iconUrl");
            		String quickName = jsonObject.getString("quickName");
            		String fn = jsonObject.getString("fn");
            		if(jsCallBack != null) jsCallBack.setQuickBtn(iconUrl, quickName, fn);
            	}else if("share".equals(actionType)){
            		String iconUrl = jsonObject.getString("iconUrl");
            		String title = jsonObject.getString("title");
            		String remark = jsonObject.getString("remark");
            		String shareUrl = jsonObject.getString("shareUrl");
            		int popupType = jsonObject.getIntValue("popupType");
            		// innerType is an array in the request and is converted to a list of strings
            		// for the share popup.
            		List<String> innerTypeList = JsonEntityUtils.getListFromJsonArray(jsonObject.getJSONArray("innerType"));
            		if(null != jsCallBack) jsCallBack.sendShare(iconUrl, title, remark, shareUrl,popupType,innerTypeList);
            	}else if("getPublicInfo".equals(actionType)){
            		String squareImgUrl = JsonEntityUtils.getNotNullString(jsonObject, "squareImgUrl");
            		String title = JsonEntityUtils.getNotNullString(jsonObject, "title");
            		String remark = JsonEntityUtils.getNotNullString(jsonObject, "remark");
            		String iconUrl = JsonEntityUtils.getNotNullString(jsonObject, "iconUrl");
            		String pId = JsonEntityUtils.getNotNullString(jsonObject, "publicId");
            		if(null != jsCallBack) jsCallBack.sendSysSubInfo(squareImgUrl, title, remark, iconUrl,pId);
            	}else if("startQrcodeScan".equals(actionType)){
            		Intent intent = new Intent(context,CaptureActivity.class);
    				intent.putExtra("is_from_webview", true);
    				// The scan result returns to the hosting activity's onActivityResult under the
    				// request code SAO_YI_SAO. The extra marks the scan as started from a web
    				// page.
    				activity.startActivityForResult(intent, CommonWebViewActivity.SAO_YI_SAO);
            	}else if("getUserInfo".equals(actionType)){
            		// This return leaves onReceiveValue entirely, so remaining entries in the
            		// array are not handled when no user is set.
            		if (loginedUser == null) {
            			return;
    				}
            		// The token is the user id encrypted with the fixed key; an empty id is
            		// encrypted as the empty string instead.
            		final String token;
            		if(Validators.isEmpty(loginedUser.getUserId())){
            			token = SecurityUtils.encrypt("", "abcd1234ABCD1234");
            		}else{
            			token = SecurityUtils.encrypt(loginedUser.getUserId(), "abcd1234ABCD1234");
            		}
            		final String szxyUserId;
            		if(Validators.isEmpty(loginedUser.getSyncUserId())){
            			szxyUserId = "";
            		}else{
            			szxyUserId = loginedUser.getSyncUserId();
            		}
            		JSONObject jsonObj = new JSONObject();
                	jsonObj.put("token", token);
                	jsonObj.put("szxyUserId", szxyUserId);
					// Unlike isSoftInstalled, the object is inserted unquoted, so doAfterGetInfo
					// receives a JavaScript object literal.
					String js = "javascript:doAfterGetInfo(" + jsonObj.toJSONString() + ");";
					LogUtils.debug(TAG, "获取用户信息json串"+js);
                	doJs(js);
            	}else if("startAppCode".equals(actionType)){
            		final int appType = jsonObject.getIntValue("appType");
            		final String appCode = JsonEntityUtils.getNotNullString(jsonObject, "appCode");
            		
            		// userId, ownerType, salt and key describe the signed request that the
            		// background task verifies before starting anything.
            		final String userId = JsonEntityUtils.getNotNullString(jsonObject, "userId");
            		final int ownerType = jsonObject.getIntValue("ownerType");
            		final long salt = jsonObject.getLongValue("salt");
            		final String key = JsonEntityUtils.getNotNullString(jsonObject, "key");
            		
            		// key is deliberately left out of paramsMap: it is the signature that the
            		// digest computed over these five values must equal.
            		final Map<String, String> paramsMap = new HashMap<String, String>();
            		paramsMap.put("appType", String.valueOf(appType));
            		paramsMap.put("appCode", appCode);
            		
            		paramsMap.put("userId", userId);
            		paramsMap.put("ownerType", String.valueOf(ownerType));
            		paramsMap.put("salt", String.valueOf(salt));
            		
            		LogUtils.debug(TAG, "paramsMap:" + paramsMap.toString());
            		
            		//网络异步，所以异步回调..
            		ThreadUtils.schedule(new Runnable() {
						public void run() {
							boolean success = false;
							String message = "";
							LogUtils.debug(TAG, "getcontext:" + context);
							if(ContextUtils.hasNetwork(context)){
								// Stays 0 if the connection throws; URLConnection.getDate also
								// returns 0 when the response carries no Date header.
								long netTime = 0L;
								
								try {
									URL url = new URL("http://open.provider.example");// 取得资源对象
									URLConnection uc = url.openConnection();// 生成连接对象
									uc.connect();
									netTime = uc.getDate();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								long systemTime = 0L;
								try {
									// netTime is 0 or a positive epoch value here, so systemTime
									// is always read from the device clock.
									if(netTime >= 0){
										systemTime = System.currentTimeMillis();
									}
									LogUtils.debug(TAG, "网络时间：" + DateUtils.date2String(new Date(netTime), "yyyy-MM-dd HH:mm:ss.SSS"));
									
									// Line breaks are removed from the computed digest before it
									// is compared with the page's key.
									String myKey = SecurityUtils.getHttpParamsSecuryDesKey(paramsMap, "abcd1234ABCD1234").replaceAll("\n", "");
									LogUtils.debug(TAG, "key:" + key + "; myKey:" + myKey);
									
									// salt must lie within one hour (3,600,000 ms) of the server
									// time, falling back to the device clock when they disagree.
									// Example: netTime 10,000,000 and salt 5,000,000 differ by
									// 5,000,000, so the device time is checked next. If systemTime
									// is 6,000,000, the difference is 1,000,000 and the request
									// passes.
									if(netTime > 0){
										if(Math.abs(netTime - salt) > (60 * 60 * 1000)){//请求过期
											LogUtils.debug(TAG, "网络时间：" + DateUtils.date2String(new Date(netTime), "yyyy-MM-dd HH:mm:ss.SSS") + ",服务器时间：" + DateUtils.date2String(new Date(salt), "yyyy-MM-dd HH:mm:ss.SSS"));
											
											if(Math.abs(systemTime - salt) > (60 * 60 * 1000)){//请求过期
												LogUtils.debug(TAG, "手机系统时间：" + DateUtils.date2String(new Date(systemTime), "yyyy-MM-dd HH:mm:ss.SSS") + ",服务器时间：" + DateUtils.date2String(new Date(salt), "yyyy-MM-dd HH:mm:ss.SSS"));
												success = false;
												message = "请求已过期，请重新尝试";
											}else{
												success = true;
											}
										}else{
											success = true;
										}
									}else{
										// With no server time available, only the device clock
										// decides whether the salt is fresh.
										if(Math.abs(systemTime - salt) > (60 * 60 * 1000)){//请求过期
											LogUtils.debug(TAG, "手机系统时间：" + DateUtils.date2String(new Date(systemTime), "yyyy-MM-dd HH:mm:ss.SSS") + ",服务器时间：" + DateUtils.date2String(new Date(salt), "yyyy-MM-dd HH:mm:ss.SSS"));
											success = false;
											message = "请求已过期，请重新尝试";
										}else{
											success = true;
										}
									}
									
									// The signature is checked only after the time check passes; a
									// mismatch reports a start failure.
									if(success){
										if (!key.equals(myKey)) {
											success = false;
											message = "启动失败，请重新尝试";
										}else{
											// appType 0 needs a non-empty appCode and stores
											// userId and ownerType in preferences before
											// broadcasting; appType 1 broadcasts without them.
											if(appType == 0){
												if(Validators.isEmpty(appCode)){
													success = false;
													message = "启动失败，请重新尝试";
												}else{
													success = true;
													
													PreferenceModel model = PreferenceModel.instance(AppApplication.getApplication());
													
													LogUtils.debug(TAG, "userId：" + userId + "; ownerType:" + ownerType);
													
													model.putString("xsyyUserId", userId);
													// Stored under these exact key names; whatever reads
													// them back must use the same spelling.
													model.putInt("xsyyOwnerTyp", ownerType);
													
													// The app is started by whoever receives
													// "action.start.app", using the appType and appCode
													// extras.
													Intent intent = new Intent("action.start.app");
													intent.putExtra("appType", appType);
													intent.putExtra("appCode", appCode);
													context.sendBroadcast(intent);
												}
											}else if(appType == 1){
												success = true;
												Intent intent = new Intent("action.start.app");
												intent.putExtra("appType", appType);
												intent.putExtra("appCode", appCode);
												context.sendBroadcast(intent);
											}
										}
									}
								} catch (Exception e) {
									success = false;
									message = "启动失败，请重新尝试";
									e.printStackTrace();
								}
							}
							
							LogUtils.debug(TAG, "success:" + (success ? 1 : 0) + "; message:" + message);
							
							// The message is placed inside single quotes as the second argument of
							// doAfterCheckStartAppCode.
							String js = "javascript:doAfterCheckStartAppCode(" + (success ? 1 : 0) + ",'" + message + "');";
							doJs(js);
						}
            		});
            	}else if("clearLoginToken".equals(actionType)){
            		// Removes entries whose keys begin with either token prefix from the current
            		// user's NoticeDB, forcing fresh tokens later.
            		NoticeDB noticeDB = new NoticeDB(context, loginedUser.getUserId());
            		noticeDB.deleteStartWith(XSYYActivity.ACCESS_TOKEN);
            		noticeDB.deleteStartWith(XSYYActivity.LOGIN_TOKEN);
            	}else if("loadUrl".equals(actionType)){
            		final int openType = jsonObject.getIntValue("openType");
            		final String url = JsonEntityUtils.getNotNullString(jsonObject, "url");
            		
            		JSONArray headerParamsArray = jsonObject.getJSONArray("headerParams");
            		// Starts from the default headers for the logged-in user; page-supplied
            		// headers with the same name replace those defaults.
            		final Map<String, String> headParams = BaseActivityUtils.getWebViewHeader(loginedUser);
            		if(headerParamsArray != null && headerParamsArray.size() > 0){
            			List<HeadParam> heads = JSON.parseArray(headerParamsArray.toJSONString(), HeadParam.class);
            			for (HeadParam headparam : heads) {
							if(headparam != null){
								String key = headparam.getName();
								String value = headparam.getValue();
								headParams.put(key, value);
							}
						}
            		}
            		LogUtils.debug(TAG, headParams.toString());
            		// openType 0 loads the URL in this WebView with the headers; 1 hands it to
            		// another app via ACTION_VIEW without headers; other values do nothing.
            		if(openType == 0){
            			webView.post(new Runnable() {
							public void run() {
			            		webView.loadUrl(url, headParams);
							}
            			});
            		}else if(openType == 1){
            			try {
            				Uri uri = Uri.parse(url);
                    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    		activity.startActivity(intent);
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
            		}
            	}else if("startWxPreOrder".equals(actionType)){
            		startWxPreOrderNotify();
            	}else if("startWxPay".equals(actionType)){
            		// payInfo arrives encrypted; empty input or a failed decryption logs and
            		// returns, ending processing of the whole array.
            		final String payInfo = JsonEntityUtils.getNotNullString(jsonObject, "payInfo");
            		
            		if(Validators.isEmpty(payInfo)){
            			LogUtils.debug(TAG, "返回的预支付信息为空");
            			return;
            		}
            		
            		String dePayInfo = "";
            		try {
            			dePayInfo = SecurityUtils.decrypt(payInfo, "abcd1234ABCD1234");
					} catch (Exception e) {
						e.printStackTrace();
					}
            		
            		if(Validators.isEmpty(dePayInfo)){
            			LogUtils.debug(TAG, "预支付信息解密失败");
            			return;
            		}
            		
            		LogUtils.debug(TAG, "预支付信息：" + dePayInfo);
            		
            		// The decrypted text is JSON carrying prePayId, timeStamp, sign and nonceStr
            		// for the WeChat request.
            		JSONObject jsonPayObj = JSON.parseObject(dePayInfo);
            		
            		String prePayId = JsonEntityUtils.getNotNullString(jsonPayObj, "prePayId");
            		long timeStamp = jsonPayObj.getLongValue("timeStamp");
            		String sign = JsonEntityUtils.getNotNullString(jsonPayObj, "sign");
            		String nonceStr = JsonEntityUtils.getNotNullString(jsonPayObj, "nonceStr");
            		
            		startWxPay(prePayId, timeStamp, sign, nonceStr);
            	}else if("showVoiceBox".equals(actionType)){
            		String uniqueId = JsonEntityUtils.getNotNullString(jsonObject, "uniqueId");
            		String format = JsonEntityUtils.getNotNullString(jsonObject, "format");
            		showVoiceBox(uniqueId, format);
            	}else if("startVideoRecord".equals(actionType)){
            		String uniqueId = JsonEntityUtils.getNotNullString(jsonObject, "uniqueId");
            		startVideoRecord(uniqueId);
            	}else if("showPhotoBox".equals(actionType)){
            		String uniqueId = JsonEntityUtils.getNotNullString(jsonObject, "uniqueId");
            		// A missing maxSize reads as 0, which showPhotoBox turns into 9.
            		int maxSize = jsonObject.getIntValue("maxSize");
            		showPhotoBox(uniqueId, maxSize);
            	}else if("showCommentBox".equals(actionType)){
            		String uniqueId = JsonEntityUtils.getNotNullString(jsonObject, "uniqueId");
            		showHideCommentBox(uniqueId, 1);
            	}else if("hideCommentBox".equals(actionType)){
            		// Hiding needs no id, so the empty string is passed; showHideCommentBox
            		// accepts it only for type 0.
            		showHideCommentBox("", 0);
            	}else if("requestMobileInfo".equals(actionType)){
            		requestMobileInfo();
            	}
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示语音框
	 * @param uniqueId
	 * @param format
	 */
	private void showVoiceBox(String uniqueId, String format){
		// Nothing is broadcast without a uniqueId; format is forwarded as given, possibly empty.
		if(!Validators.isEmpty(uniqueId)){
			Intent intent = new Intent("action_team_voice_record");
			intent.putExtra(PARAM_UNIQUE_ID, uniqueId);
			intent.putExtra(PARAM_AUDIO_FORMAT, format);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * 开启视频录制
	 * @param uniqueId
	 */
	private void startVideoRecord(String uniqueId){
		if(!Validators.isEmpty(uniqueId)){
			Intent intent = new Intent("action_team_video_record");
			intent.putExtra(PARAM_UNIQUE_ID, uniqueId);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * 显示评论框
	 * @param uniqueId
	 * @param type	0：隐藏评论框，1：显示评论框
	 */
	private void showHideCommentBox(String uniqueId, int type){
		// Showing requires a uniqueId, while hiding (type 0) always broadcasts.
		if(type == 1){
			if(Validators.isEmpty(uniqueId)){
				return;
			}
		}
		Intent intent = new Intent("action_team_comment_box");
		intent.putExtra(PARAM_UNIQUE_ID, uniqueId);
		intent.putExtra(PARAM_COMMENT_TYPE, type);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 显示相册框
	 * @param uniqueId
	 * @param maxSize
	 */
	private void showPhotoBox(String uniqueId, int maxSize){
		if(!Validators.isEmpty(uniqueId)){
			// Only 0 is replaced, by 9; any other value, negative included, is passed through
			// unchanged.
			maxSize = maxSize == 0 ? 9 : maxSize;
			Intent intent = new Intent("action_team_photo_box");
			intent.putExtra(PARAM_UNIQUE_ID, uniqueId);
			intent.putExtra(PARAM_PHOTO_NUM, maxSize);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * 请求手机信息
	 */
	private void requestMobileInfo(){
		// Build.MODEL is the device model name; it is sent to the page under the key "model".
		String brand = Build.MODEL;
		//手机系统ROM
		String rom = Rom.getName();
		
		JSONObject json = new JSONObject();
		json.put("model", brand);
		json.put("os", rom);
		
		String js = "javascript:returnMobileInfo(" + json.toJSONString() + ");";
		
		doJs(js);
	}
	
	/**
	 * 支付宝快捷支付
	 * @param payInfo
	 * @param fn
	 */
	private void quickPay(final String payInfo,final String fn){
		//在子线程中发起支付，完成后回调js
		ThreadUtils.schedule(new Runnable() {
			
			@Override
			public void run() {
				// PayTask.pay blocks until the payment flow ends, which is why quickPay runs on a
				// ThreadUtils thread.
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(payInfo);
				
				String javascript = "";
				try {
					// The result is URL-encoded so quotes in it cannot break the single-quoted
					// string; fn is a function name chosen by the page. If encoding fails,
					// javascript stays empty and doJs skips it.
					javascript = "javascript:" + fn + "('" + URLEncoder.encode(result, "utf-8") + "');";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				doJs(javascript);
			}
		});
	}
	
	/**
	 * 通知页面准备开始预支付
	 */
	private void startWxPreOrderNotify(){
		// Only checks the WeChat client before any order exists; no app id is registered for this
		// check.
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // The API level reported by the installed client must reach the threshold in the code for
        // payment to be offered.
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        
        boolean success = true;
        String message = "";
        if(!api.isWXAppInstalled()) {
        	message = "没有安装微信客户端";
            success = false;
        }else if(!isPaySupported){
        	message = "请更新微信客户端";
        	success = false;
        }
        
        JSONObject json = new JSONObject();
        // On success the page receives the device IP as spbillCreateIp, empty when none is found;
        // on failure it receives the reason in message.
        if(success){
        	String ip = NetWorkUtils.getIp(context);
        	if(Validators.isEmpty(ip)){
        		ip = "";
        	}
        	json.put("success", "1");
        	json.put("spbillCreateIp", ip);
        }else{
        	json.put("success", "0");
        	json.put("message", message);
        }
        
        String jsonStr = json.toJSONString();
        String js = "javascript:startWxPreOrderNotify(" + jsonStr + ");";
        
        LogUtils.debug(TAG, "返回预支付参数IP字段：" + js);
        
        doJs(js);
	}
	
	/**
	 * 微信支付
	 * @param prePayId
	 * @param timeStamp
	 * @param sign
	 * @param nonceStr
	 */
	private void startWxPay(String prePayId,long timeStamp,String sign,String nonceStr){
		// App id and merchant id come from AreaPackageConfig for this context, and the package
		// value is fixed to "Sign=WXPay".
		WXPayEntity wxPayEntity = new WXPayEntity();
		wxPayEntity.setAppId(AreaPackageConfig.getWxPayId(context));
		wxPayEntity.setPartnerId(AreaPackageConfig.getWxMerchantId(context));//商家ID
		wxPayEntity.setPrepayId(prePayId);//预支付ID
		wxPayEntity.setPackageValue("Sign=WXPay");
		wxPayEntity.setNonceStr(nonceStr);
		wxPayEntity.setTimeStamp(timeStamp);
		wxPayEntity.setSign(sign);//签名
		
		WXPay pay = WXPay.getInstance();
		// The returned flag only says whether the request was sent. The outcome arrives later
		// through the callback as weChatPayDeal(0) on success or weChatPayDeal(errorCode) on
		// failure.
		boolean result = pay.startWXPay(context, wxPayEntity, new WXPay.WXPayResultCallBack() {
			
			@Override
			public void onSuccess() {
				LogUtils.debug(TAG, "支付成功");
				String js = "javascript:weChatPayDeal(0);";
				doJs(js);
			}
			
			@Override
			public void onFailed(int errorCode) {
				LogUtils.debug(TAG, "支付失败");
				String js = "javascript:weChatPayDeal(" + errorCode + ");";
				doJs(js);
			}
		});
		
		LogUtils.debug(TAG, "发送微信支付请求：" + (result ? "成功" : "失败"));
	}
	
	/**
	 * 执行js
	 * @param js
	 */
	private void doJs(final String js){
		// Empty scripts are dropped, and so is any reply sent while webView is null. Otherwise
		// loadUrl is posted to the WebView's UI thread, which is where it must run.
		if(!Validators.isEmpty(js)){
			LogUtils.debug(TAG, "调用js：" + js);
			if(webView != null){
				webView.post(new Runnable() {
					
					@Override
					public void run() {
						webView.loadUrl(js);
					}
				});
			}
		}
	}
}
