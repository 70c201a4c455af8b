/*
 * Edits the logged-in user's nickname inside one group. The current nickname ("remark.name") and
 * the group id come in as intent extras, and the editor is prefilled with that nickname or, when
 * it is empty, with the user's own nickname. Pressing "完成" length-checks the trimmed text.
 * Unchanged text just closes the screen. Otherwise the new text is sent as JSON over the socket
 * and the reply is awaited for up to 15 s. On success the local member table and cache are
 * updated, and the shown nickname is returned under "nickname".
 */
package com.selmelia.jalvilio.android.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.NewTypeSocketUtil;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.DelEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.httptype.GroupUserNameModify;
import net.quatenex.weixinserver.message.httptype.resp.GroupUserNameModifyResp;

/**
 * 我的群昵称
 */
public class GroupUserNameModifyActivity extends SocketServiceActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    @InjectView(R.id.contentEditText)
    private DelEditText editText;

    /**
     * Current group nickname from the caller; may be null or empty, in which case the user's own
     * nickname is shown instead.
     */
    private String name;
    private String groupId;

    @InjectView(R.id.group_hint)
    private TextView groupHint;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_remark_name);
        name = getIntent().getStringExtra("remark.name");
        groupId = getIntent().getStringExtra("groupId");
        init();
    }

    private void init() {
        title.setText("我在本群的昵称");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String newName = editText.getEditableText().toString().trim();
                // StringUtil.getRealLength decides the 20 limit; this check runs before the
                // unchanged-name check.
                if (StringUtil.getRealLength(newName) > 20) {
                    ToastUtils.displayTextShort(GroupUserNameModifyActivity.this, "群昵称不能超过20个字符");
                } else {
                    // When name is null this never matches, so any input is sent to the server.
                    if (newName.equals(name)) {
                        finish();
                        return;
                    }
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("userId", getLoginedUser().getUserId());
                    map.put("groupId", groupId);
                    map.put("remarkName", newName);
                    // Built from the three entries userId, groupId and remarkName; an empty
                    // remarkName is allowed through.
                    String params = NewTypeSocketUtil.getJsonStringParams(map);

                    final GroupUserNameModify modify = new GroupUserNameModify(params);
                    // The reply is waited for off the UI thread, so toasts go through the handler.
                    ThreadUtils.schedule(new Runnable() {
                        public void run() {
                            try {
                                // Waits up to 15000 ms. A reply of any other type leaves the
                                // screen open with no message.
                                AbstractMessage abstractMessage = sendForResp(getLoginedUser().getUserId(), UUIDUtils.createId(), modify, 15000L);
                                if (abstractMessage instanceof GroupUserNameModifyResp) {
                                    GroupUserNameModifyResp resp = (GroupUserNameModifyResp) abstractMessage;
                                    JSONObject object = JSON.parseObject(resp.getReturnJson());
                                    // A success value of 0 shows the server's message text; any
                                    // other value is handled as success.
                                    if (object.getIntValue("success") == 0) {
                                        ToastUtils.displayTextShort2Handler(GroupUserNameModifyActivity.this, object.getString("message"), handler);
                                    } else {
                                        DBManager.getMsgGroupMemberDaoAdapter().updateGroupUserName(newName, groupId, getLoginedUser().getUserId());
                                        // Drops the cached remark for this group so the next read
                                        // sees the updated database value.
                                        CacheUtils.clearObjectMemoryCache("group_user_remark" + groupId);
                                        Intent data = new Intent();
                                        // An empty nickname clears the group nickname, so the
                                        // caller gets the user's own nickname to display.
                                        data.putExtra("nickname", Validators.isEmpty(newName) ? getLoginedUser().getNickName() : newName);
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                }
                            } catch (TimeoutException e) {
                                e.printStackTrace();
                                ToastUtils.displayTextShort2Handler(GroupUserNameModifyActivity.this, "连接服务器超时", handler);
                            }
                        }
                    });
                }
            }
        });

        rightBtn.setText("完成");
        rightBtn.setVisibility(View.VISIBLE);
        // Cursor goes to the end of the prefilled text, e.g. name "abc" gives 3. When name is
        // empty the nickname's length is used instead.
        int loc = name == null ? 0 : name.length();
        if (!Validators.isEmpty(name)) {
            editText.setText(name);
        } else {
            editText.setText(getLoginedUser().getNickName());
            loc = getLoginedUser().getNickName().length();
        }
        editText.setSelection(loc);
        groupHint.setVisibility(View.VISIBLE);
    }

}
