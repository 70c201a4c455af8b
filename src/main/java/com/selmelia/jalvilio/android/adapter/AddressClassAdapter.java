/*
 * Feeds a list of class contacts, where each row shows a user's avatar, display name, sub-info
 * line and head-teacher icon, plus the last login time when one is known. The constructor used
 * sets the mode. In display mode, ActivityMenuDto rows open an activity when clicked. In selection
 * mode, SelectionMenuDto rows get checkboxes, and toggling one edits the selectedIds and
 * selectedUserList lists in place and then reports the change to the Callback2 listener. Because
 * those lists are the caller's own references, the caller sees the selection directly. The
 * notifyDataSetChanged overloads swap in new rows, login times or selection lists, and setInitUser
 * locks chosen users.
 */
package com.selmelia.jalvilio.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.ActivityMenuDto;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.SelectionMenuDto;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.UserOwnerTypeEnum;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录班级adapter
 */
public class AddressClassAdapter extends BaseAdapter {

    /**
     * Tag for the per-row timing log written at the end of drawItem.
     */
    private static final String TAG = AddressClassAdapter.class.getSimpleName();

    /**
     * Must actually be an Activity, because the constructors and drawItem cast it to Activity for
     * dp and px conversion.
     */
    private final Context context;
    /**
     * Rows are drawn in this order, and getCount reads its size, so it must be non-null once the
     * list asks for rows.
     */
    private List<BaseMenuDto> baseMenuDtoList;
    /**
     * Only the selection constructor or the second notifyDataSetChanged sets this, and
     * SelectionMenuDto rows read it to decide their checked state.
     */
    private ArrayList<String> selectedIds;// 选中的ids
    /**
     * Becomes true only through the selection constructor, and controls whether every row shows
     * its checkbox.
     */
    private boolean hasCheck = false;
    private Callback2 photoAreaLister;
    /**
     * Kept in step with selectedIds: each checkbox change adds or removes the user object together
     * with its id.
     */
    private List<EtohUser> selectedUserList;
    private String loginedUserUserId;// 登录人id
    /**
     * User ids whose rows are locked, with the checkbox disabled and no click listeners.
     */
    private ArrayList<String> initUser;// 初始化用户如某个群组或者班级
    /**
     * Only the display constructor sets this, and when true it hides both the sub-info text and
     * the login time.
     */
    private boolean isGraduated = false;// 是否为毕业班级

    /**
     * 20dp converted to pixels once per adapter and applied as the portrait's top margin in every
     * row.
     */
    private int dp20;

    //存放用户登录时间戳
    private Map<String, Long> timeMap = null;

    /**
     * Sent as the "class_in_id" extra when a display-mode row starts its activity.
     */
    private String classId;

    /**
     * 仅仅通讯录显示的构造
     * @param context
     * @param baseMenuDtoList
     * @param loginedUserUserId
     * @param classId
     * @param isGraduated 是否为毕业班级
     */
    public AddressClassAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, String loginedUserUserId, String classId, boolean isGraduated){
        // Display mode: hasCheck stays false and the selection lists stay null.
        this.context = context;
        dp20 = (int) DisplayUtils.getPxByDp((Activity) context, 20);
        this.baseMenuDtoList = baseMenuDtoList;
        this.loginedUserUserId = loginedUserUserId;
        this.classId = classId;
        this.isGraduated = isGraduated;
    }

    /**
     *可单个或者多个选择
     * @param context
     * @param baseMenuDtoList 展示的数据
     * @param selectedUserList 已经选中的用户数据
     * @param selectedIds 已经选中的用户ids
     * @param loginedUserUserId 登录人id
     * @param classId 班级id
     */
    public AddressClassAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList, ArrayList<String> selectedIds, String loginedUserUserId, String classId) {
        // Selection mode: isGraduated stays false, so sub-info is always shown.
        this.context = context;
        dp20 = (int) DisplayUtils.getPxByDp((Activity) context, 20);
        this.baseMenuDtoList = baseMenuDtoList;
        this.selectedUserList = selectedUserList;
        this.selectedIds = selectedIds;
        this.loginedUserUserId = loginedUserUserId;
        this.hasCheck  = true;
        this.classId = classId;
    }

    @Override
    public int getCount() {
        return baseMenuDtoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read from baseMenuDtoList by position inside drawItem rather than through
        // getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return drawItem(position, convertView, parent);
    }

    /**
     * Holds the views of one row while it is being filled in; it is used only inside drawItem.
     */
    private static class ViewHolder {
        ImageView portraitImageView;
        TextView nameText;
        TextView sunInfo;
        TextView logTimeTV;
        ImageView bzrIcon;
        CheckBox selectCheckBox;
        View line; // 分隔线
    }

    private View drawItem(int position, View convertView, ViewGroup parent) {
        // Start time for the elapsed-milliseconds debug log.
        long temp = System.currentTimeMillis();
        final ViewHolder viewHolder = new ViewHolder();
        // A new row is inflated on every call and convertView is not used, so the margins and
        // listeners set below apply only to this row.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_txl_item, null);
        viewHolder.portraitImageView = (ImageView) view.findViewById(R.id.portraitImageView);
        viewHolder.nameText = (TextView) view.findViewById(R.id.nameText);
        viewHolder.sunInfo = (TextView) view.findViewById(R.id.subText);
        viewHolder.logTimeTV = (TextView)view.findViewById(R.id.logTimeTV);
        viewHolder.bzrIcon = (ImageView)view.findViewById(R.id.BZRIcon);
        viewHolder.selectCheckBox = (CheckBox) view.findViewById(R.id.selectCheckBox);
        viewHolder.line = view.findViewById(R.id.custom_divider);
        // Only the last row has its divider's left margin cleared, so its divider runs the full
        // width while other rows keep the layout's margin.
        if(position == getCount() - 1) {// 最后一条的分隔线不留左边距
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.line.getLayoutParams();
            // 左边距
            lp.leftMargin = 0;
        }
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) viewHolder.portraitImageView.getLayoutParams();
        layoutParams1.topMargin = dp20;

        if (hasCheck) {
            viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectCheckBox.setVisibility(View.GONE);
        }

        // The row's class decides its behaviour. Any other BaseMenuDto subclass gets only the
        // common setup, with no text, avatar or listener.
        final BaseMenuDto temp2 = baseMenuDtoList.get(position);
        if (temp2 instanceof ActivityMenuDto) {
            final ActivityMenuDto dto = (ActivityMenuDto) temp2;
            String showHead = dto.getUser().getHeadIconUrl();
            setShowHead(viewHolder, showHead);
            viewHolder.nameText.setText(RemarkNameUtil.getShowName(loginedUserUserId, dto.getUser().getUserId(), dto.getUser().getName()));
            setSubInfo(dto.getUser(), viewHolder.sunInfo, viewHolder.bzrIcon, isGraduated);

            //设置是否显示上次登陆时间
            if(isGraduated){
                // Graduation is checked first, so the login time stays hidden even when timeMap
                // has an entry for this user.
                viewHolder.logTimeTV.setVisibility(View.GONE);
            }else if(timeMap != null && timeMap.containsKey(dto.getUser().getUserId())){
                viewHolder.logTimeTV.setVisibility(View.VISIBLE);
                // timeMap maps user id to a login timestamp and is null until the first
                // notifyDataSetChanged(list, map).
                viewHolder.logTimeTV.setText(DateUtils.getClassLoginTimeStr(timeMap.get(dto.getUser().getUserId())));
            }else{
                viewHolder.logTimeTV.setVisibility(View.GONE);
            }

            // The click starts the dto's activity with the class-context extras. The dto's bundle
            // is added afterwards, so a key it shares with them replaces the earlier value.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, dto.getActivityClass());
                    // With this flag, the current activity does not receive onUserLeaveHint when
                    // the new activity starts.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("is_contact_class_in", true);
                    intent.putExtra("class_in_id", classId);
                    if (dto.getBundle() != null) {
                        intent.putExtras(dto.getBundle());
                    }
                    context.startActivity(intent);
                }
            });

        } else if (temp2 instanceof SelectionMenuDto) {
            viewHolder.nameText.setMaxWidth(DisplayUtils.getRealPx((Activity) context, 450));
            final SelectionMenuDto dto = (SelectionMenuDto) temp2;
            String showHead = dto.getUser().getHeadIconUrl();
            setShowHead(viewHolder, showHead);
            viewHolder.nameText.setText(RemarkNameUtil.getShowName(loginedUserUserId, dto.getUser().getUserId(), dto.getUser().getName()));
            setSubInfo(dto.getUser(), viewHolder.sunInfo, viewHolder.bzrIcon, isGraduated);
            // The checked state is rebuilt from selectedIds each time the row is drawn, so it
            // matches the shared list after a redraw.
            if (dto.getUser() != null && selectedIds.contains(dto.getUser().getUserId())) {
                viewHolder.selectCheckBox.setChecked(true);
            } else {
                viewHolder.selectCheckBox.setChecked(false);
            }

            // A null initUser means no user is locked.
            final boolean isInit = ((initUser == null || !initUser.contains(dto.getUser().getUserId())) ? false : true);

            // Locked users keep whatever checked state selectedIds gave them. The logged-in user
            // is always shown checked and locked. Everyone else can be toggled.
            if (isInit) {
                viewHolder.selectCheckBox.setEnabled(false);
                viewHolder.selectCheckBox.setOnClickListener(null);
                view.setOnClickListener(null);
            } else if (loginedUserUserId.equals(dto.getUser().getUserId())) {
                viewHolder.selectCheckBox.setChecked(true);
                viewHolder.selectCheckBox.setEnabled(false);
                viewHolder.selectCheckBox.setOnClickListener(null);
                view.setOnClickListener(null);
            } else {
                // The CheckBox has already toggled when onClick runs, so isChecked is the new
                // state. isAdd is "1" for an addition, "0" for a removal, and stays "" when the
                // lists already matched (for example, checking a user whose id is already in
                // selectedIds).
                viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 返回选择信息
                        String isAdd = "";
                        if (((CheckBox) v).isChecked()) {
                            if (!selectedIds.contains(dto.getUser().getUserId())) {
                                isAdd = "1";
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
                        if (photoAreaLister != null) {
                            // The listener receives the row, the change flag and the new number of
                            // selected ids.
                            photoAreaLister.callback(dto, isAdd, selectedIds.size());
                        }

                    }
                });

                final boolean initCopy = isInit;
                // Captured so a click anywhere on the row can route through the checkbox.
                final CheckBox checkBox = viewHolder.selectCheckBox;

                // 点击整行时切换勾选
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!initCopy) {
                            // performClick toggles the checkbox and runs its listener, so clicking
                            // the row and clicking the checkbox take the same path.
                            checkBox.performClick();
                        }
                    }
                });
            }
        }
        LogUtils.debug(TAG, "好友列表:position." + position + "耗时:" + (System.currentTimeMillis() - temp) + "毫秒");
        return view;
    }

    //设置头像
    private void setShowHead(ViewHolder viewHolder, String showHead){
        // An empty URL falls back to the bundled default avatar; otherwise the small avatar is
        // loaded from the URL.
        if (Validators.isEmpty(showHead)) {
            viewHolder.portraitImageView.setImageResource(R.drawable.avatar_default_80);
        } else {
            BitmapUtils.loadImg4Url(context, viewHolder.portraitImageView, showHead, ImageEnums.AVATAR_SMALL);
        }
    }

    //设置子信息以及毕业班级信息
    private void setSubInfo(EtohUser etohUser, TextView textView, View BZRicon, boolean isGraduated){
        // With no user, both the sub-info text and the head-teacher icon are hidden.
        if(etohUser == null){
            textView.setVisibility(View.GONE);
            BZRicon.setVisibility(View.GONE);
        }else{
            //是否班级毕业班级
            if(isGraduated){
                // The head-teacher icon below is still decided for graduated classes; only the
                // text is hidden.
                textView.setVisibility(View.GONE);
            }else{
                textView.setVisibility(View.VISIBLE);
                String subInfo = etohUser.getSubInfo();
                String pre= UserOwnerTypeEnum.getSubInfoPre(etohUser.getOwnerType());
                // The literal string "null" counts as missing. With prefix P, a subInfo of "3"
                // shows "P:3", while an empty one shows "没有P".
                if(!Validators.isEmpty(subInfo) && !subInfo.equals("null")){
                    textView.setText(pre + ":" + subInfo);
                }else{
                    textView.setText("没有" + pre);
                }
            }

			//显示班主任标识
            if(etohUser.getIsHeadMaster() == 1){
                // Shown only when getIsHeadMaster returns exactly 1.
                BZRicon.setVisibility(View.VISIBLE);
            }else {
                BZRicon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the rows and login timestamps together, and passing a null map hides every login
     * time. The list then redraws.
     */
    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, Map<String, Long> timeMap) {
        this.baseMenuDtoList = baseMenuDtoList;
        this.timeMap = timeMap;
        super.notifyDataSetChanged();
    }

    /**
     * Later checkbox changes edit these new lists instead of the ones passed to the constructor.
     */
    public void notifyDataSetChanged(ArrayList<String> selectedIds, ArrayList<EtohUser> selectedUserList) {
        this.selectedIds = selectedIds;
        this.selectedUserList = selectedUserList;
        super.notifyDataSetChanged();
    }

    public void setPhotoAreaLister(Callback2 lister) {
        // May stay null; the checkbox listener checks for that before calling it.
        this.photoAreaLister = lister;
    }

    /**
     * 设置初始化时已有的用户（不可再选），如某人所在班级或群组
     *
     * @param initUser
     */
    public void setInitUser(ArrayList<String> initUser) {
        // Takes effect on the next redraw, since the locked state is worked out while each row is
        // drawn.
        this.initUser = initUser;
    }

    /**
     * 返回整个列表
     *
     * @return
     */
    public List<BaseMenuDto> getBaseMenuDtoList() {
        // Never returns null. When no rows are set it returns a new empty list; otherwise it
        // returns the adapter's own list.
        return (baseMenuDtoList == null ? new ArrayList<BaseMenuDto>() : baseMenuDtoList);
    }
}
