/*
 * Shows one circle share with its comments and praises, and lets the signed-in user praise it,
 * comment, reply, copy text and delete their own share or comments. onCreate reads the intent
 * extras and calls loadCircleDetailData, which asks the server for the share; its success callback
 * stores the share, its lists and counts in fields, marks it read and calls initCircleDetail to
 * build ShareDetailAdapter. Row 0 of that adapter is the share header with comment and praise
 * tabs. The other rows are comments or one praise grid, chosen by the type field. Every server
 * call is a BaseHttpTask given a ticket, a URL and a parameter map, plus three callbacks: the data
 * callback turns the JSON into the object that success reads from result.getObject(). Success
 * callbacks edit commentList, praiseList, the counts and circleShare together, and mirror them to
 * CircleShareDao when the share is local data. Unsent text is kept as drafts in getNoticeDB, keyed
 * by share id for comments and by comment id for replies.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.adapter.mycircle.CircleImageAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.db.CircleShareDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.CircleShare;
import com.selmelia.jalvilio.android.entity.CircleShareComment;
import com.selmelia.jalvilio.android.entity.CircleSharePraise;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.enums.SignStatus;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.inputbox.InputBoxModel;
import com.selmelia.jalvilio.android.inputbox.InputFaceRelativeLayout;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.model.UnknowShareTypeModel;
import com.selmelia.jalvilio.android.resourse.TextResource;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.UrlCheck;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.AutoListView;
import com.selmelia.jalvilio.android.view.MyGridView;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;
import com.selmelia.jalvilio.android.view.imageview.ClassCircleImageView;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;
import com.selmelia.jalvilio.android.view.textview.CustomURLTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class CircleDetailActivity extends BaseActivity{
	
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private CanDoubleClickTextView title;
	@InjectView(R.id.shareDetailListView)
    private AutoListView shareDetailListView;
	@InjectView(R.id.sendNoticeRoot)
    private RelativeLayout rootLayout;
	@InjectView(R.id.inputBoxLayout)
	private InputFaceRelativeLayout inputBoxLayout;
	@InjectView(R.id.r3)
	private RelativeLayout r3;
	@InjectView(R.id.content)
	private EmotionEditText content;
	@InjectView(R.id.weixinTool)
	private View weixinTool;
	@InjectView(R.id.weixinToolGridView)
	private GridView weixinToolGridView;
	@InjectView(R.id.emoticonBtn)
	private Button emoticonBtn;
	@InjectView(R.id.faceLayout)
	private RelativeLayout faceLayout;
	@InjectView(R.id.toTextBtn)
	private Button toTextBtn;
	@InjectView(R.id.toVoiceBtn)
	private Button toVoiceBtn;
	@InjectView(R.id.addBtn)
	private Button addBtn;
	@InjectView(R.id.sendBtn)
	private Button sendBtn;
	@InjectView(R.id.pressSpeakBtn)
	private Button pressSpeakBtn;
	@InjectView(R.id.comment_layout)
	private TextView comment_layout;
	@InjectView(R.id.praise_layout)
	private LinearLayout praise_layout;
	@InjectView(R.id.image_praise)
	private ImageView image_praise;
	@InjectView(R.id.comment_praise_layout)
	private LinearLayout comment_praise_layout;
	@InjectView(R.id.no_msg_result)
	private TextView noResult;

	/**
	 * Tag for the debug logs written by the sign task in markReaded.
	 */
	public String TAG = CircleDetailActivity.class.getSimpleName();

	/**
	 * Share id taken from the intent extra "topId". It is sent as shareId in the list requests,
	 * used as the DAO row key and used as the key for the top-level comment draft.
	 */
	private String topId;
	/**
	 * Draft target last opened for a top-level comment. Opening a reply saves the input text under
	 * this id and then sets it to null, so at most one of lastTopId and lastCommentId is set after
	 * a switch.
	 */
	private String lastTopId;
	/**
	 * Comment id of the reply draft last opened. Opening the comment box saves the input text
	 * under it as a reply draft and then clears it.
	 */
	private String lastCommentId;
	/**
	 * Draft key used while commentType is 1, both when a draft is saved and when it is deleted
	 * after a successful send.
	 */
	private String curCommentId; // 当前楼层回复ID
	/**
	 * Side length in pixels for comment avatars and praise grid icons, converted from 70 units by
	 * DisplayUtils.
	 */
	private int px70;
	/**
	 * Horizontal and vertical spacing, in pixels, between icons in the praise grid.
	 */
	private int px10;
	/**
	 * An empty replyName makes sendComment post a top-level comment. A non-empty one makes it post
	 * a reply to replyUserId.
	 */
	private String replyUserId = ""; // 要回复用户的id
	private String replyName = ""; // 要回复的用户的名字
	private String replyShowName = ""; // 要回复的用户的显示名字,备注名/姓名/昵称
	/**
	 * Built in initWidgits. Its send-button listener is the only caller of sendComment.
	 */
	private InputBoxModel inputBoxModel;
	private CircleShareDao circleShareDao = DBManager.getCircleShareDao();
	/**
	 * Picks the draft namespace. 0 stores drafts under topId with the "comment_" key prefix, and 1
	 * stores them under curCommentId with the "reply_" prefix.
	 */
	private int commentType = 0;
	/**
	 * Sent as the needShare request parameter. It is 1 only when the intent carried no circleShare
	 * object.
	 */
	private int needShare = 0; // 如果不为 0 需带上 share
	/**
	 * Replaced by the loaded share's own list in loadCircleDetailData. After that the send,
	 * load-more and delete callbacks change this list in place and pass it back to circleShare and
	 * the adapter.
	 */
	private List<CircleShareComment> commentList = new ArrayList<CircleShareComment>();
	/**
	 * Replaced on load like commentList. The praise callbacks insert the user's praise at index 0
	 * or remove it, and PraiseAdapter draws from this list.
	 */
	private List<CircleSharePraise> praiseList = new ArrayList<CircleSharePraise>();
	private ShareDetailAdapter shareDetailAdapter;
	private PraiseAdapter praiseAdapter;
	private CircleImageAdapter circleImageAdapter;
	/**
	 * Counts shown in the tab labels as "赞 n" and "评论 n". Each success callback changes them by
	 * one and copies them into circleShare.
	 */
	private int praiseNum = 0;
	private int commentNum = 0;
	/**
	 * Tab label views taken from the first header row the adapter builds. Callbacks update their
	 * text directly, without rebuilding the list.
	 */
	private TextView btnPraise = null;
	private TextView btnComment = null;
	private static int TYPE_COMMENT = 0;
	private static int TYPE_PRAISE = 1;
	/**
	 * Which tab is shown. ShareDetailAdapter reads it in getCount and getView, and the two tab
	 * click handlers change it.
	 */
	private int type = TYPE_COMMENT;
	/**
	 * Holds the intent extra at first, which may be null. The detail load success callback
	 * replaces it with the server result.
	 */
	private CircleShare circleShare;
	public static final String IS_SPACE = "is_space";
	private boolean isSpace = false;
	public static final String SIGNSTATUS = "signStatus";
	/**
	 * An intent value of 1 stops markReaded from sending the sign request. Any other value lets it
	 * run when the other conditions hold.
	 */
	private int signStatus = 1; //signStatus为1是已读
	/**
	 * Popup offered on the user's own comment. It holds a single delete action.
	 */
	private Dialog deleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_detail);
		// Extras are read before initWidgits and loadCircleDetailData, because both depend on
		// isSpace, circleShare, needShare and topId.
		Intent intent = getIntent();
		if (intent.hasExtra(IS_SPACE)) {
			this.isSpace = intent.getBooleanExtra(IS_SPACE, false);
		}
		// This object, possibly null, is also passed to JsonEntityUtils.getPraiseCommentList when
		// the detail response is parsed.
		circleShare =(CircleShare) intent.getSerializableExtra("circleShare");
		if(circleShare == null){
			needShare = 1;
		}
		if (intent.hasExtra(SIGNSTATUS)) {
			signStatus = intent.getIntExtra(SIGNSTATUS, 1);
		}
		topId = getIntent().getStringExtra("topId");
		
		// Converted once here so that every adapter row reuses the same pixel sizes.
		px70 = DisplayUtils.getRealPx(this, 70);
		px10 = DisplayUtils.getRealPx(this, 10);
		initWidgits();
		// Runs when a remark name changes elsewhere. It renames the share author when the id
		// matches. It sets showName on comments written by the target and replyShowName on
		// comments addressed to the target. For example, if targetId equals one comment's toUserId
		// and no author id, only that comment's replyShowName changes, and the list is redrawn
		// once.
		setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {
			public void callBack(String targetId, String newRemarkName) {
				// Nothing is updated while circleShare or the adapter is missing. Before the
				// detail load finishes circleShare holds only the intent extra, which may be null.
				if (circleShare == null || shareDetailAdapter == null) {
					return;
				}
				if (targetId.equals(circleShare.getUserId())) {
					circleShare.setRealName(newRemarkName);
					shareDetailAdapter.notifyDataSetChanged();
				}

				// Read from circleShare, which the callbacks keep pointing at the same list as the
				// commentList field.
				List<CircleShareComment> commentList = circleShare.getCommentList();
				if (!Validators.isEmpty(commentList)) {
					boolean isChange = false;
					for (CircleShareComment comment : commentList) {
						if (targetId.equals(comment.getUserId())) {
							comment.setShowName(newRemarkName);
							isChange = true;
						}
						if (targetId.equals(comment.getToUserId())) {
							comment.setReplyShowName(newRemarkName);
							isChange = true;
						}
					}
					if (isChange) {
						shareDetailAdapter.notifyDataSetChanged(commentList);
					}
				}
			}
		});

		loadCircleDetailData();
	}

	private void initWidgits(){
		title.setText("详情");
		if (isSpace) {
			noResult.setText("该动态已删除");
		}
		returnBtn.setVisibility(View.VISIBLE);
		// Hides the input box and the keyboard before finishing, so the soft keyboard does not
		// stay open over the previous screen.
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(inputBoxLayout.getVisibility() == View.VISIBLE){
					inputBoxLayout.setVisibility(View.GONE);
					setSoftInputStatus(content, false);
				}
				finish();
			}
		});
		praise_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Praise is ignored until the share has loaded with SUCCESS status. The layout
				// stays disabled from the click until either callback re-enables it, which blocks
				// a second request while one is running.
				if(circleShare != null && circleShare.getStatus() == ShareStatusEnum.SUCCESS.getValue()){
					praise_layout.setEnabled(false);
					int isPraise  = circleShare.getPraise();
					// The praise flag, set in loadCircleDetailData, chooses the request: 0 posts
					// praise.json and any other value posts praise_cancel.json.
					if(isPraise == 0){
						BaseHttpTask addPraiseHttpTask = new BaseHttpTask(CircleDetailActivity.this, false);
						addPraiseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
			        	{
				            @Override
				            public void successCallback(Results result)
				            {
				            	praise_layout.setEnabled(true);
				            	// The new praise is built from the logged-in user and inserted at
				            	// index 0, so it shows first in the grid without reloading the
				            	// list.
				            	CircleSharePraise praise = new CircleSharePraise();
				            	praise.setUserId(getLoginedUser().getUserId());
				            	praise.setAvatarUrl(getLoginedUser().getHeadIcon());
				            	praiseList.add(0, praise);
				            	praiseNum = praiseNum + 1;
				            	circleShare.setPraiseList(praiseList);
				            	circleShare.setPraiseNum(praiseNum);
				            	circleShare.setPraise(1);
				            	if (btnPraise != null) {
									btnPraise.setText("赞 " + praiseNum);
								}
				            	// Only shares marked as local data are written to CircleShareDao.
				            	// The DAO gets the new count and the praise flag for this user.
				            	if(circleShare.isLocalData()){
				            		circleShareDao.modifyCirclePraiseNum(topId, praiseNum);
				            		circleShareDao.modifyCircleShare(topId, circleShare.getPraise(), getLoginedUser().getUserId());
				            	}
				            	showPraiseList();
				            	shareDetailAdapter.notifyDataSetChanged();
				            }
			        	});
						addPraiseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
			        	{
			            	@Override
			            	public void failCallback(Results result)
			            	{	
			            		praise_layout.setEnabled(true);
			            		ToastUtils.displayTextLong(CircleDetailActivity.this, result.getMessage());
			            	}
			        	});
						// The response is passed through unchanged. The success callback above
						// reads nothing from it.
						addPraiseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
			        	{
				            @Override
				            public Object dataCallback(com.alibaba.fastjson.JSONObject jsonObject) throws JSONException
				            {
				            	return jsonObject;
				            }
			        	});
						
						// Same request layout as every task here: ticket first, then the full URL
						// built from the site base address, then the parameter map.
						Params param1 = new Params(getLoginedUser().getTicket());
						String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/praise.json";
						Params param2 = new Params(httpUrl);
						HashMap<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("userId", getLoginedUser().getUserId());
						paramsMap.put("shareUserId", circleShare.getUserId());
						paramsMap.put("shareId", circleShare.getId());
						paramsMap.put("circleId", circleShare.getCircleId());
						// The praise request also carries the share owner and the circle id. The
						// cancel request below sends only the user and the share.
						Params param3 = new Params(ifAddIsSpaceParam(paramsMap));
						addPraiseHttpTask.execute(param1, param2, param3);
					}else{
						BaseHttpTask cancelPraiseHttpTask = new BaseHttpTask(CircleDetailActivity.this, false);
						cancelPraiseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
			        	{
				            @Override
				            public void successCallback(Results result)
				            {
				            	praise_layout.setEnabled(true);
				            	praiseNum = praiseNum - 1;
				            	// Removes only the first praise by the current user. The break is
				            	// required, because changing an ArrayList during a for-each loop
				            	// makes the next iteration throw ConcurrentModificationException.
				            	for(CircleSharePraise praise:praiseList){
				            		if(getLoginedUser().getUserId().equals(praise.getUserId())){
				            			praiseList.remove(praise);
				            			break;
				            		}
				            	}
				            	circleShare.setPraiseList(praiseList);
				            	circleShare.setPraiseNum(praiseNum);
				            	circleShare.setPraise(0);
				            	if (btnPraise != null) {
									btnPraise.setText("赞 " + praiseNum);
								}
				            	if(circleShare.isLocalData()){
				            		circleShareDao.modifyCirclePraiseNum(topId, praiseNum);
				            		circleShareDao.modifyCircleShare(topId, circleShare.getPraise(), getLoginedUser().getUserId());
				            	}
				            	showPraiseList();
				            	shareDetailAdapter.notifyDataSetChanged();
				            }
			        	});
						cancelPraiseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
			        	{
			            	@Override
			            	public void failCallback(Results result)
			            	{
			            		praise_layout.setEnabled(true);
			            		ToastUtils.displayTextLong(CircleDetailActivity.this, result.getMessage());
			            	}
			        	});
						cancelPraiseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
			        	{
				            @Override
				            public Object dataCallback(com.alibaba.fastjson.JSONObject jsonObject) throws JSONException
				            {
				            	return jsonObject;
				            }
			        	});
						
						Params param1 = new Params(getLoginedUser().getTicket());
						String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/praise_cancel.json";
						Params param2 = new Params(httpUrl);
						HashMap<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("userId", getLoginedUser().getUserId());
						paramsMap.put("shareId", circleShare.getId());
						Params param3 = new Params(ifAddIsSpaceParam(paramsMap));
						cancelPraiseHttpTask.execute(param1, param2, param3);
					}
				}
			}
		});
		
		comment_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the input for a top-level comment. It clears the reply target so that
				// sendComment takes the comment branch, and it hides the comment and praise bar
				// while typing.
				if(circleShare != null && circleShare.getStatus() == ShareStatusEnum.SUCCESS.getValue()){
					replyUserId = "";
					replyName = "";
					replyShowName = "";
					content.setHint("");
					inputBoxLayout.setVisibility(View.VISIBLE);
					if(faceLayout.getVisibility() == View.VISIBLE){
						emoticonBtn.setTag(false);
						emoticonBtn.performClick();
					}
					if(toTextBtn.getVisibility() == View.VISIBLE){
						toTextBtn.performClick();
					}
					comment_praise_layout.setVisibility(View.GONE);
					content.requestFocus();
					setSoftInputStatus(content, true);
					commentType = 0;
					// Saves the current text under whichever target was open before.
					// insertCacheBySp ignores null ids, so only one call writes. For example,
					// after replying to comment C, lastTopId is null and the text goes to the
					// reply draft for C.
					insertCacheBySp(lastTopId, commentType, content.getText().toString().trim());
					insertCacheBySp(lastCommentId, 1, content.getText().toString().trim());
					lastCommentId = null;
					lastTopId = topId;
					// Loads the comment draft for this share into the input and puts the cursor at
					// its end.
					String draft = findCacheBySp(topId, commentType);
					content.setText(draft);
					content.setSelection(draft.length());
				}
			}
		});
		// An empty click listener still makes r3 clickable. Taps on it are consumed there instead
		// of reaching the views behind it.
		r3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		inputBoxModel = new InputBoxModel(this, 4, rootLayout, inputBoxLayout, new InputBoxModel.OnSendBtnClickListener() {
			@Override
			public void OnSendBtnClick() {
				sendComment();
			}
		});
	}
	
	/**
	 * Changes the given map in place and returns it: "isSpace" is "1" in space mode, otherwise
	 * "0".
	 */
	private HashMap<String, String> ifAddIsSpaceParam(HashMap<String, String> paramsMap) {
		if (isSpace) {
			paramsMap.put("isSpace", "1");
		} else {
			paramsMap.put("isSpace", "0");
		}
		return paramsMap;
	}

	/**
	 * Validates the trimmed input, then posts either a comment or a reply and inserts the result
	 * at the top of the list. Empty text shows a toast. A StringUtil.getRealLength above 1000
	 * shows the length warning, and no request is sent in either case.
	 */
	private void sendComment() {
		final String conStr = content.getEditableText().toString().trim();
		int shareType = ShareTypeEnum.COMMENT.getValue();

		if (Validators.isEmpty(conStr)) {
			ToastUtils.displayTextLong(this, "亲，写点啥呗");
		} else if (StringUtil.getRealLength(conStr) > 1000) {
			ToastUtils.displayTextShort(this, "文字内容不能超过500个汉字");
		} else {
			// Disabled until the request returns. Both the success callback and the fail callback
			// turn it back on.
			sendBtn.setEnabled(false);
			if (Validators.isEmpty(replyName)) { // 评论
				BaseHttpTask sendCommentTask = new BaseHttpTask(this, true);
				sendCommentTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Results result) {
						sendBtn.setEnabled(true);
						// This map is the one built by the data callback below, with the new
						// comment id and the server comment time.
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>)result.getObject();
						String commentId = (String) map.get("id");
						long creationTime = (Long) map.get("commentTime");
						setSoftInputStatus(content, false);
						// The text just sent came from the current draft, so that draft is
						// removed, under topId or curCommentId depending on commentType.
						switch (commentType) {
						case 0:
							deleteCacheBySp(topId, commentType);
							break;
						case 1:
							deleteCacheBySp(curCommentId, commentType);
							break;
						}

						// The comment is built locally from the logged-in user and the server id
						// and time. An empty toUserId marks it as top-level, and
						// deleteCommentOrReply later uses that to choose comment_remove.
						CircleShareComment comment = new CircleShareComment();
						comment.setCommentId(commentId);
						comment.setTopId(circleShare.getId());
						comment.setUserId(getLoginedUser().getUserId());
						comment.setRealName(getLoginedUser().getNickName());
						comment.setAvatarUrl(getLoginedUser().getHeadIcon());
						comment.setShowName(getLoginedUser().getNickName());
						comment.setToUserId("");
						comment.setToUserName("");
						comment.setReplyShowName("");
						comment.setWord(conStr);
						comment.setCreationTime(creationTime);
						// Newest first: the comment goes to index 0, and
						// setSelectionAfterHeaderView at the end scrolls the list so the new row
						// shows under the header.
						commentList.add(0, comment);
						commentNum = commentNum + 1;
						circleShare.setCommentList(commentList);
						shareDetailAdapter.notifyDataSetChanged(commentList);	
						shareDetailListView.setResultSize(commentList.size());
						circleShare.setCommentNum(commentNum);
						if (btnComment != null) {
							btnComment.setText("评论 " + commentNum);
						}
						// For local shares the whole comment list is written back as JSON through
						// CircleHelper, together with the new count.
						if(circleShare.isLocalData()){
							circleShareDao.modifyCircleCommentData(topId,
									CircleHelper.getJsonByCommentList(commentList));
							circleShareDao.modifyCircleShare(topId, commentNum);
						}

						// Resets the reply target and closes the input. Once the draft is deleted,
						// setCommentBtnHintText shows the placeholder again.
						replyUserId = "";
						replyName = "";
						replyShowName = "";
						content.setText("");
						inputBoxLayout.setVisibility(View.GONE);
						if(toTextBtn.getVisibility() == View.VISIBLE){
							toTextBtn.performClick();
						}
						if(faceLayout.getVisibility() == View.VISIBLE){
							faceLayout.setVisibility(View.GONE);
							emoticonBtn.setTag(true);
				    		emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
						}
						comment_praise_layout.setVisibility(View.VISIBLE);
						setCommentBtnHintText();
						shareDetailListView.setSelectionAfterHeaderView();
					}
				});
				sendCommentTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(Results result) {
						sendBtn.setEnabled(true);
						ToastUtils.displayTextShort(CircleDetailActivity.this, result.getMessage());
					}
				});
				sendCommentTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
					@Override
					public Object dataCallback(com.alibaba.fastjson.JSONObject jSONObject) throws com.alibaba.fastjson.JSONException {
						// Keeps only "id" and "commentTime" from the response. successCallback
						// reads them back by the same keys.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", jSONObject.getString("id"));
						map.put("commentTime", jSONObject.getLongValue("commentTime"));
						return map;
					}
				});

				Params param1 = new Params(getLoginedUser().getTicket());
				String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/comment.json";
				Params param2 = new Params(httpUrl);
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("userId", getLoginedUser().getUserId());
				paramsMap.put("words", conStr);
				paramsMap.put("shareUserId", circleShare.getUserId());
				paramsMap.put("shareType", String.valueOf(shareType));
				paramsMap.put("shareId", circleShare.getId());
				paramsMap.put("circleId", circleShare.getCircleId());
				paramsMap.put("needForbidden", "true");
				Params param3 = new Params(ifAddIsSpaceParam(paramsMap));
				sendCommentTask.execute(param1, param2, param3);
			} else { // 回复
				BaseHttpTask sendReplyTask = new BaseHttpTask(this, true);
				sendReplyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Results result) {
						sendBtn.setEnabled(true);
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>)result.getObject();
						String replyId = (String) map.get("id");
						long replyTime = (Long) map.get("replyTime");
						setSoftInputStatus(content, false);
						switch (commentType) {
						case 0:
							deleteCacheBySp(topId, commentType);
							break;
						case 1:
							deleteCacheBySp(curCommentId, commentType);
							break;
						}
						CircleShareComment comment = new CircleShareComment();
						comment.setCommentId(replyId);
						comment.setTopId(circleShare.getId());
						comment.setUserId(getLoginedUser().getUserId());
						comment.setRealName(getLoginedUser().getNickName());
						comment.setAvatarUrl(getLoginedUser().getHeadIcon());
						comment.setShowName(getLoginedUser().getNickName());
						// The reply keeps the target's id and names, so TextResource can render
						// the "reply to" part of the row.
						comment.setToUserId(replyUserId);
						comment.setToUserName(replyName);
						comment.setReplyShowName(replyShowName);
						comment.setWord(conStr);
						comment.setCreationTime(replyTime);
						commentList.add(0, comment);
						commentNum = commentNum + 1;
						circleShare.setCommentList(commentList);
						shareDetailAdapter.notifyDataSetChanged(commentList);		
						shareDetailListView.setResultSize(commentList.size());
						circleShare.setCommentNum(commentNum);
						if (btnComment != null) {
							btnComment.setText("评论 " + commentNum);
						}
						if(circleShare.isLocalData()){
							circleShareDao.modifyCircleCommentData(topId, 
									CircleHelper.getJsonByCommentList(commentList));
							circleShareDao.modifyCircleShare(topId, commentNum);
						}

						replyUserId = "";
						replyName = "";
						replyShowName = "";
						content.setText("");
						inputBoxLayout.setVisibility(View.GONE);
						if(toTextBtn.getVisibility() == View.VISIBLE){
							toTextBtn.performClick();
						}
						if(faceLayout.getVisibility() == View.VISIBLE){
							faceLayout.setVisibility(View.GONE);
							emoticonBtn.setTag(true);
				    		emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
						}
						comment_praise_layout.setVisibility(View.VISIBLE);
						setCommentBtnHintText();
						shareDetailListView.setSelectionAfterHeaderView();
					}
				});
				sendReplyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(Results result) {
						sendBtn.setEnabled(true);
						ToastUtils.displayTextShort(CircleDetailActivity.this, result.getMessage());
					}
				});
				sendReplyTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
					@Override
					public Object dataCallback(com.alibaba.fastjson.JSONObject jSONObject) throws com.alibaba.fastjson.JSONException {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", jSONObject.getString("id"));
						map.put("replyTime", jSONObject.getLongValue("replyTime"));
						return map;
					}
				});
				
				Params param1 = new Params(getLoginedUser().getTicket());
				String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/reply.json";
				Params param2 = new Params(httpUrl);
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("userId", getLoginedUser().getUserId());
				paramsMap.put("words", conStr);
				paramsMap.put("toUserId", replyUserId);
				paramsMap.put("shareType", String.valueOf(shareType));
				paramsMap.put("shareId", circleShare.getId());
				paramsMap.put("circleId", circleShare.getCircleId());
				paramsMap.put("needForbidden", "true");
				Params param3 = new Params(ifAddIsSpaceParam(paramsMap));
				sendReplyTask.execute(param1, param2, param3);
			}
		}
	}
	
	/**
	 * First page of the detail. salt "0" with PAGE_DOWN asks for the newest data. The parsed
	 * CircleShare replaces the circleShare field.
	 */
	private void loadCircleDetailData(){
		BaseHttpTask praiseCommentListTask = new BaseHttpTask(this, true);
		praiseCommentListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
					@Override
					public void successCallback(Results result) {
						circleShare = (CircleShare) result.getObject();
						// A null result, or a share without an id, shows the noResult text. In
						// space mode initWidgits has set that text to the deleted notice. Nothing
						// else is built.
						if(circleShare == null){
							noResult.setVisibility(View.VISIBLE);
						}else if(Validators.isEmpty(circleShare.getId())){
							noResult.setVisibility(View.VISIBLE);
						}else{
							commentList = circleShare.getCommentList();
							praiseList = circleShare.getPraiseList();
							praiseNum = circleShare.getPraiseNum();
							commentNum = circleShare.getCommentNum();
							// The praise flag comes from the list: it becomes 1 as soon as an
							// entry with the current user's id is found, and stays 0 otherwise.
							int newPraise=0; // 0没赞过，1赞过
							if(!Validators.isEmpty(praiseList)){
								for (CircleSharePraise circleSharePraise : praiseList) {
									if(getLoginedUser().getUserId().equals(circleSharePraise.getUserId())){
										newPraise=1;
										break;
									}
								}
							}
							circleShare.setPraise(newPraise);
							// Marks the share read first, then builds the list. initCircleDetail
							// needs commentList, praiseList and the counts set above.
							markReaded();
							initCircleDetail();
						}
					}
				});
		praiseCommentListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){
							@Override
							public void failCallback(Results result) {
								ToastUtils.displayTextShort(CircleDetailActivity.this, result.getMessage());
							}
						});
		praiseCommentListTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback(){
							@Override
							public Object dataCallback(
									com.alibaba.fastjson.JSONObject jSONObject) throws com.alibaba.fastjson.JSONException {
								return JsonEntityUtils.getPraiseCommentList(jSONObject, circleShare, topId, getLoginedUser().getUserId());
							}
						});
		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/praise_comment_list.json";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("shareId", topId);
		paramsMap.put("needShare", String.valueOf(needShare));
		paramsMap.put("userId", getLoginedUser().getUserId());
		paramsMap.put("salt", "0");
		paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
		Params param3 = new Params(paramsMap);
		praiseCommentListTask.execute(param1, param2, param3);
	}
	
	/**
	 * Builds the list once the detail has loaded. It shows the comment and praise bar, restores
	 * the comment draft, sets display names, creates the adapter and wires the touch and load-more
	 * listeners.
	 */
	private void initCircleDetail(){
		shareDetailListView.setVisibility(View.VISIBLE);
		comment_praise_layout.setVisibility(View.VISIBLE);
		setCommentBtnHintText();
		String draft = findCacheBySp(topId, 0);
		content.setText(draft);
		content.setSelection(draft.length());
		// 点赞记录
		showPraiseList();
		// Replaces the author's name with the display name chosen by RemarkNameUtil for the
		// current user.
		circleShare.setRealName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
				circleShare.getUserId(), circleShare.getRealName()));

		boolean isKeyboardShow = getIntent().getBooleanExtra(
				"isKeyboardShow", false);

		// The comment box opens by itself only when the caller asked for the keyboard and the
		// share has no comments yet.
		boolean isNoComment = Validators.isEmpty(commentList);
		if (isKeyboardShow && isNoComment) {
			comment_layout.performClick();
		}
		// 动态评论
		if (!Validators.isEmpty(commentList)) {
			// Each comment gets display names for both its author and its reply target, so that
			// rows and reply hints show remark names.
			for (CircleShareComment comment : commentList) {
				String commentName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
						comment.getUserId(), comment.getRealName());
				String replyName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
						comment.getToUserId(), comment.getToUserName());
				comment.setShowName(commentName);
				comment.setReplyShowName(replyName);
			}
		}
		// Pull-to-refresh is off. Older comments arrive only through the load listener below.
		shareDetailListView.setNoDataMessage("");
		shareDetailListView.setRefreshEnable(false);
		shareDetailAdapter = new ShareDetailAdapter(commentList);
		shareDetailListView.setAdapter(shareDetailAdapter);
		shareDetailListView.setResultSize(commentList.size());
		// Any touch on the list cancels a pending reply, closes the input and panels, and saves
		// the draft for the current commentType. It returns false, so the list still scrolls and
		// gets its clicks.
		shareDetailListView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				replyUserId = "";
				replyName = "";
				replyShowName = "";
				if(inputBoxLayout.getVisibility() == View.VISIBLE){
					inputBoxLayout.setVisibility(View.GONE);
				}
				if(toTextBtn.getVisibility() == View.VISIBLE){
					toTextBtn.performClick();
				}
				if(faceLayout.getVisibility() == View.VISIBLE){
					faceLayout.setVisibility(View.GONE);
					emoticonBtn.setTag(true);
		    		emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
				}
				setSoftInputStatus(content, false);
				comment_praise_layout.setVisibility(View.VISIBLE);
				switch (commentType) {
				case 0:
					insertCacheBySp(topId, commentType, content.getText().toString().trim());
					break;
				case 1:
					insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
					break;
				}
				setCommentBtnHintText();
				return false;
			}
		});
		shareDetailListView.setOnLoadListener(new AutoListView.OnLoadListener(){
			@Override
			public void onLoad() {
				shareDetailListView.showFooter();
				loadMoreComment();
			}
		});
	}
	
	/**
	 * Fetches older comments and appends them to commentList. The cursor is the creation time of
	 * the last comment held, sent as salt with PAGE_UP.
	 */
	public void loadMoreComment() {
		BaseHttpTask loadMoreTask = new BaseHttpTask(this, false);
		loadMoreTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Results result) {
						List<CircleShareComment> newCircleShareComment = (List<CircleShareComment>) result
								.getObject();
						// Each new comment gets display names before it is appended. The page
						// size, not the total, goes to setResultSize, and an empty page passes -1.
						if (!Validators.isEmpty(newCircleShareComment)) {
							for (CircleShareComment comment : newCircleShareComment) {
								String commentName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
										comment.getUserId(), comment.getRealName());
								String replyName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
										comment.getToUserId(), comment.getToUserName());
								comment.setShowName(commentName);
								comment.setReplyShowName(replyName);
								commentList.add(comment);
							}
							shareDetailListView.onLoadComplete();
							shareDetailListView.setResultSize(newCircleShareComment.size());
							shareDetailAdapter.notifyDataSetChanged();
						}else{
							shareDetailListView.onLoadComplete();
							shareDetailListView.setResultSize(-1);
						}
					}
				});
		// On failure the footer loading ends and the list is put into its load-error state.
		// commentList stays as it was.
		loadMoreTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(Results result) {
						shareDetailListView.onLoadComplete();
						shareDetailListView.setLoadError();
					}
				});
		loadMoreTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
					@Override
					public Object dataCallback(
							com.alibaba.fastjson.JSONObject jsonObject) throws com.alibaba.fastjson.JSONException {
						return JsonEntityUtils.getCommentList(jsonObject, topId);
					}
				});
		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/praise_comment_list.json";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("shareId", topId);
		paramsMap.put("needShare", String.valueOf(needShare));
		paramsMap.put("userId", getLoginedUser().getUserId());
		// Example: if the last comment held has creation time 1700, salt is "1700". With no
		// comments it falls back to "0", like the first load.
		if(circleShare.getCommentList().size()>0){
			paramsMap.put("salt", String.valueOf(circleShare.getCommentList().get(circleShare.getCommentList().size()-1).getCreationTime()));
		}else{
			paramsMap.put("salt", "0");
		}
		paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
		Params param3 = new Params(paramsMap);
		loadMoreTask.execute(param1, param2, param3);
	}

	/**
	 * Sends sign.json only when all of these hold: the share loaded, its sign switch is non-zero,
	 * it is not the user's own share, and the intent did not give signStatus 1.
	 */
	private void markReaded(){
		if(circleShare != null && 
				circleShare.getSignSwitch() != 0 && 
				!circleShare.getUserId().equals(getLoginedUser().getUserId())){
			if (signStatus != 1) {
				BaseHttpTask signTask = new BaseHttpTask(this,
						false);
				signTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Results result) {
						LogUtils.debug(TAG, "signTask successCallback: 标记已读成功");
						// After the server accepts it, the share is stored as signed in both the
						// share table and the message detail table. A broadcast lists the share id
						// so that other screens can update. Failure is only logged.
						circleShare.setSignStatus(SignStatus.SIGNED.getValue());
						DBManager.getCircleShareDao().modifyCircleSignStatus(circleShare.getId(), SignStatus.SIGNED.getValue(), getLoginedUser().getUserId());
						DBManager.getMsgDetailDaoAdapter().modifyMsgContentExt(Integer.toString(1), circleShare.getId(), getLoginedUser().getUserId());
						Intent intent = new Intent("circle.detail.sign.broadcast");
						ArrayList<String> msgIds = new ArrayList<String>();
						msgIds.add(circleShare.getId());
						intent.putExtra("msgIds", msgIds);
						sendBroadcast(intent);
					}
				});
				signTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(Results result) {
						LogUtils.debug(TAG, "signTask failCallback: 标记已读失败");
					}
				});
				signTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
					@Override
					public Object dataCallback(com.alibaba.fastjson.JSONObject jSONObject) throws JSONException {
						return jSONObject;
					}
				});
				
				Params param1 = new Params(getLoginedUser().getTicket());
				String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/sign.json";
				Params param2 = new Params(httpUrl);
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("userId", getLoginedUser().getUserId());
				paramsMap.put("circleId", circleShare.getCircleId());
				paramsMap.put("shareId", circleShare.getId());
				Params param3 = new Params(paramsMap);
				signTask.execute(param1, param2, param3);
			}
		}
	}
	
	/**
	 * Only swaps the praise icon to match circleShare's praise flag. The praise grid is drawn by
	 * ShareDetailAdapter.
	 */
	private void showPraiseList(){
		int praise  = circleShare.getPraise();
		if(praise == 0){
			image_praise.setImageResource(R.drawable.icon_circle_detail_praise);
		}else{
			image_praise.setImageResource(R.drawable.icon_circle_detail_praise_sel);
		}
	}

	/**
	 * Fills the header row from circleShare: avatar, name, time and delete action. It then hands
	 * the body to the method that matches the share type.
	 */
	private void showCircleDetail(final ShareViewHolder shareViewHolder){
		// 跳转个人信息
		View.OnClickListener userInfoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EtohUser user = new EtohUser();
				user.setUserId(circleShare.getUserId());
				user.setName(circleShare.getRealName());

				Intent intent = new Intent();
				intent.setClass(CircleDetailActivity.this, UserInfoActivity.class);
				intent.putExtra("userinfo", user);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
			}
		};
		shareViewHolder.headPortraitImage.setOnClickListener(userInfoClickListener);
		shareViewHolder.realName.setOnClickListener(userInfoClickListener);
		// An empty head icon URL falls back to the default avatar. Otherwise BitmapUtils loads the
		// small avatar from the URL.
		if (Validators.isEmpty(circleShare.getHeadIconUrl())) {
			shareViewHolder.headPortraitImage.setImageResource(R.drawable.avatar_default_80);
		} else {
			BitmapUtils.loadImg4Url(CircleDetailActivity.this, shareViewHolder.headPortraitImage, circleShare.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
		}
		// In space mode the name is resolved again with the circle id. Otherwise the realName set
		// in initCircleDetail is shown.
		if(!isSpace){
			shareViewHolder.realName.setText(circleShare.getRealName());
		}else{
			shareViewHolder.realName.setText(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), 
					circleShare.getUserId(), circleShare.getCircleId(), circleShare.getRealName()));
		}
		shareViewHolder.time.setText(DateUtils.getClassDateString(circleShare.getCreationTime()));
		// The delete action is visible only on the user's own share.
		if (getLoginedUser().getUserId().equals(circleShare.getUserId())) {
			shareViewHolder.deleteText.setVisibility(View.VISIBLE);
			shareViewHolder.deleteText.setText("删除");
		} else {
			shareViewHolder.deleteText.setVisibility(View.GONE);
		}
		shareViewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Deletion needs confirmation. On success the activity broadcasts the share with
				// isDelete true and finishes, and onPause then sends its own update broadcast with
				// isDelete false.
				AlterDialogUtils2.show(CircleDetailActivity.this, new AlterDialogUtils2.OkOnclickListner() {
					@Override
					public void onClick(View view, DialogInterface dialog,
										int which) {
						BaseHttpTask deleteShareTask = new BaseHttpTask(CircleDetailActivity.this,
								false);
						deleteShareTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
							@Override
							public void successCallback(Results result) {
								ToastUtils.displayTextShort(CircleDetailActivity.this, "删除成功");
								sendUpdateBroadcast(circleShare, true);
								finish();
							}
						});
						deleteShareTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
							@Override
							public void failCallback(Results result) {
								ToastUtils.displayTextShort(CircleDetailActivity.this, result.getMessage());
							}
						});
						deleteShareTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
							@Override
							public Object dataCallback(com.alibaba.fastjson.JSONObject jSONObject) throws JSONException {
								return jSONObject;
							}
						});
						Params param1 = new Params(getLoginedUser().getTicket());
						String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/share_remove.json";
						Params param2 = new Params(httpUrl);
						HashMap<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("shareId", circleShare.getId());
						Params param3 = new Params(paramsMap);
						deleteShareTask.execute(param1, param2, param3);
						dialog.dismiss();
					}
				}, new AlterDialogUtils2.CancelOnclickListner() {
					@Override
					public void onClick(View view, DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				}, "确定删除吗？", "确定", "取消");
			}
		});
		// SHARE, DOC and WEB each have a layout. Any other type value gets the generic tip from
		// initUnknow.
		if(ShareTypeEnum.SHARE.getValue() == circleShare.getShareType()){ // 普通动态
			initShare(shareViewHolder);
		}else if(circleShare.getShareType() == ShareTypeEnum.DOC.getValue()){ //文档
			initDoc(shareViewHolder);
		}else if(circleShare.getShareType() == ShareTypeEnum.WEB.getValue()){ //网页
			initWeb(shareViewHolder);
		}else{
			initUnknow(shareViewHolder);
		}
	}
	/**
	 * Plain share: text when present, then images. A single picture gets its own view, and two or
	 * more use a grid.
	 */
	private void initShare(final ShareViewHolder shareViewHolder) {
		shareViewHolder.imageLayout.setVisibility(View.VISIBLE);
		shareViewHolder.documentLayout.setVisibility(View.GONE);
		shareViewHolder.shareLayout.setVisibility(View.GONE);
		if (!Validators.isEmpty(circleShare.getWords())) {
			shareViewHolder.content.setVisibility(View.VISIBLE);
			TextViewHtmlUtil.setTextFinalVersion(this, shareViewHolder.content, circleShare.getWords(), true);
			showDialogForLongPressed(shareViewHolder.content, new String[]{"复制"}, circleShare);
		}
		// Top margin of the image block: 15 dp when there is no text above it and 7.5 dp when
		// there is.
		if (Validators.isEmpty(circleShare.getWords())) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareViewHolder.imageLayout
					.getLayoutParams();
			params.setMargins(0, (int) DisplayUtils.getPxByDp(CircleDetailActivity.this, 15), 0, 0);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareViewHolder.imageLayout
					.getLayoutParams();
			params.setMargins(0, (int) DisplayUtils.getPxByDp(CircleDetailActivity.this, 7.5f), 0, 0);
		}
		// Commons Lang split drops empty tokens. For example, "a.jpg,,b.jpg" gives two paths and
		// so takes the grid branch.
		String[] imagePath = StringUtils.split(circleShare.getPics(), ",");
		if (imagePath.length == 1) {
			shareViewHolder.singleImage.setVisibility(View.VISIBLE);
			shareViewHolder.imageGridView.setVisibility(View.GONE);
			shareViewHolder.singleImage.setImageMode(1, circleShare.getPicsTip());
			// The single image view loads the variant returned for type "m". The same address is
			// passed to the image viewer, with mode 3 for a path without "http" and mode 2 for one
			// with it.
			final String imagePathMiddle = ImageUtils.getImageForType(imagePath[0], "m");
			if(imagePath[0].indexOf("http") == -1){ 
				BitmapUtils.loadImg4Url(CircleDetailActivity.this, shareViewHolder.singleImage, imagePathMiddle, ImageEnums.IMAGE_N);
				shareViewHolder.singleImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ActivityHelper.gotoViewImageActivity(CircleDetailActivity.this, 3, 0, imagePathMiddle);
					}
				});
			}else{  
				BitmapUtils.loadImg4Url(CircleDetailActivity.this, shareViewHolder.singleImage, imagePathMiddle, ImageEnums.IMAGE_N);
				shareViewHolder.singleImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ActivityHelper.gotoViewImageActivity(CircleDetailActivity.this, 2, 0, imagePathMiddle);
					}
				});
			}
		} else {
			shareViewHolder.singleImage.setVisibility(View.GONE);
			shareViewHolder.imageGridView.setVisibility(View.VISIBLE);
			circleImageAdapter = new CircleImageAdapter(this, imagePath, circleShare);
			shareViewHolder.imageGridView.setAdapter(circleImageAdapter);
			int singleImagePx = (int) getResources().getDimension(R.dimen.classShareImages);
			// Four images make a 2 by 2 grid sized at 2 cells plus 10 px. Any other count uses 3
			// columns sized at 3 cells plus 15 px in both directions.
			if (imagePath.length == 4) {
				shareViewHolder.imageGridView.setNumColumns(2);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareViewHolder.imageGridView
						.getLayoutParams();
				params.width = singleImagePx * 2 + 10;
				params.height = singleImagePx * 2 + 10;
				shareViewHolder.imageGridView.setLayoutParams(params);
			} else {
				shareViewHolder.imageGridView.setNumColumns(3);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareViewHolder.imageGridView
						.getLayoutParams();
				params.width = singleImagePx * 3 + 15;
				params.height = singleImagePx * 3 + 15;
				shareViewHolder.imageGridView.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Document share: shows the file type icon, name and size, and opens the document on click. An
	 * empty docId shows the deleted label in their place, with no click action.
	 */
	private void initDoc(final ShareViewHolder shareViewHolder){
		shareViewHolder.imageLayout.setVisibility(View.GONE);
		shareViewHolder.documentLayout.setVisibility(View.VISIBLE);
		shareViewHolder.shareLayout.setVisibility(View.GONE);
		if (!Validators.isEmpty(circleShare.getWords())) {
			shareViewHolder.content.setVisibility(View.VISIBLE);
			TextViewHtmlUtil.setTextFinalVersion(CircleDetailActivity.this, shareViewHolder.content,
					circleShare.getWords(), true);
			showDialogForLongPressed(shareViewHolder.content, new String[]{"复制"}, circleShare);
		}
		if(StringUtils.isEmpty(circleShare.getDocId())){
			shareViewHolder.docAlreadyDel.setVisibility(View.VISIBLE);
			shareViewHolder.documentImageType.setVisibility(View.GONE);
			shareViewHolder.documentName.setVisibility(View.GONE);
			shareViewHolder.documentSize.setVisibility(View.GONE);
		}else{
			shareViewHolder.documentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDocument(CircleDetailActivity.this,circleShare.getDocName(),circleShare.getDocPath(),circleShare.getDocType());
				}
			});
			shareViewHolder.documentImageType
					.setImageResource(DocumentTypeEnums.getTypeImage(circleShare.getDocType()));
			shareViewHolder.documentName.setText(circleShare.getDocName());
			shareViewHolder.documentSize.setText(circleShare.getDocSize());
		}
	}
	
	/**
	 * Web share: title, thumbnail and a click that opens the link inside the app.
	 */
	private void initWeb(final ShareViewHolder shareViewHolder){
		shareViewHolder.imageLayout.setVisibility(View.GONE);
		shareViewHolder.documentLayout.setVisibility(View.GONE);
		shareViewHolder.shareLayout.setVisibility(View.VISIBLE);
		if (!Validators.isEmpty(circleShare.getWords())) {
			shareViewHolder.content.setVisibility(View.VISIBLE);
			TextViewHtmlUtil.setTextFinalVersion(CircleDetailActivity.this, shareViewHolder.content,
					circleShare.getWords(), true);
			showDialogForLongPressed(shareViewHolder.content, new String[]{"复制"}, circleShare);
		}
		// A thumbnail equal to this one fixed address is cleared, so the branch below shows the
		// bundled share icon.
		if ("http://files.example/mnt/sdcard/jalvilio/share_icon.png".equals(circleShare.getSquarePic())) {
			circleShare.setSquarePic("");
		}
		shareViewHolder.shareTitle.setVisibility(View.VISIBLE);
		shareViewHolder.shareTitle.setText(circleShare.getTitle());
		if (!Validators.isEmpty(circleShare.getSquarePic())) {
			BitmapUtils.loadImg4Url(CircleDetailActivity.this, shareViewHolder.shareImg, circleShare.getSquarePic(), ImageEnums.IMAGE_N);
		} else { // 设置默认图标
			shareViewHolder.shareImg.setImageResource(R.drawable.share_icon);
		}
		shareViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 公共号分享
				if (!Validators.isEmpty(circleShare.getPublicId())) {
					Intent intent = new Intent(CircleDetailActivity.this, CommonWebViewActivity.class);
					intent.putExtra("isPublic", true);
					intent.putExtra("shareTitle", circleShare.getTitle().trim());
					intent.putExtra("shareSummary", circleShare.getRemark().trim());
					intent.putExtra("shareImagUrl", circleShare.getSquarePic());
					intent.putExtra("publicId", circleShare.getPublicId());
					intent.putExtra("content.url", circleShare.getLinkUrl());
					startActivity(intent);
				} else {
					CommonWebViewActivity.showWebViewPageByUrl(CircleDetailActivity.this,
							circleShare.getLinkUrl());
				}
			}
		});
	}
	
	/**
	 * Unknown share type: reuses the document layout as a multi-line tip from
	 * UnknowShareTypeModel. A click opens a page only when that model returns a non-null URL.
	 */
	private void initUnknow(final ShareViewHolder shareViewHolder){
		String text = UnknowShareTypeModel.getUnknowTypeTip(circleShare.getShareType());
		final String url = UnknowShareTypeModel.getUnknowTypeUrl(circleShare.getShareType());
		shareViewHolder.imageLayout.setVisibility(View.GONE);
		shareViewHolder.documentLayout.setVisibility(View.VISIBLE);
		shareViewHolder.shareLayout.setVisibility(View.GONE);
		shareViewHolder.documentName.setSingleLine(false);
		int padding = (int) DisplayUtils.getPxByDp(this, 8);
		shareViewHolder.documentName.setPadding(padding, 0, padding, 0);
		shareViewHolder.documentName.setText(text);
		shareViewHolder.documentImageType.setVisibility(View.GONE);
		shareViewHolder.documentSize.setVisibility(View.GONE);
		if (url != null) {
			shareViewHolder.documentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CommonWebViewActivity.showWebViewPageByUrl(CircleDetailActivity.this, url);
				}
			});
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		// The draft is saved on every pause, under topId or curCommentId according to commentType.
		switch (commentType) {
		case 0:
			insertCacheBySp(topId, commentType, content.getText().toString().trim());
			break;
		case 1:
			insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
			break;
		}
		// When the activity is finishing, the current share, with its updated counts and lists, is
		// broadcast as not deleted.
		if (isFinishing()) {
			sendUpdateBroadcast(circleShare, false);
		}
	}

	@Override
	protected void onStop() {
		// Resets the reply target and closes the input, face panel and keyboard, so the page comes
		// back showing the comment and praise bar.
		replyUserId = "";
		replyName = "";
		replyShowName = "";
		if (inputBoxLayout.getVisibility() == View.VISIBLE) {
			inputBoxLayout.setVisibility(View.GONE);
		}
		if (toTextBtn.getVisibility() == View.VISIBLE) {
			toTextBtn.performClick();
		}
		if (faceLayout.getVisibility() == View.VISIBLE) {
			faceLayout.setVisibility(View.GONE);
			emoticonBtn.setTag(true);
			emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
		}
		setSoftInputStatus(content, false);
		comment_praise_layout.setVisibility(View.VISIBLE);
		setCommentBtnHintText();
		super.onStop();
	}
	
	/**
	 * View references for the header row. getView(0) fills a new holder each time it runs.
	 */
	public static class ShareViewHolder{
		ImageView headPortraitImage;
		TextView realName;
		TextView time;
		TextView deleteText;
		TextView content;
		RelativeLayout imageLayout;
		MyGridView imageGridView;
		ClassCircleImageView singleImage;
		RelativeLayout documentLayout;
		ImageView documentImageType;
		TextView documentName;
		TextView documentSize;
		TextView docAlreadyDel;
		RelativeLayout shareLayout;
		ImageView shareImg;
		TextView shareTitle;
		LinearLayout commentTabLayout;
		TextView BtnComment;
		LinearLayout praiseTabLayout;
		TextView BtnPraise;
		View commentTab ;
		View praiseTab;
	}

	/**
	 * View references for one comment row. They are filled once per getView call and not reused.
	 */
	public static class CommentViewHolder {
		RelativeLayout commentListLayout;
		ImageView headPortraitView;
		TextView realNameText;
		TextView commentTimeText;
		CustomURLTextView contentText;

	}

	/**
	 * CircleDetailActivity数据 适配
	 */
	private class ShareDetailAdapter extends MBaseAdapter {

		private List<CircleShareComment> commentList;

		public ShareDetailAdapter(List<CircleShareComment> commentList) {
			this.commentList = commentList;
		}

		/**
		 * Rebinds the adapter to the given list and then redraws. The send and delete callbacks
		 * pass the activity's commentList here.
		 */
		public void notifyDataSetChanged(List<CircleShareComment> commentList) {
			this.commentList = commentList;
			this.notifyDataSetChanged();
		}

		/**
		 * Comment tab: header plus one row per comment, or header plus a "no comments" row. For
		 * example, 3 comments give 2 + (3 - 1) = 4 rows, and 0 comments give 2. Praise tab: always
		 * 2, with one row holding the whole grid or its empty text.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if(type == TYPE_COMMENT){
				count  = 2;
				if(commentList != null && commentList.size() >0){
					count = count + (commentList.size() - 1);
				}
			}else if(type == TYPE_PRAISE){ 
				count = 2;
			}
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// convertView is never reused. Each call inflates a new row, so no row carries state
			// from another position.
			if (position == 0) {
				final ShareViewHolder shareViewHolder = new ShareViewHolder();
				convertView = LayoutInflater.from(CircleDetailActivity.this).inflate(R.layout.circle_detail_up, null);
				shareViewHolder.headPortraitImage = (ImageView) convertView.findViewById(R.id.headPortraitImage);
				shareViewHolder.realName = (TextView) convertView.findViewById(R.id.name);
				shareViewHolder.time = (TextView) convertView.findViewById(R.id.time);
				shareViewHolder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
				shareViewHolder.content = (TextView) convertView.findViewById(R.id.content);
				shareViewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
				shareViewHolder.imageGridView = (MyGridView) convertView.findViewById(R.id.imageGridView);
				shareViewHolder.singleImage = (ClassCircleImageView) convertView.findViewById(R.id.singleImage);
				shareViewHolder.documentLayout = (RelativeLayout) convertView.findViewById(R.id.documentLayout);
				shareViewHolder.documentImageType = (ImageView) convertView.findViewById(R.id.documentImageType);
				shareViewHolder.documentName = (TextView) convertView.findViewById(R.id.documentName);
				shareViewHolder.documentSize = (TextView) convertView.findViewById(R.id.documentSize);
				shareViewHolder.docAlreadyDel = (TextView) convertView.findViewById(R.id.docAlreadyDel);
				shareViewHolder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.shareLayout);
				shareViewHolder.shareImg = (ImageView) convertView.findViewById(R.id.shareImg);
				shareViewHolder.shareTitle = (TextView) convertView.findViewById(R.id.shareTitle);
				// 评论 赞 切换
				shareViewHolder.commentTabLayout =  (LinearLayout) convertView.findViewById(R.id.comment_tab_layout);
				shareViewHolder.BtnComment = (TextView) convertView.findViewById(R.id.Btn_comment);
				shareViewHolder.praiseTabLayout = (LinearLayout) convertView.findViewById(R.id.praise_tab_layout);
				shareViewHolder.BtnPraise =  (TextView) convertView.findViewById(R.id.Btn_praise);
				// These are set only while null, so btnComment and btnPraise keep the labels from
				// the first header built.
				if (btnComment == null) {
					btnComment = shareViewHolder.BtnComment;
				}

				if (btnPraise == null) {
					btnPraise = shareViewHolder.BtnPraise;
				}
				shareViewHolder.commentTab =   convertView.findViewById(R.id.comment_tab);
				shareViewHolder.praiseTab = convertView.findViewById(R.id.praise_tab);
				// The active tab gets the dark text color and a visible underline. The other tab
				// gets gray text and an invisible underline.
				if(type == TYPE_COMMENT){
					shareViewHolder.BtnComment.setTextColor(Color.parseColor("#333333"));
					shareViewHolder.BtnPraise.setTextColor(Color.parseColor("#9b9b9b"));
					shareViewHolder.commentTab.setVisibility(View.VISIBLE);
					shareViewHolder.praiseTab.setVisibility(View.INVISIBLE);
				}else if(type == TYPE_PRAISE){
					shareViewHolder.BtnComment.setTextColor(Color.parseColor("#9b9b9b"));
					shareViewHolder.BtnPraise.setTextColor(Color.parseColor("#333333"));
					shareViewHolder.commentTab.setVisibility(View.INVISIBLE);
					shareViewHolder.praiseTab.setVisibility(View.VISIBLE);
				}
				
				shareViewHolder.BtnComment.setText("评论 "+commentNum);
				shareViewHolder.BtnPraise.setText("赞 "+praiseNum);
				
				showCircleDetail(shareViewHolder);
				
				// Switching tabs saves the draft and closes the input first. It then sets type and
				// notifies, so getCount and getView redraw the rows for the chosen tab.
				shareViewHolder.commentTabLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						shareDetailListView.setLoadFull(false);
						shareDetailListView.setResultSize(commentList.size());	
						setSoftInputStatus(content, false);
						inputBoxLayout.setVisibility(View.GONE);
						if(toTextBtn.getVisibility() == View.VISIBLE){
							toTextBtn.performClick();
						}
						if(faceLayout.getVisibility() == View.VISIBLE){
							faceLayout.setVisibility(View.GONE);
							emoticonBtn.setTag(true);
				    		emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
						}
						switch (commentType) {
						case 0:
							insertCacheBySp(topId, commentType, content.getText().toString().trim());
							break;
						case 1:
							insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
							break;
						}
						comment_praise_layout.setVisibility(View.VISIBLE);
						setCommentBtnHintText();
						type = TYPE_COMMENT;
						shareDetailAdapter.notifyDataSetChanged();
					}
				});
				shareViewHolder.praiseTabLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						shareDetailListView.setLoadFull(true);
						setSoftInputStatus(content, false);
						inputBoxLayout.setVisibility(View.GONE);
						if(toTextBtn.getVisibility() == View.VISIBLE){
							toTextBtn.performClick();
						}
						if(faceLayout.getVisibility() == View.VISIBLE){
							faceLayout.setVisibility(View.GONE);
							emoticonBtn.setTag(true);
				    		emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
						}
						switch (commentType) {
						case 0:
							insertCacheBySp(topId, commentType, content.getText().toString().trim());
							break;
						case 1:
							insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
							break;
						}
						comment_praise_layout.setVisibility(View.VISIBLE);
						setCommentBtnHintText();
						type = TYPE_PRAISE;
						shareDetailAdapter.notifyDataSetChanged();
					}
				});
			}else{
				if(type == TYPE_COMMENT){
					if(commentList.size()<=0){
						convertView = LayoutInflater.from(CircleDetailActivity.this).inflate(R.layout.circle_no_data_item, null);
						TextView no_data = (TextView)convertView.findViewById(R.id.no_data);
						no_data.setText("还没有评论");
					}else{
						// Row positions start at 1 after the header, so position p shows
						// commentList.get(p - 1).
						final CircleShareComment comment = commentList.get(position - 1);
						CommentViewHolder commentViewHolder = new CommentViewHolder();
						convertView = LayoutInflater.from(CircleDetailActivity.this).inflate(R.layout.listview_circle_comment_item, null);
						commentViewHolder.commentListLayout = (RelativeLayout) convertView.findViewById(R.id.commentListLayout);
						commentViewHolder.headPortraitView = (ImageView) convertView.findViewById(R.id.headPortraitView);
						commentViewHolder.realNameText = (TextView) convertView.findViewById(R.id.realNameText);
						commentViewHolder.commentTimeText = (TextView) convertView.findViewById(R.id.commentTimeText);
						commentViewHolder.contentText = (CustomURLTextView) convertView.findViewById(R.id.contentText);
						
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentViewHolder.headPortraitView.getLayoutParams();
						params.width = px70;
						params.height = px70;
						commentViewHolder.headPortraitView.setLayoutParams(params);
						
						if (!Validators.isEmpty(comment.getAvatarUrl())) {
							BitmapUtils.loadImg4Url(CircleDetailActivity.this, commentViewHolder.headPortraitView, comment.getAvatarUrl(), ImageEnums.AVATAR_SMALL);
						} else {
							commentViewHolder.headPortraitView
									.setImageResource(R.drawable.avatar_default_80);
						}
						commentViewHolder.headPortraitView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								EtohUser user = new EtohUser();
								user.setUserId(comment.getUserId());
								user.setName(comment.getRealName());
								Intent intent = new Intent();
								intent.setClass(CircleDetailActivity.this, UserInfoActivity.class);
								intent.putExtra("userinfo", user);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								startActivity(intent);
							}
						});
						if (!isSpace) {
							commentViewHolder.realNameText.setText(comment.getShowName());
						} else {
							commentViewHolder.realNameText.setText(RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
									comment.getUserId(), circleShare.getCircleId(), comment.getShowName()));
						}
						commentViewHolder.commentTimeText.setText(DateUtils.getClassDateString(comment
								.getCreationTime()));

						final SpannableString ss = new SpannableString(comment.getWord());
						// The link check result is passed on, so TextResource can format the
						// comment words with or without URL handling.
						boolean addLink = UrlCheck.checkUrl(ss, 15);
						TextResource.setLearningCommentWords(commentViewHolder.contentText,
								"", comment.getToUserId(),
								comment.getReplyShowName(), comment.getWord(),
								SkinResourcesUtils.getColor(R.color.skin_text2), addLink);

						View.OnClickListener listener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A click on another user's comment starts a reply to that user. A
								// click on the user's own comment offers deletion.
								replyUserId = comment.getUserId();
								if(!replyUserId.equals(getLoginedUser().getUserId())){
									inputBoxLayout.setVisibility(View.VISIBLE);
									if(faceLayout.getVisibility() == View.VISIBLE){
										emoticonBtn.setTag(false);
										emoticonBtn.performClick();
									}
									if(toTextBtn.getVisibility() == View.VISIBLE){
										toTextBtn.performClick();
									}
									comment_praise_layout.setVisibility(View.GONE);
									
									// In space mode the reply names come from RemarkNameUtil with
									// the circle id. Otherwise they are the comment's stored
									// names.
									if(isSpace){
										replyName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), 
												comment.getUserId(), circleShare.getCircleId(), comment.getRealName());
										replyShowName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), 
												comment.getUserId(), circleShare.getCircleId(), comment.getShowName());
									}else{
										replyName = comment.getRealName();
										replyShowName = comment.getShowName();
									}
									content.setHint("回复"+replyShowName+":");
									content.setFocusableInTouchMode(true);
									content.requestFocus();
									setSoftInputStatus(content, true);	
									// Switches to reply mode. The text is saved under the previous
									// reply id and the previous comment target, the trackers point
									// at this comment, and its reply draft is loaded into the
									// input.
									commentType = 1;
									insertCacheBySp(lastCommentId, commentType, content.getText().toString().trim());
									insertCacheBySp(lastTopId, 0, content.getText().toString().trim());
									lastTopId = null;
									lastCommentId = comment.getCommentId();
									curCommentId = comment.getCommentId();
									String draft = findCacheBySp(comment.getCommentId(), commentType);
									content.setText(draft);
									content.setSelection(draft.length());
								}else{
									List<PopupWindowUtils.OnPopupItemClick> list = new ArrayList<>();
									PopupWindowUtils.OnPopupItemClick onPopupItemClick = new PopupWindowUtils.OnPopupItemClick(){
										@Override
										public void onClick() {
											// An empty toUserId means a top-level comment, removed
											// through comment_remove. Any other value is a reply,
											// removed through reply_remove.
											if (Validators.isEmpty(comment.getToUserId())) {
												deleteCommentOrReply(true, comment);
											} else {
												deleteCommentOrReply(false, comment);
											}
										}
									};
									list.add(onPopupItemClick);
									deleteDialog = PopupWindowUtils.show(CircleDetailActivity.this, new String[]{"删除"}, new String[]{"#ff3e3e"}, list,"删除我的评论", null, true);
									deleteDialog.show();
								}
							}
						};

						// Long press on the row or its text offers a copy of the comment words.
						View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (v instanceof TextView) {
									v.setTag(false);
								}
								showDialogForLongPressed2(new String[]{"复制"}, comment);
								return true;
							}
						};

						commentViewHolder.contentText.setOnClickListener(listener);
						commentViewHolder.contentText.setOnLongClickListener(longClickListener);
						commentViewHolder.commentListLayout.setOnClickListener(listener);
						commentViewHolder.commentListLayout.setOnLongClickListener(longClickListener);
					}
				}else if(type == TYPE_PRAISE){
					if(praiseList.size()<=0){
						convertView = LayoutInflater.from(CircleDetailActivity.this).inflate(R.layout.circle_no_data_item, null);
						TextView no_data = (TextView)convertView.findViewById(R.id.no_data);
						no_data.setText("还没有赞");
					}else{
						// The praise row is a grid. Each time this row is drawn, a new
						// PraiseAdapter is built over the praiseList field.
						convertView = LayoutInflater.from(CircleDetailActivity.this).inflate(R.layout.circle_detail_praise, null);
						MyGridView praiseListGrid = (MyGridView) convertView.findViewById(R.id.praiseListGrid);
						praiseAdapter = new PraiseAdapter(CircleDetailActivity.this, praiseList);
						praiseListGrid.setHorizontalSpacing(px10);
						praiseListGrid.setVerticalSpacing(px10);
						praiseListGrid.setAdapter(praiseAdapter);
						praiseListGrid.setVisibility(View.VISIBLE);
					}
				}
			}
			return convertView;
		}
	}
	
	
	/**
	 * Grid adapter for praise avatars. Each cell is a square image px70 on a side that opens the
	 * praiser's profile.
	 */
	public class PraiseAdapter extends BaseAdapter {
		private Context context;
		private List<CircleSharePraise> praiseList;

		public PraiseAdapter(Context context, List<CircleSharePraise> praiseList) {
			this.context = context;
			this.praiseList = praiseList;
		}
		
		public void refresh(List<CircleSharePraise> praiseList) {
			this.praiseList = praiseList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero cells.
			return praiseList != null ? praiseList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return praiseList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is created for every cell and convertView is ignored.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(px70, px70);
			final CircleSharePraise praise = praiseList.get(position);
			ImageView icon = new ImageView(context);
			icon.setLayoutParams(params);
			String praiseIconUrl = praise.getAvatarUrl();
			if (Validators.isEmpty(praiseIconUrl)) {
				icon.setImageResource(R.drawable.avatar_default_80);
			} else {
				BitmapUtils.loadImg4Url(CircleDetailActivity.this, icon, praiseIconUrl, ImageEnums.AVATAR_SMALL);
			}
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EtohUser user = new EtohUser();
					// Only the user id goes to the profile screen. The praise has no name set on
					// it here.
					user.setUserId(praise.getUserId());

					Intent intent = new Intent();
					intent.setClass(CircleDetailActivity.this, UserInfoActivity.class);
					intent.putExtra("userinfo", user);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
				}
			});

			return icon;
		}
	}
	/**
	 * 存草稿至 SharedPreferences
	 * @param shareId
	 * @param commentType
	 * @param content
	 */
	private void insertCacheBySp(String shareId, int commentType, String content){
		// A null or empty id writes nothing. Non-empty text is stored. Empty text removes an
		// existing key, so a cleared draft does not come back later. Example: type 1 with id "C"
		// uses key "reply_circle_detail_C".
		if(!Validators.isEmpty(shareId)){
			String key = "";
			switch (commentType) {
			case 0:
				key = "comment_circle_detail_" + shareId;
				break;
			case 1:
				key =  "reply_circle_detail_" + shareId;
				break;
			}
	    	if(!Validators.isEmpty(content)){
	    		getNoticeDB().setStringValue(key, content);
	    	}else{
	    		String beforeCache = getNoticeDB().getStringValue(key);
	    		if(!Validators.isEmpty(beforeCache)){
	    			getNoticeDB().removeKey(key);
	    		}
	    	}
		}
	}
	/**
	 * 删除SharedPreferences中存的草稿
	 * @param shareId
	 * @param commentType
	 */
	private void deleteCacheBySp(String shareId, int commentType){
		// Uses the same keys as insertCacheBySp and removes the key with no check on its current
		// value.
		if(!Validators.isEmpty(shareId)){
			String key = "";
			switch (commentType) {
			case 0:
				key = "comment_circle_detail_" + shareId;
				break;
			case 1:
				key =  "reply_circle_detail_" + shareId;
				break;
			}
			getNoticeDB().removeKey(key);
		}
	}
	/**
	 * 查SharedPreferences中存的草稿
	 * @param shareId
	 * @param commentType
	 */
	private String findCacheBySp(String shareId, int commentType){
		// Returns "" when the id is empty. Otherwise it returns whatever getStringValue gives for
		// the derived key.
		String content = "";
		if(!Validators.isEmpty(shareId)){
			String key = "";
			switch (commentType) {
			case 0:
				key = "comment_circle_detail_" + shareId;
				break;
			case 1:
				key =  "reply_circle_detail_" + shareId;
				break;
			}
			content = getNoticeDB().getStringValue(key);
		}
		return content;
	}

	/**
	 * Broadcast "circle.detail.update" carries the whole share and a flag saying whether it was
	 * deleted.
	 */
	private void sendUpdateBroadcast(CircleShare share, boolean isDelete){
		Intent broadcastIntent = new Intent("circle.detail.update");
		broadcastIntent.putExtra("circleShare", share);
		broadcastIntent.putExtra("isDelete", isDelete);
		sendBroadcast(broadcastIntent);
	}
	/**
	 * Attaches a long-press handler to the given view. The handler opens a menu whose copy item
	 * copies the share text.
	 */
	private void showDialogForLongPressed(View view, final String [] messages, final CircleShare shareItem){
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (v instanceof TextView) {
					v.setTag(false);
				}
				MultiSelDialog multiSelDialog = new MultiSelDialog(CircleDetailActivity.this);
				multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener() {
					@Override
					public void onClick(MultiSelDialog dialog, int which, String text) {
						if ("复制".equals(text)) {
							ClipboardUtils.copyText(CircleDetailActivity.this, shareItem.getWords());
						}
					}
				});
				multiSelDialog.show();
				return true;
			}
		});
	}

	/**
	 * Opens the copy menu at once. Its copy item copies the comment's words, not the whole share.
	 */
	private void showDialogForLongPressed2(final String [] messages, final CircleShareComment comment){
		MultiSelDialog multiSelDialog = new MultiSelDialog(CircleDetailActivity.this);
		multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener() {
			@Override
			public void onClick(MultiSelDialog dialog, int which, String text) {
				if ("复制".equals(text)) {
					ClipboardUtils.copyText(CircleDetailActivity.this, comment.getWord());
				}
			}
		});
		multiSelDialog.show();
	}

	public void setCommentBtnHintText() {
		// Only the top-level comment draft for this share is shown on the bar. Reply drafts are
		// not shown there, and with no draft the placeholder prompt appears.
		String draft = findCacheBySp(topId, 0);
		if (Validators.isEmpty(draft)) {
			draft = "来说一句吧...";
		}
		comment_layout.setText(draft);
	}
	
	/**
	 * 删除评论或回复
	 * @param isComment 是否为评论,否为回复
	 * @param commentItem 当前楼层
	 */
	private void deleteCommentOrReply(final boolean isComment, final CircleShareComment commentItem) {
		// Chooses the endpoint and id parameter: comment_remove with commentId for comments, and
		// reply_remove with replyId for replies.
		String url = "/circle/comment_remove.json";
		String key = "commentId";
		if (!isComment) {
			url = "/circle/reply_remove.json";
			key = "replyId";
		}

		BaseHttpTask removeTask = new BaseHttpTask(this, false);
		removeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results result) {
				// On success the item is removed from the shared list and the count drops by one.
				// The tab label is updated, and for local shares so are the stored comment JSON
				// and count.
				commentList.remove(commentItem);
				commentNum = commentNum - 1;
				shareDetailAdapter.notifyDataSetChanged(commentList);
				shareDetailListView.setResultSize(commentList.size());
				shareDetailListView.setHiddenFooter();
				circleShare.setCommentList(commentList);
				circleShare.setCommentNum(commentNum);
				if (btnComment != null) {
					btnComment.setText("评论 " + commentNum);
				}
				if (circleShare.isLocalData()) {
					circleShareDao.modifyCircleCommentData(topId,
							CircleHelper.getJsonByCommentList(commentList));
					circleShareDao.modifyCircleShare(topId, commentNum);
				}
			}
		});
		removeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextLong(CircleDetailActivity.this, result.getMessage());
			}
		});
		removeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(com.alibaba.fastjson.JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.deleteLearningCircleItem(jsonObject);
			}
		});

		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + url;
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(key, commentItem.getCommentId());
		Params param3 = new Params(paramsMap);
		removeTask.execute(param1, param2, param3);
	}

	

}
