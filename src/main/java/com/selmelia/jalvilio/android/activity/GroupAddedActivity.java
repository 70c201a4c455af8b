/*
 * Shows the logged-in user's saved group chats from the local table at once, then asks the server
 * for a newer set and lets the user filter by name, open a group chat, or remove a group from the
 * saved list. init binds the cached rows, wires the search views and starts an HTTP request that
 * sends the stored version number. The success callback replaces the table and the shared list
 * only when the server's version differs. The list field is read by the adapter, the search
 * filter, showNoData and the removal callback. When a msgId extra is present, tapping a group asks
 * for confirmation and broadcasts a forward request instead of opening the chat, and long-press
 * removal is not offered.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.chat.ChatActivity;
import com.selmelia.jalvilio.android.activity.chat.ForwordActivity;
import com.selmelia.jalvilio.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.chat.MsgGroupAddedDaoAdapter;
import com.selmelia.jalvilio.android.dto.MsgGroupAddedDto;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.chat.MsgGroup;
import com.selmelia.jalvilio.android.entity.chat.MsgGroupAdded;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DelDialogUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.view.DelEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.weixinserver.enums.ToType;

/**
 * 我的手机通讯录群组
 */
public class GroupAddedActivity extends SocketServiceActivity {

	@InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
	@InjectView(R.id.title)
    private TextView title;
	@InjectView(R.id.group_added_list)
	private ListView listView;
	@InjectView(R.id.no_data_show)
	private RelativeLayout nodata;
	@InjectView(R.id.noticeImage)
	private ImageView noticeImage;
	@InjectView(R.id.noticeContent)
	private TextView noticeContent;
	@InjectView(R.id.searchLayout)
	private LinearLayout searchLayout;
	@InjectView(R.id.keySearch)
	private DelEditText keySearch;
	@InjectView(R.id.frameHead)
	private RelativeLayout frameHead;
	@InjectView(R.id.clearSearch)
	private TextView clearSearch;
	@InjectView(R.id.shadeLayer)
	private ImageView shadeLayer;
	@InjectView(R.id.layout_group)
	private LinearLayout layoutGroup;
	@InjectView(R.id.tv_group_number)
	private TextView groupnumber;

	/**
	 * Shared by showNoData, the search filter and the removal callback; init replaces it with the
	 * table's rows, and the success callback clears and refills this same instance.
	 */
	private List<MsgGroupAdded> list = new ArrayList<MsgGroupAdded>();
	private GroupAddedAdapter adapter;
	private MsgGroupAddedDaoAdapter msgGroupAddedDao = DBManager.getMsgGroupAddedDaoAdapter();
	/**
	 * Non-empty only when the caller passes ForwordActivity.PARAM_MSGID; groupClick and getView
	 * both branch on it to switch between forward mode and normal mode.
	 */
	private String msgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_added);
		msgId =  getIntent().getStringExtra(ForwordActivity.PARAM_MSGID);
		noticeContent.setText("暂无群聊");
		init();

	}

	private void init() {
		title.setText("群聊");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The cached rows are bound before the network call so the screen has content even if the
		// request fails or is slow.
		list = msgGroupAddedDao.getMsgGroupAddedList(getLoginedUser().getUserId());
		adapter = new GroupAddedAdapter(list);
		listView.setAdapter(adapter);
		showNoData();
		initSearch();
		// The stored version goes to the server and is compared with the response. For example,
		// stored 5 and server 5 leaves everything untouched; server 7 stores 7 and rewrites this
		// user's rows.
		long ver = getNoticeDB().getLongValue("group.added.version");
		BaseHttpTask httpTask = new BaseHttpTask(this, false);
		httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

			@Override
			public Object dataCallback(JSONObject dataJson) throws JSONException {
				// Parsing happens here; the success callback then casts results.getObject() to the
				// MsgGroupAddedDto built by this call.
				return JsonEntityUtils.getMsgGroupAddedDto(dataJson, getLoginedUser().getUserId());
			}
		});

		httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results results) {
				MsgGroupAddedDto dto = (MsgGroupAddedDto) results.getObject();
				if(ver != dto.getVersion()) {
					getNoticeDB().setLongValue("group.added.version", dto.getVersion());
					// The response is treated as the complete set: all of the user's rows are
					// deleted before the new ones are inserted, so groups missing from the
					// response disappear locally.
					msgGroupAddedDao.deleteMultiForUser(getLoginedUser().getUserId());

					list.clear();
					list.addAll(dto.getGroupAddeds());
					msgGroupAddedDao.addMsgGroupAddedList(list);
					// Copies each avatar URL into the group table, which getView uses as its
					// fallback when a row's own URL is empty.
					for(MsgGroupAdded mg : list) {
						DBManager.getMsgGroupDaoAdapter().setUpdateGroupAvatar(mg.getAvatarUrl(), mg.getGroupId());
					}
					showNoData();
					adapter.notifyDataSetChanged(list);
				}
			}
		});

		// On failure nothing changes, so the cached list stays on screen.
		httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Results results) {
			}
		});

		Params ticket = new Params(getLoginedUser().getTicket());
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/group/getHasAddedGroup.htm";
		Params urlParams = new Params(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", getLoginedUser().getUserId());
		map.put("version", ver+"");
		Params mapParams = new Params(map);
		httpTask.execute(ticket, urlParams, mapParams);
	}

	/**
	 * Wires the clear button, focus, shade and text watcher so that typing filters the list and
	 * leaving search restores the header and count.
	 */
	private void initSearch(){
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
				// Emptying the text fires onTextChanged with an empty string, and every name
				// contains "", so all groups with non-empty names are shown again.
				keySearch.setText("");
				keySearch.clearFocus();
				shadeLayer.setVisibility(View.GONE);
				layoutGroup.setVisibility(View.VISIBLE);
			}
		});

		layoutGroup.setVisibility(View.VISIBLE);

		keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// The count header is hidden on any focus change; only the clear button or
				// showNoData makes it visible again.
				layoutGroup.setVisibility(View.GONE);
				if(hasFocus) {
					// While the field is focused and empty, the shade covers the list; it is
					// hidden once there is text to filter by.
					if(Validators.isEmpty(keySearch.getText().toString().trim())) {
						shadeLayer.setVisibility(View.VISIBLE);
					} else {
						shadeLayer.setVisibility(View.GONE);
					}
					frameHead.setVisibility(View.GONE);
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					// Undoes the 86-pixel top padding that an empty search result applies to the
					// no-data view.
					nodata.setPadding(0, 0, 0, 0);
					noticeImage.setBackgroundResource(R.drawable.not_available_group_chat);
					shadeLayer.setVisibility(View.GONE);
					frameHead.setVisibility(View.VISIBLE);
					clearSearch.setVisibility(View.GONE);
				}
			}
		});

		shadeLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap on the shade behaves like the clear button.
				if(keySearch.isFocusable()) {
					 clearSearch.performClick();
				}
			}
		});

		keySearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence w, int s, int b, int c) {
				if(Validators.isEmpty(keySearch.getText().toString().trim())) {
					shadeLayer.setVisibility(View.VISIBLE);
				} else {
					shadeLayer.setVisibility(View.GONE);
				}
				List<MsgGroupAdded> searchList = new ArrayList<>();

				// Filters from the full list into a new list each time, so deleting characters
				// widens the result again.
				if(!Validators.isEmpty(list)) {
					for(MsgGroupAdded msgGroupAdded : list) {
						String value = msgGroupAdded.getGroupName();
						if(!Validators.isEmpty(value)) {
							// Case-sensitive substring match on the trimmed input; for example
							// "ab" matches "lab group" but not "LAB". Groups with empty names
							// never match.
							if(value.contains(w.toString().trim())){//包含
								searchList.add(msgGroupAdded);
							}
						}
					}
				}
				if(searchList.size() > 0) {
					nodata.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// From here the adapter shows searchList rather than list until another
					// notifyDataSetChanged call passes list back.
					adapter.notifyDataSetChanged(searchList);
				} else {
					// No matches: the list is made INVISIBLE rather than GONE, and the no-data
					// view is pushed down 86 pixels.
					nodata.setPadding(0, 86, 0, 0);
					noticeImage.setBackgroundResource(R.drawable.not_available_group_chat);
					nodata.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	/**
	 * Chooses between the empty state and the list from the size of list; for example, 3 rows show
	 * the search bar, the list and the header "3个群聊".
	 */
	private void showNoData(){
		if(Validators.isEmpty(list)) {
			searchLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noticeImage.setBackgroundResource(R.drawable.not_available_group_chat);
			nodata.setVisibility(View.VISIBLE);
		} else {
			searchLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
			int groupsize = list.size();
			layoutGroup.setVisibility(View.VISIBLE);
			groupnumber.setText(groupsize + "个群聊");
		}

	}

	/**
	 * Renders rows straight from addeds in getView; getItem and getItemId return placeholders, so
	 * callers must not rely on them.
	 */
	private class GroupAddedAdapter extends BaseAdapter {

		private List<MsgGroupAdded> addeds;

		public GroupAddedAdapter(List<MsgGroupAdded> addeds){
			this.addeds = addeds;
		}

		@Override
		public int getCount() {
			// A null or empty backing list counts as zero rows.
			return Validators.isEmpty(addeds) ? 0 : addeds.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(GroupAddedActivity.this).inflate(R.layout.listview_item_other, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.logoIcon);
				viewHolder.name = (TextView)convertView.findViewById(R.id.nameTitle);
				viewHolder.line = convertView.findViewById(R.id.custom_divider);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Hides the divider on the last row only.
			if(getCount() - 1 == position) {
				viewHolder.line.setVisibility(View.GONE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			final MsgGroupAdded msgGroupAdded = addeds.get(position);
			if(msgGroupAdded != null) {
				// Resets the icon first because a recycled view may still hold another group's
				// image.
				viewHolder.icon.setImageResource(R.color.group_portrait_default);
				String avatarUrl = msgGroupAdded.getAvatarUrl();
				// Avatar source order: the row's own URL, then the URL stored in the group table,
				// then a local file at GROUP_PORTRAIT_PATH plus the group id; with none of these
				// the default color remains.
				if (Validators.isEmpty(avatarUrl)) {
					MsgGroup msgGroup = DBManager.getMsgGroupDaoAdapter().getGroup(msgGroupAdded.getGroupId());
					if (msgGroup != null && !Validators.isEmpty(msgGroup.getAvatarUrl())) {
						avatarUrl = msgGroup.getAvatarUrl();
					}
				}
				if (!Validators.isEmpty(avatarUrl)) {
					Glide.with(GroupAddedActivity.this).load(avatarUrl).placeholder(R.color.group_portrait_default).dontAnimate().into(viewHolder.icon);
				} else {
					String localPath = Constants.GROUP_PORTRAIT_PATH + msgGroupAdded.getGroupId();
					File file = new File(localPath);
					if(file.exists()) {
						// The file's last-modified time is part of the Glide signature, so an
						// updated file at the same path is loaded again instead of being served
						// from cache.
						Glide.with(GroupAddedActivity.this).load(file).placeholder(R.color.group_portrait_default).signature(new MediaStoreSignature("png", file.lastModified(), 0)).dontAnimate().into(viewHolder.icon);
					}
				}
				viewHolder.name.setText(msgGroupAdded.getGroupName());

				// Listeners are set on every bind so a recycled view always acts on the group it
				// currently shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						groupClick(msgGroupAdded);
					}
				});
				// Long-press removal is offered only in normal mode; in forward mode msgId is
				// fixed, so no view ever gets this listener.
				if (TextUtils.isEmpty(msgId)) {
					convertView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							DelDialogUtils.show(GroupAddedActivity.this, "从通讯录移出", new DelDialogUtils.OkOnclickListner() {
								@Override
								public void onClick(View view, DialogInterface dialog, int which) {
									delGroupInTel(msgGroupAdded, dialog);
								}
							});
							// Returning true consumes the long press so the normal click handling
							// does not run after it.
							return true;
						}
					});
				}
			}
			return convertView;
		}

		/**
		 * Swaps the adapter's reference to the given list without copying it, so later changes to
		 * that list show up on the next refresh.
		 */
		public void notifyDataSetChanged(List<MsgGroupAdded> list) {
			this.addeds = list;
			super.notifyDataSetChanged();
		}
	}

	private static class ViewHolder {

		ImageView icon;
		TextView name;
		View line;
	}

	/**
	 * Asks the server to set isAdd to 0 for this user and group; only on success are the table row
	 * and the list entry removed. The dialog is dismissed on both outcomes.
	 */
	private void delGroupInTel(final MsgGroupAdded msgGroupAdded, final DialogInterface dialog) {
		BaseHttpTask httpTask = new BaseHttpTask(this, false);

		httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results results) {
				ToastUtils.displayTextShort(GroupAddedActivity.this, "移出成功");
				msgGroupAddedDao.deleteSingle(getLoginedUser().getUserId(), msgGroupAdded.getGroupId());
				list.remove(msgGroupAdded);
				showNoData();
				adapter.notifyDataSetChanged(list);
				dialog.dismiss();
			}
		});

		httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Results results) {
				dialog.dismiss();
			}
		});

		Params ticket = new Params(getLoginedUser().getTicket());
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/group/updateIsAddValue.htm";
		Params urlParams = new Params(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", getLoginedUser().getUserId());
		map.put("groupId", msgGroupAdded.getGroupId());
		map.put("isAdd", "0");
		Params mapParams = new Params(map);
		httpTask.execute(ticket, urlParams, mapParams);
	}

	/**
	 * Stores a group holding only this id and name through addOrModifyGroup before acting, then
	 * opens the chat in normal mode or asks to forward in forward mode.
	 */
	private void groupClick(final MsgGroupAdded msgGroupAdded) {
		MsgGroup g = new MsgGroup();
		g.setId(msgGroupAdded.getGroupId());
		g.setName(msgGroupAdded.getGroupName());
		DBManager.getMsgGroupDaoAdapter().addOrModifyGroup(g);
		if (TextUtils.isEmpty(msgId)) {
			Intent intent = new Intent(GroupAddedActivity.this, ChatActivity.class);
			intent.putExtra("toType", ToType.GROUP.getValue());
			intent.putExtra("toId", msgGroupAdded.getGroupId());
			intent.putExtra("group.name", msgGroupAdded.getGroupName());
			startActivity(intent);
		} else {
			AlterDialogUtils2.show(GroupAddedActivity.this, new AlterDialogUtils2.OkOnclickListner() {
				@Override
				public void onClick(View view, DialogInterface dialog, int which) {
					// Sends msgId and the target group in a broadcast, then returns RESULT_OK with
					// FORWORD_BACK set to true to the caller and closes.
					Intent intent = new Intent("msg.client.service.broadcast");
					intent.putExtra("broadcast.type", 3);
					intent.putExtra("msg.id", msgId);
					intent.putExtra("userId", getLoginedUser().getUserId());
					intent.putExtra("toType", ToType.GROUP.getValue());
					intent.putExtra("toId", msgGroupAdded.getGroupId());
					sendBroadcast(intent);
					Intent data = new Intent();
					data.putExtra(ForwordActivity.FORWORD_BACK, true);
					setResult(RESULT_OK, data);
					dialog.dismiss();
					finish();
				}
			}, new AlterDialogUtils2.CancelOnclickListner() {
				@Override
				public void onClick(View view, DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, "确定发送给：" + msgGroupAdded.getGroupName(), "确认", "取消");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
