/*
 * Lets the logged-in user authorize a login that was started by a QR code shown on a PC. onCreate
 * reads the QR value from the launching intent, then initTimeout sends it to the checkQrCode
 * endpoint. If the check succeeds, the screen shows the user's name and avatar and the OK button
 * calls login. If it fails, the screen shows an expiry message and OK reopens the scanner. login
 * sends the user's credentials with the same QR value to qrCodeLogin and returns to MainActivity
 * on success; onActivityResult hands a fresh scan to BaseActivityUtils.dealQRScanResult.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.glide.GlideRoundTransform;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;
import com.zbar.lib.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 对pc端进行登录，输入pc端二维码值，然后对其进行授权
 * 我们还要知道二维码是否过期
 * 
 */
public class PCLoginActivity extends BaseActivity
{

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	@InjectView(R.id.title)
    private CanDoubleClickTextView title;
	
	@InjectView(R.id.singleAccount)
	private RelativeLayout singleAccount;
	@InjectView(R.id.multipleAccount)
	private RelativeLayout multipleAccount;
	
	@InjectView(R.id.icon)
	private ImageView icon;
	@InjectView(R.id.tip)
	private TextView tip;
	@InjectView(R.id.name)
	private TextView name;
	@InjectView(R.id.okBtn)
	private Button okBtn;
	
	@InjectView(R.id.cancelBtn)
	private Button cancelBtn;
	
	/**
	 * Shared by both requests and set only in onCreate; it stays null when the intent lacks the
	 * "qrcodeValue" extra, in which case the check request carries a null map value while login
	 * substitutes "".
	 */
	private String qrcodeValue;
	
	  /**
	   * Request code for the rescan started from the expired branch; onActivityResult acts on it
	   * only together with RESULT_OK.
	   */
	  public static final int REQUEST_PC_SAOYISAO = 10010;
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.subscription_login);
	    // Shown at once; the success callback shows it again and hides multipleAccount, while the
	    // failure callback leaves both panels as they are here.
	    singleAccount.setVisibility(View.VISIBLE);
	    initWidgits();
	    // The extra must be read before initTimeout, because that method puts qrcodeValue into the
	    // request body as soon as it builds it.
	    if(getIntent() != null && getIntent().hasExtra("qrcodeValue")){
	    	qrcodeValue = getIntent().getStringExtra("qrcodeValue");
	    }
	    initTimeout();
    }
	
	/**
	 * PC扫码的值 判断是否过期
	 */
	private void initTimeout()
	{
		BaseHttpTask task = new BaseHttpTask(this, false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
		{
			@Override
			public void successCallback(Results results)
			{
				LogUtils.debug("timeOut", "未过期");
				okBtn.setText("确认登录");
				singleAccount.setVisibility(View.VISIBLE);
				multipleAccount.setVisibility(View.GONE);
				name.setText("姓名：" + getLoginedUser().getNickName());
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
				// Both branches force the avatar to a 70dp square by changing the existing layout
				// params object in place before Glide loads the rounded head icon.
				params.width = params.height = (int) DisplayUtils.getPxByDp(PCLoginActivity.this, 70);
				Glide.with(PCLoginActivity.this).load(getLoginedUser().getHeadIcon())
				.transform(new BitmapTransformation[]{new GlideRoundTransform(PCLoginActivity.this, true,
		                10)}).placeholder(R.drawable.avatar_default_round).dontAnimate()
				.into(icon);

				// OK only reaches login after the check has succeeded; until a callback runs, this
				// class has set no listener on the OK button.
				okBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Both buttons are disabled so that a second tap cannot start another
						// login or leave mid-request; login's failure callback turns them back on.
						okBtn.setEnabled(false);
						cancelBtn.setEnabled(false);
						login(qrcodeValue);

					}
				});
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
		{
			@Override
			public void failCallback(Results results)
			{
				okBtn.setText("确认");
				LogUtils.debug("timeOut", "过期");
				name.setText("二维码已过期，请重新扫一扫");
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
				params.width = params.height = (int) DisplayUtils.getPxByDp(PCLoginActivity.this, 70);
				Glide.with(PCLoginActivity.this).load(getLoginedUser().getHeadIcon())
				.transform(new BitmapTransformation[]{new GlideRoundTransform(PCLoginActivity.this, true,
		                10)}).placeholder(R.drawable.avatar_default_round).dontAnimate()
				.into(icon);
				// On expiry, OK starts CaptureActivity with isPCLogin set, and the scan comes back
				// through onActivityResult under REQUEST_PC_SAOYISAO.
				okBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent();
			            intent.setClass(PCLoginActivity.this, CaptureActivity.class);
			            intent.putExtra("isPCLogin", true);
			            startActivityForResult(intent, REQUEST_PC_SAOYISAO);
					}
				});
			}
		});
		// Returns the parsed JSON unchanged, so the callbacks receive whatever BaseHttpTask builds
		// from it.
		task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
		{
			@Override
			public Object dataCallback(JSONObject jsonObject)
			        throws JSONException
			{
				return jsonObject;
			}
		});
		// execute takes three Params in a fixed order: the ticket, then the URL, then the body
		// map; login uses the same order.
		Params params = new Params(getLoginedUser().getTicket());

		// The endpoint is built on the etoh base URL from the logged-in user's website config.
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/checkQrCode.htm";
		Params parameter = new Params(httpUrl);
		Map<String, String> p = new HashMap<String, String>();

		p.put("qrCodeValue", qrcodeValue);
		Params paramBody = new Params(p);

		task.execute(params, parameter, paramBody);
		
	}
	 private void initWidgits()
	{
		title.setText("授权登录");
		returnBtn.setVisibility(View.VISIBLE);
		// Back and cancel both start MainActivity without calling finish(), unlike the successful
		// login path.
		returnBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(PCLoginActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(PCLoginActivity.this, MainActivity.class);
	            startActivity(intent);
			}
		});

	}
	 
	 private void login(String qrCodeValue){
		 BaseHttpTask task = new BaseHttpTask(this, false);
		 task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
		 {
			@Override
			public void successCallback(Results results)
			{
				LogUtils.debug("timeOut", "登录成功");
				Intent intent = new Intent(PCLoginActivity.this, MainActivity.class);
	            startActivity(intent);
				// Finishing after MainActivity starts keeps this authorize screen from being shown
				// again when the user navigates back.
				finish();
			}
		 });
		 task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
		 {
			@Override
			public void failCallback(Results results)
			{
				okBtn.setEnabled(true);
				cancelBtn.setEnabled(true);
				// A toast appears only when the server sent a message; otherwise the buttons are
				// re-enabled with no notice.
				if(!Validators.isEmpty(results.getMessage())){
					ToastUtils.displayTextShort(PCLoginActivity.this, results.getMessage());
				}
			}
		 });
		 Params params = new Params(getLoginedUser().getTicket());
		 
		 String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/qrCodeLogin.htm";
		 Params parameter = new Params(httpUrl);
		 Map<String, String> p = new HashMap<String, String>();
		 // Normalizes the value so a null or empty value is sent as "" (for example, null becomes
		 // ""), since this body, unlike the check request, never carries null.
		 qrCodeValue = Validators.isEmpty(qrCodeValue) ? "" : qrCodeValue;
		 p.put("username", getLoginedUser().getUsername());
		 // The stored password is sent with the username so the server can authorize the PC
		 // session for this account.
		 p.put("pwd", getLoginedUser().getPassword());
		 p.put("qrCodeValue", qrCodeValue);
		 Params paramBody = new Params(p);

		 task.execute(params, parameter, paramBody);
	 }
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
	     super.onActivityResult(requestCode, resultCode, data);
	     
	     // 处理上一个页面带过来的结果
	     if (resultCode == RESULT_OK)
	     {
	    	 // 判断属于哪一个意图的响应结果
	    	 switch (requestCode)
	         {
		    	 // This is the only request code handled here; other codes, or a null data intent,
		    	 // are ignored.
		    	 case REQUEST_PC_SAOYISAO:
		    	 {
		    		if (data != null)
		            {
		                String qr_url = data.getStringExtra("qr_url");
		                // The newly scanned qr_url goes to the shared scan handler with fixed
		                // false and "" arguments, instead of this screen reloading itself.
		                BaseActivityUtils.dealQRScanResult(this, getLoginedUser(), qr_url, false, false, "", false);
		            }
		    	 }
	          }
	     }
	}
}
