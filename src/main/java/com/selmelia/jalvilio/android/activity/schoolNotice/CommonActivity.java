/*
 * Lets the user pick from three fixed school-wide recipient groups and reports the choice back
 * inside the app by broadcast. onCreate builds the groups, preselects any ids passed in
 * "sendUserList", and then wires up the list, the select-all toggle and the confirm button. The
 * selection lives in selectedUser. Each selected contact also gets a green label in a horizontal
 * strip, and nameMap tracks those labels by contact id. The list checkboxes, the select-all button
 * and tapping a label each update both the selection and the labels, so the two stay in step.
 * Confirming turns the selection into owner-type codes, sends the broadcast and finishes the
 * activity.
 */
package com.selmelia.jalvilio.android.activity.schoolNotice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeContact;
import com.selmelia.jalvilio.android.enums.NoticeAuthEnum;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 常用联系人
 * 
 */
public class CommonActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@InjectView(R.id.nameArea)
	private RelativeLayout nameArea;

	@InjectView(R.id.listView)
	private ListView contactListView;

	@InjectView(R.id.rightBtn2)
	private Button rightBtn;

	@InjectView(R.id.receiverHscrollView)
	private HorizontalScrollView receiverHscrollView;// 接收人滑动区域

	@InjectView(R.id.receiverLayout)
	private LinearLayout receiverLayout;// 接收人显示区域

	@InjectView(R.id.entryBtn)
	private Button okBtn;

	/**
	 * Created in initList before refreshNameLayout, which registers its name-area callback, so
	 * that order must be kept.
	 */
	private ContactAdapter mContactAdapter;
	private ArrayList<OfficeContact> contactList = new ArrayList<OfficeContact>();
	/**
	 * Membership checks here use OfficeContact equality through contains, indexOf and remove, not
	 * a comparison of ids.
	 */
	private ArrayList<OfficeContact> selectedUser = new ArrayList<OfficeContact>();
	/**
	 * Maps a contact id to its label in receiverLayout, so a contact never gets two labels and its
	 * label can be found again for removal.
	 */
	private HashMap<String, View> nameMap = new HashMap<String, View>();
	
	protected ArrayList<String> initUser = new ArrayList<String>();

	private String currName;

	private int width;// 名称区 名称所占宽度
	private int marginLeft;// 名称区 名称间距
	private int paddingLeft;// 名称区 名称左间距
	private int paddingTop;// 名称区 名称上间距

	/**
	 * Collects the owner-type codes joined into "ownerTypes" on confirm.
	 */
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_receiver);
		
		// Converts the label width and spacing from dp to pixels once, before any label is built
		// by addLabel.
		width = (int) DisplayUtils.getPxByDp(CommonActivity.this, 79);
		marginLeft = (int) DisplayUtils.getPxByDp(CommonActivity.this, 6);
		paddingLeft = (int) DisplayUtils.getPxByDp(CommonActivity.this, 6);
		paddingTop = (int) DisplayUtils.getPxByDp(CommonActivity.this, 5);
		// The three groups must exist before the initial ids below are matched against them.
		getData(); 
		
		//找出初始值
		initUser = getIntent().getStringArrayListExtra("sendUserList");
		// Ids are matched against contact ids, and the contains guard keeps a contact from being
		// selected twice when the extra repeats an id.
		if(!Validators.isEmpty(initUser) && initUser.size() > 0) {
			for(OfficeContact o: contactList) {
				if(initUser.contains(o.getId())) {
					if(!selectedUser.contains(o)) {
						selectedUser.add(o);
					}
				}
			}
		}
		
		// Runs after preselection so that refreshNameLayout draws labels for the contacts passed
		// in.
		init();
	}

	private void init() {
		// initList reads currName from the intent, so it must run before initTitle picks the
		// title.
		initList();
		initTitle();
	}

	private void initTitle() {
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonActivity.this.finish();
			}
		});
		// Uses the "title" extra when one was given, otherwise the default heading.
		if (Validators.isEmpty(currName)) {
			title.setText("常用联系人");
		} else {
			title.setText(currName);
		}

		// 显示全选按钮
		rightBtn.setText("全选");

		rightBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(Validators.isEmpty(contactList)) {
					return;
				}
				// Acts as a toggle. If any selectable contact is still unselected, everything gets
				// selected. Otherwise everything is cleared. For example, with one of three
				// selected, the first loop finds an unselected contact, so all three end up
				// selected.
				boolean isSelectAll = false;
				for(OfficeContact contact : contactList) {
					if(contact.isSelectEnable() && !selectedUser.contains(contact)) {
						isSelectAll = true;
						break;
					}
				}
				for(OfficeContact contact : contactList) {
					if(contact.isSelectEnable()){
						if(isSelectAll) {
							if(!selectedUser.contains(contact)) {
								selectedUser.add(contact);
							}
						} else {
							// When deselecting, the labels are removed directly here, because this
							// path does not go through the adapter's name-area callback.
							if(selectedUser.contains(contact)) {
								selectedUser.remove(contact);
								TextView nameView = (TextView) nameMap.get(contact.getId());
								receiverLayout.removeView(nameView);
								nameMap.remove(contact.getId());
							}							
						}
					}
				}				
				
				mContactAdapter.notifyDataSetChanged(contactList);
				if(isSelectAll) {
					// Adds labels only for contacts that nameMap does not already hold, so
					// existing labels are kept.
					addNameArea();
				}					
				updateSelectCount();
			}
		});
	}

	private void initList() {
		Intent intent = getIntent();
		if(intent!=null){
			currName = intent.getStringExtra("title");
		}
		receiverHscrollView.setSmoothScrollingEnabled(true);
		nameArea.setVisibility(View.VISIBLE);
		updateSelectCount();
		mContactAdapter = new ContactAdapter(contactList);
		contactListView.setAdapter(mContactAdapter);
		refreshNameLayout();
		mContactAdapter.notifyDataSetChanged(contactList);
		updateRightBtn();
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stays a guard even though setBtnEnable disables the button at zero, and it shows
				// a toast in that case.
				if (selectedUser.size() > 0) {

					// Three selected means all the groups, which is encoded as the single code
					// "0". Otherwise teachers and head teachers each add "2" and parents add "3",
					// so teachers plus parents gives "2,3" and teachers plus head teachers gives
					// "2,2".
					if(selectedUser.size() == 3) {  //全选
			    		list.add("0");
			    	}else{ //有选择
			    		for (OfficeContact officeContact : selectedUser) {
				    		if(officeContact.getName().equals("全校老师") || officeContact.getName().equals("全校班主任")) {
				    			list.add("2");
				    		} 
				    		if(officeContact.getName().equals("全校家长")) {
				    			list.add("3");
				    		}
				    	}
			    	}
					
					
					Intent intent = new Intent("school.select.user");
					intent.putExtra("selectContactList", selectedUser);
					intent.putExtra("noticeObjectType", ""+ NoticeAuthEnum.COMMON.getValue());
					intent.putExtra("ownerTypes", StringUtils.join(list.iterator(), ","));//字符串拼接逗号分隔
					// Limits delivery of the "school.select.user" broadcast to receivers in this
					// app's own package.
					intent.setPackage(getPackageName());
					
			    	sendBroadcast(intent);
					finish();
				} else {
					ToastUtils.displayTextShort(CommonActivity.this, "请选择接收人！");
				}
			}
		});
		
	}
	
	/**
	 * Builds the fixed, always-selectable groups with ids "1" to "3" and no sub-levels.
	 */
	private void getData() {
		OfficeContact contact = new OfficeContact();
		contact.setId("1");
		contact.setName("全校老师");
		contact.setHasNext(false);
		contact.setSelectEnable(true);
		contactList.add(contact);
		
		contact = new OfficeContact();
		contact.setId("2");
		contact.setName("全校家长");
		contact.setHasNext(false);
		contact.setSelectEnable(true);
		contactList.add(contact);
		
		contact = new OfficeContact();
		contact.setId("3");
		contact.setName("全校班主任");
		contact.setHasNext(false);
		contact.setSelectEnable(true);
		contactList.add(contact);
	}

	/**
	 * 设置按钮是否可用
	 */
	protected void setBtnEnable(int chooseNum, Button btn) {
		// Disables the button when nothing is chosen and enables it for any positive count.
		if (chooseNum == 0) {
			btn.setEnabled(false);
		} else {
			btn.setEnabled(true);
		}
	}

	private void updateSelectCount() {
		if (Validators.isEmpty(selectedUser)) {
			okBtn.setText("确定");
		} else {
			// Shows the count in the label, for example "确定(2)" with two contacts selected.
			okBtn.setText("确定(" + selectedUser.size() + ")");
		}

		setBtnEnable(selectedUser.size(), okBtn);
	}

	private void updateRightBtn() {
		// Shows select-all only when at least one contact can be selected, and hides it when the
		// list is empty.
		if (!Validators.isEmpty(contactList)) {
			boolean isShow = false;
			for (OfficeContact contact : contactList) {
				if (contact.isSelectEnable()) {
					isShow = true;
					break;
				}
			}
			if (isShow) {
				rightBtn.setVisibility(View.VISIBLE);
			} else {
				rightBtn.setVisibility(View.GONE);
			}
		} else {
			rightBtn.setVisibility(View.GONE);
		}
	}

	public class ContactAdapter extends BaseAdapter {

		private ArrayList<OfficeContact> contactList;
		private Callback2 nameAreaLister;

		public ContactAdapter(ArrayList<OfficeContact> contactList) {
			this.contactList = contactList;
		}

		/**
		 * Swaps in the list and then redraws. The no-argument BaseAdapter version only redraws.
		 */
		public void notifyDataSetChanged(ArrayList<OfficeContact> contacts) {
			this.contactList = contacts;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return Validators.isEmpty(contactList) ? 0 : contactList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// No item object or stable id is provided, so the rows rely only on getView.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
 
		@Override
		public View getView(int index, View view, ViewGroup arg2) {
			// Inflates a fresh row on every call instead of reusing the convertView, so each row's
			// listeners are bound to its current contact.
			View v = LayoutInflater.from(CommonActivity.this).inflate(R.layout.listview_item_common, null);

			RelativeLayout contactItem = (RelativeLayout) v
					.findViewById(R.id.contactItem);
			final CheckBox selectBox = (CheckBox) v
					.findViewById(R.id.checkBtn);
			final TextView name = (TextView) v.findViewById(R.id.choose_name);
			ImageView rightArrow = (ImageView) v.findViewById(R.id.rightArrow);
			final OfficeContact officeContact = contactList.get(index);
			name.setText(officeContact.getName());
			if (officeContact != null) {
				v.setVisibility(View.VISIBLE);
				selectBox.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.GONE);
				// 设置checkBox的选中状态
				int selectIndex = selectedUser.indexOf(officeContact);
				// A row is checked only when an equal contact is in selectedUser and its type also
				// matches.
				if (selectIndex != -1 && selectedUser.get(selectIndex).getType() == officeContact.getType()) {
					selectBox.setChecked(true);
				} else {
					selectBox.setChecked(false);
				}
				selectBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String isAdd;
						// The CheckBox has already toggled when onClick runs, so isChecked gives
						// the new state, and "1" or "0" tells the callback to add or remove a
						// label.
						if (!selectBox.isChecked()) {
							isAdd = "0";
							selectedUser.remove(officeContact);
						} else {
							isAdd = "1";
							selectedUser.add(officeContact);
						}
						updateSelectCount();

						if (nameAreaLister != null) {
							nameAreaLister.callback(officeContact, isAdd, selectedUser.size());
						}

					}
				});

				// 单击背景也可以进行单击选择操作
				contactItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Forwards a row tap to the checkbox, so both go through the same toggle
						// and callback.
						selectBox.performClick();
					}
				});
			} else {
				v.setVisibility(View.GONE);
			}
			return v;
		}

		public void setNameAreaLister(Callback2 nameAreaLister) {
			this.nameAreaLister = nameAreaLister;
		}

	}

	/*
	 * 刷新滚动名称区
	 */
	private void refreshNameLayout() {
		receiverHscrollView.setSmoothScrollingEnabled(true);
		// Clears any labels first, so the labels for the current selection are rebuilt from an
		// empty strip.
		receiverLayout.removeAllViews();

		addNameArea();

		mContactAdapter.setNameAreaLister(new Callback2() {

			@Override
			public void callback(Object... params) {
				final OfficeContact user = (OfficeContact) params[0];
				final String isAdd = (String) params[1];

				// Label changes are posted to handler, so they run after the click handler
				// returns.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (isAdd.equals("1")) {

							TextView textView = addLabel(width, marginLeft, paddingLeft, paddingTop,
									paddingLeft, paddingTop, user.getName());

							addClickEvent(textView, user);
							// The label is built before this check, but it is only stored and
							// added when the contact has no label yet.
							if (!nameMap.containsKey(user.getId())) {
								nameMap.put(user.getId(), textView);
								receiverLayout.addView(textView);
							}
						} else if (isAdd.equals("0")) {
							TextView nameView = (TextView) nameMap.get(user.getId());
							receiverLayout.removeView(nameView);
							nameMap.remove(user.getId());
						}

						setBtnEnable(selectedUser.size(), okBtn);
					}
				});

				// Waits 200 ms, then scrolls the strip in proportion to the number selected, using
				// dp10 times 158 divided by 10 in integer arithmetic, so the newest labels come
				// into view.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						receiverHscrollView
								.scrollTo(dp10 * 158 / 10 * selectedUser
										.size(), 0);
					}
				}, 200);
			}
		});
	}

	/**
	 * Adds labels only for selected contacts that have none yet, so it can be called again without
	 * making duplicates.
	 */
	private void addNameArea() {
		for (final OfficeContact e : selectedUser) {
			if (nameMap.get(e.getId()) == null) {
				TextView textView = addLabel(width, marginLeft, paddingLeft, paddingTop, paddingLeft,
						paddingTop, e.getName());

				addClickEvent(textView, e);

				if (!nameMap.containsKey(e.getId())) {
					nameMap.put(e.getId(), textView);
					receiverLayout.addView(textView);
				}
			}
		}

		setBtnEnable(selectedUser.size(), okBtn);

		// 自动滑动到相应位置
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				receiverHscrollView.scrollTo(dp10 * 158 / 10 * selectedUser.size(), 0);
			}
		}, 5);

	}

	private void addClickEvent(TextView textView, final OfficeContact e) {
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a label deselects its contact, and the list redraw unticks the matching
				// checkbox.
				selectedUser.remove(e);
				receiverLayout.removeView(v);
				nameMap.remove(e.getId());

				updateSelectCount();
				mContactAdapter.notifyDataSetChanged();
			}

		});
	}

	private TextView addLabel(int width, int marginLeft, int paddingLeft, int paddingTop, int paddingRight,
			int paddingBottom, String text) {
		TextView textView = new TextView(CommonActivity.this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(marginLeft, 0, 0, 0);
		textView.setLayoutParams(layoutParams);
		textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		// Text whose getRealLength is over 8 is shortened with cutOut to 12 with "..." appended.
		// Single-line end ellipsizing then trims anything the fixed width still cannot fit.
		textView.setText(StringUtil.getRealLength(text) > 8 ? StringUtil.cutOut(text, 12, "...") : text);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(R.drawable.receiver_green);
		return textView;
	}
}
