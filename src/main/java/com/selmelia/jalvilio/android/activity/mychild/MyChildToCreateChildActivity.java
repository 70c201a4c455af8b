/*
 * Create-form variant of MyChildAccountFormActivity that sends the child's real name and a new
 * password to the create path. Its checkForm adds length and Chinese-character rules to the
 * password. Its toastDone shows the server's message, which carries the new account, as a long
 * toast.
 */
package com.selmelia.jalvilio.android.activity.mychild;

import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.util.StringUtil;

/**
 * 创建孩子账号：孩子的姓名、密码（6-16 个字符，不含中文）和与孩子的关系。成功后新孩子加入本地孩子列表，
 * 并通知我的孩子列表刷新；服务器的消息里带新账号，长时间提示给家长。
 */
public class MyChildToCreateChildActivity extends MyChildAccountFormActivity {

    public MyChildToCreateChildActivity() {
        super(R.layout.my_child_to_create, "创建孩子账号", R.id.childNameEt, "/group/2/createChild.htm", "realName",
                "password");
    }

    @Override
    protected String checkForm(String childName, String password) {
        if (Validators.isEmpty(childName)) {
            return "请输入孩子姓名";
        } else if (password.length() > 16 || password.length() < 6) {
            return "密码长度应为6-16字符";
        } else if (StringUtil.isSimpleChinese(password)) {
            return "密码不允许中文";
        }
        return null;
    }

    @Override
    protected void toastDone(Results result) {
        // Falls back to a fixed text when the server message is empty; the long toast leaves more
        // time to read the new account.
        ToastUtils.displayTextLong(this, Validators.isEmpty(result.getMessage()) ? "创建成功" : result.getMessage());
    }
}
