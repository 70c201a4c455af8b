/*
 * Shows a list of incoming friend requests, one row per NewFriend, with a button whose label and
 * action depend on the request's state. Each getView call inflates a fresh row, binds the name,
 * verify message and avatar, and wires three handlers. The button hands the request to
 * addNewFriendLister. A long press asks for confirmation, then deletes the request from both the
 * NewFriendDao and the list. A tap on the row opens UserInfoActivity for the sender. The list
 * passed in is held by reference, so deletions here also change the caller's list.
 */
package com.selmelia.jalvilio.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.db.NewFriendDao;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.NewFriend;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;

import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class FriendRequestAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference: the long-press delete removes entries from this same list object, and
     * notifyDataSetChanged(List) replaces it.
     */
    private List<NewFriend> nfList;
    /**
     * Used only by the long-press delete to remove the stored request.
     */
    private NewFriendDao newFriendDaoAdapter;
    private Activity activity;
    /**
     * Called with the request and the tapped button, in states 0 and 4 only; while it is null,
     * button taps do nothing.
     */
    private Callback2 addNewFriendLister;
    /**
     * Called with no arguments after each confirmed deletion, once the row is already gone from
     * the list.
     */
    private Callback2 allDelListener;

    public FriendRequestAdapter(Activity activity, Context context, NewFriendDao newFriendDaoAdapter, List<NewFriend> nfList) {
        this.activity = activity;
        this.context = context;
        this.newFriendDaoAdapter = newFriendDaoAdapter;
        this.nfList = nfList;
    }

    public int getCount() {
        return nfList.size();
    }

    /**
     * Always null; rows read nfList by position instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View contentView, ViewGroup parent) {
        // A new row is inflated on every call and contentView is ignored, so no listener or style
        // set for one row can carry over to another.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_friendrequest_item, null);
        RelativeLayout newFriendLayout = (RelativeLayout) view.findViewById(R.id.newFriendLayout);
        ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
        TextView leftText1 = (TextView) view.findViewById(R.id.leftText1);
        TextView leftText2 = (TextView) view.findViewById(R.id.leftText2);
        Button rightImage = (Button) view.findViewById(R.id.rightImage);
        final NewFriend nf = nfList.get(position);

        // State 0 shows an active accept button, 3 a flat already-accepted label, and 4 a
        // reject-styled button. Any other state gets no text, avatar or button setup, only the
        // long-press and tap handlers below.
        switch (nf.getState()) {
            case 0:
                newFriendLayout.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.VISIBLE);
                leftText1.setText(nf.getName());
                leftText2.setText(nf.getVerifyMessage());

                // A null or empty avatar URL, as Validators.isEmpty judges it, falls back to the
                // bundled default avatar; the same rule repeats in the other states.
                if (!Validators.isEmpty(nf.getHeadIconUrl())) {
                    BitmapUtils.loadImg4Url(context, leftIcon, nf.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
                } else {
                    leftIcon.setBackgroundResource(R.drawable.avatar_default_80);
                }
                rightImage.setText("接受");
                rightImage.setBackgroundDrawable(SkinResourcesUtils.getDrawable( R.drawable.bg_green_5px_corner_press));
                rightImage.setVisibility(View.VISIBLE);
                rightImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (addNewFriendLister != null) {
                            addNewFriendLister.callback(nf, v);
                        }
                    }
                });

                break;
            case 3:
                newFriendLayout.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.VISIBLE);
                leftText1.setText(nf.getName());
                leftText2.setText(nf.getVerifyMessage());
                if (!Validators.isEmpty(nf.getHeadIconUrl())) {
                    BitmapUtils.loadImg4Url(context, leftIcon, nf.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
                } else {
                    leftIcon.setBackgroundResource(R.drawable.avatar_default_80);
                }
                // No click listener is set in this state, so the label is display-only.
                rightImage.setText("已接受");
                rightImage.setTextColor(context.getResources().getColor(R.color.color_main_text1));
                rightImage.setBackgroundColor(context.getResources().getColor(R.color.color_transparent));
                rightImage.setVisibility(View.VISIBLE);
                break;
            case 4:
                newFriendLayout.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.VISIBLE);
                leftText1.setText(nf.getName());
                leftText2.setText(nf.getVerifyMessage());
                if (!Validators.isEmpty(nf.getHeadIconUrl())) {
                    BitmapUtils.loadImg4Url(context, leftIcon, nf.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
                } else {
                    leftIcon.setBackgroundResource(R.drawable.avatar_default_80);
                }
                rightImage.setVisibility(View.VISIBLE);
                rightImage.setText("拒绝");
                rightImage.setBackgroundResource(R.drawable.image_filter_title_text_btn_bg);
                // Fires the same listener with the same arguments as state 0, so the receiver can
                // tell accept from reject only through nf's state.
                rightImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (addNewFriendLister != null) {
                            addNewFriendLister.callback(nf, v);
                        }
                    }
                });
                break;

            default:
                break;
        }

        // A long press on any row, whatever its state, opens a confirm dialog; returning true
        // consumes the event.
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AlterDialogUtils2.show(activity, new AlterDialogUtils2.OkOnclickListner() {

                            @Override
                            public void onClick(View dialogView, DialogInterface dialog, int which) {
                                // The DAO delete comes first, keyed by the owner id and the sender
                                // id. The row is then removed from the list and the view redrawn,
                                // so getCount is already one smaller when allDelListener runs.
                                newFriendDaoAdapter.deleteNewFrind(nf.getUserId(), nf.getFromFriUserId());
                                nfList.remove(nf);
                                notifyDataSetChanged();
                                if (allDelListener != null) {
                                    allDelListener.callback();
                                }
                                dialog.dismiss();

                            }
                        }, new AlterDialogUtils2.CancelOnclickListner() {

                            @Override
                            public void onClick(View dialogView, DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, "确定删除吗？", "确定", "取消");
                return true;
            }
        });

        // A tap opens the sender's profile. The EtohUser sent as the userinfo extra carries only
        // the sender id (fromFriUserId) and name, and self is false.
        newFriendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, UserInfoActivity.class);
                EtohUser etohUser = new EtohUser();
                etohUser.setUserId(nf.getFromFriUserId());
                etohUser.setName(nf.getName());

                intent.putExtra("userinfo", etohUser);
                intent.putExtra("self", false);

                context.startActivity(intent);
            }
        });

        return view;
    }

    public interface DelItemListener {
        public void deleteItem(NewFriend nf);

    }

    /**
     * Replaces the backing list and redraws; later deletions then change the new list.
     */
    public void notifyDataSetChanged(List<NewFriend> nfList) {
        this.nfList = nfList;
        notifyDataSetChanged();
    }

    public void setAddNewFriendLister(Callback2 addNewFriendLister) {
        this.addNewFriendLister = addNewFriendLister;
    }

    public void setAllDelListener(Callback2 allDelListener) {
        this.allDelListener = allDelListener;
    }

}
