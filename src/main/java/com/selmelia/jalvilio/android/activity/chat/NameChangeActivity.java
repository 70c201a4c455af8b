/*
 * Renames a group chat. The group id (PARAM_TOID) and current name (PARAM_TONAME) arrive as
 * extras. Pressing "完成" checks the text and sends a GroupNameModifyMessage over the socket,
 * waiting up to 6 s for the reply. On success the local group row is renamed and the new name is
 * returned under "name". Failures and timeouts are reported with toasts posted through the
 * handler.
 */
package com.selmelia.jalvilio.android.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.chat.MsgGroupDaoAdapter;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.DelEditText;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.GroupNameModifyMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.GroupNameModifyRespMessage;

/**
 * 群聊名称
 */
public class NameChangeActivity extends SocketServiceActivity {

    /**
     * 参数群ID
     */
    public static final String PARAM_TOID = "param_toid";
    /**
     * 参数群名称
     */
    public static final String PARAM_TONAME = "param_toname";

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn2)
    private Button returnBtn1;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;

    @InjectView(R.id.contentEditText)
    private DelEditText editText;
    private String toId;
    private String name;
    private int toType;

    /**
     * Used only after a successful reply, to update the stored group name.
     */
    private MsgGroupDaoAdapter groupDaoAdapter = DBManager.getMsgGroupDaoAdapter();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_remark_name);
        toId = getIntent().getStringExtra(PARAM_TOID);
        name = getIntent().getStringExtra(PARAM_TONAME);
        // Hint shown when the editor is empty.
        editText.setHint("请输入群聊名称");
        init();
    }

    private void init() {
        returnBtn1.setText("取消");
        returnBtn1.setVisibility(View.VISIBLE);
        returnBtn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("群聊名称");

        rightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The empty, unchanged and length checks all use the untrimmed text; trimming
                // happens only for the value sent. For example, with name "A" and input "A ", the
                // text counts as changed and "A" is sent.
                String nameChange = editText.getText().toString();
                if (Validators.isEmpty(nameChange)) {
                    ToastUtils.displayTextLong(NameChangeActivity.this, "请输入群名称");
                } else if (nameChange.equals(name)) {// 如果没有改变可以直接返回
                    finish();
                } else if (StringUtil.getRealLength(nameChange) > 20) {
                    ToastUtils.displayTextShort(NameChangeActivity.this, "群名称不能超过20个字符");
                } else {
                    final String newName = nameChange.trim();
                    // 向服务器端发送消息
                    final GroupNameModifyMessage message = new GroupNameModifyMessage(toId, newName, getLoginedUser().getUserId());
                    // The reply is waited for off the UI thread, so toasts go through the handler.
                    ThreadUtils.schedule(new Runnable() {
                        public void run() {
                            try {
                                // Sent with null user id and message id, and waited for up to 6000
                                // ms. A reply of any other type leaves the screen open with no
                                // message.
                                AbstractMessage res = sendForResp(null, null, message, 6000L);
                                if (res instanceof GroupNameModifyRespMessage) {
                                    GroupNameModifyRespMessage respMessage = (GroupNameModifyRespMessage) res;
                                    if (respMessage.isSuccess()) {
                                        // 更新本地数据库
                                        groupDaoAdapter.updateGroupName(newName, respMessage.getGroupId());
                                        Intent intent = new Intent();
                                        intent.putExtra("name", newName);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        ToastUtils.displayTextShort2Handler(NameChangeActivity.this, "修改失败！", handler);
                                    }
                                }
                            } catch (TimeoutException e) {
                                ToastUtils.displayTextShort2Handler(NameChangeActivity.this, "链接超时，修改失败！", handler);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        rightBtn.setText("完成");
        rightBtn.setVisibility(View.VISIBLE);
        // Prefills the current name; the cursor position is left as setText puts it.
        editText.setText(name);
    }
}
