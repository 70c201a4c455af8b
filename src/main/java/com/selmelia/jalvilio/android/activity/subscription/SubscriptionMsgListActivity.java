/*
 * Shows one subscription account's message history as a chat-style list, with the account's bottom
 * menu. onCreate loads the account from the local database and marks its messages read. init then
 * builds the title bar and either refetches the menu from the server or uses the stored copy, and
 * binds an adapter over subMsgDetailList that draws each message by its numeric type.
 * Pull-to-refresh inserts further database pages at the top. A menu tap opens a link signed by
 * linkParams, appends a local text message, or fetches one message by id and appends it.
 * filterLSpan and filterRSpan turn a notice body with <L> and <R> tags into HtmlLine rows.
 */
package com.selmelia.jalvilio.android.activity.subscription;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.MyHomeworkActivity;
import com.selmelia.jalvilio.android.activity.MySpokenworkActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.activity.learning.ReportReasonActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.db.SubMenuDaoAdapter;
import com.selmelia.jalvilio.android.db.SubMsgDetailDaoAdapter;
import com.selmelia.jalvilio.android.db.SubscriptionDaoAdapter;
import com.selmelia.jalvilio.android.entity.HtmlLine;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.db.Pagination;
import com.selmelia.jalvilio.android.entity.subscription.SubData;
import com.selmelia.jalvilio.android.entity.subscription.SubMenu;
import com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail;
import com.selmelia.jalvilio.android.entity.subscription.Subscription;
import com.selmelia.jalvilio.android.enums.DocumentSourceEnum;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.OfficeCodeEnum;
import com.selmelia.jalvilio.android.enums.OfficeDocPushEnum;
import com.selmelia.jalvilio.android.enums.ReportSourceEnum;
import com.selmelia.jalvilio.android.enums.SubscriptionTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.JsonUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.SecurityUtils;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.view.AutoListView;
import com.selmelia.jalvilio.android.view.HtmlLineLinearLayout;
import com.selmelia.jalvilio.android.view.RelativeLayout2;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 公众号消息记录页面
 */
public class SubscriptionMsgListActivity extends BaseActivity {
	/**
	 * Holds the message rows; its pull-to-refresh listener, set at the end of init, loads further
	 * pages from the database.
	 */
	@InjectView(R.id.listView)
	private AutoListView listView;
	@InjectView(R.id.rightBtnArea)
	private LinearLayout rightBtnArea;
	@InjectView(R.id.rightBtn)
	private ImageView rightBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	/**
	 * Receives one equal-width cell per top-level menu item from initSubMenu; subMenuLayout is the
	 * container shown or hidden as a whole.
	 */
	@InjectView(R.id.menuLayout)
	private LinearLayout menuLayout;
	@InjectView(R.id.sub_menu_layout)
	private LinearLayout subMenuLayout;
	/**
	 * Anchor view for the second-level menu popup in initSecondMenusTip.
	 */
	@InjectView(R.id.rootLayout)
	private RelativeLayout2 rootLayout;
	/**
	 * Reassigned to the popup's R.id.sub_layout each time initSecondMenusTip runs, so it only
	 * refers to the most recently opened popup.
	 */
	@InjectParamThis(LinearLayout.class)
	private LinearLayout sub_layout;
	/**
	 * Account id read from the intent; it keys every database query and server request on this
	 * page.
	 */
	private String publicId;
	private Subscription subscription;
	private BaseAdapter msgListAdapter;
	/**
	 * Paging cursor for database reads; each pull-to-refresh advances its page index by one, while
	 * onResume builds its own Pagination instead of touching this one.
	 */
	private Pagination page;
	/**
	 * Adapter backing list. Refreshed pages are inserted at index 0 and messages produced by menu
	 * taps are appended at the end, so the newest of those is always the last row.
	 */
	private List<SubMsgDetail> subMsgDetailList;
	/**
	 * Menu data from the latest server response; initialised so it is not null before the first
	 * response arrives.
	 */
	private SubData subData = new SubData();
	private SubData localSubData; // 本地菜单数据
	private SubscriptionDaoAdapter subscriptionDaoAdapter = DBManager.getSubscriptionDaoAdapter();
	private SubMsgDetailDaoAdapter subMsgDetailDaoAdapter = DBManager.getSubMsgDetailDaoAdapter();
	private SubMenuDaoAdapter subMenuDaoAdapter = DBManager.getSubMenuDaoAdapter();
	/**
	 * Created only when the account exists; stores the account's notice flag and the time of the
	 * last successful menu fetch.
	 */
	private NoticeDB noticeDB;
	private boolean isReceive;
	/**
	 * The second-level popup currently open; every item click in it calls dismiss on this field.
	 */
	private PopupWindow popupWindow;
	/**
	 * Set when the user leaves through back or the return button, so a refresh whose one-second
	 * timer fires afterwards does not load another page.
	 */
	private boolean isOver = false;
	/**
	 * True when opened with the isFromDetail extra; leaving then starts MainActivity instead of
	 * just finishing.
	 */
	private boolean isFromDetail;
	private long lastTime = 0;
	/**
	 * Created on the main thread with the activity, so runnables posted from the refresh Timer
	 * thread run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Avatar edge length in pixels; onCreate replaces the 100 with DisplayUtils.getRealPx(this,
	 * 80) before any row is built.
	 */
	int px100 = 100;
	/**
	 * Maps the contentUrl of a jump-to-page message, "1" or "2", to the activity class it selects;
	 * the click handler compares the looked-up class against these same entries.
	 */
	private final Map<String, Class> jumpMap = new HashMap<String, Class>() {
		{
			put("1", MyHomeworkActivity.class); // 查看作业
			put("2", MySpokenworkActivity.class); // 查看口语作业
		}
	};

	/**
	 * Clears the cached unread count and marks stored messages read before anything is drawn. If
	 * the account is missing from the database it shows a toast and returns before init, leaving
	 * page, noticeDB and msgListAdapter unset; onResume guards on msgListAdapter for this case.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription_msg_list);
		isFromDetail = getIntent().getBooleanExtra("isFromDetail", false);
		px100 = DisplayUtils.getRealPx(this, 80);
		publicId = getIntent().getStringExtra("publicId");
		CacheUtils.setHomePageCache("noread_num" + publicId, 0);
		subscription = subscriptionDaoAdapter.getSubscriptionById(getLoginedUser().getUserId(), publicId);
		subMsgDetailDaoAdapter.modifyMsgReaded(publicId, getLoginedUser().getUserId());
		sendOppoBroadcast();
		if (subscription == null) {
			ToastUtils.displayTextLong(this, "没有该公众号信息");
			return;
		} else {
			noticeDB = new NoticeDB(this, getLoginedUser().getUserId());
			isReceive = noticeDB.getNoticeState("notice:" + publicId);
		}
		// Starts at page index 0; the 5 matches listView.setPageSize(5) in init.
		page = new Pagination(0, 5, false);
		init();
	}

	/**
	 * Same exit as the title-bar return button: isOver halts pending refreshes, and when opened
	 * from a detail page MainActivity is started before finishing.
	 */
	@Override
	public void onBackPress() {
		isOver = true;
		if (isFromDetail) {
			Intent intent = new Intent(SubscriptionMsgListActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Needs subscription and noticeDB from onCreate. Builds, in order, the title bar, the menu
	 * (from server or database), the message adapter with its initial page, and the
	 * pull-to-refresh handler.
	 */
	private void init() {
		title.setText(subscription.getName());
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isOver = true;
				if (isFromDetail) {
					Intent intent = new Intent(SubscriptionMsgListActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					finish();
				}
			}
		});
		// isShowInfo 1 shows the info button; the avatar click in each row follows the same flag.
		if (subscription.getIsShowInfo() == 1) {
			rightBtnArea.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.chat_single_selector));
			rightBtnArea.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SubscriptionMsgListActivity.this, SubscriptionDetailActivity.class);
					intent.putExtra("publicId", publicId);
					intent.putExtra("isFromMsgList", true);
					startActivity(intent);
				}
			});
		} else {
			rightBtnArea.setVisibility(View.GONE);
		}
		// The menu is refetched only when the stored fetch time is not today and the current time
		// is more than two hours after DateUtils.currentStartDate(). Example: last fetch yesterday
		// and now one hour past that start gives false; three hours past gives true.
		boolean isRefeshMenu = false;
		if (DateUtils.isInOneDay(new Date(noticeDB.getSubMenuDate(publicId)), new Date())) { // 同一天
		} else {
			if (DateUtils.addHour(DateUtils.currentStartDate(), 2).getTime() < new Date().getTime()) {
				isRefeshMenu = true;
			}
		}
		// Read before the branch so a missing local copy forces a fetch whatever the date check
		// said.
		localSubData = subMenuDaoAdapter.getSubData(publicId);
		if (isRefeshMenu || localSubData == null) { // 从后台获取菜单数据
			BaseHttpTask menuHttpTask = new BaseHttpTask(this, true);
			menuHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Results result) {
					// The fetch time is saved only on success, so after a failure the next visit
					// still has an old date and tries again.
					noticeDB.setSubMenuDate(publicId, new Date().getTime());
					subData = (SubData) result.getObject();
					// First download: the response is saved and drawn directly from subData when
					// the save succeeds and has items; a failed save hides the menu bar.
					if (localSubData == null) {
						Boolean bol = subMenuDaoAdapter.addSubMenu(subData, publicId);
						LogUtils.debug("dev1", bol + "service");
						if (bol) {
							if (subData.getSubMenuList() != null && subData.getSubMenuList().size() > 0) { // 新增或修改
								initSubMenu(subData);
							}
						} else {
							subMenuLayout.setVisibility(View.GONE);
						}
					} else {
						// A response updatestamp of "0" means nothing changed, so isUpdate true
						// skips the rewrite; any other stamp rewrites the stored menu first.
						boolean isUpdate = subData.getUpdatestamp().equals("0");
						if (!isUpdate) { // 不是0，需要更新本地菜单
							subMenuDaoAdapter.modifySubMenu(subData, publicId);
						}
						// The items drawn are reread from the database, so the menu shown is the
						// stored copy. When menuEnable is not 1 this branch leaves subMenuLayout
						// as it was.
						if (subData.getMenuEnable() == 1) {
							if (!isUpdate) {
								// Header fields are reloaded only after a rewrite, because the
								// earlier localSubData then holds the old values.
								localSubData = subMenuDaoAdapter.getSubData(publicId);
							}
							List<SubMenu> menuList = subMenuDaoAdapter.getSubMenu(publicId);
							if (menuList != null && menuList.size() > 0) { // 新增或修改
								localSubData.setSubMenuList(menuList);
								initSubMenu(localSubData);
							} else {
								subMenuLayout.setVisibility(View.GONE);
							}
						}
					}
				}
			});
			menuHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				@Override
				public void failCallback(Results result) {
					ToastUtils.displayTextLong(SubscriptionMsgListActivity.this, "菜单获取失败：" + result.getMessage());
				}
			});
			menuHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
				@Override
				public Object dataCallback(JSONObject jsonObject) throws JSONException {
					return JsonEntityUtils.getSubMenuData(jsonObject);
				}
			});
			// The task is executed with three Params: the login ticket, the URL (site base plus
			// /public/getPublicMenu.htm) and a query map whose updatestamp is the stored one, or
			// "0" when nothing is stored.
			Params param1 = new Params(getLoginedUser().getTicket());
			String url = getLoginedUser().getWebsiteConfig().getEtohUrl();
			StringBuffer httpUrl = new StringBuffer(url);
			httpUrl.append("/public/getPublicMenu.htm");
			Params param2 = new Params(httpUrl.toString());
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("publicId", publicId);
			paramsMap.put("updatestamp", localSubData != null ? localSubData.getUpdatestamp() : "0");
			Params param3 = new Params(paramsMap);
			menuHttpTask.execute(param1, param2, param3);
		} else { // 使用本地菜单数据
			// No fetch needed: draw the stored menu when it is enabled and has items, otherwise
			// hide the bar.
			if (localSubData != null && localSubData.getMenuEnable() == 1) {
				List<SubMenu> menuList = subMenuDaoAdapter.getSubMenu(publicId);
				if (menuList != null && menuList.size() > 0) {
					localSubData.setSubMenuList(menuList);
					initSubMenu(localSubData);
				} else {
					subMenuLayout.setVisibility(View.GONE);
				}
			}
		}
		// Every getView call inflates a fresh row for the message type, so the incoming
		// convertView is never reused. getItem and getItemId return null and 0, so code needing a
		// message must index subMsgDetailList directly.
		msgListAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return subMsgDetailList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final SubMsgDetail subMsgDetail = subMsgDetailList.get(position);
				// Rows are chosen by the raw msgType number. Types 1, 2 and 7 share one
				// left-bubble layout, and the SubscriptionTypeEnum checks further down choose
				// text, HTML or image rendering inside it.
				final int type = subMsgDetail.getMsgType();
				switch (type) {
				case 2:
					// 图片支持
				case 7:
				case 1:
					// 文字存在 ,json格式文字

					convertView = getLayoutInflater().inflate(R.layout.msg_left_item_sub, null);

					ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

					icon.getLayoutParams().width = px100;
					icon.getLayoutParams().height = px100;
					if (subscription.getIsShowInfo() == 1) {
						icon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(SubscriptionMsgListActivity.this, SubscriptionDetailActivity.class);
								intent.putExtra("publicId", publicId);
								intent.putExtra("isFromMsgList", true);
								startActivity(intent);
							}
						});
					} else {
						icon.setOnClickListener(null);
					}

					TextView time = (TextView) convertView.findViewById(R.id.time);
					final TextView content = (TextView) convertView.findViewById(R.id.content);
					content.setMaxWidth(DisplayUtils.getRealPx(SubscriptionMsgListActivity.this, 440));
					final ImageView image = (ImageView) convertView.findViewById(R.id.image);
					final View itemView = convertView.findViewById(R.id.r1);
					// longclick
					content.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							v.setTag(false);
							// Only type 1 offers copy, which copies remark; the other types in
							// this case offer only the anonymous report.
							ReportReason(subMsgDetail.getReportId(), subMsgDetail.getRemark(), (type == 1 ? new String[]{"复制", "匿名举报"} : new String[]{"匿名举报"}));
							return false;
						}
					});
					// Same menu on the whole row area, so a long press outside the bubble opens it
					// too.
					itemView.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							v.setTag(false);
							ReportReason(subMsgDetail.getReportId(), subMsgDetail.getRemark(), (type == 1 ? new String[]{"复制", "匿名举报"} : new String[]{"匿名举报"}));
							return false;
						}
					});

					// The time label is hidden when this message's createTime is under 86400 ms
					// after the previous row's, since getTime() is in milliseconds: 60000 ms apart
					// hides it, 100000 ms apart shows it. The first row skips the check.
					if (position > 0) {
						SubMsgDetail previous = subMsgDetailList.get(position - 1);
						if ((subMsgDetail.getCreateTime().getTime() - previous.getCreateTime().getTime()) < 86400L) {
							time.setVisibility(View.GONE);
						}
					}
					time.setText(DateUtils.getChatDateString(subMsgDetail.getCreateTime()));

					// The avatar is loaded only for a non-empty iconUrl; otherwise the layout's
					// default image stays.
					if (subscription.getIconUrl() != null && !"".equals(subscription.getIconUrl())) {
						BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, icon, subscription.getIconUrl(), ImageEnums.AVATAR_SMALL);
					}

					if (SubscriptionTypeEnum.WENZI.getValue() == subMsgDetail.getMsgType()) {
						TextViewHtmlUtil.setTextFinalVersion(SubscriptionMsgListActivity.this, content, subMsgDetail.getRemark(), true);
					} else if (SubscriptionTypeEnum.HTML.getValue() == subMsgDetail.getMsgType()) {
						TextViewHtmlUtil.setTextWordLink(content, subMsgDetail.getRemark(), SubscriptionMsgListActivity.this);
						// Must follow setTextWordLink, because it rewrites the URLSpans that call
						// placed in the text.
						stripUnderlines(content);

					} else if (SubscriptionTypeEnum.TUPIAN.getValue() == subMsgDetail.getMsgType()) {
						content.setVisibility(View.GONE);
						image.setVisibility(View.VISIBLE);
						// With no picsUrl the error icon is shown and no click is attached.
						if (Validators.isEmpty(subMsgDetail.getPicsUrl())) { // 图片资源丢失，显示错误图
							image.setImageResource(R.drawable.icon_error);
						} else {
							setImageWH(subMsgDetail.getPicsTip(), image);
							BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, image, subMsgDetail.getPicsUrl(), ImageEnums.CHAT_M);

							itemView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The gallery holds every stored image message of this
									// account, not only the loaded pages, and the tapped one is
									// found by id; index stays 0 if it is not among them.
									List<SubMsgDetail> subMsgDetails = subMsgDetailDaoAdapter.getImageMsg(publicId, getLoginedUser().getUserId(), SubscriptionTypeEnum.TUPIAN.getValue());
									LogUtils.info("TAG", "公众号图片size:" + subMsgDetails.size());
									if (!Validators.isEmpty(subMsgDetails)) {
										int index = 0;
										String[] imageUrls = new String[subMsgDetails.size()];
										for (int i = 0; i <= subMsgDetails.size() - 1; i++) {
											SubMsgDetail subDetail = subMsgDetails.get(i);
											if (subDetail.getId().equals(subMsgDetail.getId())) { // 当前点击大图
												index = i;
											}
											String imagePath = subDetail.getPicsUrl();
											// Values not starting with http are taken as local
											// names and resolved through
											// FileUtils.getDrawableFileName with "/l" appended.
											if (Validators.isEmpty(imagePath) || !imagePath.startsWith("http")) {
												imagePath = FileUtils.getDrawableFileName(subDetail.getPicsUrl() + "/l");
											}
											imageUrls[i] = imagePath;
										}
										ActivityHelper.gotoViewImageActivity(SubscriptionMsgListActivity.this, 2, index, imageUrls);
									}
								}
							});
						}
					}
					break;
				case 3:
				case 4:
					// Types 3 and 4 share this case: the TUWEN value uses the article layouts, the
					// other value the layout marked as recipe.
					if (subMsgDetail.getMsgType() == SubscriptionTypeEnum.TUWEN.getValue()) {
						// A non-empty subSubMsg holds a JSON array of extra articles, parsed by
						// getMutiGraphicFromString; the header block opens the main article.
						if (!StringUtils.isEmpty(subMsgDetail.getSubSubMsg())) { // 有子图文
							convertView = getConvertView(R.layout.msg_multi_graphic, position, subMsgDetail);
							LinearLayout tuwenLayout = (LinearLayout) convertView.findViewById(R.id.tuwenLayout);
							RelativeLayout tuwenBigLayout = (RelativeLayout) convertView.findViewById(R.id.tuwenBigLayout); // 设头部可点击
							LinearLayout tuwenSmallLayout = (LinearLayout) convertView.findViewById(R.id.tuwenSmallLayout);

							TextView tuwenTitle = (TextView) convertView.findViewById(R.id.sub_msg_title);
							ImageView tuwenImage = (ImageView) convertView.findViewById(R.id.sub_msg_titleImage);
							tuwenTitle.setText(subMsgDetail.getTitle());

							if (!Validators.isEmpty(subMsgDetail.getPicsUrl())) {
								BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, tuwenImage, subMsgDetail.getPicsUrl(), ImageEnums.IMAGE_S);
							}
							tuwenLayout.setVisibility(View.VISIBLE);
							setOnClickToMsgDetail(subMsgDetail, tuwenBigLayout);
							List<SubMsgDetail> subMsgDetails = getMutiGraphicFromString(subMsgDetail.getSubSubMsg());
							if (subMsgDetails != null && subMsgDetails.size() > 0) {
								int count = 0;
								for (SubMsgDetail smd : subMsgDetails) {
									count++;
									View view = getLayoutInflater().inflate(R.layout.tuwen_small_item, null);
									TextView textView = (TextView) view.findViewById(R.id.leftTv);
									ImageView imageView = (ImageView) view.findViewById(R.id.rightIv);
									textView.setText(smd.getTitle());
									if (!Validators.isEmpty(smd.getSquareImgUrl())) {
										BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, imageView, smd.getSquareImgUrl(), ImageEnums.IMAGE_S);
									}
									// The last small item gets its own background drawable, and
									// each item after the first is preceded by a 1 px divider, so
									// three items get two dividers.
									if (count == subMsgDetails.size()) {
										view.setBackgroundResource(R.drawable.subsub_last_selector);
									} else {
										view.setBackgroundResource(R.drawable.subs_small_selector);
									}
									setOnClickToMsgDetail(smd, view);
									setLongClickSubsReport(smd, view);
									if (count != 1) { // 内部的线
										View line = new View(SubscriptionMsgListActivity.this);
										RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
										line.setLayoutParams(lp);
										line.setBackgroundResource(R.color.color_e5e5e5);
										tuwenSmallLayout.addView(line);
									}

									tuwenSmallLayout.addView(view);
								}
								tuwenSmallLayout.setVisibility(View.VISIBLE);
							} else {
								// A null result (unparsable JSON) or an empty array hides the
								// small-item area, leaving only the header.
								tuwenSmallLayout.setVisibility(View.GONE);
							}
							setLongClickSubsReport(subMsgDetail, tuwenBigLayout);
						} else { // 单图文
							// Single article: title, month-day date, cover image and remark as
							// summary, all opening the article.
							convertView = getConvertView(R.layout.msg_center_item, position, subMsgDetail);
							LinearLayout tuwenLayout = (LinearLayout) convertView.findViewById(R.id.tuwenLayout);
							TextView tuwenTitle = (TextView) convertView.findViewById(R.id.sub_msg_title);
							TextView tuwenTime = (TextView) convertView.findViewById(R.id.sub_msg_time);
							ImageView tuwenImage = (ImageView) convertView.findViewById(R.id.sub_msg_titleImage);
							TextView tuwenSummary = (TextView) convertView.findViewById(R.id.sub_msg_summer);
							tuwenTitle.setText(subMsgDetail.getTitle());
							tuwenTime.setText(DateUtils.date2String(subMsgDetail.getCreateTime(), "MM月dd日"));
							if (!Validators.isEmpty(subMsgDetail.getPicsUrl())) {
								BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, tuwenImage, subMsgDetail.getPicsUrl(), ImageEnums.IMAGE_S);
							}
							tuwenSummary.setText(subMsgDetail.getRemark());
							tuwenLayout.setVisibility(View.VISIBLE);
							setOnClickToMsgDetail(subMsgDetail, tuwenLayout);
							setLongClickSubsReport(subMsgDetail, tuwenLayout);
						}
					} else { // 食谱
						// Recipe-style card: title and image only, opening contentUrl like an
						// article.
						convertView = getConvertView(R.layout.msg_center_item, position, subMsgDetail);
						RelativeLayout shipuLayout = (RelativeLayout) convertView.findViewById(R.id.shipuLayout);
						TextView textView = (TextView) convertView.findViewById(R.id.sub_msg_shipuText);
						ImageView imageView = (ImageView) convertView.findViewById(R.id.sub_msg_shipuImage);
						textView.setText(subMsgDetail.getTitle());
						if (!Validators.isEmpty(subMsgDetail.getPicsUrl())) {
							BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, imageView, subMsgDetail.getPicsUrl(), ImageEnums.IMAGE_S);
						}
						shipuLayout.setVisibility(View.VISIBLE);
						setOnClickToMsgDetail(subMsgDetail, shipuLayout);
						setLongClickSubsReport(subMsgDetail, shipuLayout);
					}
					break;// 图文
				case 6:
					// 文件
					convertView = getLayoutInflater().inflate(R.layout.msg_left_item_sub, null);

					// Empty text makes initCommonArea hide the text bubble, leaving only the
					// document card.
					initCommonArea(convertView, position, subMsgDetail, "");
					RelativeLayout docArea = (RelativeLayout) convertView.findViewById(R.id.docArea);

					docArea.setVisibility(View.VISIBLE);
					ImageView docIcon = (ImageView) convertView.findViewById(R.id.docIcon);

					TextView docName = (TextView) convertView.findViewById(R.id.docName);

					TextView docSize = (TextView) convertView.findViewById(R.id.docSize);

					docName.setText(subMsgDetail.getTitle());
					docName.setMaxWidth(DisplayUtils.getRealPx(SubscriptionMsgListActivity.this, 375));

					docArea.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// contentUrl is passed as the remark, so ReportReason's
							// add-to-document choice hands the document link to collectDocRequest.
							ReportReason(subMsgDetail.getReportId(), subMsgDetail.getContentUrl(), new String[]{"添加到文档", "匿名举报"});
							return false;
						}
					});

					// remark is split on commas: the first field is shown as the size, the second,
					// if present, must parse as an int document type. Example: "12KB,3" shows 12KB
					// with type 3's icon and opens on click; "12KB,x" keeps the default icon and
					// adds no click.
					String remark = subMsgDetail.getRemark();
					String[] val = remark.split(",");
					if (Validators.isEmpty(val)) {
						docSize.setText(remark);
					} else {
						docSize.setText(val[0]);
						if (val.length > 1) { // 说明含有文件类型
							String s = val[1];
							try {
								final int tt = Integer.parseInt(s);
								docIcon.setImageResource(DocumentTypeEnums.getTypeImage(tt));
								docArea.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										openDocument(SubscriptionMsgListActivity.this, subMsgDetail.getTitle(), subMsgDetail.getContentUrl(), tt);
									}
								});
							} catch (NumberFormatException e1) {
								e1.printStackTrace();
							}

						}
					}

					break;
				case 9:
				case 8:
					// 自定义链接、跳转页面
					convertView = getLayoutInflater().inflate(R.layout.msg_homework, null);

					// Same rule as the bubble rows: hidden when under 86400 ms after the previous
					// row's createTime.
					TextView tarea = (TextView) convertView.findViewById(R.id.timearea);
					if (position > 0) {
						SubMsgDetail previous = subMsgDetailList.get(position - 1);
						if ((subMsgDetail.getCreateTime().getTime() - previous.getCreateTime().getTime()) < 86400L) {
							tarea.setVisibility(View.GONE);
						}
					}
					tarea.setText(DateUtils.getChatDateString(subMsgDetail.getCreateTime()));

					final LinearLayout tuwenLayout = (LinearLayout) convertView.findViewById(R.id.tuwenLayout);
					TextView tuwenTitle = (TextView) convertView.findViewById(R.id.sub_msg_title);
					TextView tuwenTime = (TextView) convertView.findViewById(R.id.sub_msg_time);
					TextView tuwenSummary = (TextView) convertView.findViewById(R.id.sub_msg_summer);
					tuwenTitle.setText(subMsgDetail.getTitle());
					tuwenTime.setText(DateUtils.date2String(subMsgDetail.getCreateTime(), "MM月dd日"));
					TextViewHtmlUtil.setTextFinalVersion(SubscriptionMsgListActivity.this, tuwenSummary, subMsgDetail.getRemark(), true);
					tuwenLayout.setVisibility(View.VISIBLE);
					// contentUrl means different things by type: for a custom link it is a JSON
					// object with linkUrl and param, for a jump-to-page message it is a key into
					// jumpMap.
					String contentUrl = subMsgDetail.getContentUrl();
					String jumpUrl = "";
					Class jumpClass = null;
					if (subMsgDetail.getMsgType() == SubscriptionTypeEnum.CUSTOMLINK.getValue()) {
						Map<String, String> map = JsonUtils.getMapByJsonString(contentUrl);
						String linkUrl = map.get("linkUrl");
						String param = map.get("param");
						// param is joined with ? or & depending on whether linkUrl already has a
						// query. Example: "a/b" with "x=1" gives "a/b?x=1"; "a/b?y=2" gives
						// "a/b?y=2&x=1".
						if (!TextUtils.isEmpty(param)) {
							if (!linkUrl.contains("?")) {
								jumpUrl = linkUrl + "?" + param;
							} else {
								jumpUrl = linkUrl + "&" + param;
							}
						} else {
							jumpUrl = linkUrl;
						}
					} else if (subMsgDetail.getMsgType() == SubscriptionTypeEnum.TOACTIVITY.getValue()) {
						// An unknown key yields null, and the click then does nothing.
						jumpClass = jumpMap.get(contentUrl);
					}
					final String fJumpUrl = jumpUrl;
					final Class fJumpClass = jumpClass;
					tuwenLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (subMsgDetail.getMsgType() == SubscriptionTypeEnum.CUSTOMLINK.getValue()) {
								// http URLs open in the in-app web view; anything else goes to an
								// ACTION_VIEW intent, and a failure such as no app handling the
								// URI is caught and printed.
								if (!TextUtils.isEmpty(fJumpUrl) && fJumpUrl.startsWith("http")) {
									CommonWebViewActivity.showWebViewPageByUrl(SubscriptionMsgListActivity.this, fJumpUrl);
								} else {
									try {
										Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(fJumpUrl));
										startActivity(intent);
										overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else if (subMsgDetail.getMsgType() == SubscriptionTypeEnum.TOACTIVITY.getValue() && fJumpClass != null) {
								// Identity comparison against the map entries decides which page
								// to open.
								if (fJumpClass == jumpMap.get("1")) {
									gotoZXZY();
								} else if (fJumpClass == jumpMap.get("2")) {
									gotoKYZY();
								}
							}
						}
					});
					setLongClickSubsReport(subMsgDetail, tuwenLayout);
					break;
				case 11:
					convertView = getLayoutInflater().inflate(R.layout.sub_notice_msg_item, null);

					TextView timearea = (TextView) convertView.findViewById(R.id.timearea);
					if (position > 0) {
						SubMsgDetail previous = subMsgDetailList.get(position - 1);
						if ((subMsgDetail.getCreateTime().getTime() - previous.getCreateTime().getTime()) < 86400L) {
							timearea.setVisibility(View.GONE);
						}
					}
					timearea.setText(DateUtils.getChatDateString(subMsgDetail.getCreateTime()));
					LinearLayout l1 = (LinearLayout) convertView.findViewById(R.id.l1);
					RelativeLayout noticeHead = (RelativeLayout) convertView.findViewById(R.id.noticeHead);
					ImageView noticeIcon = (ImageView) convertView.findViewById(R.id.noticeIcon);
					TextView noticeName = (TextView) convertView.findViewById(R.id.noticeName);
					RelativeLayout noticeBody = (RelativeLayout) convertView.findViewById(R.id.noticeBody);
					HtmlLineLinearLayout noticeContent = (HtmlLineLinearLayout) convertView.findViewById(R.id.noticeContent);
					View footLine = convertView.findViewById(R.id.footLine);
					RelativeLayout noticeFoot = (RelativeLayout) convertView.findViewById(R.id.noticeFoot);
					TextView noticeDetail = (TextView) convertView.findViewById(R.id.noticeDetail);

					// noticeMsg is a JSON object with head (icon, title), body, foot, jumpType,
					// code, ext, url and isPublicUrl.
					String noticeMsg = subMsgDetail.getNoticeMsg();
					// All three sections start hidden and are shown only when their JSON part is
					// present, so a notice with only a body shows just the body.
					noticeHead.setVisibility(View.GONE);
					noticeBody.setVisibility(View.GONE);
					noticeFoot.setVisibility(View.GONE);
					if (!Validators.isEmpty(noticeMsg)) {
						JSONObject object = JSON.parseObject(noticeMsg);
						if (object != null) {
							JSONObject headObject = object.getJSONObject("head");
							if (headObject != null) {
								noticeHead.setVisibility(View.VISIBLE);
								String headIcon = JsonEntityUtils.getNotNullString(headObject, "icon");
								String noticeTitle = JsonEntityUtils.getNotNullString(headObject, "title");
								if (!Validators.isEmpty(headIcon)) {
									noticeIcon.setVisibility(View.VISIBLE);
									BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, noticeIcon, headIcon, ImageEnums.AVATAR_SMALL_C);
								} else {
									noticeIcon.setVisibility(View.GONE);
								}
								noticeName.setText(noticeTitle);
							}
							String body = JsonEntityUtils.getNotNullString(object, "body");
							if (!Validators.isEmpty(body)) {
								noticeBody.setVisibility(View.VISIBLE);
								// Splits the body into plain and two-column HTML lines; a null or
								// empty result hides the body section.
								List<HtmlLine> results = filterLSpan(body);
								if (!Validators.isEmpty(results)) {
									noticeContent.setView(results);
								} else {
									noticeBody.setVisibility(View.GONE);
								}
							}
							String foot = JsonEntityUtils.getNotNullString(object, "foot");
							if (!Validators.isEmpty(foot)) {
								// The divider above the footer gets the divider colour only when a
								// footer exists, and is transparent otherwise.
								footLine.setBackgroundResource(R.color.common_divider_line_color);
								noticeFoot.setVisibility(View.VISIBLE);
								noticeDetail.setText(foot);
							} else {
								footLine.setBackgroundResource(R.color.color_transparent);
							}

							// fastjson's getIntValue reads a missing jumpType as 0, so such a
							// notice is treated as a link. jumpType 0 opens url and 1 opens an
							// activity chosen from code and ext; other values leave l1 without a
							// click.
							final int jumpType = object.getIntValue("jumpType");
							final String code = object.getString("code");
							final String ext = object.getString("ext");
							LogUtils.debug("dev2", "position=" + position + " ,jumpType=" + jumpType + " ,code=" + code + " ,ext=" + ext);
							if (jumpType == 0) {
								String url = JsonEntityUtils.getNotNullString(object, "url");

								final int isPublicUrl = object.getIntValue("isPublicUrl");// 是否是公文url,1：是，其他：不是
								// Only url values starting with http make the card clickable.
								if (!Validators.isEmpty(url) && url.startsWith("http")) {
									final String fUrl = url;
									l1.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Document URLs open CommonWebViewActivity with the
											// message and account ids; other URLs get the user's
											// syncUserId added through appendParam.
											if (isPublicUrl == 1) {
												Intent intent = new Intent(SubscriptionMsgListActivity.this, CommonWebViewActivity.class);
												intent.putExtra("isPublic", true);
												intent.putExtra("publicMsgId", subMsgDetail.getId());
												intent.putExtra("publicId", subMsgDetail.getPublicId());
												intent.putExtra("content.url", fUrl);
												startActivity(intent);
											} else {
												String newUrl = appendParam(fUrl, "syncUserId", getLoginedUser().getSyncUserId());
												LogUtils.debug("dev2", "公文url：" + newUrl);
												boolean needCopyBtn = true;
												// hideRightButton=1 in the query turns off the copy
												// button; a missing or non-numeric value leaves
												// hideButton at 0 and keeps it.
												if (newUrl.contains("hideRightButton=")) {
													Uri uri = Uri.parse(newUrl);
													String hideRightButton = uri.getQueryParameter("hideRightButton");
													int hideButton = 0;
													try {
														hideButton = Integer.parseInt(hideRightButton);
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (hideButton == 1) { // 是否显示按钮
														needCopyBtn = false;
													}
												}
												Bundle bundle = new Bundle();
												bundle.putBoolean("needCopyBtn", needCopyBtn);
												CommonWebViewActivity.showWebViewPageByUrl(SubscriptionMsgListActivity.this, newUrl, bundle, true);
											}

										}
									});
								}
							} else if (jumpType == 1) {
								// The target is found in two steps: code selects an
								// OfficeCodeEnum, then ext's appSubCode selects an
								// OfficeDocPushEnum that names the class. A missing piece at any
								// step leaves the card without a click. The raw ext string goes to
								// that activity.
								if (!Validators.isEmpty(ext)) {
									JSONObject jsonObject = JSON.parseObject(ext);
									if (jsonObject != null && jsonObject.containsKey("appSubCode")) {
										String appSubCode = jsonObject.getString("appSubCode");
										OfficeCodeEnum officeCodeEnum = OfficeCodeEnum.getOfficeCodeEnum(code);
										if (!Validators.isEmpty(appSubCode) && officeCodeEnum != null) {
											OfficeDocPushEnum officeDocPushEnum = officeCodeEnum.getOfficeDocPushEnum(appSubCode);
											if (officeDocPushEnum != null) {
												final Class className = officeDocPushEnum.getClassName();
												if (className != null) {
													l1.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent();
															intent.setClass(SubscriptionMsgListActivity.this, className);
															intent.putExtra("ext", ext);
															startActivity(intent);
														}
													});
												}
											}
										}
									}
								}
							}
						}
					}
					break;
				default:
					convertView = getLayoutInflater().inflate(R.layout.msg_left_item_sub, null);
					// Any unrecognised msgType shows a prompt to upgrade instead of the content.
					initCommonArea(convertView, position, subMsgDetail, "您的版本过低不能显示该内容，请升级到最新版本");
					break;
				}
				return convertView;
			}

			// Fills the shared left-bubble header: avatar size, avatar click, time label and icon.
			// A non-empty text is shown in the bubble at most 370 units wide, and an empty one
			// hides the bubble.
			public void initCommonArea(View convertView, final int position, final SubMsgDetail subMsgDetail, String text) {
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

				icon.getLayoutParams().width = px100;
				icon.getLayoutParams().height = px100;
				if (subscription.getIsShowInfo() == 1) {
					icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(SubscriptionMsgListActivity.this, SubscriptionDetailActivity.class);
							intent.putExtra("publicId", publicId);
							intent.putExtra("isFromMsgList", true);
							startActivity(intent);
						}
					});
				} else {
					icon.setOnClickListener(null);
				}

				TextView time = (TextView) convertView.findViewById(R.id.time);
				if (position > 0) {
					SubMsgDetail previous = subMsgDetailList.get(position - 1);
					if ((subMsgDetail.getCreateTime().getTime() - previous.getCreateTime().getTime()) < 86400L) {
						time.setVisibility(View.GONE);
					}
				}
				if (subscription.getIconUrl() != null && !"".equals(subscription.getIconUrl())) {
					BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, icon, subscription.getIconUrl(), ImageEnums.AVATAR_SMALL);
				}
				time.setText(DateUtils.getChatDateString(subMsgDetail.getCreateTime()));
				TextView content = (TextView) convertView.findViewById(R.id.content);
				if (Validators.isEmpty(text)) {
					content.setVisibility(View.GONE);
				} else {
					content.setMaxWidth(DisplayUtils.getRealPx(SubscriptionMsgListActivity.this, 370));
					content.setText(text);
				}
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

		};
		// Loaded before setAdapter, since getCount dereferences subMsgDetailList.
		subMsgDetailList = subMsgDetailDaoAdapter.getSubMsgDetails(publicId, getLoginedUser().getUserId(), page);
		listView.setAdapter(msgListAdapter);
		listView.setNoDataMessage("");
		listView.setLoadFullText("");
		// The list is marked fully loaded with empty messages, so no footer text or empty-state
		// text appears.
		listView.setLoadFull(true);
		listView.setPageSize(5);
		// Delayed 300 ms so the rows are laid out before jumping to the last one; the list is then
		// made visible.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(listView.getAdapter().getCount() - 1);
				listView.setVisibility(View.VISIBLE);
			}
		}, 300);

		// Each pull waits one second on a new Timer, then moves to the UI thread through handler.
		// It ends the refresh animation and, unless isOver is set, loads the next page, inserts it
		// at the top and selects the row after the inserted block, 200 px from the top. Example: 5
		// rows inserted selects position 6.
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {

								listView.onRefreshComplete();
								if (!isOver) {
									page.setPageIndex(page.getPageIndex() + 1);
									List<SubMsgDetail> subMsgDetails = subMsgDetailDaoAdapter.getSubMsgDetails(publicId, getLoginedUser().getUserId(), page);
									subMsgDetailList.addAll(0, subMsgDetails);
									// The list is given the total row count after the insert.
									listView.setResultSize(subMsgDetailList.size());
									msgListAdapter.notifyDataSetChanged();
									listView.setSelectionFromTop(subMsgDetails.size() + 1, 200);
								}

							}
						});
					}
				};
				timer.schedule(task, 1000);
			}
		});
	}

	/**
	 * Gives a view a long-press menu with only the anonymous report, using the message's reportId
	 * and an empty remark.
	 */
	private void setLongClickSubsReport(final SubMsgDetail subMsgDetail, final View tuwenLayout) {
		tuwenLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ReportReason(subMsgDetail.getReportId(), "", new String[]{"匿名举报"});
				return false;
			}
		});
	}

	/**
	 * Inflates res and applies the shared time rule; the layout must contain R.id.timearea.
	 */
	private View getConvertView(int res, int position, final SubMsgDetail subMsgDetail) {
		View convertView = getLayoutInflater().inflate(res, null);
		TextView timearea = (TextView) convertView.findViewById(R.id.timearea);
		if (position > 0) {
			SubMsgDetail previous = subMsgDetailList.get(position - 1);
			if ((subMsgDetail.getCreateTime().getTime() - previous.getCreateTime().getTime()) < 86400L) {
				timearea.setVisibility(View.GONE);
			}
		}
		timearea.setText(DateUtils.getChatDateString(subMsgDetail.getCreateTime()));
		return convertView;
	}

	// 设置点击头部查看图文消息
	private void setOnClickToMsgDetail(final SubMsgDetail subMsgDetail, View tuwenBigLayout) {
		// Only contentUrl values starting with http get a click; others keep whatever listener the
		// view had. The web view receives share title, trimmed summary (empty when remark is
		// empty), square image, message id and preview flag.
		if (!TextUtils.isEmpty(subMsgDetail.getContentUrl()) && subMsgDetail.getContentUrl().startsWith("http")) {
			tuwenBigLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SubscriptionMsgListActivity.this, CommonWebViewActivity.class);
					intent.putExtra("isPublic", true);
					intent.putExtra("publicId", publicId);
					intent.putExtra("shareTitle", subMsgDetail.getTitle().trim());
					intent.putExtra("shareSummary", TextUtils.isEmpty(subMsgDetail.getRemark()) ? "" : subMsgDetail.getRemark().trim());
					intent.putExtra("shareImagUrl", subMsgDetail.getSquareImgUrl());
					intent.putExtra("publicMsgId", subMsgDetail.getId());
					intent.putExtra("content.url", subMsgDetail.getContentUrl());
					intent.putExtra("preview", subMsgDetail.isPreview());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Returns null for an empty string or text fastjson cannot parse as an array, and an empty
	 * list for an empty array; the caller checks both.
	 */
	private List<SubMsgDetail> getMutiGraphicFromString(String jsonString) {
		List<SubMsgDetail> msgDetails = null;
		if (!Validators.isEmpty(jsonString)) {
			JSONArray array = null;
			try {
				array = JSON.parseArray(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (array != null) {
				msgDetails = new ArrayList<SubMsgDetail>();
				for (int i = 0; i < array.size(); i++) {
					JSONObject object = array.getJSONObject(i);
					SubMsgDetail msgDetail = getOneMsgFromJson(object);
					msgDetails.add(msgDetail);
				}

			}
		}
		return msgDetails;
	}

	/**
	 * Missing numeric and boolean fields read as 0 or false through getIntValue, getLongValue and
	 * getBooleanValue, so a missing creationTime gives the epoch date. A DOC message reads its
	 * link from docUrl, all other types from contentUrl.
	 */
	private SubMsgDetail getOneMsgFromJson(JSONObject object) {
		SubMsgDetail msgDetail = new SubMsgDetail();
		msgDetail.setUserId(getLoginedUser().getUserId());
		msgDetail.setMsgType(object.getIntValue("msgType"));
		if (msgDetail.getMsgType() == SubscriptionTypeEnum.DOC.getValue()) {
			msgDetail.setContentUrl(object.getString("docUrl"));
		} else {
			msgDetail.setContentUrl(object.getString("contentUrl"));
		}
		long time = object.getLongValue("creationTime");
		msgDetail.setCreateTime(new Date(time));
		msgDetail.setId(object.getString("id"));
		msgDetail.setPicsUrl(object.getString("picsUrl"));
		msgDetail.setPublicId(object.getString("publicId"));
		msgDetail.setReaded(false);
		msgDetail.setRemark(object.getString("remark"));
		msgDetail.setTitle(object.getString("title"));
		msgDetail.setShare(object.getBooleanValue("share"));
		msgDetail.setSquareImgUrl(object.getString("squareImgUrl"));
		msgDetail.setPicsTip(object.getString("picsTip"));
		msgDetail.setPreview(object.getBooleanValue("preview"));
		return msgDetail;
	}

	// 弹出选择举报的选择框
	private void ReportReason(final String shareId, final String remark, String[] messages) {
		// The handler matches on the label text, so every label passed in must be one of the three
		// strings tested below. The report page receives the share id and the GZH source value.
		MultiSelDialog multiSelDialog = new MultiSelDialog(this);
		multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener() {
			@Override
			public void onClick(final MultiSelDialog dialog, int which, final String text) {
				if ("匿名举报".equals(text)) { // 跳转到匿名举报页面
					Intent intent = new Intent(SubscriptionMsgListActivity.this, ReportReasonActivity.class);
					intent.putExtra("report_source_type", ReportSourceEnum.GZH);
					intent.putExtra("report_share_id", shareId);
					startActivity(intent);
					dialog.dismiss();
				} else if ("复制".equals(text)) {
					ClipboardUtils.copyText(SubscriptionMsgListActivity.this, remark);
				} else if ("添加到文档".equals(text)) {
					// For the file row, remark here is the document's contentUrl.
					collectDocRequest("", remark, DocumentSourceEnum.PUBLIC);
				}
			}
		});
		multiSelDialog.show();
	}

	// 初始化菜单
	private void initSubMenu(final SubData subData) {
		// A menuEnable other than 1 hides the bar and adds no items.
		boolean menuEnable = subData.getMenuEnable() == 1 ? true : false;
		subMenuLayout.setVisibility(menuEnable ? View.VISIBLE : View.GONE);

		if (subData.getSubMenuList() != null && subData.getSubMenuList().size() > 0 && menuEnable) {
			for (int i = 0; i < subData.getSubMenuList().size(); i++) {
				RelativeLayout relativeLayout = new RelativeLayout(SubscriptionMsgListActivity.this);
				// Weight 1 with MATCH_PARENT gives each top-level item an equal share of the bar
				// width.
				relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				relativeLayout.setBackgroundResource(R.color.color_white);
				// 设置垂直居中
				relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
				// An item with a second-level list shows sub_menu_icon before its name and opens a
				// popup on tap; an item without one shows only its name, centred.
				final List<SubMenu> secondMenuList = subData.getSubMenuList().get(i).getSecondMenuList();
				if (secondMenuList != null && secondMenuList.size() > 0) {
					LinearLayout linearLayout = new LinearLayout(SubscriptionMsgListActivity.this);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					linearLayout.setLayoutParams(linearParams);
					ImageView icon = new ImageView(SubscriptionMsgListActivity.this);
					icon.setImageResource(R.drawable.sub_menu_icon);
					RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					imageParams.addRule(RelativeLayout.CENTER_VERTICAL);

					imageParams.addRule(RelativeLayout.LEFT_OF, i);
					icon.setLayoutParams(imageParams);
					linearLayout.addView(icon);
					TextView textView = new TextView(SubscriptionMsgListActivity.this);
					textView.setId(i);
					textView.setPadding(8, 0, 0, 0);
					textView.setText(subData.getSubMenuList().get(i).getMenuName());
					textView.setTextColor(getResources().getColor(R.color.color_sub_menu));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					linearLayout.addView(textView);
					relativeLayout.addView(linearLayout);
				} else {
					TextView textView = new TextView(SubscriptionMsgListActivity.this);
					textView.setId(i);
					textView.setText(subData.getSubMenuList().get(i).getMenuName());
					textView.setTextColor(getResources().getColor(R.color.color_sub_menu));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					textView.setLayoutParams(layoutParams);

					relativeLayout.addView(textView);
				}

				// 第一个菜单左侧不显示分隔线
				View view = new View(SubscriptionMsgListActivity.this);
				view.setBackgroundResource(R.color.color_sub_menu_line);
				// The 1 px divider sits on the left of each cell; the first cell's divider has
				// width 0.
				view.setLayoutParams(new RelativeLayout.LayoutParams(i != 0 ? 1 : 0, RelativeLayout.LayoutParams.MATCH_PARENT));
				relativeLayout.addView(view);

				menuLayout.addView(relativeLayout); // 添加布局

				// Copied into finals so each click listener keeps its own item, position and item
				// count.
				final int index = i;
				final SubMenu menu = subData.getSubMenuList().get(i);
				final int fristMenuNum = subData.getSubMenuList().size();
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (secondMenuList != null && secondMenuList.size() > 0) {
							initSecondMenusTip(secondMenuList, fristMenuNum, index, subData.getAppoint());
						} else {
							// eventType 5 opens content as a signed URL, 1 and 7 append content as
							// a local text or HTML message, and any other value treats content as
							// a message id to fetch.
							if (menu.getEventType() == 5) { // url
								Intent intent = new Intent();
								intent.putExtra("param.url", linkParams(menu.getContent(), subData.getAppoint()));
								intent.putExtra("menu", true);
								intent.setClass(SubscriptionMsgListActivity.this, CommonWebViewActivity.class);
								startActivity(intent);
							} else if (menu.getEventType() == 1 || menu.getEventType() == 7) { // 文字或富文本
								textAdapterUpdate(menu.getContent(), menu.getEventType());
							} else { // msgId
								getMenuMsgById(menu); // 根据msgId获取消息并添加入列
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Builds and shows the popup listing secondMenuList, placed above the menu bar on the side of
	 * the tapped top-level item. Each entry acts like a top-level item with no submenu and then
	 * closes the popup. appoint is passed on to linkParams for URL entries.
	 */
	private void initSecondMenusTip(List<SubMenu> secondMenuList, int fristMenuNum, final int index, final String appoint) {
		// 列表子消息传过来集合
		int dp60 = (int) DisplayUtils.getPxByDp(this, 55);
		LinearLayout sub_menu = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sub_menu_tip, null);

		// Focusable, with a transparent background and outside touches allowed, so a tap outside
		// closes the popup.
		popupWindow = new PopupWindow(sub_menu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);

		switch (fristMenuNum) {
		case 1:
			popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp60);
		case 2:
			switch (index) {
			case 0:
				popupWindow.showAtLocation(rootLayout, Gravity.LEFT | Gravity.BOTTOM, 10, dp60);
				break;
			default:
				popupWindow.showAtLocation(rootLayout, Gravity.RIGHT | Gravity.BOTTOM, 10, dp60);
				break;
			}
			break;
		}

		// Lifts the popup dp60 pixels (55 dp) above the bottom of rootLayout, with left, centre or
		// right gravity for tapped index 0, 1 or any later index; the side offset is 10 px.
		switch (index) {
		case 0:
			popupWindow.showAtLocation(rootLayout, Gravity.LEFT | Gravity.BOTTOM, 10, dp60);
			break;
		case 1:
			popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp60);
			break;
		default:
			popupWindow.showAtLocation(rootLayout, Gravity.RIGHT | Gravity.BOTTOM, 10, dp60);
			break;
		}

		int px15 = DisplayUtils.getRealPx(this, 15);
		int px4 = DisplayUtils.getRealPx(this, 4);

		// Items are added to the newly inflated popup's container.
		sub_layout = (LinearLayout) sub_menu.findViewById(R.id.sub_layout);

		for (int i = 0; i < secondMenuList.size(); i++) {
			TextView textView = new TextView(SubscriptionMsgListActivity.this);
			textView.setTextColor(getResources().getColor(R.color.color_sub_menu));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setPadding(px15, px15, px15, px15);
			textView.setBackgroundResource(R.drawable.rounded_second_menu_tip);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(px4, px4, px4, px4);
			textView.setLayoutParams(params);
			textView.setText(secondMenuList.get(i).getMenuName());

			sub_layout.addView(textView);

			View view = new View(this);
			view.setBackgroundResource(R.color.color_sub_menu_line);
			// A divider follows each item and has zero height after the last, so three items show
			// two lines.
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, i != secondMenuList.size() - 1 ? 1 : 0));
			sub_layout.addView(view);

			final SubMenu secondMenu = secondMenuList.get(i);
			final int eventType = secondMenuList.get(i).getEventType();
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (eventType == 5) { // url
						Intent intent = new Intent();
						intent.putExtra("param.url", linkParams(secondMenu.getContent(), appoint));
						intent.putExtra("menu", true);
						intent.setClass(SubscriptionMsgListActivity.this, CommonWebViewActivity.class);
						startActivity(intent);
					} else if (eventType == 1 || eventType == 7) { // 文字或富文本
						textAdapterUpdate(secondMenu.getContent(), eventType);
					} else { // msgId
						getMenuMsgById(secondMenu); // 根据msgId获取消息并添加入列
					}
					// The popup is closed after every action, including the asynchronous message
					// fetch, which completes later.
					popupWindow.dismiss();
				}
			});
		}
	}

	/**
	 * Handles a text or rich-text menu item entirely on the device, with no request. The account
	 * summary is set to WENZI with content as its text, and a new message is saved, appended,
	 * marked read and scrolled to.
	 */
	private void textAdapterUpdate(String content, int eventType) {
		// The summary uses the WENZI type for both event types 1 and 7; only the message row
		// distinguishes HTML.
		subscription.setType(SubscriptionTypeEnum.WENZI);
		subscription.setUpdateTime(new Date());
		subscription.setContent(content);
		subscriptionDaoAdapter.modifyModifyTime(subscription);
		SubMsgDetail subMsgDetail = null;
		// Event type 7 yields an HTML row drawn through setTextWordLink; any other value yields a
		// plain text row.
		if (eventType == 7) { // 申明为富文本
			subMsgDetail = newSubMsgDetail(content, SubscriptionTypeEnum.HTML.getValue());
		} else {
			subMsgDetail = newSubMsgDetail(content, SubscriptionTypeEnum.WENZI.getValue());
		}
		subMsgDetailDaoAdapter.addDetails(subMsgDetail);
		subMsgDetailList.add(subMsgDetail);
		subMsgDetailDaoAdapter.modifyMsgReaded(publicId, getLoginedUser().getUserId());// 至已读
		msgListAdapter.notifyDataSetChanged();
		// Posted so the jump to the last row happens after notifyDataSetChanged has laid out the
		// new row.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(listView.getAdapter().getCount() - 1);
				listView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Builds a message owned by this user and account with a fresh UUID id, the given type and
	 * content, stamped with new Date().
	 */
	private SubMsgDetail newSubMsgDetail(String content, int type) {
		return new SubMsgDetail(UUIDUtils.createId(), getLoginedUser().getUserId(), publicId, type, "", content, "", "", new Date(), true, false, "", "", false, "");
	}

	/**
	 * Appends token, salt and key to a menu link. salt is the current time in milliseconds, token
	 * the encrypted user id, and key an MD5 over token, salt and the decrypted appoint value.
	 */
	private String linkParams(String linkUrl, String appoint) {
		long salt = new Date().getTime();
		String token = "";
		String fixedValue = "";
		String userId = getLoginedUser().getUserId();
		if (!StringUtils.isEmpty(appoint)) {
			try {
				// appoint is decrypted with SecurityUtils and a fixed key; on failure fixedValue
				// falls back to empty so the link is still built.
				fixedValue = SecurityUtils.decrypt(appoint, "PLACEHOLDER_KEY_");
			} catch (Exception e) {
				e.printStackTrace();
				fixedValue = "";
			}
		}
		try {
			// On failure token stays empty and the parameters are still appended.
			token = SecurityUtils.encrypt(userId, "PLACEHOLDER_KEY_");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// key is computed before the token is URL-encoded, so it covers the raw token, not the
		// encoded form placed in the query.
		String key = SecurityUtils.encodeByMD5(token + salt + fixedValue);

		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The parameters are joined with ? or & by whether linkUrl already has a query. Example:
		// "a/b" becomes "a/b?token=T&salt=S&key=K", and "a/b?x=1" becomes
		// "a/b?x=1&token=T&salt=S&key=K".
		return linkUrl.indexOf("?") != -1 ? (linkUrl + "&token=" + token + "&salt=" + salt + "&key=" + key) : (linkUrl + "?token=" + token + "&salt=" + salt + "&key=" + key);
	}

	/**
	 * Fetches one message whose id is the menu item's content. On success it updates the account
	 * summary from the message and stores the message, then appends, marks read and scrolls to it
	 * as textAdapterUpdate does. A null result changes nothing, and a failure shows a toast.
	 */
	private void getMenuMsgById(final SubMenu menu) {
		BaseHttpTask menuHttpTask = new BaseHttpTask(this, true);
		menuHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results result) {
				SubMsgDetail subMsgDetail = (SubMsgDetail) result.getObject();
				if (subMsgDetail != null) {
					subscription.setType(SubscriptionTypeEnum.get(subMsgDetail.getMsgType()));
					subscription.setUpdateTime(subMsgDetail.getCreateTime());
					// Summary text by type: remark for 1 and 7, title for 3 and 4, "[文档]" plus
					// title for 6, and empty for any other type.
					switch (subMsgDetail.getMsgType()) {
					case 1:
					case 7:
						subscription.setContent(subMsgDetail.getRemark());
						break;
					case 3:
						subscription.setContent(subMsgDetail.getTitle());
						break;
					case 4:
						subscription.setContent(subMsgDetail.getTitle());
						break;
					case 6:
						subscription.setContent("[文档]" + subMsgDetail.getTitle());
						break;
					default:
						subscription.setContent("");
					}
					subscriptionDaoAdapter.modifyModifyTime(subscription);
					subMsgDetailDaoAdapter.addDetails(subMsgDetail);
					subMsgDetailList.add(subMsgDetail);
					subMsgDetailDaoAdapter.modifyMsgReaded(publicId, getLoginedUser().getUserId());

					msgListAdapter.notifyDataSetChanged();

					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(listView.getAdapter().getCount() - 1);
							listView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		menuHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextLong(SubscriptionMsgListActivity.this, "消息获取失败：" + result.getMessage());
			}
		});
		menuHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.getSubMenuMsg(jsonObject, getLoginedUser().getUserId());
			}
		});
		Params param1 = new Params(getLoginedUser().getTicket());
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl();
		StringBuffer httpUrl = new StringBuffer(url);
		httpUrl.append("/public/getMsgById.htm");
		Params param2 = new Params(httpUrl.toString());
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The menu item's content is sent as msgId.
		paramsMap.put("msgId", menu.getContent());
		Params param3 = new Params(paramsMap);
		menuHttpTask.execute(param1, param2, param3);
	}

	/**
	 * Reads the first page with a fresh Pagination, leaving the page field alone. The list is
	 * replaced only when that page is empty, otherwise it is kept as is. The msgListAdapter check
	 * covers an onCreate that returned before init.
	 */
	@Override
	protected void onResume() {
		Pagination page = new Pagination(0, 5, false);
		List<SubMsgDetail> subMsgDetails = subMsgDetailDaoAdapter.getSubMsgDetails(publicId, getLoginedUser().getUserId(), page);
		if (subMsgDetails.size() == 0 && msgListAdapter != null) {
			subMsgDetailList = subMsgDetails;
			msgListAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Replaces each URLSpan in the text with a URLSpanNoUnderline over the same range, keeping the
	 * link target. The text must already be Spannable, as setTextWordLink leaves it; a plain
	 * String would fail the cast.
	 */
	private void stripUnderlines(TextView textView) {
		Spannable s = (Spannable) textView.getText();
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			// Flags 0 are used for the new span over the old start and end.
			span = new URLSpanNoUnderline(span.getURL());
			s.setSpan(span, start, end, 0);
		}
		textView.setText(s);
	}

	/**
	 * A URLSpan that keeps the base link styling and opening behaviour but draws no underline.
	 */
	private class URLSpanNoUnderline extends URLSpan {
		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Runs after the base styling so the underline setting made there is turned off.
			ds.setUnderlineText(false);
		}
	}

	/**
	 * 过滤<L></L>富文本
	 *
	 * @param content
	 * @return
	 */
	private static List<HtmlLine> filterLSpan(String content) {
		// Splits content into HtmlLine rows: plain text between matches becomes non-line rows, and
		// each <L>…</L> goes through filterRSpan. Example: "ab<L>x<R per=\"40\">y</R></L>cd" gives
		// plain "ab", a line with left "x", right "y" and per 40, then plain "cd". Empty input
		// returns null.
		List<HtmlLine> list = null;
		if (Validators.isEmpty(content)) {
			return list;
		}
		if (content.contains("<L>") && content.contains("</L>")) {
			list = new ArrayList<HtmlLine>();
			// Non-greedy, so adjacent tags match separately; "." does not match line breaks, so a
			// tag pair spanning lines is not matched.
			String regex = "<L>.*?</L>";
			Pattern p2 = Pattern.compile(regex);
			Matcher m = p2.matcher(content);
			// m2 only tests whether any match exists; m does the walk from the start.
			Matcher m2 = p2.matcher(content);
			int offset = 0;
			if (m2.find()) {
				while (m.find()) {
					int start = m.start();
					int end = m.end();
					// 上一次结尾offset到这次start的内容
					String text = content.substring(offset, start);
					// Text between the previous match end and this match start; empty gaps add no
					// row.
					if (!Validators.isEmpty(text)) {
						HtmlLine line = new HtmlLine();
						line.setAllStr(text);
						line.setLine(false);
						list.add(line);
					}
					// 匹配<L></L>
					String string = m.group();

					HtmlLine line = filterRSpan(string);
					if (line != null) {
						list.add(line);
					}
					offset = end;
					// Stops early when a match ends one character before the end of content; that
					// last character is then taken as trailing text below.
					if (end == content.length() - 1) { // 结束
						break;
					}
				}
				// 最后如果有非富文本字符串
				String text = content.substring(offset);
				// Whatever follows the last match becomes a final plain row.
				if (!Validators.isEmpty(text)) {
					HtmlLine line = new HtmlLine();
					line.setAllStr(text);
					line.setLine(false);
					list.add(line);
				}
			} else {
				// Both tags are present but form no complete pair, for example "</L>x<L>", so the
				// whole content is one plain row.
				HtmlLine line = new HtmlLine();
				line.setAllStr(content);
				line.setLine(false);
				list.add(line);
			}
		} else { // 纯字符串，没有<L></L>
			// Content without both tags is returned as a single plain row.
			list = new ArrayList<HtmlLine>();
			HtmlLine line = new HtmlLine();
			line.setAllStr(content);
			line.setLine(false);
			list.add(line);
		}
		return list;
	}

	/**
	 * 过滤并解析<R></R>富文本
	 *
	 * @param content
	 * @return
	 */
	private static HtmlLine filterRSpan(String content) {
		// Strips the three characters of "<L>" and the four of "</L>", assuming content starts and
		// ends with them, as filterLSpan's matches do.
		if (content.contains("<L>") && content.contains("</L>")) {
			content = content.substring(3, content.length() - 4);
		}
		HtmlLine line = null;

		// Anything with an <R per=…>…</R> part becomes a two-column line whose per value is the
		// digits captured in the quotes.
		if (content.contains("<R per=") && content.contains("</R>")) {
			line = new HtmlLine();
			line.setLine(true);
			String regex = "<R per=\"(\\d*)\".*?</R>";
			Pattern p2 = Pattern.compile(regex);
			Matcher m = p2.matcher(content);
			if (m.find()) {// 有<R></R>
				int start = m.start();
				// 纯右
				if (start == 0) {
					String rightStr = "";
					int index = content.indexOf(">");
					if (index != -1) {
						rightStr = content.substring(index + 1, content.length() - 4);
					}
					// An R tag with nothing inside puts the whole content in the left column with
					// per 0.
					if ("".equals(rightStr)) { // 空右改成 左
						line.setLeftStr(content);
						line.setRightStr("");
						line.setRightPer(0);
					} else {

						line.setLeftStr("");
						line.setRightStr(rightStr);
						line.setRightPer(Integer.parseInt(m.group(1)));
					}

				} else {
					// Text before the R tag is the left column. Example: "x<R per=\"40\">y</R>"
					// gives left "x", right "y", per 40.
					String leftStr = content.substring(0, start);
					String rightStr = "";

					// Removing the left text leaves the R tag first, so its first ">" closes the
					// opening tag and the last four characters are "</R>".
					String text = content.replace(leftStr, "");
					int index = text.indexOf(">");
					if (index != -1) {
						rightStr = text.substring(index + 1, text.length() - 4);
					}

					line.setLeftStr(leftStr);
					line.setRightStr(rightStr);
					line.setRightPer(Integer.parseInt(m.group(1)));
				}
			} else {
				// Tag strings are present but no full R match: the whole content goes to the left
				// column with per 0.
				line.setLeftStr(content);
				line.setRightStr("");
				line.setRightPer(0);
			}
		} else {
			// Content without an R tag is shown as a line with only a left column and per 0.
			line = new HtmlLine();
			line.setLine(true);
			line.setLeftStr(content);
			line.setRightStr("");
			line.setRightPer(0);
		}
		return line;
	}

}
