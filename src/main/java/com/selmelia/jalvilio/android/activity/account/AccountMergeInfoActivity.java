/*
 * Lists the logged-in user's synced parent identities from a stored JSON list, and merges the
 * others into the logged-in account. init parses the list and calls getParentList, which builds
 * the rows and fills sourceIds. The merge button opens a confirmation dialog that then calls
 * startMerge, which sends the logged-in user id as the target and sourceIds as the accounts to
 * merge. On success a dialog names the phone number to log in with, and closing it logs out and
 * finishes every activity.
 */
package com.selmelia.jalvilio.android.activity.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.SelectUserDto;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.model.ActivityManager;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class AccountMergeInfoActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.dialog_item_area)
    private LinearLayout addArea;

    @InjectView(R.id.now_hebin)
    private Button nowHebin;

    /**
     * Starts as an empty list so it is never null when nothing is stored; the parsed JSON replaces
     * it.
     */
    private List<SelectUserDto> mergeUsers = new ArrayList<SelectUserDto>();
    /**
     * Holds the ids of the accounts to merge away, each appended with a trailing comma.
     * getParentList fills it once and startMerge reads it.
     */
    private StringBuilder sourceIds = new StringBuilder();
    List<SelectUserDto> newList;
    /**
     * Scratch reference shared by both loops of getParentList. After the first loop it holds the
     * last element of mergeUsers, which is what the isSync log reports.
     */
    SelectUserDto userDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_merge_info);

        init();
    }

    private void init() {
        title.setText("合并多账号");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The stored identity list is a JSON array of SelectUserDto; if it is empty or missing, no
        // rows are shown and sourceIds stays empty, so the merge only says there is nothing to merge.
        String jsonString = (String) getPreferenceModel().getSystemProperties("jalvilio.selectedIdentity", "", Types.STRING);
        if (!Validators.isEmpty(jsonString)) {
            mergeUsers = JSON.parseObject(jsonString, new TypeReference<ArrayList<SelectUserDto>>() {
            });
            LogUtils.info("AccountMergeInfoActivity=========", "合并账号列表数：" +mergeUsers.size());
            // A stored string that parses to an empty array returns here, before the merge button
            // listener is set.
            if (Validators.isEmpty(mergeUsers)) {
                return;
            }
            getParentList();
        }

        nowHebin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Merging starts only from the confirm button; cancel just closes the dialog and
                // leaves sourceIds untouched.
                AlterDialogUtils2.show(AccountMergeInfoActivity.this, new AlterDialogUtils2.OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startMerge();
                    }
                }, new AlterDialogUtils2.CancelOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "将被合并的账号将不能再继续使用，且无法恢复使用，请确认", "继续合并", "取消");
            }
        });
    }

    /**
     * Keeps only parent identities whose isSync is 1, puts the logged-in user first as the target,
     * and adds every other kept id to sourceIds. For example, stored [A synced parent, B logged-in
     * synced parent, C teacher] gives newList [B, A] and sourceIds "A,", and C is dropped. One
     * inflated row per newList entry is then added to addArea.
     */
    private void getParentList() {
        newList = new ArrayList<SelectUserDto>();
        for (int i = 0; i < mergeUsers.size(); i++) {
            userDto = mergeUsers.get(i);
            if (userDto.getUserType() == UserType.PARENT && userDto.getIsSync() == 1) {
                if (userDto.getUserId().equals(getLoginedUser().getUserId())) {
                    // Inserting at index 0 keeps the target on top wherever it sits in the stored
                    // list, and its id is never added to sourceIds.
                    newList.add(0, mergeUsers.get(i));
                } else {
                    sourceIds.append(userDto.getUserId()).append(",");
                    newList.add(mergeUsers.get(i));
                }
            }
        }

        LogUtils.info("AccountMergeInfoActivity", "isSync============" + userDto.getIsSync());
        for (int k = 0; k < newList.size(); k++) {
            userDto = newList.get(k);

            LinearLayout itemArea = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_dialog_item, null);
            ImageView icon = (ImageView) itemArea.findViewById(R.id.dialog_item_icon);
            TextView name = (TextView) itemArea.findViewById(R.id.dialog_item_name);
            final TextView hebin = (TextView) itemArea.findViewById(R.id.dialog_item_hebin);

            // setPadding takes pixels, so this spacing does not scale with screen density.
            itemArea.setPadding(10, 10, 10, 10);
            name.setText(userDto.getRealName());

            // A row with no icon URL falls back to the bundled circular avatar; otherwise the
            // image loads from the URL at small-avatar size.
            if (Validators.isEmpty(userDto.getIconUrl())) {
                icon.setImageResource(R.drawable.avatar_circle);
            } else {
                BitmapUtils.loadImg4Url(this, icon, userDto.getIconUrl(), ImageEnums.AVATAR_SMALL_C);
            }

            // Only the last row hides its divider line, so a single row shows none.
            if (k == newList.size() - 1) {
                View view = itemArea.findViewById(R.id.dialog_item_line);
                view.setVisibility(View.GONE);
            }
            // Row 0 shows a tip instead of the merge marker only when it is the logged-in user,
            // which is the target; otherwise row 0 is one of the sourceIds and is marked.
            if (k == 0 && userDto.getUserId().equals(getLoginedUser().getUserId())) {
                TextView tip = (TextView) itemArea.findViewById(R.id.dialog_item_tip);
                tip.setVisibility(View.VISIBLE);
                hebin.setVisibility(View.GONE);
            } else {
                hebin.setVisibility(View.VISIBLE);
            }

            addArea.addView(itemArea);
        }
    }

    private void startMerge() {
        // An empty sourceIds means there is nothing to merge: no request is sent, the user is told.
        if (sourceIds.length() != 0) {
            // Strip the trailing separator only once, so a retry keeps the last id intact
            if (sourceIds.charAt(sourceIds.length() - 1) == ',') {
                sourceIds.deleteCharAt(sourceIds.length() - 1);
            }
            BaseHttpTask baseHttpTask = new BaseHttpTask(this, true, "合并中");
            baseHttpTask.setCancelable(false);
            baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results result) {
                    // The header uses the current skin's header colour. The body asks the user to
                    // log in again with the logged-in account's phone, because that account is the
                    // one kept.
                    int color = SkinResourcesUtils.getColor(R.color.color_head_bg);
                    TextView textView = new TextView(AccountMergeInfoActivity.this);
                    textView.setTextAppearance(AccountMergeInfoActivity.this, R.style.common_popup_top_text);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("请使用账号" + getLoginedUser().getPhone() + "重新登录");
                    CommonDialogUtils.show(AccountMergeInfoActivity.this, false, "合并成功", color, textView,"", null,"", null, "确定", new CommonDialogUtils.NeutralOnclickListner() {
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // This runs in the dismiss listener, so logout and closing all
                            // activities follow however the dialog closes; the OK button only
                            // dismisses it.
                            doLogout();
                            ActivityManager.finishAllActivity();
                        }
                    });

                }
            });
            baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results result) {
                    // A failure only shows a message, and sourceIds keeps its stripped value, so
                    // confirming again sends the same ids.
                    CommonDialogUtils.show(AccountMergeInfoActivity.this, "合并失败，请重试", null,"", null, "", null, "确定", new CommonDialogUtils.NeutralOnclickListner() {
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            // The task gets three Params in this order: the login ticket, the merge endpoint built
            // from the site's configured URL, and the form fields.
            Params param1 = new Params(this.getLoginedUser().getTicket());
            String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/2/merge.json";
            Params param2 = new Params(httpUrl);
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            // targetId is the account that remains, and sourceIds is the comma-joined list, for
            // example "A,D" when two accounts are merged.
            paramsMap.put("targetId", this.getLoginedUser().getUserId());
            paramsMap.put("sourceIds", sourceIds.toString());
            Params param3 = new Params(paramsMap);
            baseHttpTask.execute(param1, param2, param3);

        } else {
            ToastUtils.displayTextShort(this, "没有需要合并的账号");
        }
    }
}
