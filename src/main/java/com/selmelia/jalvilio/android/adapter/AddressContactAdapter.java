/*
 * Turns a mixed list of BaseMenuDto entries into contact-list rows, picking a layout and click
 * behaviour for each row from the entry's runtime type. The first constructor builds a browse-mode
 * adapter, and the second builds a choose-mode adapter that carries selection state. In choose
 * mode, selectedIds and selectedUserList are the caller's lists. Checkbox clicks on
 * SelectionMenuDto rows change them, and each change is reported through photoAreaLister. School
 * and class rows pass this state, the search word and the forward flag on to the screens they
 * open. The notifyDataSetChanged overloads swap in new data and set or reset the search state
 * before the list redraws.
 */
package com.selmelia.jalvilio.android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.AddressBookActivity;
import com.selmelia.jalvilio.android.activity.AddressBookSchoolActivity;
import com.selmelia.jalvilio.android.activity.Classes;
import com.selmelia.jalvilio.android.activity.FriendRequestActivity;
import com.selmelia.jalvilio.android.activity.GroupAddedActivity;
import com.selmelia.jalvilio.android.activity.SchoolLower;
import com.selmelia.jalvilio.android.activity.chat.ForwordActivity;
import com.selmelia.jalvilio.android.activity.lower.CityLowerActivity;
import com.selmelia.jalvilio.android.activity.lower.CountyLowerListActivity;
import com.selmelia.jalvilio.android.activity.lower.SectionsPower1ListActivity;
import com.selmelia.jalvilio.android.activity.subscription.SubscriptionActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.ActivityClazzMenuDto;
import com.selmelia.jalvilio.android.entity.ActivityMenuDto;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.OtherMenuDto;
import com.selmelia.jalvilio.android.entity.SchoolContactElement;
import com.selmelia.jalvilio.android.entity.SelectionMenuDto;
import com.selmelia.jalvilio.android.entity.SplitMenuDto;
import com.selmelia.jalvilio.android.entity.UintTXL;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.UserOwnerTypeEnum;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;

import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class AddressContactAdapter extends BaseAdapter {
	private static final String TAG = AddressContactAdapter.class.getSimpleName();
	private final Activity context;
	/**
	 * Rows to draw, one per entry, including SplitMenuDto header rows. getCount reads its size, so
	 * it must be non-null; the notifyDataSetChanged overloads replace it.
	 */
	private List<BaseMenuDto> baseMenuDtoList;
	/**
	 * Kept in step with selectedIds: every checkbox add or remove changes both lists. Both are the
	 * caller's objects, so the caller sees these changes without a copy.
	 */
	private ArrayList<EtohUser> selectedUserList;
	/**
	 * Checked against on every SelectionMenuDto draw, so it must be non-null whenever such rows
	 * are present.
	 */
	private ArrayList<String> selectedIds;
	private String msgGroupId;
	private String msgId;
	private String loginedUserId;
	/**
	 * True only through the second constructor. It shows checkboxes and makes school rows open
	 * their screen for a result.
	 */
	private boolean isChoose;
	private boolean isCircleAdd = false;
	private String circleId = "";
	private int newFriendNum;
	/**
	 * Pixel size of dimen25dp, read once per constructor and used as right padding on school row
	 * names.
	 */
	private int dp25;

	/**
	 * Users preselected before this screen opened, whose rows stay checked and locked. It defaults
	 * to an empty list, but the second constructor may store null, which the selection code checks
	 * for.
	 */
	private ArrayList<String> initIds = new ArrayList<String>();

	private boolean isFromGroupChoose = false;
	private boolean isForwordSingle = false;
	private LoginedUser loginedUser;

	/**
	 * Called after every checkbox toggle on a SelectionMenuDto row; while it is null, toggles
	 * still change the lists but nothing is told.
	 */
	private Callback2 photoAreaLister;

	/**
	 * While true, school and class rows show their right-hand arrow and a checkbox toggle redraws
	 * the whole list.
	 */
	private boolean isInSearchMode = false;
	/**
	 * Browse mode: isChoose is false and both selection lists stay null. loginedUser is kept
	 * because SchoolLower row clicks read its underOption.
	 */
	public AddressContactAdapter(Activity context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList, int newFriendNum, String loginedUserId) {
		this.context = context;
		this.loginedUser = loginedUser;
		this.baseMenuDtoList = baseMenuDtoList;
		this.isChoose = false;
		this.newFriendNum = newFriendNum;
		this.loginedUserId = loginedUserId;
		dp25 = context.getResources().getDimensionPixelSize(R.dimen.dimen25dp);
	}

	/**
	 * Choose mode: stores the selection lists and flags that school and class row clicks forward
	 * as intent extras.
	 */
	public AddressContactAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, ArrayList<EtohUser> selectedUserList, ArrayList<String> selectedIds, ArrayList<String> initIds, String msgGroupId,
			String msgId, String loginedUserId, boolean isFromGroupChoose, boolean isCircleAdd, String circleId, boolean isForwordSingle) {
		this.context = context;
		this.baseMenuDtoList = baseMenuDtoList;
		this.isChoose = true;
		this.isCircleAdd = isCircleAdd;
		this.circleId = circleId;
		this.selectedUserList = selectedUserList;
		this.selectedIds = selectedIds;
		this.initIds = initIds;
		this.msgGroupId = msgGroupId;
		this.msgId = msgId;
		this.loginedUserId = loginedUserId;
		this.isFromGroupChoose = isFromGroupChoose;
		this.isForwordSingle = isForwordSingle;
		dp25 = context.getResources().getDimensionPixelSize(R.dimen.dimen25dp);
	}

	@Override
	public int getCount() {
		return baseMenuDtoList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row is built by drawItem, which ignores recycling.
		return drawItem(position, convertView, parent);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a new view on every call and never reuses convertView, so each row's listeners are
	 * created fresh for the current entry. The instanceof chain picks one branch per entry; an
	 * entry of none of these types returns convertView as it was passed in.
	 */
	private View drawItem(int position, View convertView, ViewGroup parent) {
		// Start time for the per-row timing written to the debug log at the end.
		long s = System.currentTimeMillis();
		BaseMenuDto temp = baseMenuDtoList.get(position);
		if (temp instanceof OtherMenuDto) {
			convertView = LayoutInflater.from(context).inflate(R.layout.top_layout, null);
			RelativeLayout addFriendLayout = (RelativeLayout) convertView.findViewById(R.id.addFriendLyout);
			RelativeLayout chatGroupLayout = (RelativeLayout) convertView.findViewById(R.id.chatGroupLayout);
			RelativeLayout subscriptionLyout = (RelativeLayout) convertView.findViewById(R.id.subscriptionLyout);
			Button newUnread = (Button) convertView.findViewById(R.id.newUnread);
			View customDivider = convertView.findViewById(R.id.custom_divider);

			// The badge is set only for a positive count; for zero, the button keeps the
			// visibility from the layout.
			if (newFriendNum > 0) {
				newUnread.setText("" + newFriendNum);
				newUnread.setVisibility(View.VISIBLE);
			}

			addFriendLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, FriendRequestActivity.class);
					// Request code 31 comes back to the host activity's onActivityResult.
					context.startActivityForResult(intent, 31);
				}
			});

			chatGroupLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GroupAddedActivity.class);
					context.startActivity(intent);
				}
			});

			subscriptionLyout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SubscriptionActivity.class);
					context.startActivity(intent);
				}
			});
		} else if (temp instanceof UintTXL) {
			convertView = LayoutInflater.from(context).inflate(R.layout.class_item, null);
			TextView nameTitle = (TextView) convertView.findViewById(R.id.adressList);
			View customDivider = convertView.findViewById(R.id.custom_divider);

			nameTitle.setText("单位通讯录");
		} else if (temp instanceof SchoolContactElement) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_other, null);
			ImageView logoIcon = (ImageView) convertView.findViewById(R.id.logoIcon);
			ImageView rightView = (ImageView) convertView.findViewById(R.id.rightImageView);
			if (isInSearchMode) {
				rightView.setVisibility(View.VISIBLE);
			}else{
				rightView.setVisibility(View.GONE);
			}
			logoIcon.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.address_school_icon));

			TextView nameTitle = (TextView) convertView.findViewById(R.id.nameTitle);
			final SchoolContactElement sce = (SchoolContactElement) temp;

			// Leaves dp25 pixels free at the right end of the name text.
			nameTitle.setPadding(0, 0, dp25, 0);
			nameTitle.setText(sce.getViewName());
			View customDivider = convertView.findViewById(R.id.custom_divider);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AddressBookSchoolActivity.class);
					intent.putExtra("deptName", sce.getViewName());
					intent.putExtra("schoolId", sce.getSchoolId());
					intent.putExtra("deptId", sce.getDeptId());
					intent.putExtra("isFirst", true);
					intent.putExtra(ForwordActivity.FORWORD_SINGLE, isForwordSingle);
					// searchWord is null until a notifyDataSetChanged overload sets it, and ""
					// after any overload that resets search.
					intent.putExtra("search.key", searchWord);
					// In choose mode, the selection lists and ids go along so the school screen
					// can keep adding to them, and its result returns under SCHOOL_MEMBER_CODE.
					if (isChoose) {
						intent.putExtra("isAdd", isChoose);
						if (isCircleAdd) {
							intent.putExtra("is_circle_add", isCircleAdd);
							intent.putExtra("circleId", circleId);
						}
						intent.putExtra("selectedUserList", selectedUserList);
						intent.putExtra("msgGroupId", msgGroupId);
						intent.putExtra("msgId", msgId);
						intent.putStringArrayListExtra("selectedIds", selectedIds);
						intent.putStringArrayListExtra("initIds", initIds);
						context.startActivityForResult(intent, AddressBookActivity.SCHOOL_MEMBER_CODE);
					} else {
						context.startActivity(intent);
					}
				}
			});
		} else if (temp instanceof SchoolLower) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_other, null);
			ImageView logoIcon = (ImageView) convertView.findViewById(R.id.logoIcon);
			TextView nameTitle = (TextView) convertView.findViewById(R.id.nameTitle);
			View customDivider = convertView.findViewById(R.id.custom_divider);
			logoIcon.setBackgroundResource(R.drawable.lower_image);
			nameTitle.setText("下级联系人");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// underOption picks the target: 0 shows a notice dialog, and 1, 2 and 3 open
					// three different lower-level screens. Any other value makes the click do
					// nothing.
					if (loginedUser.getUnderOption() == 0) {
						CommonDialogUtils.show(context, "你没有查看权限，若需查看请联系单位管理员获取权限", null, null, null, null, null, "知道了", new CommonDialogUtils.NeutralOnclickListner() {
							@Override
							public void onClick(View v, DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					} else if (loginedUser.getUnderOption() == 1) {
						Intent intent = new Intent(context, CityLowerActivity.class);
						context.startActivity(intent);
					} else if (loginedUser.getUnderOption() == 2) {
						Intent intent = new Intent(context, CountyLowerListActivity.class);
						intent.putExtra("mainPowerValue", true);
						context.startActivity(intent);
					} else if (loginedUser.getUnderOption() == 3) {
						Intent intent = new Intent(context, SectionsPower1ListActivity.class);
						context.startActivity(intent);
					}
				}
			});
		} else if (temp instanceof Classes) {
			convertView = LayoutInflater.from(context).inflate(R.layout.class_item, null);
			TextView nameTitle = (TextView) convertView.findViewById(R.id.adressList);
			View customDivider = convertView.findViewById(R.id.custom_divider);

			nameTitle.setText("班级通讯录");
		} else if (temp instanceof ActivityClazzMenuDto) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_txl_item, null);
			convertView.setBackgroundResource(R.drawable.btn_l_body2);
			ImageView rightView = (ImageView) convertView.findViewById(R.id.rightImageView);
			if (isInSearchMode) {
				rightView.setVisibility(View.VISIBLE);
			}else{
				rightView.setVisibility(View.GONE);
			}
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.portraitImageView = (ImageView) convertView.findViewById(R.id.portraitImageView);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			final ActivityClazzMenuDto dto = (ActivityClazzMenuDto) temp;

			// The icon URL from the stored class record for this user comes first. If the record
			// is missing or its URL is empty, getCacheIcon tries the URL on the dto and then the
			// default logo.
			Clazz clazz = DBManager.getClazzDaoAdapter().getClazzInfo(loginedUserId, dto.getClazz().getId());
			if (clazz != null) {
				// Null is turned into "" so that one isEmpty check covers both cases.
				String iconUrl = (clazz.getClazzIconUrl() == null) ? "" : clazz.getClazzIconUrl();
				if (!TextUtils.isEmpty(iconUrl)) {
					BitmapUtils.loadImg4Url(context, viewHolder.portraitImageView, iconUrl, ImageEnums.AVATAR_SMALL);
				} else {
					getCacheIcon(viewHolder, dto);
				}
			} else {
				getCacheIcon(viewHolder, dto);
			}

			viewHolder.nameText.setText(dto.getClazz().getName());
			View customDivider = convertView.findViewById(R.id.custom_divider);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, dto.getActivityClass());
					intent.putExtra("groupId", dto.getClazz().getId());
					intent.putExtra("groupName", dto.getClazz().getName());
					intent.putExtra("search.key", searchWord);
					intent.putExtra(ForwordActivity.FORWORD_SINGLE, isForwordSingle);
					// setFlags replaces all flags on the intent. NO_USER_ACTION stops the current
					// activity from being told the user moved away.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					// The dto bundle is added after the fixed extras, so any key it shares with
					// them, such as groupId, wins.
					if (dto.getBundle() != null) {
						intent.putExtras(dto.getBundle());
					}

					// Class rows decide on forwarding with isFromGroupChoose, not isChoose, and
					// their result returns under CLASS_MEMBER_CODE.
					if (isFromGroupChoose) {
						intent.putExtra("calss_mul", isFromGroupChoose);
						if (isCircleAdd) {
							intent.putExtra("is_circle_add", isCircleAdd);
							intent.putExtra("circleId", circleId);
						}
						intent.putExtra("selectedUserList", selectedUserList);
						intent.putExtra("msgGroupId", msgGroupId);
						intent.putExtra("msgId", msgId);
						intent.putStringArrayListExtra("selectedIds", selectedIds);
						intent.putStringArrayListExtra("initIds", initIds);
						context.startActivityForResult(intent, AddressBookActivity.CLASS_MEMBER_CODE);
					} else {
						context.startActivity(intent);
					}
				}
			});
		} else if (temp instanceof ActivityMenuDto) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_txl_item, null);
			convertView.setBackgroundResource(R.drawable.btn_l_body2);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.portraitImageView = (ImageView) convertView.findViewById(R.id.portraitImageView);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			viewHolder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.selectCheckBox);
			
			viewHolder.subText = (TextView) convertView.findViewById(R.id.subText);
			View customDivider = convertView.findViewById(R.id.custom_divider);
			// The checkbox only mirrors choose mode here; it gets no listener, so a tap on the row
			// always opens the dto's activity.
			if (isChoose) {
				viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectCheckBox.setVisibility(View.GONE);
			}

			final ActivityMenuDto dto = (ActivityMenuDto) temp;
			String url = dto.getUser().getHeadIconUrl();
			// An empty or missing head icon URL falls back to the bundled default avatar.
			if (Validators.isEmpty(url)) {
				viewHolder.portraitImageView.setImageResource(R.drawable.avatar_default_80);
			} else {
				BitmapUtils.loadImg4Url(context, viewHolder.portraitImageView, url, ImageEnums.AVATAR_SMALL);
			}
			String realName = dto.getUser().getName();
			String fullName = realName;
			
			String subInfo = dto.getUser().getSubInfo();
			// The sub line appears only when subInfo is non-empty. It reads as the owner-type
			// prefix, a colon and subInfo, e.g. prefix "X" and subInfo "Y" give "X:Y".
			if(!Validators.isEmpty(subInfo)){
				viewHolder.subText.setVisibility(View.VISIBLE);
				viewHolder.subText.setText(UserOwnerTypeEnum.getSubInfoPre(dto.getUser().getOwnerType()) + ":" + subInfo);
			}

			// The shown name comes from RemarkNameUtil.getShowName, keyed by the viewer's id and
			// this user's id, with the real name passed in.
			viewHolder.nameText.setText(RemarkNameUtil.getShowName(loginedUserId, dto.getUser().getUserId(), fullName));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, dto.getActivityClass());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					if (dto.getBundle() != null) {
						intent.putExtras(dto.getBundle());
					}
					context.startActivity(intent);
				}
			});
		} else if (temp instanceof SelectionMenuDto) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_txl_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.portraitImageView = (ImageView) convertView.findViewById(R.id.portraitImageView);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			viewHolder.subText = (TextView) convertView.findViewById(R.id.subText);
			viewHolder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.selectCheckBox);
			viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
			// Caps the name width at DisplayUtils.getRealPx(context, 450) so that a long name
			// cannot push the other views off the row.
			viewHolder.nameText.setMaxWidth(DisplayUtils.getRealPx(context, 450));
			View customDivider = convertView.findViewById(R.id.custom_divider);
			if (isChoose) {
				viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectCheckBox.setVisibility(View.GONE);
			}

			final SelectionMenuDto dto = (SelectionMenuDto) temp;
			String url = dto.getUser().getHeadIconUrl();
			if (Validators.isEmpty(url)) {
				viewHolder.portraitImageView.setImageResource(R.drawable.avatar_default_80);
			} else {
				BitmapUtils.loadImg4Url(context, viewHolder.portraitImageView, url, ImageEnums.AVATAR_SMALL);
			}
			String realName = dto.getUser().getName();
			String fullName = realName;
			
			String subInfo = dto.getUser().getSubInfo();
			if(!Validators.isEmpty(subInfo)){
				viewHolder.subText.setVisibility(View.VISIBLE);
				viewHolder.subText.setText(UserOwnerTypeEnum.getSubInfoPre(dto.getUser().getOwnerType()) + ":" + subInfo);
			}

			viewHolder.nameText.setText(RemarkNameUtil.getShowName(loginedUserId, dto.getUser().getUserId(), fullName));
			// 已选中的人的处理
			if (dto.getUser() != null && selectedIds.contains(dto.getUser().getUserId())) {
				viewHolder.selectCheckBox.setChecked(true);
			} else {
				viewHolder.selectCheckBox.setChecked(false);
			}
			// 初始化已选中不能取消
			boolean isInit = false;
			if (initIds != null && initIds.contains(dto.getUser().getUserId())) {
				isInit = true;
			}
			// A preselected user's box is disabled and both listeners are cleared, so neither a
			// box tap nor a row tap can change the selection.
			if (isInit) {
				viewHolder.selectCheckBox.setEnabled(false);
				viewHolder.selectCheckBox.setOnClickListener(null);
				convertView.setOnClickListener(null);
			} else {
				// 自己不能取消
				if (loginedUserId.equals(dto.getUser().getUserId())) {
					viewHolder.selectCheckBox.setChecked(true);
					viewHolder.selectCheckBox.setEnabled(false);
					viewHolder.selectCheckBox.setOnClickListener(null);
					convertView.setOnClickListener(null);
				} else {
					// By the time onClick runs, the CheckBox has already flipped, so isChecked
					// gives the new state. isAdd becomes "1" for an add and "0" for a removal. It
					// stays "" when the lists already matched, and the callback still runs in that
					// case.
					viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String isAdd = "";
							CheckBox btn = (CheckBox) v;
							if (btn.isChecked()) {
								if (!selectedIds.contains(dto.getUser().getUserId())) {
									isAdd = "1";
									selectedUserList.add(dto.getUser());
									selectedIds.add(dto.getUser().getUserId());
								}
							} else {
								if (selectedIds.contains(dto.getUser().getUserId())) {
									isAdd = "0";
									// On ArrayList<EtohUser>, remove(Object) matches by equals.
									// The String argument on the next line also picks
									// remove(Object), not the index form.
									selectedUserList.remove(dto.getUser());
									selectedIds.remove(dto.getUser().getUserId());
								}
							}

							// Reports the entry, the change flag and the new selection count. The
							// search-mode redraw happens only when a callback is set.
							if (photoAreaLister != null) {
								photoAreaLister.callback(dto, isAdd, selectedIds.size());
								if(isInSearchMode){
									notifyDataSetChanged();
								}
							}
						}
					});
					// A tap on the row body calls performClick on the checkbox, so row taps and
					// box taps go through the same toggle listener.
					final CheckBox checkBox = viewHolder.selectCheckBox;
					final boolean finalIsInit = isInit;
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (finalIsInit) {
								return;
							}
							checkBox.performClick();
						}
					});
				}
			}
		} else if (temp instanceof SplitMenuDto) {
			// The split layout's root view is a TextView itself, so the inflated view is cast and
			// filled directly.
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_split, null);
			SplitMenuDto splitMenuDto = (SplitMenuDto) temp;
			TextView textView = (TextView) convertView;
			textView.setText(splitMenuDto.getName());
		}

		// Logs how many milliseconds this row took to build, from the time taken at the start.
		LogUtils.debug(TAG, "好友列表:position." + position + "耗时:" + (System.currentTimeMillis() - s) + "毫秒");
		return convertView;
	}

	/**
	 * Uses the dto's own class icon URL if it has one; otherwise it sets the skinned default class
	 * logo as the background.
	 */
	private void getCacheIcon(ViewHolder viewHolder, ActivityClazzMenuDto dto) {
		if (dto.getClazz() != null && !TextUtils.isEmpty(dto.getClazz().getClazzIconUrl())) {
			BitmapUtils.loadImg4Url(context, viewHolder.portraitImageView, dto.getClazz().getClazzIconUrl(), ImageEnums.AVATAR_SMALL);
		} else {
			viewHolder.portraitImageView.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.class_list_logo));
		}
	}

	/**
	 * Holds one row's views only while drawItem builds it; it is never attached to the view as a
	 * tag.
	 */
	private class ViewHolder {
		TextView nameText;
		TextView subText;
		ImageView portraitImageView;
		CheckBox selectCheckBox;
	}

	/**
	 * Hides the given view when the next entry is a SplitMenuDto. The last position has no next
	 * entry and is left as it is.
	 */
	private void showLatestLineInEveryArea(View convertView, int position) {
		if (position != baseMenuDtoList.size() - 1) {
			BaseMenuDto baseMenuDtoNext = baseMenuDtoList.get(position + 1);
			if (baseMenuDtoNext instanceof SplitMenuDto) {
				convertView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Every overload sets fields and then calls the base notifyDataSetChanged. All of them reset
	 * isInSearchMode to false and searchWord to "", except the one that takes search values.
	 */
	public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList) {
		this.baseMenuDtoList = baseMenuDtoList;
		this.isInSearchMode = false;
		this.searchWord = "";
		super.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, int newFriendNum) {
		this.baseMenuDtoList = baseMenuDtoList;
		this.newFriendNum = newFriendNum;
		this.isInSearchMode = false;
		this.searchWord = "";

		super.notifyDataSetChanged();
	}
	
	/**
	 * Search term passed to school and class screens as "search.key". It is null until one of the
	 * overloads below assigns it.
	 */
	private String searchWord;
	/**
	 * The only overload that turns search mode on, setting the arrows and the redraw after a
	 * toggle. Pass false and "" to leave search.
	 */
	public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, boolean isInSearchMode, String searchWord) {
		this.baseMenuDtoList = baseMenuDtoList;
		this.isInSearchMode = isInSearchMode;
		this.searchWord = searchWord;

		super.notifyDataSetChanged();
	}

	/**
	 * Only the user id is taken. The loginedUser field that SchoolLower row clicks read is left as
	 * it was.
	 */
	public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, LoginedUser loginedUser) {
		this.baseMenuDtoList = baseMenuDtoList;
		this.loginedUserId = loginedUser.getUserId();
		this.isInSearchMode = false;
		this.searchWord = "";

		super.notifyDataSetChanged();
	}

	/**
	 * Updates only the new-friend badge count and keeps the current rows.
	 */
	public void notifyDataSetChanged(int newFriendNum) {
		this.newFriendNum = newFriendNum;
		this.isInSearchMode = false;
		this.searchWord = "";

		super.notifyDataSetChanged();
	}

	/**
	 * Replaces the shared selection lists, so later checkbox toggles change these new lists and
	 * not the earlier ones.
	 */
	public void notifyDataSetChanged(ArrayList<String> selectedIds, ArrayList<EtohUser> selectedUsers) {
		this.selectedIds = selectedIds;
		this.selectedUserList = selectedUsers;
		this.isInSearchMode = false;
		this.searchWord = "";

		super.notifyDataSetChanged();
	}

	/**
	 * The listener set here is called on each checkbox toggle and decides whether search mode
	 * redraws.
	 */
	public void setPhotoAreaLister(Callback2 photoAreaLister) {
		this.photoAreaLister = photoAreaLister;
	}

}
