/*
 * Shows a five-page intro pager with a dot indicator, plus login and register buttons. onCreate
 * works out the website address, taking it from the intent or else from the stored region's
 * config. initView then inflates each page layout, builds one dot per page and attaches the pager,
 * and initListener wires the buttons. onPageSelected stores the current page in index and moves
 * the highlighted dot. Pressing back finishes all activities tracked by ActivityManager.
 */
package com.selmelia.jalvilio.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.WelcomPageAdapter;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.WebsiteConfigDaoAdapter;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;
import com.selmelia.jalvilio.android.model.ActivityManager;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GatewayActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener{

	private static final String TAG = GatewayActivity.class.getSimpleName();
	
	/**
	 * Page layouts in display order; the array length sets how many pages and dots are built.
	 */
	private int[] pageViewIds;
	private ArrayList<View> views = new ArrayList<View>();
	@InjectView(R.id.gateway_btnarea)
	private LinearLayout btnArea;
	@InjectView(R.id.gateway_viewpage)
	private ViewPager viewPager;
	@InjectView(R.id.gateway_indicator)
	private LinearLayout indicatorLayout;
	private ImageView[] indicators = null;
	@InjectView(R.id.gateway_RegisterBtn)
	private Button registerButton;
	@InjectView(R.id.gateway_LoginBtn)
	private Button loginButton;
	
	private PagerAdapter pagerAdapter;
	
	private int screenWidth;
	/**
	 * The last selected page, written in onPageSelected and read in onPageScrolled.
	 */
	private int index;
	private ImageView pic1;
	private ImageView pic2;
	private ImageView pic3;
	private ImageView pic4;
	private ImageView pic5;
	/**
	 * The address forwarded to the registration screen.
	 */
	private String website;
	
	private WebsiteConfigDaoAdapter websiteConfigDaoAdapter = DBManager.getWebsiteConfigDaoAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.the_gateway_page);
		pageViewIds = new int[] { R.layout.gateway_page1, R.layout.gateway_page2,
                R.layout.gateway_page3, R.layout.gateway_page4, R.layout.gateway_page5};
		website = getIntent().getStringExtra("website");
		
		// Without a website extra, the address comes from the WebsiteConfig of the region stored
		// in preferences, or from AreaPackageConfig's default region when no region is stored.
		if(Validators.isEmpty(website)){
			String selectedRegion =  (String)getPreferenceModel().getSystemProperties("jalvilio.selectedRegion", AreaPackageConfig.getDefaultRegion(), Types.STRING);
			Map<String, WebsiteConfig> map = websiteConfigDaoAdapter.getAllWebsiteConifgsMap();
			website = map.get(selectedRegion).getEtohUrl();
		}
		
		initView();
		initListener();
	}

	@Override
	protected void onBackPress() {
		// Back closes every tracked activity instead of returning to an earlier screen.
		ActivityManager.finishAllActivity();
	}

	private void initView() {
		this.indicators = new ImageView[pageViewIds.length];
		// 10 dp converted to pixels becomes each dot's left and right margin.
		int gatewayLeftRightSpace = (int)DisplayUtils.getPxByDp(this, 10);
		// -2 equals LayoutParams.WRAP_CONTENT, so each dot takes the size of its drawable.
		int indicatorHeight = -2;
		int indicatorMargin = gatewayLeftRightSpace;
		LinearLayout.LayoutParams indicatorParams = null;
		
		this.screenWidth = DisplayUtils.getDisplayMetrics(this).widthPixels;
		this.btnArea.getLayoutParams().height = DisplayUtils.getRealPx(this, 90);
		
		// A single LayoutParams object is shared by all dots.
		indicatorParams = new LinearLayout.LayoutParams(indicatorHeight,indicatorHeight);
		indicatorParams.leftMargin=indicatorMargin;
		indicatorParams.rightMargin=indicatorMargin;
		
		// For each page, the layout is inflated, its picture view is kept via findViews, and a dot
		// is added. Only dot 0 starts highlighted, matching the pager's initial page.
		for(int index=0; index< pageViewIds.length; index++){
			View v = getLayoutInflater().inflate(pageViewIds[index], null);
			findViews(index,v);
            views.add(v);
            this.indicators[index]=new ImageView(this);
			this.indicators[index].setLayoutParams(indicatorParams);
			this.indicators[index].setBackgroundResource(R.drawable.gateway_indicators_default);
			if (index == 0) {
				this.indicators[index].setBackgroundResource(R.drawable.gateway_indicators_now);
			}
			this.indicatorLayout.addView(this.indicators[index]);
		}
		
        android.widget.LinearLayout.LayoutParams para2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.getRealPx(this, 576));
		
		pagerAdapter = new WelcomPageAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        this.startAnimation(0);
	}



	private void initListener() {
	    // When registerControl() is true, the register button is hidden and the login button is
	    // relabelled.
	    if (AreaPackageConfig.registerControl()) {
	        registerButton.setVisibility(View.GONE);
	        loginButton.setText("立即使用");
        }
		this.loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GatewayActivity.this,LoginActivity.class);
				intent.putExtra("system.auto.login", "false");
				startActivity(intent);
				// finish() removes this screen, so back from the login screen does not return
				// here.
				finish();
			}
		});
		
		this.registerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Registration keeps this screen open and forwards the resolved website.
				// FLAG_ACTIVITY_NO_USER_ACTION stops this screen getting an onUserLeaveHint
				// callback for the switch.
				intent.putExtra("website", website);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(GatewayActivity.this, PersonalRegisterActivity.class);
				startActivity(intent);
			}
		});
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Works only while page 2 was last selected. Scrolling onward from page 2 gives the
		// negative offset; when the left page is 1, the result is screenWidth minus the offset.
		// For example, a width of 1080 and an offset of 300 give 780.
		if(index==2){
			int length = 0;
			if(position==2){
				length=-positionOffsetPixels;
			}else if (position == 1) {
				length=screenWidth-positionOffsetPixels;
			}
			if (Build.VERSION.SDK_INT <= 10) {
            	Matrix matrix = new Matrix();  
                matrix.postTranslate(length/2, 0); 
                matrix.postTranslate(length, 0);
            }
		}
	}

	
	@Override
	public void onPageSelected(int position) {
		// index is updated before the dots change, so onPageScrolled sees the newly selected page.
		index = position;
		// Exactly one dot, the one at the selected position, gets the highlighted drawable.
		for(int i=0; i<this.indicators.length; i++){
            if(position == i){
                this.indicators[i].setBackgroundResource(R.drawable.gateway_indicators_now);
            }else{
                this.indicators[i].setBackgroundResource(R.drawable.gateway_indicators_default);
            }
        }
		this.startAnimation(position);
	}
	
	
	
	private void startAnimation(int position) {
	    List<ImageView> images = new ArrayList<ImageView>();
		switch (position) {
		case 0:
			images.clear();
			images.add(pic1);
    		break;
		case 1:
			images.clear();
			images.add(pic2);
    		break;
    	case 3:
    		images.clear();
			images.add(pic3);
			break;
    	case 4:
    		images.clear();
			images.add(pic4);
			break;
    	case 2:
    			break;
		}
	}
	
	/**
	 * Stores page i's picture view in the matching field; an index outside 0–4 sets nothing.
	 */
	private void findViews(int i, View v) {
		switch (i) {
		case 0:
			pic1 = (ImageView)v.findViewById(R.id.pic1);
			break;
		case 1:
			pic2 = (ImageView)v.findViewById(R.id.pic2);
			break;
		case 2:
			pic3 = (ImageView)v.findViewById(R.id.pic3);
			break;
		case 3:
			pic4 = (ImageView)v.findViewById(R.id.pic4);
			break;
		case 4:
			pic5 = (ImageView)v.findViewById(R.id.pic5);
			break;
		}
	}
}
