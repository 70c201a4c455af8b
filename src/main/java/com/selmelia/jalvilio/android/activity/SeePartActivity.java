/*
 * Shows one question of a homework at a time, read-only, with previous/next navigation, an
 * answer-card grid and an error-book toggle. initWedget reads the homework, group and student ids
 * from the launching Intent and posts to the overview endpoint. Its success callback stores the
 * returned HomeworkDetail list in arrayList and renders the question at the 1-based currentIndex:
 * title, optional voice, either option rows from optionCom or the student's answer, then the
 * answer, tip and comment panes. The initial load and the previous/next handlers then call
 * hasProblemTask, whose reply drives addOrQuit and, through clicks, delProblem or addError.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.WebView;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.HomeworkDetail;
import com.selmelia.jalvilio.android.entity.HomeworkDto;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.QuestionOption;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.HomeworkStatusEnum;
import com.selmelia.jalvilio.android.enums.QuestionTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SeePartActivity extends BaseActivity{
	
	@InjectView(R.id.titleTxt)
	private WebView titleTxt;
	@InjectView(R.id.linearlayout_content)
	private LinearLayout contentLayout;
	@InjectView(R.id.imagePhoto)
	private WebView imagePhoto;
	@InjectView(R.id.correctAnswer)
	private WebView correctAnswer;
	@InjectView(R.id.tips)
	private WebView tips;
	@InjectView(R.id.questionBottom)
	private RelativeLayout questionBottom;
	@InjectView(R.id.midHead)
	private RelativeLayout midHead;
	@InjectView(R.id.noChooseItem)
	private LinearLayout noChooseItem;
	@InjectView(R.id.voicePlayLayout)
	private LinearLayout voicePlayLayout;
	@InjectView(R.id.tipDaan)
	private LinearLayout tipDaan;
	@InjectView(R.id.optionCard)
	private GridView optionCard;
	@InjectView(R.id.taskContent)
	private ScrollView taskContent;
	@InjectView(R.id.optionLayout)
	private LinearLayout optionLayout;
	@InjectView(R.id.cardWord)
	private TextView cardWord;
	@InjectView(R.id.homeworkTitle)
	private TextView homeworkTitle;
	@InjectView(R.id.listIndex)
	private TextView listIndex;
	@InjectView(R.id.seeparComments)
	private WebView seeparComments;
	@InjectView(R.id.listSize)
	private TextView listSize;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.addBtn)
	private Button addBtn;
	@InjectView(R.id.preQ)
	private TextView preQ;
	@InjectView(R.id.nextQ)
	private TextView nextQ;
	@InjectView(R.id.delBtn)
	private Button delBtn;
	@InjectView(R.id.voicePlayButton)
	private ImageButton voicePlayButton;
	@InjectView(R.id.seepar_ping_yu)
	private TextView seepar_ping_yu;
	@InjectView(R.id.voiceLengthView)
	private TextView voiceLengthView;

	/**
	 * Side length in pixels of each option label built by optionCom, computed once in initWedget
	 * from 40dp.
	 */
	private int px;
	
	private String homeworkId;
	private String groupId;
	private String userId;
	private String hStatus;
	private String fStatus;
	private CardAdapt cardAdapt;
	/**
	 * Starting question number from the Intent extra; 0 (the default) or any negative value leaves
	 * currentIndex at 1.
	 */
	private int index;
	private String title;
	/**
	 * Whether the question on screen is already in the error book, set from the hasProblem reply
	 * and read by addOrQuit.
	 */
	private boolean flag;
	private boolean isShowTipsByAnswerType; // 作业的答案提示方式 seeAnswerType 为 1 时为 true
	/**
	 * Passed to JsonEntityUtils.getSeeQuestion in the overview data callback; the success callback
	 * then reads its title and seeAnswerType.
	 */
	private HomeworkDto homeworkDto = new  HomeworkDto();
	
	/**
	 * 1-based number of the question on screen; arrayList.get(currentIndex - 1) is the shown item,
	 * so question 3 is element 2.
	 */
	private int currentIndex = 1;
	/**
	 * Questions of the homework in display order; refilled from the saved Bundle in loadIfdestroy
	 * and replaced wholesale by the overview response.
	 */
	private  ArrayList<HomeworkDetail> arrayList = new ArrayList<HomeworkDetail>();
	/**
	 * Main-thread Handler used to post the delayed WebView content loads.
	 */
	private final Handler handler = new Handler();
	/**
	 * Homework title from the Intent, only passed on to SeeAllActivity; the on-screen header uses
	 * title instead.
	 */
	private String workTitle = "";
	/**
	 * Intent extra, defaulting to true; combined with isShowTipsByAnswerType to decide whether the
	 * answer/tip/comment panes and the comment area appear.
	 */
	private boolean showTips;
	/**
	 * Toggle for the error-book button of the question on screen, set back by addOrQuit for each
	 * question. The first click does the action the label offers, and each later click does the opposite.
	 */
	private boolean status = true;
	/**
	 * Restoring before initWedget puts any saved list into arrayList before the overview request
	 * starts; that request's success callback later replaces it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise_clone);

		loadIfdestroy(savedInstanceState);
		
		initWedget();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveIfdestroy(outState);
	}

	/**
	 * Serializes the whole question list to JSON under the key homeworkDetail, the key
	 * loadIfdestroy reads back.
	 */
	private void saveIfdestroy(Bundle outState) {
		if (arrayList != null) {
			String json = JSON.toJSONString(arrayList);
			outState.putString("homeworkDetail", json);
		}
	}

	/**
	 * Acts only on re-creation; a fresh launch passes null. A null parse result leaves arrayList
	 * as it is, and parsed items are appended to what the field already holds.
	 */
	private void loadIfdestroy(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String json = savedInstanceState.getString("homeworkDetail");
			List<HomeworkDetail> details = JSON.parseArray(json, HomeworkDetail.class);
				
			if (details != null) {
				arrayList.addAll(details);
			}
		}
	}

	/**
	 * Reads the navigation extras, wires the return button and starts the overview request; the
	 * first question is rendered and the navigation listeners installed only in that request's
	 * success callback.
	 */
	private void initWedget() {
		px = (int)DisplayUtils.getPxByDp(SeePartActivity.this, 40);
		Intent intent = getIntent();
		homeworkId = intent.getStringExtra("homeworkId");
		groupId = intent.getStringExtra("groupId");
		userId=intent.getStringExtra("userId");
		hStatus=intent.getStringExtra("hStatus");
		fStatus=intent.getStringExtra("fStatus");
		index=intent.getIntExtra("index", 0);
		workTitle=intent.getStringExtra("homeworkTitle");
		showTips = intent.getBooleanExtra("showTips", true);
		
		if (index > 0) {
			currentIndex = index;
		}
		
		returnBtn.setVisibility(View.VISIBLE);
		// Stops any playing audio first, then closes the activity; onBackPress routes through this
		// same click.
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mediaPlayer.isPlaying()){
					ClosePlayer();
				}
				SeePartActivity.this.finish();
			}
		});
		
		LoginedUser loginedUser = getLoginedUser();
		BaseHttpTask ttask = new BaseHttpTask(SeePartActivity.this, false);
		ttask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Results result) {
				// The cast relies on getSeeQuestion in the data callback returning an ArrayList of
				// HomeworkDetail; the list replaces arrayList, including one restored from a saved
				// state.
				ArrayList<HomeworkDetail> hList = (ArrayList<HomeworkDetail>) result.getObject();
				
				arrayList=hList;
				
				title=homeworkDto.getTitle();
				
				// seeAnswerType 1 switches on the answer panes even when the showTips extra is
				// false.
				isShowTipsByAnswerType = homeworkDto.getSeeAnswerType() == 1;
				homeworkTitle.setText(title);
				listIndex.setText(""+currentIndex);
				listSize.setText( "" + arrayList.size());
				
				titleTxt.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
				correctAnswer.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
				tips.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
				seeparComments.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
				
				HomeworkDetail hDto = null;
				
				// Range check on the 1-based index: with 5 questions, index extras 1 to 5 pick
				// elements 0 to 4, while 6 leaves hDto null, so nothing is rendered and
				// initListener never runs, leaving the navigation buttons without handlers.
				if(currentIndex - 1 >= 0 && currentIndex - 1 < arrayList.size()){
					hDto = arrayList.get(currentIndex - 1);
				}
				if(hDto!=null){
					initListener();
					final HomeworkDetail finalHDto = hDto;
					
					// The title, answer image and answer panes are loaded through handler posts
					// after 1000 ms and 500 ms rather than at once, so the answer/tip/comment
					// panes fill before the title.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadHtmlImageByHtml(titleTxt, finalHDto.getTitle());
						}
					}, 1000);
					
					if(Validators.isEmpty(finalHDto.getSoundUrl())){
						voicePlayLayout.setVisibility(View.GONE);
					} else {
						voicePlayLayout.setVisibility(View.VISIBLE);
						// Multiplying by 1000L makes the product a long, so a length of 65 becomes
						// 65000 without int overflow for large values, before getTimeLength
						// formats it.
						voiceLengthView.setText(getTimeLength(finalHDto.getSoundTimeLength()*1000L));
						voicePlayLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playVoiceAlter(finalHDto.getSoundUrl(), voicePlayButton, voicePlayLayout);
							}
						});
					}
					
					// Choice questions (XZT) show the rebuilt option rows and hide the free-answer
					// image, its container and the comment area; other types show noChooseItem
					// and, when the student answered, the answer as HTML in imagePhoto.
					if(finalHDto.getQuestionType()==QuestionTypeEnum.XZT.getValue()){
						imagePhoto.setVisibility(View.GONE);
						noChooseItem.setVisibility(View.GONE);
						seepar_ping_yu.setVisibility(View.GONE);
						seeparComments.setVisibility(View.GONE);
						optionCom(finalHDto);
					}else{
						optionLayout.setVisibility(View.GONE);
						noChooseItem.setVisibility(View.VISIBLE);
						// Shown unless the panes come only from seeAnswerType: with showTips false
						// and seeAnswerType 1 they are left untouched. This branch only ever makes
						// them visible, never hides them.
						if(!isShowTipsByAnswerType || showTips) {
							seepar_ping_yu.setVisibility(View.VISIBLE);
							seeparComments.setVisibility(View.VISIBLE);
						}
						if(finalHDto.getAnswer() != null && !"".equals(finalHDto.getAnswer())){
							imagePhoto.setVisibility(View.VISIBLE);
							imagePhoto.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
							
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									loadHtmlImageByHtml(imagePhoto, finalHDto.getAnswer());
								}
							}, 1000);
						}
					}
					
					// Either flag suffices: showTips true, or seeAnswerType 1, shows the correct
					// answer, tip and comment panes.
					if(showTips || isShowTipsByAnswerType) {
						tipDaan.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadHtmlImageByHtml(correctAnswer, finalHDto.getCorrectAnswer());
								loadHtmlImageByHtml(tips, finalHDto.getTip());
								loadHtmlImageByHtml(seeparComments, finalHDto.getSeeparComments());
							}
						}, 500);
					} else {
						tipDaan.setVisibility(View.GONE);
					}
					// Asks the server whether this question is in the student's error book; the
					// reply sets flag and rebuilds addBtn.
					hasProblemTask(finalHDto.getQuestionLibId(),userId);
				}
			}
		});
		ttask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			
			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextShort(SeePartActivity.this, "请求失败，请重试！");
			}
		});
		ttask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			
			@Override
			public Object dataCallback(JSONObject jsonObject)
					throws JSONException {
				// getSeeQuestion turns the response into the question list and also receives
				// homeworkDto, whose title and seeAnswerType the success callback reads.
				return JsonEntityUtils.getSeeQuestion(jsonObject,homeworkDto, null);
			}
		});
		
		// BaseHttpTask is given three Params in this order: the login ticket, the endpoint URL
		// built from the site's configured base, and the form fields; hasProblemTask, delProblem
		// and addError build theirs the same way.
		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/overview.htm";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("ticket", loginedUser.getTicket());
		paramsMap.put("userId", userId);
		paramsMap.put("wid", homeworkId);
		paramsMap.put("groupId", groupId);
		
		Params param3 = new Params(paramsMap);
		
		ttask.execute(param1, param2, param3);
	}
	
	//设置监听事件
	private void initListener() {
		// Wires the answer-card, previous and next controls; called from the overview success
		// callback only once a question exists at currentIndex.
		delBtn.setVisibility(View.VISIBLE);
		delBtn.setText("答题卡");
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mediaPlayer.isPlaying()){
					ClosePlayer();
				}
				// When the hStatus string equals the HAS_MARKED value, the card button opens
				// SeeAllActivity with the same ids and title; otherwise it shows the in-page
				// answer grid via showCard.
				if(hStatus.equals(HomeworkStatusEnum.HAS_MARKED.getValue()+"")){
					Intent intent = new Intent();
					intent.setClass(SeePartActivity.this, SeeAllActivity.class);
					intent.putExtra("homeworkId", homeworkId);
					intent.putExtra("groupId", groupId);
					intent.putExtra("userId", userId);
					intent.putExtra("hStatus", hStatus);
					intent.putExtra("fStatus", fStatus);
					intent.putExtra("homeworkTitle", workTitle);
					// CLEAR_TOP brings an existing SeeAllActivity in the task forward by clearing
					// the activities above it; NO_USER_ACTION suppresses the user-leave hint for
					// this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
				}else{
					showCard();
				}
			}
		});
		
		preQ.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Question 1 is the lower bound; here the toast replaces any move.
						if(currentIndex == 1){
							com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(SeePartActivity.this, "当前已经是第一题！");
						}else{
							if(mediaPlayer.isPlaying()){
								ClosePlayer();
							}
							currentIndex = currentIndex - 1;
							listIndex.setText(currentIndex+"");
							taskContent.fullScroll(ScrollView.FOCUS_UP);
							// An empty HomeworkDetail is used when the list is empty or the index
							// is past its end, so the rendering below reads its defaults.
							HomeworkDetail hDto = new HomeworkDetail();
							if(!Validators.isEmpty(arrayList) && currentIndex - 1 < arrayList.size()){
								hDto = arrayList.get(currentIndex - 1);
							}
							// reAddTitleTxt swaps a new WebView into the title slot; the delayed
							// runnable reads the titleTxt field when it fires, so it loads into
							// the new view.
							reAddTitleTxt();
							final HomeworkDetail finalHDto = hDto;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									loadHtmlImageByHtml(titleTxt, finalHDto.getTitle());
								}
							}, 1000);
							
							if(Validators.isEmpty(finalHDto.getSoundUrl())){
								voicePlayLayout.setVisibility(View.GONE);
							} else {
								voicePlayLayout.setVisibility(View.VISIBLE);
								voiceLengthView.setText(getTimeLength(finalHDto.getSoundTimeLength()*1000L));
								voicePlayLayout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										playVoiceAlter(finalHDto.getSoundUrl(), voicePlayButton, voicePlayLayout);
									}
								});
							}
							

							// Re-queries the error-book state so addBtn follows the newly shown
							// question.
							hasProblemTask(finalHDto.getQuestionLibId(),userId);
							if(finalHDto.getQuestionType()==QuestionTypeEnum.XZT.getValue()){
								imagePhoto.setVisibility(View.GONE);
								noChooseItem.setVisibility(View.GONE);
								seepar_ping_yu.setVisibility(View.GONE);
								seeparComments.setVisibility(View.GONE);
								optionCom(finalHDto);
							}else{
								optionLayout.setVisibility(View.GONE);
								noChooseItem.setVisibility(View.VISIBLE);
								if(!isShowTipsByAnswerType || showTips) {
									seepar_ping_yu.setVisibility(View.VISIBLE);
									seeparComments.setVisibility(View.VISIBLE);
								}
								if(finalHDto.getAnswer() != null && !"".equals(finalHDto.getAnswer())){
									imagePhoto.setVisibility(View.VISIBLE);
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											loadHtmlImageByHtml(imagePhoto, finalHDto.getAnswer());
										}
									}, 1000);
								}
							}
							
							if(showTips || isShowTipsByAnswerType) {
								tipDaan.setVisibility(View.VISIBLE);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										loadHtmlImageByHtml(correctAnswer, finalHDto.getCorrectAnswer());
										loadHtmlImageByHtml(tips, finalHDto.getTip());
										loadHtmlImageByHtml(seeparComments, finalHDto.getSeeparComments());
									}
								}, 500);
							} else {
								tipDaan.setVisibility(View.GONE);
							} 
						}
					}
		});
				
		nextQ.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mediaPlayer.isPlaying()){
							ClosePlayer();
						}
						// On the last question, next acts like the answer-card button: for a
						// marked homework it opens SeeAllActivity, here with only NO_USER_ACTION,
						// otherwise it shows the in-page grid.
						if(currentIndex == arrayList.size()){
							if(hStatus.equals(HomeworkStatusEnum.HAS_MARKED.getValue()+"")){
								Intent intent = new Intent();
								intent.setClass(SeePartActivity.this, SeeAllActivity.class);
								intent.putExtra("homeworkId", homeworkId);
								intent.putExtra("groupId", groupId);
								intent.putExtra("userId", userId);
								intent.putExtra("hStatus", hStatus);
								intent.putExtra("fStatus", fStatus);
								intent.putExtra("homeworkTitle", workTitle);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								startActivity(intent);
							}else{
								showCard();
							}
						}else{
							// currentIndex was below the list size, so the incremented value still
							// names a real element: with 5 questions, going from 4 to 5 reads
							// element 4.
							currentIndex = currentIndex + 1;
							listIndex.setText(currentIndex+"");
							taskContent.fullScroll(ScrollView.FOCUS_UP);
							
							// The empty HomeworkDetail remains only for an empty list; hDto and
							// finalHDto then refer to the same object, so the mixed use below
							// renders one question.
							HomeworkDetail hDto = new HomeworkDetail();
							if(!Validators.isEmpty(arrayList)){
								hDto = arrayList.get(currentIndex - 1);
							}
							reAddTitleTxt();
							final HomeworkDetail finalHDto = hDto;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									loadHtmlImageByHtml(titleTxt, finalHDto.getTitle());
								}
							}, 1000);
							
							if(Validators.isEmpty(hDto.getSoundUrl())){
								voicePlayLayout.setVisibility(View.GONE);
							} else {
								voicePlayLayout.setVisibility(View.VISIBLE);
								voiceLengthView.setText(getTimeLength(hDto.getSoundTimeLength()*1000L));
								voicePlayLayout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										playVoiceAlter(finalHDto.getSoundUrl(), voicePlayButton, voicePlayLayout);
									}
								});
							}
							
							hasProblemTask(hDto.getQuestionLibId(),userId);
							if(hDto.getQuestionType()==QuestionTypeEnum.XZT.getValue()){
								imagePhoto.setVisibility(View.GONE);
								noChooseItem.setVisibility(View.GONE);
								seepar_ping_yu.setVisibility(View.GONE);
								seeparComments.setVisibility(View.GONE);
								optionCom(hDto);
							}else{
								optionLayout.setVisibility(View.GONE);
								noChooseItem.setVisibility(View.VISIBLE);
								if(!isShowTipsByAnswerType || showTips) {
									seepar_ping_yu.setVisibility(View.VISIBLE);
									seeparComments.setVisibility(View.VISIBLE);
								}
								if(hDto.getAnswer() != null && !"".equals(hDto.getAnswer())){
									imagePhoto.setVisibility(View.VISIBLE);
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											loadHtmlImageByHtml(imagePhoto, finalHDto.getAnswer());
										}
									}, 1000);
								}
							}
							
							if(showTips || isShowTipsByAnswerType) {
								tipDaan.setVisibility(View.VISIBLE);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										loadHtmlImageByHtml(correctAnswer, finalHDto.getCorrectAnswer());
										loadHtmlImageByHtml(tips, finalHDto.getTip());
										loadHtmlImageByHtml(seeparComments, finalHDto.getSeeparComments());
									}
								}, 500);
							} else {
								tipDaan.setVisibility(View.GONE);
							}
						}
					}
				});
		
	}

	//选择题的选项列表
	private void optionCom(HomeworkDetail hDto){
		// Rebuilds the option rows from scratch for a choice question: each row is a disabled
		// CheckBox carrying the option name and a WebView with the option's HTML. The CheckBox has
		// a transparent button drawable, so its background and color state list alone show whether
		// it is checked.
		optionLayout.setVisibility(View.VISIBLE);
		optionLayout.removeAllViews();  //先清除一下
		List<QuestionOption> options = hDto.getQuestionOptionList();
		
		for (int i = 0; i < options.size(); i++) {
			String name = options.get(i).getName();
			
			LinearLayout optionLayout2 = new LinearLayout(this);
			optionLayout2.setOrientation(LinearLayout.HORIZONTAL);
			CheckBox button  = new CheckBox(this);
			WebView wView  = new WebView(this);
			
			// Disabled and unfocusable, so the rows only display the student's choice and can't
			// change it.
			button.setEnabled(false);
			button.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
			button.setHeight(px);
			button.setWidth(px);
			button.setFocusable(false);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(getResources().getColorStateList(R.color.btn_option_color));
			
			// optionType 2 selects the multi-choice background; any other value uses the
			// single-choice one.
			switch (hDto.getOptionType()) {
			case 2:
				button.setBackgroundResource(R.drawable.bg_option_mul);
				break;
			default:
				button.setBackgroundResource(R.drawable.bg_option_single);
				break;
			}
			
			String answer = hDto.getAnswer();
			// Selection is a substring test on the answer: answer "AC" checks options A and C and
			// leaves B unchecked.
			if(!Validators.isEmpty(answer) && answer.contains(name)){
				button.setChecked(true);
			}else{
				button.setChecked(false);
			}
			button.setTextSize(20);
			button.setText(name);
			wView.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
			loadHtmlImageByHtml(wView, options.get(i).getValue());
			optionLayout2.addView(button);
			optionLayout2.addView(wView);
			optionLayout.addView(optionLayout2);
		}
	}
	
	/**
	 * Asks the hasProblem endpoint whether question questionLibId is in userId's error book. Only
	 * the exact string "true" from getHasProblem sets flag; any other object, or null, clears it.
	 * addOrQuit then runs with the new flag on each successful reply.
	 */
	private void hasProblemTask(String questionLibId,String userId){
		LoginedUser loginedUser = getLoginedUser();
		BaseHttpTask taskkk = new BaseHttpTask(SeePartActivity.this, false);
		taskkk.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
			@Override
			public void successCallback(Results result) {

				flag=("true").equals(result.getObject());
				addOrQuit();
			}
		});
		taskkk.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			
			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextShort(SeePartActivity.this, "请求失败，请重试！");
			}
		});
		taskkk.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			
			@Override
			public Object dataCallback(JSONObject jsonObject)
					throws JSONException {
				return JsonEntityUtils.getHasProblem(jsonObject);
				
			}
		});
		
		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/hasProblem.htm";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("ticket", loginedUser.getTicket());
		paramsMap.put("userId", userId);
		paramsMap.put("qid", questionLibId);
		
		Params param3 = new Params(paramsMap);
		
		taskkk.execute(param1, param2, param3);
	}
	
	//设置加入取消错误本按钮
	private void addOrQuit(){
		// The error-book button is set up only for marked homework; for other statuses it stays as
		// the layout left it. status is reset to true here, so each question starts with the
		// action its label offers.
		if(hStatus.equals(HomeworkStatusEnum.HAS_MARKED.getValue()+"")){
			addBtn.setVisibility(View.VISIBLE);
			status = true;
			// Sequence with flag true: the label reads cancel, the first click calls delProblem,
			// the second addError, the third delProblem again. status flips on each click, while
			// the label changes only in the success callbacks of those requests.
			if(flag){
				addBtn.setText("取消加入");
				addBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(status){
							delProblem();
							status=false;
						}else{
							addError();
							status=true;
						}
						
					}
				});
			}else{
				addBtn.setText("加入错题本");
				addBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(status){
							addError();
							status=false;
						}else{
							delProblem();
							status=true;
						}
					}
				});
			}
		} 
	}
	
	//取消加入到错题本
	private void delProblem(){
		// Removes the question on screen, taken from currentIndex at click time, from the error
		// book via delProblem.htm. On success the label goes back to the add text; a failure only
		// shows a toast, leaving the label as it was and status as the click set it.
		HomeworkDetail hDto = arrayList.get(currentIndex-1);
		LoginedUser loginedUser = getLoginedUser();
		BaseHttpTask taskk = new BaseHttpTask(SeePartActivity.this, false);
		taskk.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
			@Override
			public void successCallback(Results result) {
				
				addBtn.setText("加入错题本");
			}
		});
		taskk.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			
			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextShort(SeePartActivity.this, "请求失败，请重试！");
			}
		});
		taskk.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			
			@Override
			public Object dataCallback(JSONObject jsonObject)
					throws JSONException {
				return JsonEntityUtils.getDelProblem(jsonObject);
				
			}
		});
		
		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/delProblem.htm";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("ticket", loginedUser.getTicket());
		paramsMap.put("userId", userId);
		paramsMap.put("qid", hDto.getQuestionLibId());
		
		Params param3 = new Params(paramsMap);
		
		taskk.execute(param1, param2, param3);
	}
	
	//加入错误本
	private void addError(){
		// Adds the question on screen through the student endpoint, sending its question, homework
		// and subject ids along with the ticket and user; on success the label changes to the
		// cancel text.
		HomeworkDetail hDto = arrayList.get(currentIndex-1);
		LoginedUser loginedUser = getLoginedUser();
		BaseHttpTask taskk = new BaseHttpTask(SeePartActivity.this, false);
		taskk.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
			@Override
			public void successCallback(Results result) {
				
				addBtn.setText("取消加入");
			}
		});
		taskk.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			
			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextShort(SeePartActivity.this, "请求失败，请重试！");
			}
		});
		taskk.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			
			@Override
			public Object dataCallback(JSONObject jsonObject)
					throws JSONException {
				return JsonEntityUtils.getAddError(jsonObject);
				
			}
		});
		
		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/student/homework/addError.htm";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("ticket", loginedUser.getTicket());
		paramsMap.put("userId", userId);
		paramsMap.put("qid", hDto.getQuestionLibId());
		paramsMap.put("wid", hDto.getHomeworkId());
		paramsMap.put("subjectCode", hDto.getSubjectCode());
		
		Params param3 = new Params(paramsMap);
		
		taskk.execute(param1, param2, param3);
	}
	
	//查看答题卡
	private void showCard(){
		// Swaps the question pages for the answer-card grid by hiding the header, bottom bar and
		// scroll content. With seeAnswerType 1 the caption above the grid gets another string
		// resource. A new CardAdapt is attached on each call, so the grid reflects arrayList as it
		// is then.
		optionCard.setVisibility(View.VISIBLE);
		cardWord.setVisibility(View.VISIBLE);
		if(isShowTipsByAnswerType) {
			cardWord.setText(getResources().getText(R.string.deng_dai_py_2));
		}
		midHead.setVisibility(View.GONE);
		questionBottom.setVisibility(View.GONE);
		taskContent.setVisibility(View.GONE);
	
		cardAdapt=new CardAdapt(this);
		optionCard.setAdapter(cardAdapt);
	}
	/**
	 * Grid adapter over arrayList: one numbered circle per question, green when the student gave
	 * an answer; tapping one returns to the question view at that position.
	 */
	private class CardAdapt extends BaseAdapter{
		
		private final Context context;
		public CardAdapt(Context context){
			this.context=context;
		}
		
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every position reports id 0; the click handler works from position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated on each call and convertView is ignored, so each cell gets
			// its own listener bound to its position.
			ViewHolderTwo viewHolder;
			   View view;
		        
				   viewHolder = new ViewHolderTwo();
			       view = LayoutInflater.from(context).inflate(R.layout.question_card, null);
			       viewHolder.circleCard = (Button) view.findViewById(R.id.circleCard);
			       view.setTag(viewHolder);
			       
		        // Cells are numbered from 1: position 0 shows 1.
		        viewHolder.circleCard.setText((position+1)+"");
		        
		        // A non-empty answer turns the cell green with white text; unanswered cells keep
		        // the layout's default look.
		        if(arrayList.get(position).getAnswer() != "" && !StringUtils.isEmpty(arrayList.get(position).getAnswer())){
		        	viewHolder.circleCard.setBackgroundResource(R.drawable.rounded_homework_circle_green);
		        	viewHolder.circleCard.setTextColor(getResources().getColor(R.color.color_white));
		        }
		        
		        viewHolder.circleCard.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View v) {
		        		
		        		// Reverses showCard and sets currentIndex to position + 1, so the
		        		// previous/next buttons continue from the picked question.
		        		optionCard.setVisibility(View.GONE);
		        		cardWord.setVisibility(View.GONE);
		        		midHead.setVisibility(View.VISIBLE);
		        		questionBottom.setVisibility(View.VISIBLE);
		        		taskContent.setVisibility(View.VISIBLE);
		        		currentIndex=position+1;
		        		homeworkTitle.setText(title);
		        		final HomeworkDetail hDto=arrayList.get(position);
		        		listIndex.setText(""+(position+1));
		        		listSize.setText(""+ arrayList.size());
		        		titleTxt.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
		        		correctAnswer.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
		        		tips.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
		        		seeparComments.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
		        		handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadHtmlImageByHtml(titleTxt, hDto.getTitle());
							}
						}, 1000);
		        		if(Validators.isEmpty(hDto.getSoundUrl())){
		        			voicePlayLayout.setVisibility(View.GONE);
		        		} else {
		        			voicePlayLayout.setVisibility(View.VISIBLE);
		        			voiceLengthView.setText(getTimeLength(hDto.getSoundTimeLength()*1000L));
		        			voicePlayLayout.setOnClickListener(new View.OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					playVoiceAlter(hDto.getSoundUrl(), voicePlayButton, voicePlayLayout);
		        				}
		        			});
		        		}
		        		
		        		// Unlike preQ and nextQ, this path neither swaps in a new title WebView,
		        		// nor sets the comment-area visibility, nor re-queries the error-book
		        		// state, so addBtn keeps the state set for the question shown before.
		        		if(hDto.getQuestionType()==QuestionTypeEnum.XZT.getValue()){
		        			imagePhoto.setVisibility(View.GONE);
		        			noChooseItem.setVisibility(View.GONE);
		        			optionCom(hDto);
		        		}else{
		        			optionLayout.setVisibility(View.GONE);
		        			noChooseItem.setVisibility(View.VISIBLE);
		        			if(hDto.getAnswer() != null && !"".equals(hDto.getAnswer())){
		        				imagePhoto.setVisibility(View.VISIBLE);
		        				imagePhoto.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
		        				handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										loadHtmlImageByHtml(imagePhoto, hDto.getAnswer());
									}
								}, 1000);
		        			}
		        		}
		        		
		        		if(showTips || isShowTipsByAnswerType) {
		        			tipDaan.setVisibility(View.VISIBLE);
		        			handler.postDelayed(new Runnable() {
		        				@Override
		        				public void run() {
		        					loadHtmlImageByHtml(correctAnswer, hDto.getCorrectAnswer());
		        					loadHtmlImageByHtml(tips, hDto.getTip());
		        					loadHtmlImageByHtml(seeparComments, hDto.getSeeparComments());
		        				}
		        			}, 500);
		        		} else {
		        			tipDaan.setVisibility(View.GONE);
		        		}
		        	}
		        });
		       
		        return view;
		}
		
	}
	
	/**
	 * Holder for the card button, stored as the cell's tag.
	 */
	private class ViewHolderTwo{
		Button circleCard;
	}
	
	@Override
	public void onBackPress() {
		// Back goes through the return button, so it also stops playing audio before finishing.
		returnBtn.performClick();
	}
	
	/**
	 * Replaces the view at index 0 of contentLayout with a new WebView and points titleTxt at it,
	 * so the next title load starts on an empty page. After the first call index 0 holds the view
	 * inserted here, so each call removes the previous replacement.
	 */
	private void reAddTitleTxt(){
		contentLayout.removeViewAt(0);
		titleTxt= new WebView(this);
		titleTxt.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are twice dp10 above and below and dp10 at the sides: with dp10 of 30 px that is
		// 60 px top and bottom and 30 px left and right.
		params.topMargin = dp10 * 2;
		params.bottomMargin = dp10 * 2;
		params.leftMargin = dp10;
		params.rightMargin = dp10;
		
		contentLayout.addView(titleTxt, 0);
		titleTxt.setLayoutParams(params);
	}
}
