/*
 * Lets the user join a circle by typing a circle number or scanning a QR code. The search button's
 * label drives its behaviour: "取消" (Cancel) clears the page, and "搜索" (Search) sends the trimmed
 * text to the server's /circle/search.json through a BaseHttpTask. A found circle opens
 * CircleInfoActivity, and no match shows the empty view. A scan result comes back through
 * onActivityResult and goes to BaseActivityUtils. clearSearch is the shared reset used by the
 * cancel label, the scan button, focus loss and taps on the parent layout.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassCircleHelper;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.DelEditText;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;
import com.zbar.lib.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class SearchCircleActivity extends BaseActivity{

	@InjectView(R.id.title)
    private CanDoubleClickTextView title;
    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;
	@InjectView(R.id.search_circle)	
	private DelEditText searchCircle;
	@InjectView(R.id.searchBtn)
	private Button searchBtn;
    @InjectView(R.id.parent)
    private RelativeLayout parent;
    @InjectView(R.id.empty_view)
    private View emptyView;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;

    /**
     * Request code for the scanner launched from the title bar; onActivityResult matches it to
     * route the returned QR text.
     */
    public static final int REQUEST_SCAN = 10001;
    
    /**
     * Trimmed circle number captured when a search is submitted and sent as the "circleSequence"
     * request parameter.
     */
    private String circleSequence;
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled scan falls through with no action.
        if(resultCode == RESULT_OK) {
        	switch (requestCode) {
        	case REQUEST_SCAN:
        		if(data!=null){
        			// The scanner returns its text under "qr_url", and that text is passed on with
        			// the logged-in user for handling.
        			String string = data.getStringExtra("qr_url");
        			BaseActivityUtils.dealQRScanResult(SearchCircleActivity.this, this.getLoginedUser(), string, true, false, "", false);
        		}
        		break;
        	default:
        		break;
        	}
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_circle);
		
		initTitle();		
		initEvent();
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchCircleActivity.this.finish();
			}
		});
		
		title.setText("加入圈子");
		
		rightBtnArea.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.scan_selector));
        rightBtnArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchCircleActivity.this,CaptureActivity.class);
				intent.putExtra("is_from_circle_search", true);
				startActivityForResult(intent, REQUEST_SCAN);
				// Resets the search field and hides the button and empty view, so the page is
				// clean when the scanner returns.
				clearSearch();
			}
		});
	}	
	
	private void initEvent(){
		searchCircle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The button stays visible in both cases, and its label sets what a click does.
				// The text is not trimmed here, so "   " shows Search; the click handler then
				// trims it to empty and shows the "请输入圈号" toast.
				if(!Validators.isEmpty(s.toString())){
					searchBtn.setVisibility(View.VISIBLE);
					searchBtn.setText("搜索");
					searchBtn.setTextColor(SkinResourcesUtils.getColor(R.color.skin_color));
				} else{
					searchBtn.setVisibility(View.VISIBLE);
					searchBtn.setText("取消");
					searchBtn.setTextColor(Color.parseColor("#9b9b9b"));
				}
			}
		});
		searchCircle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus picks the same label as the text watcher, but checks the trimmed
				// content.
				if(hasFocus){
					String content = searchCircle.getEditableText().toString().trim();
					if(Validators.isEmpty(content)){
						searchBtn.setText("取消");
			        	searchBtn.setTextColor(Color.parseColor("#9b9b9b"));
					}else{
						searchBtn.setText("搜索");
						searchBtn.setTextColor(SkinResourcesUtils.getColor(R.color.skin_color));
					}
					searchBtn.setVisibility(View.VISIBLE);
				}else{
					// Losing focus runs clearSearch, which also discards any typed text.
					clearSearch();
				}
			}
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action is chosen by comparing the button's current label, so any change to
				// the label strings must be matched here.
				if("取消".equals(searchBtn.getText())){
					clearSearch();
				}else{
					circleSequence = searchCircle.getEditableText().toString().trim();
					if(Validators.isEmpty(circleSequence)){
						ToastUtils.displayTextShort(SearchCircleActivity.this, "请输入圈号");
					}else{
						// The button stays disabled until the success or fail callback re-enables
						// it, which blocks duplicate requests while one is in flight.
						searchBtn.setEnabled(false);
						ClassCircleHelper.setSoftInputStatus(SearchCircleActivity.this, searchCircle, false);
						// All callbacks are set before execute. dataCallback turns the response
						// JSON into the object that successCallback reads from
						// results.getObject().
						BaseHttpTask task = new BaseHttpTask(SearchCircleActivity.this, true);
						task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
							@Override
							public void successCallback(Results results) {
								searchBtn.setEnabled(true);
								@SuppressWarnings("unchecked")
								Map<String, Object> map = (Map<String, Object>)results.getObject();
								// A null map means no circle matched the number, so only the empty
								// view is shown.
								if(map == null){
									emptyView.setVisibility(View.VISIBLE);
								}else{
									emptyView.setVisibility(View.GONE);
									Intent intent = new Intent(SearchCircleActivity.this,CircleInfoActivity.class);
									// The circle's "id" entry is cast to String and handed to
									// CircleInfoActivity together with the from-search flag.
									intent.putExtra("circleId", (String)map.get("id"));
									intent.putExtra("isFromCircleSearch", true);
									startActivity(intent);
								}
							}
						});
						task.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){
							@Override
							public void failCallback(Results results){
								searchBtn.setEnabled(true);
								ToastUtils.displayTextShort(SearchCircleActivity.this, results.getMessage());
							}
						});
						task.setAsyncTaskDataCallback(new AsyncTaskDataCallback(){
							@Override
							public Object dataCallback(JSONObject object) throws JSONException{
								return JsonEntityUtils.getCircleSearchInfo(object);
							}
						});
						
						// Three Params are passed in order: the user's ticket, the full search
						// URL, and the form map holding userId and circleSequence.
						Params p1 = new Params(SearchCircleActivity.this.getLoginedUser().getTicket());
						String path = SearchCircleActivity.this.getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/search.json";//搜索圈子接口
						Params p2 = new Params(path);
						HashMap<String, String> params = new HashMap<>();
						params.put("userId", getLoginedUser().getUserId());
						params.put("circleSequence", circleSequence);
						Params p3 = new Params(params);
						task.execute(p1, p2, p3);
					}
				
				}
			}
		});
		
		parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				clearSearch();
			}
		});
	}
	
	/**
	 * Order matters here. setText("") fires afterTextChanged, which makes the button visible with
	 * "取消", so the later GONE call is what leaves it hidden.
	 */
	private void clearSearch(){
		setSoftInputStatus(searchCircle, false);
		searchCircle.setText("");
		searchCircle.clearFocus();
        searchBtn.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
	}
}
