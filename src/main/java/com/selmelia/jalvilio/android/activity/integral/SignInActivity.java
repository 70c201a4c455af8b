/*
 * Shows the user's points screen: usable and total score, a ten-level ladder, an animated level
 * progress bar, up to three recent score entries and a daily sign-in button. The UserIntegral
 * comes from the launching intent or, if absent, from a myScore.htm request; either way
 * doAfterGetInfo reveals the areas and renders them. A sign-in posts to signIn.htm, and the
 * success path re-renders from the shared userIntegral field, so the new state must arrive through
 * the object handed to dealWithSignIn. All delayed UI work goes through one Handler, and rendering
 * needs userIntegral to be set first.
 */
package com.selmelia.jalvilio.android.activity.integral;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Integral;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.UserIntegral;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.roundcornerprogressbar.RoundCornerProgressBar;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class SignInActivity extends BaseActivity {

	/**
	 * Disabled on click to block repeat requests, re-enabled only on failure, and kept disabled
	 * once the data reports today's sign-in.
	 */
	@InjectView(R.id.buttonQiandao)
	private Button qianDaoBtn;

	// 一键签到的进度条
	@InjectView(R.id.jifenProgressBar)
	private RoundCornerProgressBar progressBar;

	@InjectView(R.id.jifen_integral)
	private TextView jifenIntegral;
	/**
	 * Shows total score, or "total/levelMax" below MAXSCORE.
	 */
	@InjectView(R.id.jifenTip)
	private TextView jifenTip;
	// 返回
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@InjectView(R.id.title)
	private TextView title;

	// 积分规则
	@InjectView(R.id.scoreBtn)
	private ImageView rightBtn;
	@InjectView(R.id.scoreBtnArea)
	private RelativeLayout rightBtnArea;

	// 排名
	@InjectView(R.id.rankBtn)
	private ImageView rankBtn;
	@InjectView(R.id.rankBtnArea)
	private RelativeLayout rankBtnArea;

	/**
	 * area1, area2, jifenNow and the button are made visible only after data is available.
	 */
	@InjectView(R.id.area1)
	private RelativeLayout area1;
	@InjectView(R.id.area2)
	private LinearLayout area2;
	@InjectView(R.id.jifen_Now)
	private LinearLayout jifenNow;// 当前级别level
	/**
	 * Must hold at least ten LinearLayout children, each with a TextView first, because
	 * initScoreArea casts and indexes them 0..9.
	 */
	@InjectView(R.id.layout_LV)
	private LinearLayout layoutLV;
	@InjectView(R.id.gotoJifenDetail)
	private TextView gotoJifenDetail;// 查看更多积分
	@InjectView(R.id.gotoJifenDetailArea)
	private LinearLayout gotoJifenDetailArea;
	@InjectView(R.id.noDataFlag)
	private RelativeLayout noDataFlag;
	/**
	 * Holds at most three score rows; the sign-in path drops the third before inserting a new
	 * first row.
	 */
	@InjectView(R.id.addDetailArea)
	private LinearLayout addDetailArea;
	
	private LayoutInflater inflater;
	/**
	 * Shared by every render step; replaced by the fetch and read again after sign-in.
	 */
	private UserIntegral userIntegral;
	/**
	 * Created on the activity's thread, so posted runnables run there and never while
	 * setSignProgress is still looping.
	 */
	private Handler handler = new Handler();

	/**
	 * Lower score bound of each level, indexed by level - 1, so level must be 1..10.
	 */
	private float[] levelMinScores = {0, 100, 200, 400, 900, 2000, 7000, 17000, 50000, 100000};
	private final int MAXSCORE = 100000;// 最大积分
	/**
	 * Ten levels give nine sections between the first and last label, so full progress is section
	 * 9.
	 */
	private final int SECTION = 9;// 共10级，进度条显示到9
	/**
	 * Used as the score text width and, times 4/3, as each row's height.
	 */
	private int px90;// 90dp对应的像素

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiandao);
		// Read before any view work because addItem sizes rows from it.
		px90 = DisplayUtils.getRealPx(this, 90);
		userIntegral = (UserIntegral) getIntent().getSerializableExtra("UserIntegral");
		inflater = LayoutInflater.from(this);
		initViews();
	}

	private void initViews() {
		title.setText("领取积分");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});

		rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.question_selector));
		rightBtnArea.setVisibility(View.VISIBLE);
		rightBtnArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The timestamp query makes every open request a distinct URL; the page name is
				// the user type value.
				String url = AreaPackageConfig.getStaticDomain() + "/appstore/static/scorerule/" + getLoginedUser().getUserType().getValue() + ".html?" + System.currentTimeMillis();
				CommonWebViewActivity.showWebViewPageByUrl(SignInActivity.this, url, null, true, false, false);
			}
		});

		// The rank entry is shown only when the flag is exactly 1.
		if (getLoginedUser().getScoreRankEnable() == 1) {
			rankBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.rank_selector));
			rankBtnArea.setVisibility(View.VISIBLE);
			rankBtnArea.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SignInActivity.this, IntegralRankActivity.class);
					startActivity(intent);
				}
			});
		} else {
			rankBtnArea.setVisibility(View.GONE);
		}

		qianDaoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				qianDaoBtn.setEnabled(false);
				BaseHttpTask signInTask = new BaseHttpTask(SignInActivity.this, true);
				signInTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Results result) {
						// Posted so the UI update runs on the handler's thread, and skipped if the
						// activity is finishing.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (!isFinishing()) {
									// Records today under a per-user key, the same key
									// initScoreArea writes when the data says already signed.
									getPreferenceModel().saveSystemProperties("last_sign_date" + getLoginedUser().getUserId(), DateUtils.date2StringByDay(new Date()), Types.STRING);
									checkLevel();
									// Re-renders scores and, when isSignInToday is now true,
									// disables the button with the streak text.
									initScoreArea();
									noDataFlag.setVisibility(View.GONE);
									int i = addDetailArea.getChildCount();
									if (!Validators.isEmpty(userIntegral.getScoreDetails())) {
										// Keeps the list at three rows: with three shown, the last
										// is removed before the new entry goes on top.
										if (i == 3) {
											addDetailArea.removeViewAt(i - 1);
										}
										// 每次将签到结果插入第一条
										addItem(userIntegral.getScoreDetails().get(0), true);
									}
									if (userIntegral.getScoreDetails().size() > 3) {
										gotoJifenDetailArea.setVisibility(View.VISIBLE);
									}
								}
							}
						});
					}
				});
				signInTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(Results result) {
						qianDaoBtn.setEnabled(true);
						ToastUtils.displayTextShort(SignInActivity.this, result.getMessage());
					}
				});
				signInTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
					@Override
					public Object dataCallback(JSONObject jsonObject) throws JSONException {
						// Receives the current userIntegral so the sign-in response can be applied
						// to the object the success path renders from.
						return JsonEntityUtils.dealWithSignIn(jsonObject, userIntegral);
					}
				});
				// Arguments go to the task as ticket, URL, then form map, the same order as the
				// myScore request.
				Params params = new Params(getLoginedUser().getTicket());
				String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/signIn.htm";
				Params params2 = new Params(url);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", getLoginedUser().getUserId());
				Params params3 = new Params(map);
				signInTask.execute(params, params2, params3);
			}
		});

		// Uses the passed data directly; otherwise fetches it, and the screen stays hidden until
		// that request succeeds.
		if (userIntegral != null) {// 如果有数据
			doAfterGetInfo();
		} else {
			BaseHttpTask integralTask = new BaseHttpTask(this, true);
			integralTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Results result) {
					userIntegral = (UserIntegral) result.getObject();
					doAfterGetInfo();
				}
			});
			integralTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
				@Override
				public Object dataCallback(JSONObject jsonObject) throws JSONException {
					return JsonEntityUtils.getUserIntegral(jsonObject, getLoginedUser());
				}
			});
			Params params = new Params(getLoginedUser().getTicket());
			String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/score/myScore.htm";
			Params params2 = new Params(url);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", getLoginedUser().getUserId());
			Params params3 = new Params(map);
			integralTask.execute(params, params2, params3);
		}

		// 跳转到明细
		gotoJifenDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SignInActivity.this, IntegralDetailActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Reveals the content areas, syncs the level, renders scores, then rebuilds the detail list
	 * from scratch with at most three rows, or shows the empty marker when there are none.
	 */
	private void doAfterGetInfo() {
		area1.setVisibility(View.VISIBLE);
		area2.setVisibility(View.VISIBLE);
		jifenNow.setVisibility(View.VISIBLE);
		qianDaoBtn.setVisibility(View.VISIBLE);
		checkLevel();
		initScoreArea();
		List<Integral> integrals = userIntegral.getScoreDetails();
		if (!Validators.isEmpty(integrals)) {
			// More than three entries means some are hidden, so the link to the full detail page
			// appears.
			if (userIntegral.getScoreDetails().size() > 3) {
				gotoJifenDetailArea.setVisibility(View.VISIBLE);
			}
			addDetailArea.removeAllViews();
			for (int i = 0; i < integrals.size() && i != 3; i++) {
				addItem(integrals.get(i), false);
			}
		} else {
			noDataFlag.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the fetched level onto the logged-in user and persists it only when it differs,
	 * avoiding a write on every render.
	 */
	private void checkLevel() {
		if (getLoginedUser().getLevel() != userIntegral.getLevel()) {
			getLoginedUser().setLevel(userIntegral.getLevel());
			// 存sp
			ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
		}
	}

	private void initScoreArea() {
		if (userIntegral != null) {// 如果有积分数据
			jifenIntegral.setText("" + userIntegral.getUseableScore());
			LogUtils.info("TAG", "当前积分：" + userIntegral.getUseableScore());
			int level = userIntegral.getLevel();
			// For level 3: labels 0 and 1 get the passed color, label 2 gets the highlight
			// drawable with white text, labels 3..9 turn grey.
			for (int i = 0; i < 10; i++) {// 改变字体颜色
				LinearLayout ll = (LinearLayout) layoutLV.getChildAt(i);
				TextView child = (TextView) ll.getChildAt(0);
				if (i < level - 1) {
					child.setTextColor(Color.parseColor("#fcc329"));
					child.setBackgroundColor(Color.parseColor("#ffffff"));
				} else if (i == level - 1) {
					child.setTextColor(Color.parseColor("#ffffff"));
					child.setBackgroundResource(R.drawable.jifen_lv);
				} else {
					child.setTextColor(Color.parseColor("#9b9b9b"));
					child.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
			// 求间隔
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) layoutLV.getLayoutParams();
			int screenW = DisplayUtils.getDisplayMetrics(this).widthPixels;
			float width30dp = getResources().getDimension(R.dimen.dimen30dp);
			// Centers ten equal labels so their centers match nine equal sections between points
			// 30dp from each edge: with screenW 1080 and 30dp = 90px, each label is 100px,
			// spanning 1000px, margin 40, so label i centers at 90 + 100i.
			float margin = (float) ((screenW - (screenW - 2.0f * width30dp) / 9.0 * 10) / 2);
			rl.setMargins((int) margin, 0, (int) margin, (int) DisplayUtils.getPxByDp(this, 7.5f));
			if (userIntegral.getTotalScore() >= MAXSCORE) {
				jifenTip.setText("" + userIntegral.getTotalScore());
			} else if (userIntegral.getTotalScore() < MAXSCORE) {
				jifenTip.setText(userIntegral.getTotalScore() + "/" + userIntegral.getLevelMaxScore());
			}

			// The 500 ms delay starts the bar animation after this render pass.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setSignProgress();
				}
			}, 500);

			// 是否已经签到，签过了就不让签了
			if (userIntegral.isSignInToday()) {
				getPreferenceModel().saveSystemProperties("last_sign_date" + getLoginedUser().getUserId(), DateUtils.date2StringByDay(new Date()), Types.STRING);
				qianDaoBtn.setEnabled(false);
				qianDaoBtn.setText("已签" + userIntegral.getSignDays() + "天,明日续签+" + userIntegral.getSignScore());
			}
		}
	}

	/**
	 * Converts the score into a fractional level position, scales it to the bar's 0..100000 range
	 * and animates toward it in 2000-unit steps every 25 ms.
	 */
	public void setSignProgress() {
		float min = levelMinScores[userIntegral.getLevel() - 1];
		float max = userIntegral.getLevelMaxScore();
		// A level max of 0 is treated as the top bound MAXSCORE.
		if (userIntegral.getLevelMaxScore() == 0) {
			max = MAXSCORE;
		}
		// Fraction through the current level plus completed levels: level 3 (min 200, max 400)
		// with 300 points gives 0.5 + 2 = 2.5.
		float tempProgress = ((userIntegral.getTotalScore() - min) / (max - min)) + userIntegral.getLevel() - 1;// 存放当前等级对应的进度
		// 达到最大积分时只显示满进度
		if (userIntegral.getTotalScore() >= MAXSCORE) {
			tempProgress = SECTION;
		}

		// Each section is 11111 units, so 9 sections reach 99999 of the 100000 max; 2.5 becomes
		// 27777.5.
		final float currentPrograss = tempProgress * 11111;// 当前进度
		progressBar.setMax(MAXSCORE);
		float nowPro = progressBar.getProgress();
		int i = 0;
		// 每25毫秒前进2000，逐步动画到当前进度
		while (true) {
			if (nowPro > currentPrograss) {
				break;
			}
			final float temp = nowPro;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					progressBar.setProgress(temp);
				}
			}, i * 25);
			i++;
			// The bar has not changed yet because no posted step has run, so this is start +
			// 2000*i: from 0 toward 27777.5 it posts 0..26000 at 0..325 ms and stops at i = 14.
			nowPro = progressBar.getProgress() + 2000 * i;
		}
		// Lands exactly on the target after the last step (350 ms in the example), and jumps
		// straight there at 0 ms when the bar is already past it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(currentPrograss);
			}
		}, i * 25);
	}

	/**
	 * 添加详细积分到layout
	 */
	private void addItem(Integral integral, boolean first) {
		// Rows are inflated without a parent, so their size comes from the LayoutParams set below.
		RelativeLayout detailOne = (RelativeLayout) inflater.inflate(R.layout.listview_score_item_fa, null);
		TextView testName = (TextView) detailOne.findViewById(R.id.testName);
		TextView testTime = (TextView) detailOne.findViewById(R.id.testTime);
		TextView testStatus = (TextView) detailOne.findViewById(R.id.testStatus);
		ImageView testMoney = (ImageView) detailOne.findViewById(R.id.testMoney);
		View divideLine = detailOne.findViewById(R.id.scoreDivierLine);
		divideLine.setVisibility(View.VISIBLE);

		testName.setText(integral.getName());
		if (integral.isPC()) {
			SkinChooseUtil.setDrawableRight(testName, R.drawable.jifen_pc);
			testName.setCompoundDrawablePadding(10);
		}

		testTime.setText(DateUtils.date2String(integral.getTime(), "yyyy-MM-dd HH:mm"));
		testStatus.setWidth(px90);
		testStatus.setTextAppearance(this, R.style.plusScore1);
		testStatus.setText("+" + integral.getScore());
		// Integer math: with px90 = 270 the row is 270 / 3 * 4 = 360 px.
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px90 / 3 * 4);
		detailOne.setLayoutParams(pp);
		// A new sign-in entry goes to index 0 so the newest is on top; initial rows append in list
		// order.
		if (first) {
			addDetailArea.addView(detailOne, 0);
		} else {
			addDetailArea.addView(detailOne);
		}
	}
}
