/*
 * Renders a department contact list in which each row is a BaseMenuDto, and the row's concrete
 * type picks both its layout and what a tap does. Header rows open friend-request, group and
 * subscription screens. School and class rows open sub-screens, and in the selection flows they
 * forward the shared selection lists and ask for a result. Checkbox rows add users to or remove
 * them from selectedIds and selectedUserList in place, then report each change through the
 * registered Callback2. The notifyDataSetChanged overloads replace data or state and redraw; every
 * overload except the three-argument one also turns search mode off.
 */
package com.selmelia.jalvilio.android.activity.schoolNotice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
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
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils.NeutralOnclickListner;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;

import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * A list adapter that builds each row from scratch in drawItem, branching on the row object's
 * type; it holds the selection lists shared with the hosting activity.
 */
public class DeptAddressContactAdapter extends BaseAdapter {
    private static final String TAG = DeptAddressContactAdapter.class.getSimpleName();
    /**
     * Kept as an Activity rather than a plain Context so that rows can call startActivityForResult
     * and the results come back to the hosting screen.
     */
    private final Activity context;
    private List<BaseMenuDto> baseMenuDtoList;
    /**
     * Unread friend-request count; the header row shows it as a badge only when it is above zero.
     */
    private int newFriendNum;
    
    /**
     * Stays null until notifyDataSetChanged(List, LoginedUser) is called, and the lower-contacts
     * row reads it when tapped.
     */
    private LoginedUser loginedUser;
    
    /**
     * The constructor sets this to true and nothing else in the class assigns it, so the
     * choose-mode branches are the ones that run.
     */
    private boolean isChoose;// 是否是选择
    
    /**
     * The constructor stores these references without copying them, so the checkbox handler's add
     * and remove calls change the same lists the caller passed in.
     */
    private ArrayList<EtohUser> selectedUserList;
    private ArrayList<String> selectedIds;
    /**
     * Users already in the target. Their rows are drawn ticked and locked, and a null value is
     * tolerated when the rows are drawn.
     */
    private ArrayList<String> initIds = new ArrayList<String>();
    /**
     * Pixel size of the 25dp dimension resource, read once at construction.
     */
    private int dp25;
    /**
     * When true, class rows forward the selection and wait for a result instead of simply opening
     * the class screen.
     */
    private boolean isFromGroupChoose = false;
    private boolean isCircleAdd = false;
    private String circleId = "";
    private String msgGroupId;
    private String msgId;
    /**
     * Forwarded to every sub-screen under ForwordActivity.FORWORD_SINGLE.
     */
    private boolean isForwordSingle = false;
    
    // 搜索的关键字
    private String searchWord;
    
    /**
     * Used to resolve remark names, to look up class records and to lock the viewer's own row.
     * Selection rows call equals on it, so it must be non-null by then.
     */
    private String loginedUserId;
    
    /**
     * Shows the arrow on class rows and makes a checkbox toggle redraw the list.
     */
    private boolean isInSearchMode = false;
    
    /**
     * Both selection lists, initIds and the message and circle ids are stored as given. Only the
     * dimension lookup touches resources here.
     */
    public DeptAddressContactAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, ArrayList<EtohUser> selectedUserList,
            ArrayList<String> selectedIds, ArrayList<String> initIds,String msgGroupId,String msgId,String loginedUserId,boolean isFromGroupChoose,boolean isCircleAdd, String circleId, boolean isForwordSingle) {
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
        // Row count is the current list's size, so the list must be non-null whenever the list
        // view asks.
        return baseMenuDtoList.size();
    }
    
    @Override
    public Object getItem(int arg0) {
        // drawItem reads rows straight from baseMenuDtoList by position, so no item object is
        // exposed here.
        return null;
    }
    
    @Override
    public long getItemId(int arg0) {
        return 0;
    }
    
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
       // Every known row type inflates a fresh view, so the recycled view is returned unchanged
       // only when the row matches none of the type branches.
       return drawItem(position, view, viewGroup);
    }
    
    private View drawItem(final int position, View view, ViewGroup viewGroup) {
        // Start time for the per-row debug timing logged just before the method returns.
        long start = System.currentTimeMillis();
        BaseMenuDto temp = baseMenuDtoList.get(position);
        if (temp instanceof OtherMenuDto) {
            view = LayoutInflater.from(this.context).inflate(R.layout.top_layout, null);
            RelativeLayout addFriendLayout = (RelativeLayout) view.findViewById(R.id.addFriendLyout);
            RelativeLayout chatGroupLayout = (RelativeLayout) view.findViewById(R.id.chatGroupLayout);
            // 订阅功能
            RelativeLayout subscriptionLyout = (RelativeLayout) view.findViewById(R.id.subscriptionLyout);
            Button newUnread = (Button) view.findViewById(R.id.newUnread);
            View customDivider = view.findViewById(R.id.custom_divider);
            // With no positive count the badge keeps whatever visibility the layout gives it.
            if (newFriendNum > 0) {
                newUnread.setText("" + newFriendNum);
                newUnread.setVisibility(View.VISIBLE);
            }
            addFriendLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FriendRequestActivity.class);
                    // Started for a result with request code 31, so the hosting activity's
                    // onActivityResult receives the outcome.
                    context.startActivityForResult(intent, 31);
                }
            });
            chatGroupLayout.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, GroupAddedActivity.class);
                    context.startActivity(intent);
                }
            });
            subscriptionLyout.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SubscriptionActivity.class);
                    context.startActivity(intent);
                }
            });
        } else if (temp instanceof UintTXL) {
            view = LayoutInflater.from(this.context).inflate(R.layout.class_item, null);
            TextView nameTitle = (TextView) view.findViewById(R.id.adressList);
            View customDivider = view.findViewById(R.id.custom_divider);
            nameTitle.setText("单位通讯录");
        } else if (temp instanceof SchoolContactElement) {
            view = LayoutInflater.from(this.context).inflate(R.layout.listview_item_other, null);
            ImageView logoIcon = (ImageView) view.findViewById(R.id.logoIcon);
            ImageView rightView = (ImageView) view.findViewById(R.id.rightImageView);
            logoIcon.setVisibility(View.GONE);
            rightView.setVisibility(View.VISIBLE);
            logoIcon.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.address_school_icon));
            TextView schoolContactName = (TextView) view.findViewById(R.id.nameTitle);
            final SchoolContactElement sce = (SchoolContactElement) temp;
            // These padding values are raw pixels, not dp, so the visible spacing changes with
            // screen density.
            schoolContactName.setPadding(20, 30, 0, 30);
            schoolContactName.setText(sce.getViewName());
            View customDivider = view.findViewById(R.id.custom_divider);
            view.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddressBookSchoolActivity.class);
                    // The school screen receives the row's name, school id and dept id, plus the
                    // current search word so it can apply the same filter.
                    intent.putExtra("deptName", sce.getViewName());
                    intent.putExtra("schoolId", sce.getSchoolId());
                    intent.putExtra("deptId", sce.getDeptId());
                    intent.putExtra("isFirst", true);
                    intent.putExtra(ForwordActivity.FORWORD_SINGLE, isForwordSingle);
                    intent.putExtra("search.key", searchWord);
                    intent.putExtra("isDeptGo", true);
                    // In choose mode the current selection state is forwarded, and the result
                    // comes back under request code SCHOOL_MEMBER_CODE, so the caller can merge ticks made on
                    // the school screen.
                    if (isChoose) {
                        intent.putExtra("isAdd", isChoose);
                        if(isCircleAdd) {
                            intent.putExtra("is_circle_add", isCircleAdd);
                            intent.putExtra("circleId", circleId);
                        }
                        intent.putExtra("selectedUserList", selectedUserList);
                        intent.putExtra("msgGroupId", msgGroupId);
                        intent.putExtra("msgId", msgId);
                        intent.putStringArrayListExtra("selectedIds", selectedIds);
                        intent.putStringArrayListExtra("initIds", initIds);
                        context.startActivityForResult(intent, DeptAddressBookActivity.SCHOOL_MEMBER_CODE);
                    } else {
                        // Outside choose mode the school screen opens without returning anything.
                        context.startActivity(intent);
                    }
                }
            });
        } else if (temp instanceof SchoolLower) {
            view = LayoutInflater.from(this.context).inflate(R.layout.listview_item_other, null);
            ImageView logoIcon = (ImageView) view.findViewById(R.id.logoIcon);
            TextView nameTitle = (TextView) view.findViewById(R.id.nameTitle);
            View customDivider = view.findViewById(R.id.custom_divider);
            logoIcon.setBackgroundResource(R.drawable.lower_image);
            nameTitle.setText("下级联系人");
            view.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // This reads the logged-in user, which is set by
                    // notifyDataSetChanged(List, LoginedUser) as DeptAddressBookActivity builds
                    // the adapter. Option 0 shows a no-permission dialog, options 1 to 3 open
                    // progressively narrower lower-level lists, and any other value does nothing.
                    if(loginedUser.getUnderOption() == 0) {
                        CommonDialogUtils.show(context, "你没有查看权限，若需查看请联系单位管理员获取权限", null, null, null, null, null, "知道了",
                                new NeutralOnclickListner() {
                                    
                                    @Override
                                    public void onClick(View view, DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }else if(loginedUser.getUnderOption() == 1) {
                        Intent intent = new Intent(context, CityLowerActivity.class);
                        context.startActivity(intent);
                    }else if(loginedUser.getUnderOption() == 2) {
                        Intent intent = new Intent(context, CountyLowerListActivity.class);
                        intent.putExtra("mainPowerValue", true);
                        context.startActivity(intent);
                    }else if(loginedUser.getUnderOption() == 3) {
                        Intent intent = new Intent(context, SectionsPower1ListActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        } else if (temp instanceof Classes) {
            // A fixed header row with no click handler.
            view = LayoutInflater.from(this.context).inflate(R.layout.class_item, null);
            TextView nameTitle = (TextView) view.findViewById(R.id.adressList);
            View customDivider = view.findViewById(R.id.custom_divider);
            nameTitle.setText("班级通讯录");
        } else if (temp instanceof ActivityClazzMenuDto) {
            view = LayoutInflater.from(this.context).inflate(R.layout.listview_txl_item, null);
            view.setBackgroundResource(R.drawable.btn_l_body2);
            ImageView rightView = (ImageView) view.findViewById(R.id.rightImageView);
            // The arrow shows only while searching, when class rows appear among the search
            // results.
            if (isInSearchMode) {
                rightView.setVisibility(View.VISIBLE);
            } else {
                rightView.setVisibility(View.GONE);
            }
            
            // A new holder is made on every call and is never attached to the view, so it only
            // groups this draw's lookups.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.portraitImageView = (ImageView) view.findViewById(R.id.portraitImageView);
            viewHolder.nameText = (TextView) view.findViewById(R.id.nameText);
            final ActivityClazzMenuDto dto = (ActivityClazzMenuDto) temp;
            
            // The stored class record is preferred. The icon fallback runs from the record's URL,
            // to the URL carried on the row, to the skin's default class logo.
            Clazz clazz = DBManager.getClazzDaoAdapter().getClazzInfo(loginedUserId, dto.getClazz().getId());
            if (clazz != null) {
                // A null URL becomes an empty string so that the emptiness check below covers both
                // cases.
                String iconUrl = clazz.getClazzIconUrl() == null ? "" : clazz.getClazzIconUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    BitmapUtils.loadImg4Url(context, viewHolder.portraitImageView, iconUrl, ImageEnums.AVATAR_SMALL);
                } else {
                    getCacheIcon(viewHolder, dto);
                }
            } else {
                getCacheIcon(viewHolder, dto);
            }
            viewHolder.nameText.setText((dto.getClazz()).getName());
            View customDivider = view.findViewById(R.id.custom_divider);
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, dto.getActivityClass());
                    intent.putExtra("groupId", dto.getClazz().getId());
                    intent.putExtra("groupName", dto.getClazz().getName());
                    intent.putExtra("search.key", searchWord);
                    intent.putExtra(ForwordActivity.FORWORD_SINGLE, isForwordSingle);
                    // setFlags replaces any flags already on the intent. NO_USER_ACTION stops the
                    // current activity's onUserLeaveHint from firing during this launch.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // putExtras merges the row's bundle last, so its keys overwrite same-named
                    // extras set above, such as groupId.
                    if (dto.getBundle() != null) {
                        intent.putExtras(dto.getBundle());
                    }
                    // Only the group-choose flow passes the selection and waits for a result under
                    // code CLASS_MEMBER_CODE. Otherwise the class screen opens without returning anything.
                    if (isFromGroupChoose) {
                        // The class screen reads its multi-select switch under this exact key
                        // spelling.
                        intent.putExtra("calss_mul", isFromGroupChoose);
                        if(isCircleAdd) {
                            intent.putExtra("is_circle_add", isCircleAdd);
                            intent.putExtra("circleId", circleId);
                        }
                        intent.putExtra("selectedUserList", selectedUserList);
                        intent.putExtra("msgGroupId", msgGroupId);
                        intent.putExtra("msgId", msgId);
                        intent.putStringArrayListExtra("selectedIds", selectedIds);
                        intent.putStringArrayListExtra("initIds", initIds);
                        context.startActivityForResult(intent, DeptAddressBookActivity.CLASS_MEMBER_CODE);
                    }else {
                        context.startActivity(intent);
                    }
                }
            });
            
        } else if (temp instanceof ActivityMenuDto) {
            view = LayoutInflater.from(this.context).inflate(R.layout.listview_txl_item, null);
            view.setBackgroundResource(R.drawable.btn_l_body2);
            // 控制选择的checkbox是否显示
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.portraitImageView = (ImageView) view.findViewById(R.id.portraitImageView);
            viewHolder.nameText = (TextView) view.findViewById(R.id.nameText);
            viewHolder.subText = (TextView) view.findViewById(R.id.subText);
            viewHolder.selectCheckBox = (CheckBox) view.findViewById(R.id.selectCheckBox);
            View customDivider = view.findViewById(R.id.custom_divider);
            // The checkbox is visible in choose mode, but this row type sets no listener on it;
            // tapping the row opens the row's own screen instead.
            if (isChoose) {
                viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectCheckBox.setVisibility(View.GONE);
            }
            final ActivityMenuDto dto = (ActivityMenuDto) temp;
            
            // An empty avatar URL falls back to the bundled default avatar rather than a network
            // load.
            String url = dto.getUser().getHeadIconUrl();
            if (Validators.isEmpty(url)) {
                viewHolder.portraitImageView.setImageResource(R.drawable.avatar_default_80);
            } else {
                BitmapUtils.loadImg4Url(context, viewHolder.portraitImageView, url, ImageEnums.AVATAR_SMALL);
                
            }
            String realName = dto.getUser().getName();
            String fullName = realName;
            
            String subInfo = dto.getUser().getSubInfo();
            // The sub-line appears only when subInfo is non-empty and reads prefix:subInfo. For
            // example, prefix P with subInfo "Grade 3" shows "P:Grade 3".
            if (!Validators.isEmpty(subInfo)) {
                viewHolder.subText.setVisibility(View.VISIBLE);
                viewHolder.subText.setText(new StringBuilder().append(
                        UserOwnerTypeEnum.getSubInfoPre(dto.getUser().getOwnerType())).append(":").append(subInfo).toString());
            }
            // Shows the viewer's remark name for this user when RemarkNameUtil has one, otherwise
            // the real name.
            viewHolder.nameText.setText(RemarkNameUtil.getShowName(loginedUserId, dto.getUser().getUserId(), fullName));
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, dto.getActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    if (dto.getBundle() != null) {
                        intent.putExtras(dto.getBundle());
                    }
                    // Member rows open their screen without waiting for a result.
                    context.startActivity(intent);
                }
            });
            
        } else if (temp instanceof SelectionMenuDto) {
            view = LayoutInflater.from(this.context).inflate(R.layout.listview_txl_item, null);
            
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.portraitImageView = (ImageView) view.findViewById(R.id.portraitImageView);
            viewHolder.nameText = (TextView) view.findViewById(R.id.nameText);
            viewHolder.subText = (TextView) view.findViewById(R.id.subText);
            viewHolder.selectCheckBox = (CheckBox) view.findViewById(R.id.selectCheckBox);
            // The visibility set here is overridden just below by the isChoose check.
            viewHolder.selectCheckBox.setVisibility(View.VISIBLE);// 添加选择逻辑
            viewHolder.nameText.setMaxWidth(DisplayUtils.getRealPx(context, 450));
            View customDivider = view.findViewById(R.id.custom_divider);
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
            if (!Validators.isEmpty(subInfo)) {
                viewHolder.subText.setVisibility(View.VISIBLE);
                viewHolder.subText.setText(
                        new StringBuilder().append(UserOwnerTypeEnum.getSubInfoPre(dto.getUser().getOwnerType())).append(":").append(subInfo).toString());
            }
            viewHolder.nameText.setText(RemarkNameUtil.getShowName(loginedUserId, dto.getUser().getUserId(), fullName));
            
            // Because the view is new on each draw, the tick is rebuilt from selectedIds every
            // time rather than kept on the view.
            if (dto.getUser() != null && selectedIds.contains(dto.getUser().getUserId())) {
                viewHolder.selectCheckBox.setChecked(true);
            } else {
                viewHolder.selectCheckBox.setChecked(false);
            }
            // Membership in initIds decides whether the row is locked. A null initIds means no row
            // is locked by this rule.
            boolean isInit = false;
            if (initIds != null && initIds.contains(dto.getUser().getUserId())) {
                isInit = true;
            } else {
                isInit = false;
            }
            // A locked row is forced ticked and disabled, and both click listeners are cleared, so
            // an initial member can never be deselected.
            if (isInit) {
                viewHolder.selectCheckBox.setChecked(true);
                viewHolder.selectCheckBox.setEnabled(false);
                viewHolder.selectCheckBox.setOnClickListener(null);
                view.setOnClickListener(null);
            } else if (loginedUserId.equals(dto.getUser().getUserId())) {
                viewHolder.selectCheckBox.setChecked(true);
                viewHolder.selectCheckBox.setEnabled(false);
                viewHolder.selectCheckBox.setOnClickListener(null);
                view.setOnClickListener(null);
            } else {
                // When onClick runs, the CheckBox has already toggled, so isChecked gives the new
                // state.
                viewHolder.selectCheckBox.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // isAdd ends as "1" when a user was added, "0" when one was removed, or
                        // stays empty when the lists already matched the box. For example, ticking
                        // a user already in selectedIds leaves both lists unchanged and still
                        // reports "".
                        String isAdd = "";
                        if (((CheckBox) v).isChecked()) {
                            if (!selectedIds.contains(dto.getUser().getUserId())) {
                                isAdd = "1";
                                // selectedUserList and selectedIds are changed together so that
                                // they keep matching each other.
                                selectedUserList.add(dto.getUser());
                                selectedIds.add(dto.getUser().getUserId());
                            }
                        } else {
                            if (selectedIds.contains(dto.getUser().getUserId())) {
                                isAdd = "0";
                                selectedUserList.remove(dto.getUser());
                                selectedIds.remove(dto.getUser().getUserId());
                            }
                        }
                        // The callback gets the row, the change flag and the new selection count.
                        // The search-mode redraw happens only when a callback is registered.
                        if (photoAreaLister != null) {
                            photoAreaLister.callback(dto, isAdd, selectedIds.size());
                            
                            if (isInSearchMode) {
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
                
                // Tapping anywhere on the row performs a click on the checkbox, which toggles it
                // and then runs the listener above.
                final boolean tmpIsInit = isInit;
                final CheckBox checkBox = viewHolder.selectCheckBox;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!tmpIsInit) {// 点击整项等同于点击checkbox
                            checkBox.performClick();
                        }
                    }
                });
            }
        } else if (temp instanceof SplitMenuDto) {
            // The split layout's root is itself a TextView, so the inflated view is cast directly
            // to set the section name.
            view = LayoutInflater.from(this.context).inflate(R.layout.listview_item_split, null);
            SplitMenuDto splitMenuDto = (SplitMenuDto) temp;
            ((TextView) view).setText(splitMenuDto.getName());
        }
        // Logs the position and the milliseconds taken to build this row.
        LogUtils.debug(TAG, new StringBuilder().append("好友列表:position.").append(position).append("耗时:").append((System.currentTimeMillis() - start))
                .append("毫秒").toString());
        return view;
    }

    /**
     * Fallback used when the stored class record gives no icon. It tries the URL carried on the
     * row, otherwise it sets the skin's class logo as the background.
     */
    private void getCacheIcon(ViewHolder viewHolder, ActivityClazzMenuDto dto) {
        if(dto.getClazz() != null && !TextUtils.isEmpty(dto.getClazz().getClazzIconUrl())) {
            BitmapUtils.loadImg4Url(context, viewHolder.portraitImageView, dto.getClazz().getClazzIconUrl(), ImageEnums.AVATAR_SMALL);
        } else {
            viewHolder.portraitImageView.setBackgroundDrawable(SkinResourcesUtils
                    .getDrawable(R.drawable.class_list_logo));
        }
    }
    
    /**
     * Hides a row's divider when the next row is a section split. For example, with five rows,
     * position 2 loses its line if row 3 is a SplitMenuDto, while position 4 (the last row) is
     * never checked.
     */
    private void showLatestLineInEveryArea(View line, int position) {
        if (position != baseMenuDtoList.size() - 1) {
            BaseMenuDto dto = baseMenuDtoList.get(position + 1);
            if (dto instanceof SplitMenuDto) {
                line.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Replaces the rows, leaves search mode and clears the search word before redrawing.
     */
    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList) {
        this.baseMenuDtoList = baseMenuDtoList;
        this.isInSearchMode = false;
        this.searchWord = "";
        super.notifyDataSetChanged();
    }
    
    /**
     * Also updates the header's unread badge count.
     */
    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, int newFriendNum) {
        this.baseMenuDtoList = baseMenuDtoList;
        this.newFriendNum = newFriendNum;
        this.isInSearchMode = false;
        this.searchWord = "";
        super.notifyDataSetChanged();
    }

    /**
     * The only overload that can turn search mode on, and it keeps the given word for forwarding
     * to sub-screens.
     */
    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, boolean isInSearchMode, String searchWord) {
        this.baseMenuDtoList = baseMenuDtoList;
        this.isInSearchMode = isInSearchMode;
        this.searchWord = searchWord;
        super.notifyDataSetChanged();
    }
    
    /**
     * loginedUser must be non-null, because its id is read here. This is the call that makes the
     * lower-contacts row usable.
     */
    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, LoginedUser loginedUser) {
        this.baseMenuDtoList = baseMenuDtoList;
        this.loginedUser = loginedUser;
        this.loginedUserId = loginedUser.getUserId();
        this.isInSearchMode = false;
        this.searchWord = "";
        super.notifyDataSetChanged();
    }
    
    /**
     * Keeps the current rows and changes only the badge count.
     */
    public void notifyDataSetChanged(int newFriendNum) {
        this.newFriendNum = newFriendNum;
        this.isInSearchMode = false;
        this.searchWord = "";
        super.notifyDataSetChanged();
    }
    
    /**
     * Swaps in new selection lists. Later checkbox toggles change these lists instead of the
     * earlier ones.
     */
    public void notifyDataSetChanged(ArrayList<String> selectedIds, ArrayList<EtohUser> selectedUsers) {
        this.selectedIds = selectedIds;
        this.selectedUserList = selectedUsers;
        this.isInSearchMode = false;
        this.searchWord = "";
        super.notifyDataSetChanged();
    }
    
    /**
     * Groups the row's views for one draw. Fields that a branch does not look up stay null.
     */
    private class ViewHolder {
        ImageView portraitImageView;
        TextView nameText;
        TextView subText;
        CheckBox selectCheckBox;
    }
    
    /**
     * While this is null, toggles still update the selection lists, but nobody is told and no
     * search-mode redraw happens.
     */
    private Callback2 photoAreaLister;
    
    /**
     * Registers the receiver of checkbox changes. It can be set or replaced at any time, and the
     * next toggle uses it.
     */
    public void setPhotoAreaLister(Callback2 photoAreaLister) {
        this.photoAreaLister = photoAreaLister;
    }
}
