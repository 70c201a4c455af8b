/*
 * Shows the members of a chat in a grid, optionally led by an add (plus) cell and a remove (minus)
 * cell, and switches between browse and delete modes. getCount and getView share one offset rule:
 * a teacher gets a plus cell, hasDelete adds a minus cell, and member cells follow, shifted by the
 * number of leading buttons. In browse mode a member tap opens UserInfoActivity. Pressing minus
 * flips showDelete and redraws, after which member taps hand the user to deleteBtnLister instead.
 * In expanded mode (hasOpen) the grid has a fixed cell count, and cells past the member list are
 * blanked.
 */
package com.selmelia.jalvilio.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.AddressBookActivity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;

import java.util.ArrayList;

import net.quatenex.weixinserver.enums.ToType;

public class GroupMemberAdapter extends BaseAdapter {

    private Activity activity;

    /**
     * Pixel size from DisplayUtils.getRealPx for 112, used as both the width and the height of
     * each head cell and avatar.
     */
    private int px100;

    /**
     * Delete mode: when true, member taps request removal instead of opening a profile.
     * notifyDataSetChanged(boolean) changes it and redraws; setShowDelete changes it without a
     * redraw.
     */
    private boolean showDelete = false;

    /**
     * Whether a minus cell is shown in front of the members.
     */
    private boolean hasDelete;

    /**
     * Expanded mode: getCount returns GRIDVIEW_SHOW_NUM instead of a count derived from users.
     */
    private boolean hasOpen;
    private ArrayList<EtohUser> users;
    private String toId;
    /**
     * Compared with the ToType.USER and ToType.GROUP values to pick the intent extra key and the
     * name lookup.
     */
    private int toType;
    private String selfId;
    private Callback2 deleteBtnLister;
    /**
     * Read from resources only when activity is non-null; otherwise it stays 0 and expanded mode
     * shows no cells.
     */
    private int GRIDVIEW_SHOW_NUM;
    private String adminId;
    private UserType userType;

    /**
     * 群聊版本标记，为1时显示管理员标记。
     * */
    private int chatGroupVersionTag;

    public GroupMemberAdapter(Activity activity, String adminId, boolean hasDelete, boolean hasOpen, ArrayList<EtohUser> users, String toId, int toType,
            String selfId, UserType userType, int chatGroupVersionTag) {
        this.activity = activity;
        this.hasDelete = hasDelete;
        this.hasOpen = hasOpen;
        this.users = users;
        this.toId = toId;
        this.toType = toType;
        this.selfId = selfId;
        this.adminId = adminId;
        this.userType = userType;
        this.chatGroupVersionTag = chatGroupVersionTag;

        px100 = DisplayUtils.getRealPx(activity, 112);

        if (activity != null) {
            GRIDVIEW_SHOW_NUM = activity.getResources().getInteger(R.integer.chat_group_setting_gridview_show_num);
        }
    }

    @Override
    public int getCount() {
        int returnSize = 0;

        // Example with 5 users: a teacher with hasDelete gets 7 cells (plus, minus, 5 members). A
        // teacher without hasDelete, or a non-teacher with hasDelete, gets 6. Anyone else gets 5.
        if (hasOpen) {
            returnSize = GRIDVIEW_SHOW_NUM;
        } else {
            // 此界面根据需要 显示删除图标和添加图标时size 加2 忽视警告
            if (hasDelete && userType == UserType.TEACHER) {
                returnSize = users.size() + 2;
            } else if (!hasDelete && userType != UserType.TEACHER) {
                returnSize = users.size();
            } else {
                returnSize = users.size() + 1;
            }
        }

        return returnSize;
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
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // The grid recycles views through the ViewHolder tag, so anything one bind sets on a cell
        // stays for the next position unless a later bind overwrites it.
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.user_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) contentView.findViewById(R.id.userName);
            viewHolder.delIcon = (ImageView) contentView.findViewById(R.id.delIcon);

            RelativeLayout headRelative = (RelativeLayout) contentView.findViewById(R.id.headRelative);
            headRelative.getLayoutParams().width = px100;
            headRelative.getLayoutParams().height = px100;

            viewHolder.headIcon = (ImageView) contentView.findViewById(R.id.iconTou);
            viewHolder.adminTagTv = (TextView) contentView.findViewById(R.id.adminTagTv);

            viewHolder.headIcon.getLayoutParams().width = px100;
            viewHolder.headIcon.getLayoutParams().height = px100;
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        // 前两个图标
        if (position == 0) {
            // Position 0 shows minus when hasDelete is set for a non-teacher, plus for any
            // teacher, and otherwise the first member.
            if (hasDelete && userType != UserType.TEACHER) {
                setMinusBtn(viewHolder);
            } else if (userType == UserType.TEACHER) {
                setPlusBtn(viewHolder);
            } else {
                // 按用户id生成处 用户图标
                setUserIcon(position, viewHolder);
            }

        } else if (position == 1) {
            if (hasDelete && userType == UserType.TEACHER) {
                setMinusBtn(viewHolder);
            } else {
                int realPosition = position;
                // With exactly one leading button, cell 1 shows member 0; with no buttons it shows
                // member 1.
                if (hasDelete || userType == UserType.TEACHER) {
                    realPosition = realPosition - 1;
                }
                setUserIcon(realPosition, viewHolder);
            }
        } else {
            int realPosition = 0;
            // 此界面根据需要 显示删除图标和添加图标时size 减2 忽视警告
            if (hasDelete && userType == UserType.TEACHER) {
                realPosition = position - 2;
            } else if ((hasDelete || userType == UserType.TEACHER) && !(hasDelete && userType == UserType.TEACHER)) {
                realPosition = position - 1;
            } else {
                realPosition = position;
            }
            setUserIcon(realPosition, viewHolder);
        }

        return contentView;
    }

    private void setPlusBtn(final ViewHolder viewHolder) {
        // 如果是删除状态
        if (showDelete) {
            viewHolder.headIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    notifyDataSetChanged(!showDelete);
                }
            });
        } else {
            viewHolder.headIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, AddressBookActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // The chat id goes under a key chosen by chat type, together with the current
                    // members as selected. Any other toType value sends only the members.
                    if (GroupMemberAdapter.this.toType == ToType.USER.getValue()) {
                        intent.putExtra("param_selected_id", toId);
                    } else if (GroupMemberAdapter.this.toType == ToType.GROUP.getValue()) {
                        intent.putExtra("groupId", toId);
                    }
                    intent.putExtra("selected", users);
                    activity.startActivity(intent);
                }
            });
        }
        viewHolder.delIcon.setVisibility(View.GONE);
        viewHolder.headIcon.setImageResource(R.drawable.btn_cor_plus);
        // INVISIBLE rather than GONE keeps the label's space in the layout while hiding it.
        viewHolder.textView.setVisibility(View.INVISIBLE);
    }

    private void setMinusBtn(final ViewHolder viewHolder) {
        viewHolder.headIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles delete mode and redraws, so every member cell rebinds with the listener
                // for the new mode.
                notifyDataSetChanged(!showDelete);
            }
        });
        viewHolder.delIcon.setVisibility(View.GONE);
        viewHolder.headIcon.setImageResource(R.drawable.btn_cor_minus);
        viewHolder.textView.setVisibility(View.INVISIBLE);
    }

    private void setUserIcon(int position, final ViewHolder viewHolder) {
        // Bounds check: in expanded mode the fixed count can be larger than the user list, and the
        // extra cells are cleared.
        if (-1 < position && position < users.size()) {
            final EtohUser user = users.get(position);
            viewHolder.textView.setVisibility(View.VISIBLE);
            viewHolder.textView.setTag(user.getUserId());
            String oldName;
            // A null name becomes an empty string before the remark-name lookup. Group chats also
            // pass toId to the lookup.
            if (user.getName() == null) {
                oldName = "";
            } else {
                oldName = user.getName();
            }
            if (toType == ToType.USER.getValue()) {
                viewHolder.textView.setText(RemarkNameUtil.getShowName(selfId, user.getUserId(), oldName));
            } else if (toType == ToType.GROUP.getValue()) {
                viewHolder.textView.setText(RemarkNameUtil.getShowName(selfId, user.getUserId(), toId, oldName));
            }
            String headUrl = user.getHeadIconUrl();

            // A null or empty URL loads a fixed value through ImageEnums.IMAGE_RESOURCE instead of
            // a network avatar.
            if (headUrl == null || "".equals(headUrl)) {
                BitmapUtils.loadImg4Url(activity, viewHolder.headIcon, "2130837633", ImageEnums.IMAGE_RESOURCE);
            } else {
                BitmapUtils.loadImg4Url(activity, viewHolder.headIcon, headUrl, ImageEnums.AVATAR_SMALL_5R);
            }

            // The admin tag needs version tag 1, a non-empty adminId and a matching user id;
            // otherwise it is hidden, which also clears it on recycled cells.
            if( chatGroupVersionTag == 1 && !TextUtils.isEmpty(adminId) &&  adminId.equals(user.getUserId())){
                viewHolder.adminTagTv.setVisibility(View.VISIBLE);
            }else {
                viewHolder.adminTagTv.setVisibility(View.GONE);
            }

            if (showDelete) {
                // selfId must be non-null here. The current user's own cell gets no delete badge,
                // and a tap on it only shows a toast.
                if (!selfId.equals(user.getUserId())) {
                    viewHolder.delIcon.setVisibility(View.VISIBLE);
                    // NoDoubleClickListener wraps the tap, and deleteBtnLister receives the user;
                    // the removal itself is left to that listener.
                    viewHolder.headIcon.setOnClickListener(new NoDoubleClickListener() {

                        @Override
                        public void onNoDoubleClick(View v) {
                            if (deleteBtnLister != null) {
                                deleteBtnLister.callback(user);
                            }
                        }
                    });
                } else {
                    // 自己 不能删除
                    viewHolder.delIcon.setVisibility(View.GONE);
                    viewHolder.headIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ToastUtils.displayTextShort(activity, "不允许移除自己");
                        }
                    });
                }
            } else {
                viewHolder.delIcon.setVisibility(View.GONE);
                viewHolder.headIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activity, UserInfoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        Bundle bundle = new Bundle();
                        // The whole member object is serialized into the userinfo extra.
                        bundle.putSerializable("userinfo", user);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                });
            }
        } else {
            // Blank filler cell: everything a member bind may have set is cleared, including the
            // tap listener and the admin tag.
            viewHolder.textView.setVisibility(View.INVISIBLE);
            viewHolder.headIcon.setImageDrawable(null);
            viewHolder.headIcon.setOnClickListener(null);
            viewHolder.delIcon.setVisibility(View.GONE);
            viewHolder.adminTagTv.setVisibility(View.GONE);
        }
    }

    private static class ViewHolder {
        ImageView headIcon;
        TextView textView;
        ImageView delIcon;
        //管理员标记
        TextView adminTagTv;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    /**
     * Sets delete mode and redraws; the plus and minus cells call this with the negated current
     * value.
     */
    public void notifyDataSetChanged(boolean showDelete) {
        this.showDelete = showDelete;
        super.notifyDataSetChanged();

    }

    /**
     * Replaces the member list and the expanded flag together, so getCount and the offsets see
     * both changes in the same redraw.
     */
    public void notifyDataSetChanged(ArrayList<EtohUser> users, boolean hasOpen) {
        this.users = users;
        this.hasOpen = hasOpen;
        super.notifyDataSetChanged();
    }

    public void setdeleteBtnLister(Callback2 deleteBtnLister) {
        this.deleteBtnLister = deleteBtnLister;
    }

}
