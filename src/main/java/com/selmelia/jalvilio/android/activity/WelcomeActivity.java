/*
 * Shows a swipeable welcome guide built from drawable images, with a row of indicator dots, and
 * then leaves for MainActivity or LoginActivity. The skip button, the start button and a swipe
 * past 20% onto the final page all lead to onClick. onClick loads the stored user for the selected
 * region and opens MainActivity if that user logs in automatically, otherwise LoginActivity. The
 * final image gets no dot and serves only as the page the user swipes onto to enter.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.WelcomPageAdapter;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.model.user.UserModel;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.LogUtils;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String TAG = WelcomeActivity.class.getSimpleName();
	
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * Sized to images.length, but only the first length-1 slots are filled; every loop and index
	 * stays below that bound, so the empty last slot is never read.
	 */
	private ImageView[] indicators = null;
	private Button startButton;
	private Button passButton;

	/**
	 * Page order follows this array; with two images, page 0 is the only guide page with a dot.
	 */
	private int[] images;
	private ArrayList<View> views;

	private PagerAdapter pagerAdapter;// 适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		images = new int[] { R.drawable.welcome_01, 
				R.drawable.welcome_zero };

		initView();// 初始化
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		startButton = (Button) findViewById(R.id.start_Button);
		startButton.setOnClickListener(this);

		passButton = (Button) findViewById(R.id.pass_Button);
		passButton.setOnClickListener(this);

		indicatorLayout = (LinearLayout) findViewById(R.id.indicator);

		views = new ArrayList<View>();

		indicators = new ImageView[images.length];

		int imagePadding = (int) DisplayUtils.getPxByDp(this, 2.5f);
		// One params object, with the 2.5dp spacing converted to pixels on both sides, is shared
		// by all dots.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置每个小圆点距离左边的间距
		params.leftMargin = imagePadding;
		// 设置每个小圆点距离右边的间距
		params.rightMargin = imagePadding;

		for (int i = 0; i < images.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(images[i]);
			views.add(iv);// 加入集合

			// 设置小圆点
			if (i < images.length - 1) {
				indicators[i] = new ImageView(this);
				indicators[i].setLayoutParams(params);
				indicators[i].setBackgroundResource(R.drawable.indicators_default);

				// Starts selected to match page 0, because onPageSelected is not called for the
				// first page.
				if (i == 0) {// 第一个为选中状态
					indicators[i].setBackgroundResource(R.drawable.indicators_now);
				}

				indicatorLayout.addView(indicators[i]);
			}
		}

		pagerAdapter = new WelcomPageAdapter(views);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// The start button is also clicked from code in onPageScrolled, so swiping in follows this
		// same path.
		if (v.getId() == R.id.start_Button || v.getId() == R.id.pass_Button) {
			LogUtils.debug(TAG, "跳过 或者 立即进入");
			
			// The region comes from preferences, with AreaPackageConfig's default as the fallback,
			// and picks which stored LoginUser is loaded.
			String selectedRegion = (String) getPreferenceModel().getSystemProperties("jalvilio.selectedRegion", AreaPackageConfig.getDefaultRegion(), Types.STRING);
			LoginUser loginUser = new UserModel(this).getLoginUser(selectedRegion);
			
			if (loginUser.isAutoLogin()) {
				Intent intent = new Intent(this, MainActivity.class);
				// Sets the is_sync_verify flag only for the auto-login path into MainActivity.
				intent.putExtra("is_sync_verify", true);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			
			// Placed after startActivity and before finish so the right-to-left slide applies to
			// this switch.
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
		}
	}

	@Override
	public void onPageScrollStateChanged(int statue) {
	}

	@Override
	public void onPageScrolled(int pageIndex, float slidePercentage, int slidePxForX) {
		// 这里要进行测试，不同尺寸的手机下这个滑动的百分比是否合适
		// Scroll callbacks keep coming for the rest of the swipe; once the guide is finishing it has already entered.
		if (pageIndex == indicators.length - 2 && slidePercentage > 0.2 && !isFinishing()) {
			startButton.performClick();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Shows the start button only on the last page with a dot (page 0 with two images) and the
		// skip button on all earlier pages.
		if (position == indicators.length - 2) {
			startButton.setVisibility(View.VISIBLE);
			passButton.setVisibility(View.GONE);
		} else {
			startButton.setVisibility(View.GONE);
			passButton.setVisibility(View.VISIBLE);
		}

		// Stops before the empty last slot, so selecting the final page leaves every dot
		// unselected.
		for (int i = 0; i < indicators.length - 1; i++) {
			if (position != i) {
				indicators[i].setBackgroundResource(R.drawable.indicators_default);
			} else {
				indicators[i].setBackgroundResource(R.drawable.indicators_now);
			}
		}
	}
}
