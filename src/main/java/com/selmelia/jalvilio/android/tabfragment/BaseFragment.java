/*
 * Base for tab fragments that forwards messaging, notification, preference, app-launch and URL
 * helpers to the hosting BaseFragmentActivity, so subclasses use them without reaching the
 * activity themselves. The host is looked up through getContext and cached, and every helper goes
 * through it. The helpers therefore work only while the fragment is attached to an activity of
 * that type.
 */
package com.selmelia.jalvilio.android.tabfragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.StudyBaoFast;
import com.selmelia.jalvilio.android.model.UserLogModel;
import com.selmelia.jalvilio.android.tabfragment.call.CallFragment;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class BaseFragment extends CallFragment{

	private BaseFragmentActivity baseFragmentActivity;
	
	@Override
	public BaseFragmentActivity getContext() {
		// getActivity is null before attach, so the cache stays empty and is retried on the next
		// call; a host of any other type fails the cast with ClassCastException.
		if(baseFragmentActivity == null){
			baseFragmentActivity = (BaseFragmentActivity) getActivity();
		}
		return baseFragmentActivity;
	}
	
	/**
	 * Any TimeoutException from the activity's call passes straight through to the caller.
	 */
	protected AbstractMessage sendForResp(String toUserName, String httpUrl, AbstractMessage reponseMessage, long timeout) throws TimeoutException{
		return getContext().sendForResp(toUserName, httpUrl, reponseMessage, timeout);
	}
	
	protected LoginedUser getLoginedUser(){
		return getContext().getLoginedUser();
	}
	
	protected void updateNoticeDB(){
		getContext().updateNoticeDB();
	}
	
	protected NoticeDB getNoticeDB(){
		return getContext().getNoticeDB();
	}
	
	protected Handler getHandler(){
		// Reads the activity's handler field directly instead of going through a getter, so posted
		// work runs on that handler's thread.
		return getContext().handler;
	}
	
	protected SkinChooseUtil getSkinChooseUtil(){
		return getContext().getSkinChooseUtil();
	}
	
	protected PreferenceModel getPreferenceModel(){
		return getContext().getPreferenceModel();
	}
	
	protected NotificationManager getNotificationManager(){
		return getContext().getNotificationManager();
	}
	
	protected void cancelAllNotification(){
		getContext().cancelAllNotification();
	}
	
	protected void startApp(Context mContext, String appId, String appCode,
			String param, Map<String, Object> jsonObject, Bundle extras){
		// Launch arguments are handed over unchanged; the activity decides how the app is opened.
		getContext().startApp(mContext, appId, appCode, param, jsonObject, extras);
	}
	
	protected void startAppNewVer(Context mContext, String appId,
			String appCode, String param, Bundle extras, boolean jumpDirectly){
		getContext().startAppNewVer(mContext, appId, appCode, param, extras, jumpDirectly);
	}
	
	protected boolean isSignFlag(){
		return getContext().isSignFlag();
	}
	
	protected int getContactNewFriendNum(){
		return getContext().getContactNewFriendNum();
	}
	
	protected String appendParam(String url, String key, String value){
		return getContext().appendParam(url, key, value);
	}
	
	protected boolean isSupport(String unSupportSystemVersion){
		return getContext().isSupport(unSupportSystemVersion);
	}
	
	protected void logDownload(UserLogModel log, StudyBaoFast studyBaoFast){
		getContext().logDownload(log, studyBaoFast);
	}
	
	protected void startLocalApp(String appCode){
		getContext().startLocalApp(appCode);
	}
	
	protected void startOutApp(UserLogModel log, StudyBaoFast studyBaoFast, boolean isAddAreaId){
		getContext().startOutApp(log, studyBaoFast, isAddAreaId);
	}
}
