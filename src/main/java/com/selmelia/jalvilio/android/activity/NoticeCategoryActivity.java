package com.selmelia.jalvilio.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.sysandappnotice.NoticeCategoryDaoAdapter;
import com.selmelia.jalvilio.android.entity.sysandappnotice.NoticeCategory;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DelDialogUtils;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeCategoryActivity extends BaseActivity {
    private static final String TAG = "NoticeCategoryActivity";

    public static final String NOTICE_SUPER_TYPE = "notice_super_type";

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.contentArea)
    private PullToRefreshListView contentArea;

    @InjectView(R.id.no_msg_result)
    private RelativeLayout noMsgResult;

    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;

    @InjectView(R.id.noticeContent)
    private TextView noticeContent;

    private NoticeCategoryAdapter categoryAdapter;

    private NoticeCategoryDaoAdapter noticeCategoryDaoAdapter = DBManager.getNoticeCategoryDaoAdapter();

    private List<NoticeCategory> categories = new ArrayList<NoticeCategory>();

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_category);
        init();
    }

    private void init() {
        noticeImage.setBackgroundResource(R.drawable.not_available_message);
        noticeContent.setText("暂无消息");
        Intent intent = getIntent();
        type = intent.getIntExtra(NOTICE_SUPER_TYPE, -1);
        title.setText(NewMsgTypeEnum.getNameValue(type));
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        categoryAdapter = new NoticeCategoryAdapter();

        // listview
        contentArea.setMode(PullToRefreshBase.Mode.DISABLED);
        ListView listView = contentArea.getRefreshableView();
        listView.setAdapter(categoryAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        categories = noticeCategoryDaoAdapter.getNoticeCategories(getLoginedUser().getUserId(), type);
        if (categories.size() == 0) {
            contentArea.setVisibility(View.GONE);
            noMsgResult.setVisibility(View.VISIBLE);
        } else {
            contentArea.setVisibility(View.VISIBLE);
            noMsgResult.setVisibility(View.GONE);
        }
        categoryAdapter.notifyDataSetChanged();
    }

    private class NoticeCategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(NoticeCategoryActivity.this).inflate(R.layout.listview_weixin_item, null);
                viewHolder = new ViewHolder();
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
                viewHolder.leftIcon = (ImageView) convertView.findViewById(R.id.leftIcon);
                viewHolder.unReadText = (TextView) convertView.findViewById(R.id.unReadText);
                viewHolder.unReadDongtai = (ImageView) convertView.findViewById(R.id.unReadDongtai);
                viewHolder.group_alert = (ImageView) convertView.findViewById(R.id.group_alert);
                viewHolder.t1 = (TextView) convertView.findViewById(R.id.t1);
                viewHolder.t2 = (TextView) convertView.findViewById(R.id.t2);
                viewHolder.t3 = (TextView) convertView.findViewById(R.id.t3);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            RelativeLayout itemLayout = viewHolder.itemLayout;
            ImageView leftIcon = viewHolder.leftIcon;
            TextView unReadText = viewHolder.unReadText;
            ImageView unReadDongtai = viewHolder.unReadDongtai;
            ImageView group_alert = viewHolder.group_alert;
            TextView t1 = viewHolder.t1;
            TextView t2 = viewHolder.t2;
            TextView t3 = viewHolder.t3;

            // 获取当前对象
            final NoticeCategory category = categories.get(position);

            // 设置左侧图标
            String iconUrl = category.getIconUrl();
            if (!Validators.isEmpty(iconUrl)) {
                // 图片
                BitmapUtils.loadImg4Url(NoticeCategoryActivity.this, leftIcon, iconUrl, ImageEnums.IMAGE_S);
            } else {
                leftIcon.setBackgroundResource(R.drawable.icon_app_notice);
            }

            t1.setText(category.getName());
            t2.setText(category.getLastMsg());

            // 最后一条消息时间
            Date modifyDate = category.getLastMsgTime();
            // 当modifyDate为默认值时不显示日期
            if (modifyDate != null && modifyDate.getTime() != 0) {
                String modifyDateStr = DateUtils.getChatDateString2(modifyDate);
                t3.setText(modifyDateStr);
            } else {
                t3.setText("");
            }

            int count = category.getMsgUnread();
            if (category.getIsSlient() == 0) {
                // 非静默
                if (count > 0) {
                    unReadText.setVisibility(View.VISIBLE);
                    if (count > 99) {
                        unReadText.setText("99+");
                    } else {
                        unReadText.setText(Integer.toString(count));
                    }
                } else {
                    unReadText.setVisibility(View.GONE);
                }
            } else {
                // 静默
                group_alert.setVisibility(View.VISIBLE);
                unReadText.setVisibility(View.GONE);
                if (count > 0) {
                    unReadDongtai.setVisibility(View.VISIBLE);
                    String s = "(" + count + "条)" + category.getLastMsg();
                    t2.setText(s);
                }
            }

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(NoticeCategoryActivity.this, NoticeCategoryMsgListActivity.class);
                    intent.putExtra("notice_id", category.getId());
                    intent.putExtra("notice_name", category.getName());
                    startActivity(intent);
                }
            });

            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DelDialogUtils.show(NoticeCategoryActivity.this, "删除", new DelDialogUtils.OkOnclickListner() {
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            noticeCategoryDaoAdapter.updateNoticeCategoryMsgCount(category.getId(), category.getUserId());
                            // 更新服务器状态
                            updateServerStatus(getLoginedUser().getUserId(), category.getId());
                            // 移掉当前数据
                            categories.remove(category);
                            if (categories.size() == 0) {
                                noMsgResult.setVisibility(View.VISIBLE);
                            }
                            categoryAdapter.notifyDataSetChanged();
                            sendOppoBroadcast();
                            dialog.dismiss();
                        }
                    });
                    return false;
                }
            });

            return convertView;
        }
    }

    private static class ViewHolder {
        RelativeLayout itemLayout;
        ImageView leftIcon;
        TextView unReadText;// 未读数
        ImageView unReadDongtai;// 未读动态
        ImageView group_alert;// 静默图标
        TextView t1;// 标题
        TextView t2;// 内容
        TextView t3;// 时间
    }

}
