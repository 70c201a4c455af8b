/*
 * Backs a school address-book list in two data modes. When isAllOneList is true, rows come from
 * baseMenuDtoList, where each entry is either a user row (ActivityMenuDto) or a header
 * (SplitMenuDto). Otherwise rows come from the SchoolContactElement, with its users first and its
 * departments after them. In choose mode a user row shows a checkbox, and a tap edits the caller's
 * selectedIds and selectedUserList in place and reports the change through Callback2; outside it a
 * tap opens the user's profile. Tapping a department row opens AddressBookSchoolActivity and
 * passes the selection state along with it.
 */
package com.selmelia.jalvilio.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.AddressBookSchoolActivity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.activity.chat.ForwordActivity;
import com.selmelia.jalvilio.android.entity.ActivityMenuDto;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.Department;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.SchoolContactElement;
import com.selmelia.jalvilio.android.entity.SplitMenuDto;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressSchoolAdapter extends BaseAdapter {

    /**
     * Read only when a department row is tapped in choose mode; if it is true, it is forwarded
     * with circleId to the department screen.
     */
    private boolean isCircleAdd = false;

    private String circleId = "";

    /**
     * Row source used only while isAllOneList is true; it starts empty so getCount returns 0 in
     * flat mode even if no list was ever supplied.
     */
    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<>();

    private final Activity context;

    /**
     * Grouped row source for the default mode. getCount treats null as zero rows, so getView is
     * not asked for rows it would have to read from a null element.
     */
    private SchoolContactElement sce;

    private String schoolId;

    /**
     * True shows checkboxes and makes taps toggle selection; false makes a user tap open the
     * profile. The first constructor leaves it false and the third forces it true.
     */
    private boolean isChoose;

    private String loginedUserUserId;

    /**
     * Held by reference: the checkbox listener adds and removes the user's id here and the user in
     * selectedUserList together, so the caller sees the changes directly.
     */
    private ArrayList<String> selectedIds;

    private ArrayList<EtohUser> selectedUserList;

    private String msgGroupId;

    private String msgId;

    /**
     * When true, user rows hide their portrait, preset users stay toggleable instead of locked,
     * and the flag is forwarded to the department screen.
     */
    private boolean isDeptGo;

    /**
     * Pixel size of the 10dp dimension, used as the department name indent and, times five, as the
     * row height.
     */
    private int dp10;

    /**
     * Optional; called after every checkbox tap with the user, the change code and the new
     * selection count.
     */
    private Callback2 photoAreaLister;

    /**
     * true--是否是转发到单个聊天界面
     */
    private boolean isForwordSingle;

    /**
     * Ids of users chosen before this screen opened; may stay null, which setChooseStyle treats as
     * having no preset users.
     */
    private ArrayList<String> initUser;

    private boolean isAllOneList = false;

    /**
     * Browse-only setup: rows come from sce and selection stays off. sce must be non-null because
     * its school id is read at once.
     */
    public AddressSchoolAdapter(Activity context, SchoolContactElement sce, String loginedUserUserId,
        boolean isForwordSingle) {
        this.context = context;
        this.sce = sce;
        schoolId = sce.getSchoolId();
        isChoose = false;
        this.loginedUserUserId = loginedUserUserId;
        this.isForwordSingle = isForwordSingle;
        dp10 = context.getResources().getDimensionPixelOffset(R.dimen.dimen10dp);
    }

    /**
     * Flat-list setup: sce stays null, so unless isAllOneList is true getCount reports zero rows.
     */
    public AddressSchoolAdapter(Activity context,
        List<BaseMenuDto> baseMenuDtoList,
        String schoolId,
        String loginedUserUserId,
        ArrayList<String> selectedIds,
        ArrayList<EtohUser> selectedUserList,
        boolean isAllOneList,
        boolean isChoose,
        boolean isForwordSingle) {
        this.context = context;
        this.baseMenuDtoList = baseMenuDtoList;
        this.schoolId = schoolId;
        this.loginedUserUserId = loginedUserUserId;
        this.selectedUserList = selectedUserList;
        this.selectedIds = selectedIds;
        this.isAllOneList = isAllOneList;
        this.isChoose = isChoose;
        this.isForwordSingle = isForwordSingle;
        this.dp10 = context.getResources().getDimensionPixelOffset(R.dimen.dimen10dp);
    }

    /**
     * Selection setup for the grouped mode: choose mode is forced on, and the message and circle
     * ids are kept so department taps can forward them.
     */
    public AddressSchoolAdapter(Activity context, boolean isDeptGo, SchoolContactElement sce,
        ArrayList<EtohUser> selectedUserList, ArrayList<String> selectedIds, String msgGroupId, String msgId,
        String loginedUserUserId, boolean isCircleAdd, String circleId, boolean isForwordSingle) {
        this.context = context;
        this.sce = sce;
        this.isDeptGo = isDeptGo;
        schoolId = sce.getSchoolId();
        this.selectedUserList = selectedUserList;
        this.selectedIds = selectedIds;
        this.msgGroupId = msgGroupId;
        this.msgId = msgId;
        this.loginedUserUserId = loginedUserUserId;
        isChoose = true;
        this.isCircleAdd = isCircleAdd;
        this.circleId = circleId;
        this.isForwordSingle = isForwordSingle;
        dp10 = context.getResources().getDimensionPixelOffset(R.dimen.dimen10dp);
    }

    /**
     * Flat mode counts every menu entry, headers included; otherwise it adds users and
     * departments, treating a null element or list as empty. Example: 3 users and 2 departments
     * give 5 rows.
     */
    @Override
    public int getCount() {
        int count = 0;

        if (isAllOneList) {
            count = baseMenuDtoList.size();
        } else {
            if (sce != null) {
                if (sce.getUserList() != null) {
                    count += sce.getUserList().size();
                }
                if (sce.getDeptList() != null) {
                    count += sce.getDeptList().size();
                }
            }
        }
        return count;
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
     * Inflates a new row on every call rather than reusing convertView, so each visibility,
     * padding and listener is set from scratch and nothing carries over from an earlier row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (isAllOneList) {
            BaseMenuDto temp = baseMenuDtoList.get(position);
            // User entry: it uses the same row layout as the grouped mode and assumes
            // dto.getUser() is non-null.
            if (temp instanceof ActivityMenuDto) {
                final ViewHolder viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.listview_txl_item, null);
                viewHolder.portraitImageView = (ImageView) view.findViewById(R.id.portraitImageView);
                viewHolder.nameText = (TextView) view.findViewById(R.id.nameText);
                viewHolder.selectCheckBox = (CheckBox) view.findViewById(R.id.selectCheckBox);
                viewHolder.rightImageView = (ImageView) view.findViewById(R.id.rightImageView);
                viewHolder.customDivider = view.findViewById(R.id.custom_divider);

                // Fixes the row height before the content is bound; the flat-mode header branch
                // below skips this.
                itemShowChange(view, viewHolder.customDivider);

                final ActivityMenuDto dto = (ActivityMenuDto) temp;
                String url = dto.getUser().getHeadIconUrl();
                if (Validators.isEmpty(url)) {
                    viewHolder.portraitImageView.setImageResource(R.drawable.avatar_default_80);
                } else {
                    BitmapUtils.loadImg4Url(context, viewHolder.portraitImageView, url, ImageEnums.AVATAR_SMALL);
                }
                viewHolder.nameText.setText(RemarkNameUtil.getShowName(loginedUserUserId, dto.getUser().getUserId(),
                    dto.getUser().getName()));
                // Sets the checkbox state and the tap behaviour according to choose mode, preset
                // users and the logged-in user.
                setChooseStyle(viewHolder, view, dto.getUser(), selectedIds, selectedUserList, loginedUserUserId,
                    isChoose);
            } else if (temp instanceof SplitMenuDto) {
                // The header layout's root is itself a TextView, so the inflated view is cast
                // directly.
                view = LayoutInflater.from(context).inflate(R.layout.listview_item_split, null);
                SplitMenuDto splitMenuDto = (SplitMenuDto) temp;
                TextView textView = (TextView) view;
                textView.setText(splitMenuDto.getName());
            }

        } else {

            final ViewHolder viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.listview_txl_item, null);
            viewHolder.portraitImageView = (ImageView) view.findViewById(R.id.portraitImageView);
            viewHolder.nameText = (TextView) view.findViewById(R.id.nameText);
            viewHolder.selectCheckBox = (CheckBox) view.findViewById(R.id.selectCheckBox);
            viewHolder.rightImageView = (ImageView) view.findViewById(R.id.rightImageView);
            viewHolder.customDivider = view.findViewById(R.id.custom_divider);

            itemShowChange(view, viewHolder.customDivider);

            // Users take positions 0 to numUserList-1 and departments follow. Example: with 3
            // users, position 4 maps to department index 1.
            int numUserList = 0;
            if (sce.getUserList() != null && sce.getUserList().size() > 0) {
                numUserList = sce.getUserList().size();
            }
            if (position >= numUserList) {
                viewHolder.portraitImageView.setVisibility(View.GONE);
                viewHolder.selectCheckBox.setVisibility(View.GONE);
                if (sce.getDeptList() != null) {
                    final Department dept = sce.getDeptList().get(position - numUserList);
                    // Shifts the name right because department rows hide the portrait and the
                    // checkbox.
                    viewHolder.nameText.setPadding(dp10, 0, 0, 0);
                    viewHolder.nameText.setText(dept.getDeptName());
                    viewHolder.rightImageView.setVisibility(View.VISIBLE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AddressBookSchoolActivity.class);
                            intent.putExtra("deptName", dept.getDeptName());
                            intent.putExtra("schoolId", schoolId);
                            intent.putExtra("deptId", dept.getDeptId());
                            // Passed on every department tap, whether or not choose mode is on.
                            intent.putExtra(ForwordActivity.FORWORD_SINGLE, isForwordSingle);
                            if (isDeptGo) {
                                intent.putExtra("isDeptGo", true);
                            }
                            // In choose mode the department screen receives the current selection
                            // and initial ids so it can keep editing them. It is started for a
                            // result so the hosting activity gets the outcome.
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
                                intent.putStringArrayListExtra("initIds", initUser);

                                // Request code 2542 comes back to the hosting activity's
                                // onActivityResult.
                                context.startActivityForResult(intent, 2542);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    });
                } else {
                    // With no department list, a position past the users renders as an empty row
                    // with no arrow.
                    viewHolder.nameText.setText("");
                    viewHolder.rightImageView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.rightImageView.setVisibility(View.GONE);
                final EtohUser userInfo = sce.getUserList().get(position);
                viewHolder.nameText.setText(RemarkNameUtil.getShowName(loginedUserUserId, userInfo.getUserId(),
                    userInfo.getName()));
                if (isDeptGo) {
                    viewHolder.portraitImageView.setVisibility(View.GONE);
                    // A fixed 20-pixel indent takes the place of the hidden portrait.
                    viewHolder.nameText.setPadding(20, 0, 0, 0);
                } else {
                    viewHolder.portraitImageView.setVisibility(View.VISIBLE);
                }
                String url = userInfo.getHeadIconUrl();
                if (Validators.isEmpty(url)) {
                    // Grouped mode falls back to avatar_default, while flat mode uses
                    // avatar_default_80.
                    viewHolder.portraitImageView.setImageResource(R.drawable.avatar_default);
                } else {
                    BitmapUtils.loadImg4Url(context, viewHolder.portraitImageView, url, ImageEnums.AVATAR_SMALL);
                }
                setChooseStyle(viewHolder, view, userInfo, selectedIds, selectedUserList, loginedUserUserId, isChoose);
            }
        }

        return view;
    }

    /**
     * Gives the item a fixed height and removes the divider's left indent.
     */
    private void itemShowChange(View convertView, View customDivider) {
        // Height is five times dp10, which is 50dp.
        android.widget.AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, dp10 * 5);
        convertView.setLayoutParams(lp);

        // The cast requires the divider's parent in listview_txl_item to be a RelativeLayout; the
        // existing params object is edited in place.
        RelativeLayout.LayoutParams paramsDiv = (RelativeLayout.LayoutParams) customDivider.getLayoutParams();
        paramsDiv.leftMargin = 0;
    }

    /**
     * Sets up one user row. In choose mode the cases are checked in order: a preset user outside
     * department-go mode is locked; the logged-in user outside that mode is shown checked and
     * locked; everyone else can be toggled. Outside choose mode the checkbox is hidden and a tap
     * opens the profile.
     */
    private void setChooseStyle(ViewHolder viewHolder, View view, final EtohUser userInfo,
        final ArrayList<String> selectedIds, final ArrayList<EtohUser> selectedUserList, String loginedUserUserId,
        boolean isChoose) {
        if (isChoose) {
            viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
            // The checked state mirrors membership in selectedIds at the time the row is drawn.
            if (selectedIds.contains(userInfo.getUserId())) {
                viewHolder.selectCheckBox.setChecked(true);
            } else {
                viewHolder.selectCheckBox.setChecked(false);
            }

            boolean isInit = false;
            if (initUser != null && initUser.contains(userInfo.getUserId())) {
                isInit = true;
            }

            // Removing both listeners leaves a tap on either the checkbox or the row with no
            // effect.
            if (isInit && !isDeptGo) {
                viewHolder.selectCheckBox.setEnabled(false);
                viewHolder.selectCheckBox.setOnClickListener(null);
                view.setOnClickListener(null);
            } else if (loginedUserUserId.equals(userInfo.getUserId()) && !isDeptGo) {
                viewHolder.selectCheckBox.setChecked(true);
                viewHolder.selectCheckBox.setEnabled(false);
                viewHolder.selectCheckBox.setOnClickListener(null);
                view.setOnClickListener(null);
            } else {
                // In department-go mode a preset user is shown checked even if absent from
                // selectedIds, yet can still be toggled.
                if (isDeptGo && isInit) {
                    viewHolder.selectCheckBox.setChecked(true);
                }

                viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "" means no change, "1" means added and "0" means removed. Example:
                        // ticking a user who is not yet selected appends to both lists and reports
                        // "1" with the new count.
                        String isAdd = "";
                        if (((CheckBox) v).isChecked()) {
                            // The contains check keeps a second tick from adding a duplicate.
                            if (!selectedIds.contains(userInfo.getUserId())) {
                                isAdd = "1";
                                selectedUserList.add(userInfo);
                                selectedIds.add(userInfo.getUserId());
                            }
                        } else {
                            if (selectedIds.contains(userInfo.getUserId())) {
                                isAdd = "0";
                                // List.remove(Object) matches by equals, so the user is removed
                                // only if EtohUser equality matches the stored entry.
                                selectedUserList.remove(userInfo);
                                selectedIds.remove(userInfo.getUserId());
                            }
                        }

                        // Also runs when nothing changed, passing "" and the unchanged count.
                        if (photoAreaLister != null) {
                            photoAreaLister.callback(userInfo, isAdd, selectedIds.size());
                        }
                    }
                });

                // A tap on the row goes to the checkbox through performClick, which toggles the
                // check before its listener runs, so both kinds of tap follow the same path.
                final CheckBox checkBox = viewHolder.selectCheckBox;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.performClick();
                    }
                });
            }

        } else {
            viewHolder.selectCheckBox.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    // The profile screen receives a new EtohUser that carries only the name and
                    // id.
                    EtohUser etohUser = new EtohUser();
                    etohUser.setName(userInfo.getName());
                    etohUser.setUserId(userInfo.getUserId());
                    intent.putExtra("userinfo", etohUser);
                    intent.putExtra("schoolTelBook", true);
                    intent.putExtra("schoolId", schoolId);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Each overload swaps in new sources and then redraws every row from them.
     */
    public void notifyDataSetChanged(SchoolContactElement sce) {
        this.sce = sce;
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(SchoolContactElement sce, boolean isAllOneList) {
        this.sce = sce;
        this.isAllOneList = isAllOneList;
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(SchoolContactElement sce, List<BaseMenuDto> baseMenuDtoList,
        boolean isAllOneList) {
        this.sce = sce;
        this.baseMenuDtoList = baseMenuDtoList;
        this.isAllOneList = isAllOneList;
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the lists the checkbox listener edits, for example after another screen returns an
     * updated selection.
     */
    public void notifyDataSetChanged(ArrayList<EtohUser> selectedUserList, ArrayList<String> selectedIds) {
        this.selectedUserList = selectedUserList;
        this.selectedIds = selectedIds;
        super.notifyDataSetChanged();
    }

    public void setPhotoAreaLister(Callback2 photoAreaLister) {
        this.photoAreaLister = photoAreaLister;
    }

    /**
     * Read when rows are drawn, so it takes effect on the next getView call.
     */
    public void setInitUser(ArrayList<String> initUser) {
        this.initUser = initUser;
    }

    /**
     * Groups one row's views for the length of a single getView call; it is never attached to a
     * view as a tag.
     */
    private class ViewHolder {

        View customDivider;

        ImageView portraitImageView;

        TextView nameText;

        CheckBox selectCheckBox;

        ImageView rightImageView;
    }

    /**
     * Returns the users currently listed, leaving out headers and departments. In the default mode
     * it reads sce without a null check, so sce must be set.
     */
    public List<EtohUser> getShowUsers() {
        //获取当前列表数据
        List<EtohUser> users = new ArrayList<>();
        if (isAllOneList) {
            for (BaseMenuDto dto : baseMenuDtoList) {
                if (dto instanceof ActivityMenuDto) {
                    users.add(((ActivityMenuDto) dto).getUser());
                }
            }
        } else if (sce.getUserList() != null) {
            users.addAll(sce.getUserList());
        }
        return users;
    }

}
