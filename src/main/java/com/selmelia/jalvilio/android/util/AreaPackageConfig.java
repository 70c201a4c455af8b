/*
 * Turns a single area code, read from the application's string resources, into per-area settings:
 * feature flags, display strings, push and update keys, URLs, and drawable or layout ids.
 * getCurrentEnum resolves the code to an AreaTypeEnum constant once and caches it in a static
 * field, and nearly every other method switches on that cached constant. Areas a switch does not
 * list fall to its default branch, or keep the initial value where there is no default. The
 * drawable getters do not use the enum; they reread the raw code on each call and append it to a
 * name prefix.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.enums.AreaTypeEnum;

import java.util.Date;

public class AreaPackageConfig {

	/**
	 * 地区
	 */
	private static AreaTypeEnum currentEnum = null;
	
	/**
	 * logo前缀
	 */
	private static final String LOGO_PRE = "icon_";
	
	/**
	 * notification前缀
	 */
	private static final String NOTIFY_PRE = "notification_";
	
	/**
	 * LOGO登录页前缀
	 */
	private static final String LOGIN_LOGO_PRE = "logo_login_";
	
	/**
	 * 邮箱前缀
	 */
	private static final String EMAIL_LOGO_PRE = "logo_email_";
	
	/**
	 * 首页背景
	 */
	private static final String MAIN_BG_PRE = "welcome_";
	
	/**
	 * Like the other prefixes, this is joined to the raw area code to form a drawable name, here
	 * for the about page.
	 */
	private static final String ABOUT_PRE = "about_";

	/**
	 * The constant is cached after the first successful lookup. A later change to the areaType
	 * string is therefore not seen by the enum-based methods, while the drawable getters still
	 * reread it.
	 */
	public static AreaTypeEnum getCurrentEnum() {
		// If the lookup yields null, nothing is cached and the next call tries the lookup again.
		if(currentEnum == null) {
			String areaType = getAreaType();
			currentEnum = AreaTypeEnum.getAreaType(areaType);
		}
		return currentEnum;
	}

	public static String getAreaType() {

		// Goes through AppApplication.getApplication() instead of a Context, so it relies on that
		// call returning the running application.
		String areaType = AppApplication.getApplication().getResources().getString(R.string.areaType);

		return areaType;
	}

	public static String getDefaultRegion() {
		String region = "";
		// UCAN is the only area with its own region value. Every other listed area, and the
		// default, share the same six-digit value.
		switch (getCurrentEnum()) {
		case JALVILIO:
			region = "000000";
			break;
		case LANZHOU:
			region = "000000";
			break;
		case UCAN:
			region = "ucan";
			break;
		case BINJIANG:
			region = "000000";
			break;
		case JILIN:
			region = "000000";
			break;
		case SHANXIOA:
			region = "000000";
			break;
		case XINGHUA:
			region = "000000";
			break;
		default:
			region = "000000";
			break;
		}
		return region;
	}

	/**
	 * This returns false only for JALVILIO and true for every other area.
	 */
	public static boolean registerControl() {
		boolean re = true;
		switch (getCurrentEnum()) {
		case JALVILIO:
			re = false;
			break;
		default:
			re = true;
			break;
		}
		return re;
	}
	
	/**
	 * 是否支持模式切换
	 * @return
	 */
	public static boolean isShowSwitchModeView() {
		// Returns true only for JALVILIO; any other area, listed or not, gets false.
		boolean re = false;
		switch (getCurrentEnum()) {
		case JALVILIO:
			re = true;
			break;
		default:
			re = false;
			break;
		}
		return re;
	}

	/**
	 * 是否支持学校发布页
	 * @return
	 */
	public static boolean isShowSchoolLaunch() {
		boolean re = false;
		switch (getCurrentEnum()) {
		case JALVILIO:
			re = true;
			break;
		default:
			re = false;
			break;
		}
		return re;
	}

	public static boolean findPwdControl() {
		// The switch has no case labels, so the default always runs and overwrites the initial
		// true. The method returns false for every area.
		boolean re = true;
		switch (getCurrentEnum()) {

		default:
			re = false;
			break;
		}
		return re;
	}

	public static boolean modifyPwdControl() {
		// This switch also has only a default branch, so the result is false for every area.
		boolean re = true;
		switch (getCurrentEnum()) {

		default:
			re = false;
			break;
		}
		return re;
	}

	public static boolean weakenPwdControl() {
		// Only a default branch here as well, so the result is false whatever the area.
		boolean re = true;
		switch (getCurrentEnum()) {

		default:
			re = false;
			break;
		}
		return re;
	}

	public static int getLogo(Context context) {
		// Builds the name from the raw code, so area code "abc" looks up drawable "icon_abc".
		// getIdentifier returns 0 when no such drawable exists, and callers get that 0 unchanged.
		return context.getResources().getIdentifier(LOGO_PRE + getAreaType(), "drawable", context.getPackageName());
	}
	
	/**
	 * 通知栏logo
	 * @param context
	 * @return
	 */
	public static int getNotificationIcon(Context context) {
		// Uses the same lookup as getLogo with the notification_ prefix, so it also yields 0 when
		// the area has no matching drawable.
		return context.getResources().getIdentifier(NOTIFY_PRE + getAreaType(), "drawable", context.getPackageName());
	}

	/**
	 * 是否显示成绩
	 * @return
	 */
	public static boolean isShowScore() {
		boolean re = true;
		// JILIN and SHANXIOA are stacked labels that share the false branch. Most of the
		// show/share flags below follow this same pair.
		switch (getCurrentEnum()) {
		case JILIN:
		case SHANXIOA:
			re = false;
			break;

		default:
			re = true;
			break;
		}
		return re;
	}
	
	/**
	 * 是否显示班级通知
	 * @return
	 */
	public static boolean isShowClassNotice() {
		boolean re = true;
		switch (getCurrentEnum()) {
		case JILIN:
		case SHANXIOA:
			re = false;
			break;

		default:
			re = true;
			break;
		}
		return re;
	}
	
	/**
	 * 是否显示学校通知
	 * @return
	 */
	public static boolean isShowSchoolNotice() {
		boolean re = true;
		// Only JILIN hides the school notice; unlike most flags here, SHANXIOA still shows it.
		switch (getCurrentEnum()) {
		case JILIN:
			re = false;
			break;

		default:
			re = true;
			break;
		}
		return re;
	}
	
	/**
	 * 是否显示学习圈
	 * @return
	 */
	public static boolean isShowLearningCircle() {
		boolean re = true;
		switch (getCurrentEnum()) {
		case JILIN:
		case SHANXIOA:
			re = false;
			break;

		default:
			re = true;
			break;
		}
		return re;
	}
	
	public static boolean isShowClass() {
		boolean re = true;
		switch (getCurrentEnum()) {
		case JILIN:
		case SHANXIOA:
			re = false;
			break;

		default:
			re = true;
			break;
		}
		return re;
	}
	
	public static boolean isShowChild() {
		boolean re = true;
		switch (getCurrentEnum()) {
		case JILIN:
		case SHANXIOA:
			re = false;
			break;

		default:
			re = true;
			break;
		}
		return re;
	}
	
	public static boolean isShowCircle() {
		boolean re = true;
		switch (getCurrentEnum()) {
		// Hides the circle for UCAN as well as the usual pair, matching canShareToCircle further
		// down.
		case UCAN:
		case JILIN:
		case SHANXIOA:
			re = false;
			break;

		default:
			re = true;
			break;
		}
		return re;
	}
	
	/**
	 * 是否显示课程表
	 * @return
	 */
	public static boolean isShowTimetable() {
		boolean re = true;
		switch (getCurrentEnum()) {
		case JILIN:
		case SHANXIOA:
			re = false;
			break;

		default:
			re = true;
			break;
		}
		return re;
	}
	
	
	/**
	 * 是否显示精彩集锦
	 * @return
	 */
	public static boolean isShowCollection() {
		boolean re = true;
		// Only JILIN hides the collection; SHANXIOA falls to the default and shows it.
		switch (getCurrentEnum()) {
		case JILIN:
			re = false;
			break;
		default:
			re = true;
			break;
		}
		return re;
	}
	
	/**
	 * 是否显示毕业册
	 * @return
	 */
	public static boolean isShowGraduateBook() {
		boolean re = true;
		switch (getCurrentEnum()) {
		case JILIN:
		case SHANXIOA:
			re = false;
			break;
		default:
			re = true;
			break;
		}
		return re;
	}

	// 是否显示积分
	public static boolean isShowIntegral() {
		boolean re = true;
		// Only JILIN hides points; SHANXIOA and every other area get true.
		switch (getCurrentEnum()) {
			case JILIN:
				re = false;
				break;
			default:
				re = true;
				break;
		}
		return re;
	}
	
	/**
	 * 分享到班级
	 * @return
	 */
	public static boolean canShareToClass() {
		boolean re = true;
		switch (getCurrentEnum()) {
		case JILIN:
		case SHANXIOA:
			re = false;
			break;
		default:
			re = true;
			break;
		}
		return re;
	}
	
	/**
	 * 分享到通讯录
	 * @return
	 */
	public static boolean canShareToCircle() {
		boolean re = true;
		switch (getCurrentEnum()) {
		// Lists the same three areas as isShowCircle, so sharing to the circle is refused wherever
		// the circle itself is hidden.
		case UCAN:
		case JILIN:
		case SHANXIOA:
			re = false;
			break;
		default:
			re = true;
			break;
		}
		return re;
	}
	
	/**
	 * 分享到学习圈
	 * @return
	 */
	public static boolean canShareToLearningCircle() {
		boolean re = true;
		switch (getCurrentEnum()) {
		case JILIN:
		case SHANXIOA:
			re = false;
			break;
		default:
			re = true;
			break;
		}
		return re;
	}
	
	/**
	 * 分享到精彩集锦
	 * @return
	 */
	public static boolean canShareToCollection() {
		boolean re = true;
		// Matches isShowCollection: only JILIN is refused.
		switch (getCurrentEnum()) {
		case JILIN:
			re = false;
			break;
		default:
			re = true;
			break;
		}
		return re;
	}

	/**
	 * 是否显示网关界面
	 * @return
	 */
	public static boolean isShowGatewayActivity() {
		boolean re = true;
		switch (getCurrentEnum()) {
		case JILIN:
		case SHANXIOA:
			re = false;
			break;
		default:
			re = true;
			break;
		}
		return re;
	}
	
	/**
	 * 获取应用简称
	 * @return
	 */
	public static String getAppShortName() {
		String shortName = "";
		// The default gives the same name as JALVILIO, LANZHOU and BINJIANG, so an area missing
		// from this switch shows that name.
		switch (getCurrentEnum()) {
		case JALVILIO:
			shortName = "微课";
			break;
		case LANZHOU:
			shortName = "微课";
			break;
		case UCAN:
			shortName = "明远";
			break;
		case BINJIANG:
			shortName = "微课";
			break;
		case JILIN:
			shortName = "吉教";
			break;
		case SHANXIOA:
			shortName = "教育OA";
			break;
		case XINGHUA:
			shortName = "星河";
			break;
		default:
			shortName = "微课";
			break;
		}
		return shortName;
	}
	
	/**
	 * 获取动态前缀
	 * @return
	 */
	public static String getFriendPrefix() {
		String prefix = "";
		// JILIN and SHANXIOA get an empty prefix, so a caller that prepends it adds nothing for
		// those areas.
		switch (getCurrentEnum()) {
		case JALVILIO:
			prefix = "微课";
			break;
		case LANZHOU:
			prefix = "微课";
			break;
		case UCAN:
			prefix = "明远";
			break;
		case BINJIANG:
			prefix = "微课";
			break;
		case JILIN:
			prefix = "";
			break;
		case SHANXIOA:
			prefix = "";
			break;
		case XINGHUA:
			prefix = "星河";
			break;
		default:
			prefix = "微课";
			break;
		}
		return prefix;
	}
	
	/**
	 * 获取称呼-号
	 * @return
	 */
	public static String getAppShortNumber() {
		String shortName = "";
		// Most areas form this label as short name plus a suffix, but SHANXIOA uses the plain
		// label "ID".
		switch (getCurrentEnum()) {
		case JALVILIO:
			shortName = "微课号";
			break;
		case LANZHOU:
			shortName = "微课号";
			break;
		case UCAN:
			shortName = "明远号";
			break;
		case BINJIANG:
			shortName = "微课号";
			break;
		case JILIN:
			shortName = "吉教号";
			break;
		case SHANXIOA:
			shortName = "ID";
			break;
		case XINGHUA:
			shortName = "星河号";
			break;
		default:
			shortName = "微课号";
			break;
		}
		return shortName;
	}
	
	/**
	 * 推送参数pversion
	 * @return
	 */
	public static String getAppGetuiPversion() {
		// UCAN maps to "activity", not its own area name. JALVILIO and unknown areas both use "1".
		String version = "";
		switch (getCurrentEnum()) {
		case JALVILIO:
			version = "1";
			break;
	     case UCAN:
	    	 version = "activity";
	         break;
	     case BINJIANG:
	         version = "binjiang";
	         break;
	     case JILIN:
	    	 version = "jilin";
	         break;
	     case SHANXIOA:
	    	 version = "shanxiOA";
	         break;
	     case XINGHUA:
	    	 version = "xinghua";
	         break;
	     case LANZHOU:
			 version = "lanzhou";
			 break;
		 // SONGPAN appears here but not in the short-name switches above, so those switches give
		 // it the default values.
		 case SONGPAN:
			 version = "songpan";
			 break;
	     default:
	    	 version = "1";
	         break;
		}
		return version;
	}

	/**
	 * 是否支持第三方推送
	 * @return
	 */
	public static boolean isSupportOtherPush() {
		boolean re = false;
		// LANZHOU, JILIN, SONGPAN and any unlisted area fall to the default and get false.
		switch (getCurrentEnum()) {
		case JALVILIO:
			re = true;
			break;
		case UCAN:
			re = true;
			break;
		case BINJIANG:
			re = true;
			break;
		case SHANXIOA:
			re = true;
			break;
		case XINGHUA:
			re = true;
			break;
		default:
			re = false;
			break;
		}
		return re;
	}

	/**
	 * 是否支持第三方分享
	 * @return
	 */
	public static boolean isSupportOtherShare() {
		boolean re = true;
		// There is no default branch, so every area other than these three keeps the initial true.
		switch (getCurrentEnum()) {
			case SHANXIOA:
			case LANZHOU:
			case SONGPAN:
				re = false;
				break;
		}
		return re;
	}
	
	/**
	 * 获取版权
	 * @return
	 */
	public static String getCopyRight() {
		
		String copyRightStr = "";
		// The current year is formatted as four digits. If the formatter returns an empty value,
		// it is treated as an empty string.
		String currYear = DateUtils.date2String(new Date(), "yyyy");
		if(Validators.isEmpty(currYear)) {
			currYear = "";
		}
		String startYear = getCurrentEnum().getAppStartYear();
		// Takes the start year from the enum constant. If it is empty, the current year is used,
		// which makes the range below collapse to a single year.
		if(Validators.isEmpty(startYear)) {
			startYear = currYear;
		}
		
		String copyRightYear = "";
		// With start year S and current year C, equal values give "S", and different values give
		// "S-C".
		if(startYear.equals(currYear)) {
			copyRightYear = startYear;
		} else {
			copyRightYear = startYear + "-" + currYear;
		}
		
		switch (getCurrentEnum()) {
		case JALVILIO:
			copyRightStr = "Copyright© " + copyRightYear + " Acme.All Rights Reserved.";
			break;
		case LANZHOU:
			copyRightStr = "Copyright© " + copyRightYear + " Acme.All Rights Reserved.";
			break;
		case UCAN:
			copyRightStr = "Copyright© " + copyRightYear + " Globex.All Rights Reserved.";
			break;
		case BINJIANG:
			copyRightStr = "Copyright© " + copyRightYear + " Acme.All Rights Reserved.";
			break;
		case JILIN:
			copyRightStr = "Copyright© " + copyRightYear + " Acme.All Rights Reserved.";
			break;
		case SHANXIOA:
			copyRightStr = "Copyright© " + copyRightYear + " Acme.All Rights Reserved.";
			break;
		case XINGHUA:
			// XINGHUA gets fixed text with no year, so the range computed above is not used for
			// it.
			copyRightStr = "星河中学版权所有";
			break;
		default:
			copyRightStr = "Copyright© " + copyRightYear + " Acme.All Rights Reserved.";
			break;
		}
		return copyRightStr;
	}
	
	
	public static String getCallPhone() {
		
		String phoneStr = "";
		// Only UCAN has a different number; all other areas and the default share one.
		switch (getCurrentEnum()) {
		case JALVILIO:
			phoneStr = "4000-000-000";
			break;
		case LANZHOU:
			phoneStr = "4000-000-000";
			break;
		case UCAN:
			phoneStr = "0000-00000000";
			break;
		case BINJIANG:
			phoneStr = "4000-000-000";
			break;
		case JILIN:
			phoneStr = "4000-000-000";
			break;
		case SHANXIOA:
			phoneStr = "4000-000-000";
			break;
		case XINGHUA:
			phoneStr = "4000-000-000";
			break;
		default:
			phoneStr = "4000-000-000";
			break;
		}
		return phoneStr;
	}
	
	
	public static int getMainBackground(Context context) {
		// Follows the same rule as getLogo: the name is the welcome_ prefix plus the raw code, and
		// the result is 0 when no such drawable exists.
		return context.getResources().getIdentifier(MAIN_BG_PRE + getAreaType(), "drawable", context.getPackageName());
	}
	
	public static int getLoginLogo(Context context) {
		return context.getResources().getIdentifier(LOGIN_LOGO_PRE + getAreaType(), "drawable", context.getPackageName());
	}
	
	public static int getEmailLogo(Context context) {
		return context.getResources().getIdentifier(EMAIL_LOGO_PRE + getAreaType(), "drawable", context.getPackageName());
	}
		
	public static int getAboutLogo(Context context) {
		return context.getResources().getIdentifier(ABOUT_PRE + getAreaType(), "drawable", context.getPackageName());
	}

	public static String getWeixinAppId(Context context) {
		// These ids come from string resources of the build, not from the enum, so they change
		// only with the resources. The Context is used only to reach them.
		return context.getResources().getString(R.string.wxId);
	}
	public static String getWxPayId(Context context){
		return context.getResources().getString(R.string.wxPayId);
	}
	public static String getWxMerchantId(Context context){
		return context.getResources().getString(R.string.wxMerchantId);
	}
	public static String getQQAppId(Context context) {
		return context.getResources().getString(R.string.qqId);
	}
	
	/**
	 * 静态文件域名
	 * @return
	 */
	public static String getStaticDomain() {
		String domain = "";
		
		// Only UCAN has its own host. getProtocolUrl builds on this value, so changing a domain
		// here also changes that area's protocol link.
		switch (getCurrentEnum()) {
		case JALVILIO:
			domain = "http://file.acme.example";
			break;
		case LANZHOU:
			domain = "http://file.acme.example";
			break;
		case UCAN:
			domain = "http://file.globex.example";
			break;
		case BINJIANG:
			domain = "http://file.acme.example";
			break;
		case JILIN:
			domain = "http://file.acme.example";
			break;
		case SHANXIOA:
			domain = "http://file.acme.example";
			break;
		case XINGHUA:
			domain = "http://file.acme.example";
			break;
		default:
			domain = "http://file.acme.example";
			break;
		}
		
		return domain;
	}

	/**
	 * This key is distinct for each area. An unknown area falls back to "jalvilio_android", the same
	 * value JALVILIO uses.
	 */
	public static String getUpdateString() {
		String update = "";
		switch (getCurrentEnum()) {
		case JALVILIO:
			update = "jalvilio_android";
			break;
		case UCAN:
			update = "ucan_android";
			break;
		case BINJIANG:
			update = "binjiang_android";
			break;
		case JILIN:
			update = "jilin_android";
			break;
		case SHANXIOA:
			update = "shanxiOA_android";
			break;
		case XINGHUA:
			update = "xinghua_android";
			break;
		case LANZHOU:
			update = "lanzhou_android";
			break;

		case SONGPAN:
			update = "songpan_android";
			break;
		// The default is the last branch, so its missing break has no effect.
		default:
			update = "jalvilio_android";

		}
		return update;
	}

	public static String changePublicUrl(String contentUrl) {
		// 优肯返回的url需要转换
		if (AreaPackageConfig.getCurrentEnum() == AreaTypeEnum.UCAN && !TextUtils.isEmpty(contentUrl)) {
			return contentUrl.replace("mp.jalvilio.acme.example", "mp.globex.example");
		}
		return contentUrl;
	}

	/**
	 * 常见问题url
	 */
	public static String getQAUrl(String backUrl) {
		// Listed areas ignore backUrl and return a fixed page, while the default appends a help
		// path to it. A null backUrl reaching the default would be concatenated as the text
		// "null".
		String qaUrl = backUrl;

		switch (AreaPackageConfig.getCurrentEnum()){
			case UCAN:
				qaUrl = "https://file.globex.example/jalvilio/help/uCanFrequentQA.html";
				break;
			case JILIN:
				qaUrl = "http://file.acme.example/jalvilio/help/jilinFrequentQA.html";
				break;
			case SHANXIOA:
				qaUrl = "http://file.acme.example/jalvilio/help/shanxiOAFrequentQA.html";
				break;
			case XINGHUA:
				qaUrl = "http://file.acme.example/jalvilio/help/xinghuaFrequentQA.html";
				break;
			case LANZHOU:
				qaUrl = "http://file.acme.example/jalvilio/help/lanzhouFrequentQA.html";
				break;
			case SONGPAN:
				qaUrl = "http://file.acme.example/jalvilio/help/songpanFrequentQA.html";
				break;
			default:
				// For example, backUrl "B" becomes "B/help.htm?mapType=-100&device=1".
				qaUrl += "/help.htm?mapType=-100&device=1";
				break;
		}

		return qaUrl;
	}

	public static String getProtocolUrl(){
		String protocolUrl = "";

		switch (AreaPackageConfig.getCurrentEnum()) {
			case UCAN:
				// For example, UCAN gets its own static domain followed by
				// "/jalvilio/ucanProtocol.html"; unlisted areas get the common "protocol.html".
				protocolUrl = getStaticDomain() + "/jalvilio/ucanProtocol.html";
				break;
			case JILIN:
				protocolUrl = getStaticDomain() + "/jalvilio/jilinProtocol.html";
				break;
			case SHANXIOA:
				protocolUrl = getStaticDomain() + "/jalvilio/shanxiOAProtocol.html";
				break;
			case XINGHUA:
				protocolUrl = getStaticDomain() + "/jalvilio/xinghuaProtocol.html";
				break;
			case LANZHOU:
				protocolUrl = getStaticDomain() + "/jalvilio/lanzhouProtocol.html";
				break;
			case SONGPAN:
				protocolUrl = getStaticDomain() + "/jalvilio/songpanProtocol.html";
				break;
			default:
				protocolUrl = getStaticDomain() + "/jalvilio/protocol.html";
				break;
		}

		return protocolUrl;
	}

	/**
	 * 是否松潘
	 * @return
	 */
	public static boolean isSongpan(){
		boolean result = false;

		switch (AreaPackageConfig.getCurrentEnum()){
			// There is no break here, but execution falls into the default branch, which only
			// breaks, so the result stays true.
			case SONGPAN:
				result = true;
			default:
				break;
		}

		return result;
	}
	
	public static int getFooterLayout() {
		int layoutId = 0;

		// UCAN gets a separate footer layout id; every other area shares the common one.
		switch (AreaPackageConfig.getCurrentEnum()) {
		case UCAN:
			layoutId = R.layout.frame_footer_ucan;
			break;
		default:
			layoutId = R.layout.frame_footer;
			break;
		}
		return layoutId;
	}
	
	/**
	 * 名称转换
	 * @param name
	 * @return
	 */
	public static String getTopName(final String name) {
		// Only UCAN replaces the given name with the value stored on its enum constant. For every
		// other area the input is returned as it was, including null.
		String returnName = name;
		
		switch (AreaPackageConfig.getCurrentEnum()) {
		case UCAN:
			returnName = AreaPackageConfig.getCurrentEnum().getNameValue();
			break;
		default:
			break;
		}
		
		return returnName;
	}
	
	/**
	 * 首页底部文本
	 * @return
	 */
	public static String[] getHomePageFooterText() {
		String[] labels = null;
		switch (AreaPackageConfig.getCurrentEnum()) {
		case UCAN:
			// Both branches build a fresh six-entry array on each call, so callers that index into
			// it can rely on six slots. Changing one returned array does not affect later calls.
			labels = new String[] { "消息", "首页", "通讯录", "我", "首页", "首页" };
			break;
		default:
			labels = new String[] { "消息", "学习", "通讯录", "我", "工作", "学习" };
			break;
		}
		return labels;
	}

	public static boolean isNewStudy() {
		boolean re = false;
		// The switch has only a default branch, so the result is true for every area.
		switch (AreaPackageConfig.getCurrentEnum()) {
		default:
			re = true;
			break;
		}
		return re;
	}
	
	/**
	 * 未登录时使用的mapType
	 * @return
	 */
	public static int getUnLoginMapType() {
		// These values are plain mapType codes sent while the user is not logged in. JALVILIO and any
		// unlisted area use 100.
		int result = 100;
		// The initial value is always overwritten, since every path through this switch, the
		// default included, assigns the result.
		switch (AreaPackageConfig.getCurrentEnum()) {
		case UCAN:
			result = 216;
			break;
		case BINJIANG:
			result = 207;
			break;
		case JILIN:
			result = 215;
			break;
		case SHANXIOA:
			result = 228;
			break;
		case XINGHUA:
			result = 223;
			break;
		case LANZHOU:
			result = 230;
			break;
		case SONGPAN:
			result = 231;
			break;
		default:
			result = 100;
			break;
		}
		return result;
	}
}
