/*
 * Shows error questions passed in the launching intent one at a time, with previous and next
 * navigation, a delete action that calls the server, and optional audio playback. currentIndex is
 * a 1-based position into list and is shared by the navigation listeners, the delete callback and
 * delayRun; each change to it is followed by delayRun, which renders the question at that
 * position. A choice question gets one row per option, and each row's disabled checkbox is checked
 * when the correct answer contains the option name; other question types show the correct answer
 * HTML instead. Leaving through back or the return button returns result code 20 with a "flag"
 * extra that is true once any deletion has succeeded.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.ErrorQuestionDto;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.QuestionOption;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.QuestionTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionItemActivity extends BaseActivity{
	
	/**
	 * Questions read from the "itemList" extra in initWidget; each successful delete removes one,
	 * and deleting the last one replaces the list with an empty one.
	 */
	private ArrayList<ErrorQuestionDto> list;
	
	/** 第几题 */
	@InjectView(R.id.listIndex)
	private TextView listIndex;
	/** 一共有几题 */
	@InjectView(R.id.listSize)
	private TextView listSize;
	
	/**
	 * 1-based position of the shown question, so every lookup uses currentIndex - 1; the
	 * navigation and delete code keep it between 1 and list.size() while the list is non-empty.
	 */
	private int currentIndex = 1;
	
	/** 返回按钮 */
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	/** 删除按钮 */
	@InjectView(R.id.delBtn)
	private Button delBtn;
	
	@InjectView(R.id.titleTxt)
	private WebView titleTxt;
	
	/**
	 * Width and height in pixels of each option checkbox, converted from 40 dp in initWidget.
	 */
	private int px ;
	
	/** 选择题 */
	@InjectView(R.id.optionLayout)
	private LinearLayout optionLayout;
	
	/** 正确答案 */
	@InjectView(R.id.correctAnswer)
	private WebView correctAnswer;
	
	/** 正确答案前的文字 */
	@InjectView(R.id.correctWord)
	private TextView correctWord;
	
	/** 提示 */
	@InjectView(R.id.tips)
	private WebView tips;
	
	@InjectView(R.id.taskContent)
	private ScrollView taskContent;
	
	@InjectView(R.id.questionBottom)
	private RelativeLayout questionBottom;
	
	/** 回放 */
	@InjectView(R.id.voicePlayLayout)
	private LinearLayout voicePlayLayout;
	@InjectView(R.id.voiceLengthView)
	private TextView voiceLengthView;
	@InjectView(R.id.voicePlayButton)
	private ImageButton voicePlayButton;
	
	/** 没有错题 */
	@InjectView(R.id.noErrorWord)
	private TextView noErrorWord;
	
	/** 上一题 */
	@InjectView(R.id.preQ)
	private TextView preQ;
	
	/** 下一题 */
	@InjectView(R.id.nextQ)
	private TextView nextQ;
	
	/**
	 * Created when the activity is constructed, so the runnable posted in delayRun runs on that
	 * same thread.
	 */
	private Handler handler = new Handler();
	
	/** 是否已经删除错题 */
	private boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		// initWidget configures views from the layout, so it runs only after setContentView.
		initWidget();
	}
	
	@Override
	public void onBackPress() {
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
    	// Back press reports the same result as the return button: code 20 plus whether a deletion
    	// succeeded.
    	setResult(20,intent);
    	finish();
	}
	
	
	/**
	 * Reads the question list, wires the buttons, styles the three fixed WebViews, then renders
	 * question 1 through delayRun; because delayRun reads list.get(0) here, the intent is expected
	 * to carry at least one question.
	 */
	public void initWidget() { 
		px = (int) DisplayUtils.getPxByDp(QuestionItemActivity.this, 40);
		// Unchecked cast of the serializable extra to the question list.
		list = (ArrayList<ErrorQuestionDto>) getIntent().getSerializableExtra("itemList");
		
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("flag", flag);
		    	setResult(20,intent);
		    	finish();
			}
		});
		
		delBtn.setVisibility(View.VISIBLE);
		delBtn.setText("删除");
		
		/** 删除当前题 */
		delBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LoginedUser loginedUser = getLoginedUser();
				
				BaseHttpTask task = new BaseHttpTask(QuestionItemActivity.this, false);
				
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){

					@Override
					public void successCallback(Results result) {
						// The result object is cast to a string and parsed as JSON; only a
						// "success" value of "1" counts as deleted, and any other value shows the
						// server's "message" as a toast.
						String message = (String)result.getObject();
				    	
				    	JSONObject obj = JSONObject.parseObject(message);
				    	if("1".equals(obj.getString("success"))){
				    		/** 删除完之后最后一道题 */
				    		flag = true;
				    		// With one question left, the content and the bottom bar are hidden
				    		// and the no-errors text is shown, so neither navigation nor delete
				    		// can index into the emptied list.
				    		if(list.size() == 1) {
				    			delBtn.setVisibility(View.GONE);
				    			taskContent.setVisibility(View.GONE);
				    			questionBottom.setVisibility(View.GONE);
				    			noErrorWord.setVisibility(View.VISIBLE);
				    			/** 最后一道题被删除，清空列表 */
				    			list = new ArrayList<ErrorQuestionDto>();
				    		}else {
				    			
				    			// When the shown question is the last one, the index steps back to
				    			// the new last: with 5 questions at position 5, index 4 is
				    			// removed, the size becomes 4 and currentIndex becomes 4.
				    			if(currentIndex == list.size()) {
					    			/** 删除当前题，下标从0开始，所以要 - 1 */
					    			list.remove(currentIndex - 1);
					    			/** 重新设置总数 */
					    			listSize.setText("" + list.size());
					    			currentIndex = list.size();
					    			delayRun();
				    			}else {
				    				// Otherwise currentIndex stays the same and now points at the
				    				// question that followed the deleted one: with 5 questions at
				    				// position 2, index 1 is removed and the old third question
				    				// becomes position 2.
				    				list.remove(currentIndex - 1);
					    			/** 重新设置总数 */
					    			listSize.setText("" + list.size());
					    			delayRun();
				    			}
				    		}
				    		
				    	} else {
				    		ToastUtils.displayTextShort(QuestionItemActivity.this, obj.getString("message"));
				    	}
			    	
					}
					
				});
				
				task.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){

					@Override
					public void failCallback(Results result) {
						// Only a toast is shown on failure; the list and the index are left
						// untouched.
						com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(QuestionItemActivity.this, "请求失败，请重试！");
					}
					
				});
				
				task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

					@Override
					public Object dataCallback(JSONObject jsonObject) throws JSONException {
						return JsonEntityUtils.getDel(jsonObject);
					}
				});
				
				// The ticket, the URL and the form fields are passed to execute in this order.
				Params param1 = new Params(getLoginedUser().getTicket());
				String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/delQuestionInProblem.htm";
				Params param2 = new Params(httpUrl);
				
				HashMap<String,String> paramsMap = new HashMap<String,String>();
				paramsMap.put("ticket", loginedUser.getTicket());
				// The id is read when the button is pressed, so the request targets the question
				// shown at that moment.
				paramsMap.put("errorId", list.get(currentIndex - 1).getId());
								
				Params param3 = new Params(paramsMap);
				
				task.execute(param1, param2, param3);
			}
		});
		
		/** 题目总数 */
		listSize.setText("" + list.size());
		// 设置背景色
		titleTxt.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
		correctAnswer.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
		tips.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
		// 设置WebView默认编码
		titleTxt.getSettings().setDefaultTextEncodingName("UTF -8");
		correctAnswer.getSettings().setDefaultTextEncodingName("UTF -8");
		tips.getSettings().setDefaultTextEncodingName("UTF -8");
		// Renders the first question, since currentIndex starts at 1.
		delayRun();
		/** 上一题 */
		preQ.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// At position 1 there is no earlier question, so only a toast is shown.
				if(currentIndex == 1) {
					ToastUtils.displayTextShort(QuestionItemActivity.this, "当前已经是第一题！");
				}else {
					currentIndex -- ;
					delayRun();
				}
			}
		});
		
		/** 下一题 */
		nextQ.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At the last position there is no next question, so only a toast is shown.
				if(currentIndex == list.size()) {
					ToastUtils.displayTextShort(QuestionItemActivity.this, "当前已经是最后一题！");
				}else {
					currentIndex ++ ;
					delayRun();
				}
			}
		});
	}
	
	/** 显示当前题目，题干和提示延迟加载 */
	private void delayRun() {
		// Updates the position counter, resets the audio area, then either builds option rows or
		// shows the correct answer; the title and the tip load 500 ms later.
		listIndex.setText("" + currentIndex);
		final ErrorQuestionDto eDto = list.get(currentIndex - 1);
		/** 回放区域显示 */
		voiceAreaShow(eDto.getSoundUrl(), eDto.getSoundTimeLength());
		/** 判断问题类型，进行展示区域的显示/隐藏 */
		if(eDto.getQuestionType() == QuestionTypeEnum.XZT.getValue()) {
			optionLayout.setVisibility(View.VISIBLE);
			correctWord.setVisibility(View.GONE);
			correctAnswer.setVisibility(View.GONE);
			
			// Rows from the previously shown question are cleared first; otherwise options would
			// pile up on each navigation.
			optionLayout.removeAllViews();
			final List<QuestionOption> options = eDto.getQuestionOptionList();
			for(int i = 0; i < options.size(); i ++) {
				
				String name = options.get(i).getName();
				/** 选项的父布局 */
				LinearLayout optionLayout2 = new LinearLayout(this);
				optionLayout2.setOrientation(LinearLayout.HORIZONTAL);
				/** A、B、C、D */
				CheckBox button = new CheckBox(this);
				/** 选项的值 */
				WebView wView = new WebView(this);

				// The checkbox only displays the answer: it is disabled, not focusable and has a
				// transparent button drawable, so the background and the checked state carry the
				// look.
				button.setEnabled(false);
				button.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
				button.setHeight(px);
				button.setWidth(px);
				button.setFocusable(false);
				button.setGravity(Gravity.CENTER); 
				// 设置按钮的文字颜色
				button.setTextColor(getResources().getColorStateList(R.color.btn_option_color));
				// 设置按钮背景
				switch (eDto.getOptionType()) {
				// An optionType of 2 gets the bg_option_mul background; every other value gets
				// bg_option_single.
				case 2:
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_option_mul));
					break;

				default:
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_option_single));
					break;
				}
				/** 正确答案包含的选项设为选中 */
				String answer = eDto.getCorrectAnswer();
				// This is a substring check: with an answer of "AC", the options named "A" and "C"
				// are checked and all others are unchecked.
				if(answer != null && answer.contains(name)) {
					button.setChecked(true);
				}else {
					button.setChecked(false);
				}
				
				button.setTextSize(20);
				button.setText(name);
				
				// 设置WebView默认编码
				wView.getSettings().setDefaultTextEncodingName("UTF -8");
				// 设置背景色
				wView.setBackgroundColor(getResources().getColor(R.color.color_member_bg));
				
				// Each option's value is HTML loaded into its own WebView next to the checkbox.
				wView.loadData(options.get(i).getValue(), "text/html;charset=UTF-8", null);
				
				optionLayout2.addView(button);
				optionLayout2.addView(wView);
				
				optionLayout.addView(optionLayout2);
			}
			
		}else {
			optionLayout.setVisibility(View.GONE);
			correctWord.setVisibility(View.VISIBLE);
			correctAnswer.setVisibility(View.VISIBLE);
			
			// For non-choice questions the option rows are hidden and the correct answer HTML is
			// loaded instead.
			correctAnswer.loadData(eDto.getCorrectAnswer(), "text/html;charset=UTF-8", null);
		}
		
		// eDto is captured when the runnable is posted, so the title and the tip come from the
		// question shown at that time.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				titleTxt.loadData(eDto.getTitleTxt(), "text/html;charset=UTF-8", null);
				tips.loadData(eDto.getTip(), "text/html;charset=UTF-8", null);
			}
		}, 500);
	}
	
	/** 音频区处理 */
	private void voiceAreaShow(final String soundUrl, final long timeLength) {
		// Any playback from the previous question is stopped before the area is shown or hidden
		// for the new one.
		stopVoice();
		if(Validators.isEmpty(soundUrl)) {
			voicePlayLayout.setVisibility(View.GONE);
		}else {
			voicePlayLayout.setVisibility(View.VISIBLE);
			// timeLength is multiplied by 1000 before it is passed to getTimeLength.
			voiceLengthView.setText(getTimeLength(timeLength * 1000));
			
			// The listener is replaced on each render, so a tap plays this question's soundUrl.
			voicePlayLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					playVoiceAlter(soundUrl, voicePlayButton, voicePlayLayout);
				}
			});
		}
	}
	
	/**
	 * mediaPlayer comes from BaseActivity; ClosePlayer is called only while it is playing.
	 */
	private void stopVoice() {
		if(mediaPlayer.isPlaying()) {
			ClosePlayer();
		}
	}
	
	@Override
	protected void onPause() {
		// Audio stops whenever the activity leaves the foreground.
		stopVoice();
		super.onPause();
	}
}
