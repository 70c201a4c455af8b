/*
 * Fetches a list of Power entries from the server for one unit id taken from the launching intent,
 * and shows them under letter separator rows with a side bar of letters for jumping. initViews
 * reads the intent extras and calls getGradeList. Its success callback sorts the entries, builds
 * the letter bar and the letter index, then sets the adapter. Its failure callback shows either an
 * empty state or a reload state, then registers a connectivity receiver, which onDestroy
 * unregisters. The letter list, indexMap and the adapter all read the same baseMenuDtoList, so the
 * positions stored in indexMap match the adapter's row positions.
 */
package com.selmelia.jalvilio.android.activity.lower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Power;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.SplitMenuDto;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.model.FriendModel;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ReceiverUtils;
import com.selmelia.jalvilio.android.util.RotateAnimationUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.LetterSearchBar;
import com.selmelia.jalvilio.android.view.NetworkBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class PersonPowerListActivity extends BaseActivity {
	
	@InjectView(R.id.contentLayout)
	private RelativeLayout contentLayout; //内容区域
	
	@InjectView(R.id.title)
	private TextView title;//标题
	
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	@InjectView(R.id.subscription_list)
	private ListView subscriptionListView; //列表区域
	
	@InjectView(R.id.letterShow)
	private TextView letterShow; //当前首字母提示
	
	/**
	 * Intent extra keys read in initViews; the SECETIONGO and SCHOOLGO flags choose which extra
	 * supplies the id sent as schoolId.
	 */
	public static final String SECETIONGO="sectiongo";
	public static final String SCHOOLGO="schoolgo";
	public static final String SCHOOLNAME="schoolName";
	public static final String COUNTRYID = "countryId";
	
	
	private LetterSearchBar letterSearchBar; //搜索首字母
	
	@InjectView(R.id.loading)
	private RelativeLayout loading; 
	
	@InjectView(R.id.reload)
	private RelativeLayout reload;
	
	@InjectView(R.id.no_msg_result)
	private LinearLayout noResult;
	
	@InjectView(R.id.loadAginBtn)
	private Button loadAginBtn;
	
	@InjectView(R.id.loadIcon)
	private ImageView loadIcon; //加载动画图标
	
	private RotateAnimationUtil util; //加载动画工具类
	private RotateAnimation animation; //加载动画
	
	private ListAdapter listAdapter = null;
	
	private BroadcastReceiver networkReceiver; //网络接受对象
		
	private Map<String,Object> dataMap=new HashMap<String,Object>();
	/**
	 * Maps each separator name to its position in baseMenuDtoList; it stays null until the first
	 * successful load, which is why letterChange checks it.
	 */
	private HashMap<String,Integer> indexMap = null;

	private String countryId;
	
	private boolean sectiongo;
	private boolean schoolgo;
	private String schoolName;
	/**
	 * Id sent as the schoolId parameter; it stays null when neither the sectiongo flag nor the
	 * schoolgo flag is set.
	 */
	private String schoold;
	/**
	 * Power entries from each successful response are appended here, then the field is replaced by
	 * the list that sortByFirstLetterList returns.
	 */
	private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.class_circle_list);
		
		initViews();
		
		// Detaches any letter bar already in contentLayout and drops the reference, so a later
		// successful load adds its own bar.
		if(letterSearchBar != null){
			contentLayout.removeView(letterSearchBar);
			letterSearchBar = null;
		}
	}
	
	public void initViews(){
		title.setVisibility(View.VISIBLE);
		returnBtn.setVisibility(View.VISIBLE);
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		util = new RotateAnimationUtil();
		// A full 0 to 360 degree turn is attached to loadIcon for the loading indicator.
		animation = util.getRotateAnimation(0f, 360f);
		loadIcon.setAnimation(animation);
		
		Intent i=getIntent();
		

		schoolName=i.getStringExtra(SCHOOLNAME);
		sectiongo=i.getBooleanExtra(SECETIONGO, false);
		schoolgo=i.getBooleanExtra(SCHOOLGO, false);
		i.getIntExtra("sectionItemId1", -1);
		String school=i.getStringExtra("schoolItemId");
		countryId = i.getStringExtra(COUNTRYID);
		// sectiongo is checked first, so when both flags are true, countryId wins over
		// schoolItemId.
		if(sectiongo){
			schoold=countryId;
		}else if(schoolgo){
			schoold=school;
		}
		
		// Every request in this screen sends the same dataOption value, "5", including the
		// retries.
		getGradeList(schoold,"5");
		title.setText(schoolName);
		
	}
	
	/***
	 *         请求列表数据
	 */
	public void getGradeList(final String schoolId,String dataOption){
		loading.setVisibility(View.VISIBLE);
		
		BaseHttpTask getCityTast = new BaseHttpTask(this,false);
		
		getCityTast.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Results result) {
				// The cast relies on the data callback below, which builds the result object from
				// the JSON as a list of Power.
				List<Power> powers = (List<Power>) result.getObject();
				loading.setVisibility(View.GONE);
				if(powers != null && powers.size() > 0) {
					baseMenuDtoList.addAll(powers);
					// The adapter, the letter list and the index must all use this returned list,
					// because positions in it define row positions.
					baseMenuDtoList = new FriendModel().sortByFirstLetterList(baseMenuDtoList);
					
					if(powers != null && powers.size() > 0) {
						String[] letters = getLetterList(baseMenuDtoList);
						letterSearchBar = new LetterSearchBar(PersonPowerListActivity.this, letters);
						// The bar is 25 dp wide, converted to pixels for this display, and sits
						// vertically centered against the right edge of contentLayout.
						int dp22 = (int)DisplayUtils.getPxByDp(PersonPowerListActivity.this,25);
						android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(dp22,RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.CENTER_VERTICAL);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						letterSearchBar.setLayoutParams(lp);
						contentLayout.addView(letterSearchBar);
						// The callbacks are wired before initLetterIndex runs; a letter change
						// that arrives earlier finds indexMap null and only shows the hint.
						setLetterBar(letterSearchBar);
						letterSearchBar.setVisibility(View.VISIBLE);
						initLetterIndex();
					}
					
					// The adapter gets the merged, sorted list for display and the raw powers list
					// as its second list.
					listAdapter = new ListAdapter(PersonPowerListActivity.this,baseMenuDtoList, powers);
					subscriptionListView.setAdapter(listAdapter);
				}
			}
		});

		getCityTast.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				// A result that is not marked as a failure while the network is up means the
				// server returned nothing usable, so the empty view is shown. Any other case
				// offers the reload button.
				if(!results.isFailure() && ContextUtils.hasNetwork(PersonPowerListActivity.this)){
					noResult.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
				}else{
					noResult.setVisibility(View.GONE);
					reload.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					loadAginBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							reload.setVisibility(View.GONE);
							loading.setVisibility(View.VISIBLE);
							// The retry reuses the captured schoolId, which is the schoold value
							// this request was started with.
							getGradeList(schoolId,"5");
						}
					});
				}
				
				// Each failure builds a new receiver and stores it in networkReceiver before
				// registering it, so onDestroy releases the one held last.
				initReceiver();
				registerReceiver();
			}
		});

		getCityTast.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jsonResult) throws JSONException {
				// Turns the raw JSON response into the list that successCallback reads from
				// result.getObject().
				return JsonEntityUtils.getPowerList(jsonResult);
			}
		});

		// The three Params are passed to execute in this order: the login ticket, the request URL,
		// then the form parameters.
		Params param1 = new Params( getLoginedUser().getTicket());
		// The URL is the logged-in user's configured base address plus a fixed path.
		String httpUrl=getLoginedUser().getWebsiteConfig().getEtohUrl() +"/group/2/childUnitList.htm";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("dataOption",dataOption);
		paramsMap.put("schoolId",schoolId);
		
		Params param3 = new Params(paramsMap);
		getCityTast.execute(param1, param2, param3);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 获取需要定位首字母搜索的索引Map
	 */
	private void initLetterIndex() {
		// For example, the list [Split "A", Power, Power, Split "B", Power] gives {"A":0, "B":3}.
		// If two separators share a name, the later position overwrites the earlier one.
		indexMap = new HashMap<String, Integer>();
		int n = this.baseMenuDtoList.size();
		for(int i = 0; i < n; i++){
			BaseMenuDto baseMenuDto = baseMenuDtoList.get(i);
			if(baseMenuDto instanceof SplitMenuDto){
				SplitMenuDto splitMenuDto = (SplitMenuDto)baseMenuDto;
				indexMap.put(splitMenuDto.getName(), i);
			}
		}
	}
	/**
	 * 获取字母列表
	 * 
	 * @param base
	 * @return
	 */
	private String[] getLetterList(List<BaseMenuDto> base) {
		// Collects the separator names in list order, without removing duplicates, so the bar
		// shows letters in the same order as the list sections.
		List<String> letterList = new ArrayList<String>();
		for(int i = 0; i < base.size(); i++){
			
				BaseMenuDto dto = base.get(i);
				if(dto instanceof SplitMenuDto){
					SplitMenuDto splitMenuDto = (SplitMenuDto)dto;
					letterList.add(splitMenuDto.getName());
				}
			
		}
		
		return letterList.toArray(new String[letterList.size()]);
	}
	
	/**
	 * 设置字母检索条的字母切换与提示消失回调
	 * 
	 * @param letterSearchBar
	 */
	private void setLetterBar(LetterSearchBar letterSearchBar) {
		letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {
			@Override
			public void letterChange(String letter) {
				letterShow.setVisibility(View.VISIBLE);
				letterShow.setText(letter);
				// A letter with no separator in the index only updates the hint text and does not
				// scroll the list.
				if(indexMap != null ){
					Integer index = indexMap.get(letter);
					if(index != null){
						subscriptionListView.setSelection(index);
					}
				}
			}
		});

		letterSearchBar.setDismissLetterShow(new LetterSearchBar.DismissLetterShow(){
			@Override
			public void dismiss() {
				letterShow.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 初始化接受网络监听对象
	 */
	private void initReceiver(){
		networkReceiver = new NetworkBroadcastReceiver(new NetworkBroadcastReceiver.NetworkCallback(){
			@Override
			public void callback(boolean isUserfulNetwork) {
				showNetWorkStatus(isUserfulNetwork);
			}
		});
	}
	/**
	 * 显示网络状态
	 * @param isUserfulNetwork
	 */
	private void showNetWorkStatus(boolean isUserfulNetwork){
		// getChildCount counts the row views currently attached to the ListView, not the adapter's
		// items, so it is zero only when no rows are on screen.
		if(!isUserfulNetwork){
			loading.setVisibility(View.GONE);
			if(subscriptionListView.getChildCount() > 0){
				reload.setVisibility(View.GONE);
			}else{
				reload.setVisibility(View.VISIBLE);
				// While offline, the reload button only shows a toast and does not send a request.
				loadAginBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						ToastUtils.displayTextShort(PersonPowerListActivity.this, "网络不可用，请检查网络设置");
					}
				});
			}
		}else{
			// When the network comes back and no rows are shown, the reload button is rebound to
			// request schoold again. This branch does not make the reload view visible itself.
			if(subscriptionListView.getChildCount() == 0){
				loadAginBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						reload.setVisibility(View.GONE);
						getGradeList(schoold,"5");
					}
				});
			}
		}
	}
	
	/**
	 * 注册监听网络对象
	 */
	private void registerReceiver(){
		// Subscribes to CONNECTIVITY_ACTION broadcasts, which drive showNetWorkStatus through the
		// NetworkBroadcastReceiver callback.
		ReceiverUtils.registerReceiver(this, this.networkReceiver, ConnectivityManager.CONNECTIVITY_ACTION);
	}
	/**
	 * 解除监听网络对象
	 */
	private void unregisterReceiver(){
		ReceiverUtils.unregisterReceiver(this, networkReceiver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the connectivity receiver that the failure callback registered.
		unregisterReceiver();
	}
	
	/**
	 * Renders two kinds of rows from one list: Power rows with a name, an optional job and an
	 * avatar, and SplitMenuDto separator rows showing a letter.
	 */
	private class ListAdapter extends BaseAdapter {
		
		private Context context;

		private List<BaseMenuDto> baseMenuDtoList;
		private List<Power> powerList;
		
		 public ListAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, List<Power> powerList) {
			 	this.context = context;
			this.baseMenuDtoList = baseMenuDtoList;
			this.powerList = powerList;
		}
		
		@Override
		public int getCount() {
			// The row count comes from the merged list, so separator rows count as rows just like
			// Power rows.
			return baseMenuDtoList == null ? 0 : baseMenuDtoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			// convertView is not recycled: every Power row or separator row inflates a fresh view.
			// Only an entry of another type returns convertView unchanged.
			BaseMenuDto temp = this.baseMenuDtoList.get(position);
			if (temp instanceof Power) {
				view = LayoutInflater
						.from(context).inflate(
								R.layout.listview_item_power, null);
				RelativeLayout layout =(RelativeLayout)view.findViewById(R.id.itemLayout);
				TextView t1 = (TextView)view.findViewById(R.id.nameTitle);
				TextView job = (TextView)view.findViewById(R.id.job);
				ImageView logoIcon = (ImageView)view.findViewById(R.id.logoIcon);
				View line = view.findViewById(R.id.custom_divider);
				
				final Power  power = (Power) temp;
				t1.setText(power.getLevelName());
				// The job label with its skin-aware background appears only when the job text is
				// non-empty; otherwise it is removed from the layout.
				if(!power.getJob().isEmpty()){
					job.setVisibility(View.VISIBLE);
					job.setText(power.getJob());
					job.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.bg_power_person));
				}else{
					job.setVisibility(View.GONE);
				}
				
				
				
		        String url=power.getAvatarUrl();
		        // An empty avatar URL falls back to the bundled default avatar; otherwise the
		        // image is loaded at the small avatar size.
		        if(Validators.isEmpty(url)){
		        	logoIcon.setImageResource(R.drawable.avatar_default_80);
		        }else {
		        	BitmapUtils.loadImg4Url(context,logoIcon, url, ImageEnums.AVATAR_SMALL);
		        }
		        view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens UserInfoActivity with an EtohUser built from the level name and
						// level id, and marks the launch with schoolTelBook set to true.
						Intent intent=new Intent(context,UserInfoActivity.class);
		        		EtohUser etohUser = new EtohUser();
		        		etohUser.setName(power.getLevelName());
		        		etohUser.setUserId(power.getLevelId());
		        		intent.putExtra("userinfo", etohUser);//将用户信息传过去
		        		intent.putExtra("schoolTelBook", true);
		        		context.startActivity(intent);
					}
				});
		        
			} else if (temp instanceof SplitMenuDto) {
				view = LayoutInflater
						.from(context).inflate(
								R.layout.listview_item_split, null);
				SplitMenuDto splitMenuDto = (SplitMenuDto) temp;
				// The separator layout's root view is used directly as the TextView, so that
				// layout must have a TextView at its root.
				TextView textView = (TextView) view;
				textView.setText(splitMenuDto.getName());
			} 
			return view;
		}
	}
	
	private static class ViewHolder {
		TextView t1;
		TextView job;
		ImageView logoIcon;
		RelativeLayout itemLayout;
		View line;
	}
}
