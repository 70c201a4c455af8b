/*
 * Shows an authorization screen for the accounts passed in the launching Intent and sends the
 * chosen account's code with the QR value to the server. onCreate reads the "success",
 * "qrcodeValue" and "publicList" extras and picks a layout: a list when there is more than one
 * account, a single card when there is one, or an unbound notice without a confirm button when
 * success is false. The confirm button and each list row both call login, which runs a
 * BaseHttpTask. On success the task opens MainActivity and closes this screen; on failure it
 * re-enables the buttons and toasts the server message.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.PublicInfo;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.glide.GlideRoundTransform;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class SubscriptionLoginActivity extends BaseActivity {
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private CanDoubleClickTextView title;
	@InjectView(R.id.singleAccount)
	private RelativeLayout singleAccount; // 单账号显示
	@InjectView(R.id.multipleAccount)
	private RelativeLayout multipleAccount; // 多个账号显示
	@InjectView(R.id.tip)
	private TextView tip;
	@InjectView(R.id.accountListView)
	private ListView accountListView; // 账号开户列表
	@InjectView(R.id.okBtn)
	private Button okBtn;
	@InjectView(R.id.cancelBtn)
	private Button cancelBtn;
	@InjectView(R.id.name)
	private TextView name;
	@InjectView(R.id.icon)
	private ImageView icon;

	/**
	 * Stays false when the Intent has no "success" extra, which selects the unbound layout below.
	 */
	private boolean success = false;
	private String qrcodeValue;
	/**
	 * Shared by onCreate, the confirm handler and AccountAdapter, and null when the extra is
	 * absent, so every reader checks it with Validators.isEmpty first.
	 */
	private List<PublicInfo> publicList;

	private AccountAdapter accountAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription_login);

		initWidgits();

		if (this.getIntent() != null) {
			if (this.getIntent().hasExtra("success")) {
				success = this.getIntent().getBooleanExtra("success", false);
			}

			if (this.getIntent().hasExtra("qrcodeValue")) {
				qrcodeValue = this.getIntent().getStringExtra("qrcodeValue");
			}

			if (this.getIntent().hasExtra("publicList")) {
				// Unchecked cast: the extra must be a serializable List whose elements are
				// PublicInfo, or later reads of its elements fail.
				publicList = (List<PublicInfo>) this.getIntent().getSerializableExtra("publicList");
			}
		}

		// 登录成功
		if (success) {
			// With success true but an empty or null list, neither branch runs and both containers
			// keep the visibility set in the layout file.
			if (!Validators.isEmpty(publicList)) {
				if (publicList.size() > 1) {
					// 多个账号显示
					singleAccount.setVisibility(View.GONE);
					multipleAccount.setVisibility(View.VISIBLE);
					// The count is passed as a String into the format resource, so three accounts
					// fill the placeholder with "3".
					tip.setText(getString(R.string.has_more_sub, "" + publicList.size()));
					accountAdapter = new AccountAdapter(this);
					accountListView.setAdapter(accountAdapter);
				} else {
					// 单个账号显示
					singleAccount.setVisibility(View.VISIBLE);
					multipleAccount.setVisibility(View.GONE);
					name.setText(publicList.get(0).getName());
					// The params object is changed in place during onCreate, so the first layout
					// pass applies the 70dp width and height without a setLayoutParams call.
					RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) icon.getLayoutParams();
					l.width = l.height = (int) DisplayUtils.getPxByDp(this, 70);
					// Rounds the avatar through GlideRoundTransform and shows the default round
					// avatar while loading; dontAnimate stops a fade between the placeholder and
					// the loaded image.
					Glide.with(this).load(publicList.get(0).getIconUrl()).transform(new BitmapTransformation[] { new GlideRoundTransform(this, true, 10) })
							.placeholder(R.drawable.avatar_default_round).dontAnimate().into(icon);
				}
			}
		} else {//没有登录成功，既没有扫码也没有验证码登录
			singleAccount.setVisibility(View.VISIBLE);
			multipleAccount.setVisibility(View.GONE);
			// With nothing to authorize, only the cancel and return buttons can close the screen.
			okBtn.setVisibility(View.GONE);
			name.setText("请先在电脑端绑定账号");
			icon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_unbind_subscription));
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			// Moves the unbound icon 110dp down from its container's top edge.
			l.setMargins(0, (int) DisplayUtils.getPxByDp(this, 110), 0, 0);
		}
	}

	/**
	 * Runs before the extras are read, which works because the listeners read publicList and
	 * qrcodeValue only when clicked.
	 */
	private void initWidgits() {
		title.setText("授权登录");

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {// 取消
					@Override
					public void onClick(View view) {
						finish();
					}
				});

		okBtn.setOnClickListener(new View.OnClickListener() { // 确定
					@Override
					public void onClick(View view) {
						// Always logs in with the first account, whichever layout is showing.
						if (!Validators.isEmpty(publicList)) {
							// Both buttons stay disabled while the request runs and are re-enabled
							// only by the fail callback, so repeated taps cannot send duplicate
							// requests.
							okBtn.setEnabled(false);
							cancelBtn.setEnabled(false);
							login(qrcodeValue, publicList.get(0).getPublicCode());
						}
					}
				});
	}

	private void login(String qrCodeValue, String publicCode) {
		BaseHttpTask task = new BaseHttpTask(SubscriptionLoginActivity.this, false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results results) {
				// 登录成功
				Intent intent = new Intent(SubscriptionLoginActivity.this, MainActivity.class);
				startActivity(intent);
				// Closing here keeps Back from returning to an authorization that has already been
				// used.
				finish();
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				okBtn.setEnabled(true);
				cancelBtn.setEnabled(true);
				if (!Validators.isEmpty(results.getMessage())) {
					ToastUtils.displayTextShort(SubscriptionLoginActivity.this, results.getMessage());
				}
			}
		});

		// BaseHttpTask receives its inputs by position: the user's ticket, then the URL, then the
		// form fields.
		Params parms1 = new Params(getLoginedUser().getTicket());

		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/public/2/decide.json";
		Params parms2 = new Params(httpUrl);

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Empty or null values are sent as "", so the map never holds null.
		paramsMap.put("publicCode", Validators.isEmpty(publicCode) ? "" : publicCode);
		paramsMap.put("qrCodeValue", Validators.isEmpty(qrCodeValue) ? "" : qrCodeValue);
		Params parms3 = new Params(paramsMap);

		task.execute(parms1, parms2, parms3);
	}

	/**
	 * An inner class, so it reads the activity's publicList and qrcodeValue and calls login
	 * directly.
	 */
	class AccountAdapter extends BaseAdapter {
		private Context context;

		public AccountAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return Validators.isEmpty(publicList) ? 0 : publicList.size();
		}

		@Override
		public Object getItem(int i) {
			return publicList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			final PublicInfo publicInfo = publicList.get(position);

			ViewHolder holder = null;
			if (convertView == null) {
				// Inflates a row only when there is no recycled view; the ViewHolder in the tag
				// saves repeated findViewById calls on reuse.
				convertView = LayoutInflater.from(context).inflate(R.layout.list_subscription_item, null);
				holder = new ViewHolder();
				holder.subItem = (RelativeLayout) convertView.findViewById(R.id.itemView);
				holder.subIcon = (ImageView) convertView.findViewById(R.id.sub_icon);
				holder.subName = (TextView) convertView.findViewById(R.id.sub_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (publicInfo != null) {
				holder.subName.setText(publicInfo.getName());
				// Without an icon URL, the default avatar's resource id goes in as a string and
				// IMAGE_RESOURCE tells BitmapUtils to treat it as a resource.
				if (Validators.isEmpty(publicInfo.getIconUrl())) {
					BitmapUtils.loadImg4Url(context, holder.subIcon, String.valueOf(R.drawable.avatar_default_round), ImageEnums.IMAGE_RESOURCE);
				} else {
					BitmapUtils.loadImg4Url(context, holder.subIcon, publicInfo.getIconUrl(), ImageEnums.AVATAR_SMALL_C);
				}

				// The listener is replaced on every bind, so a recycled row logs in with the
				// account at its current position.
				holder.subItem.setOnClickListener(new View.OnClickListener() { // 账号item点击事件
					@Override
					public void onClick(View view) {
						// Unlike the confirm button, a row tap does not disable any buttons before
						// sending.
						login(qrcodeValue, publicInfo.getPublicCode());
					}
				});
			}

			return convertView;
		}
	}

	static class ViewHolder {
		RelativeLayout subItem;
		ImageView subIcon;
		TextView subName;
	}
}
