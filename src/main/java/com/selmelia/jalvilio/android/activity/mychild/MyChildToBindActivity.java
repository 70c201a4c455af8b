/*
 * Bind-form variant of MyChildAccountFormActivity. It passes the bind layout, the account field
 * id, the bind path and the childAccount and childPassword parameter names. It requires both
 * fields to be non-empty and toasts a fixed success message.
 */
package com.selmelia.jalvilio.android.activity.mychild;

import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.Results;

/**
 * 绑定已有的孩子账号：孩子的账号和密码，加上与孩子的关系。成功后孩子加入本地孩子列表，并通知我的孩子列表刷新。
 */
public class MyChildToBindActivity extends MyChildAccountFormActivity {

    public MyChildToBindActivity() {
        super(R.layout.my_child_to_bind, "绑定孩子", R.id.childAccountEt, "/group/2/bindChild.htm", "childAccount",
                "childPassword");
    }

    @Override
    protected String checkForm(String account, String password) {
        // The account is checked first, so when both fields are empty only the account prompt
        // appears.
        if (Validators.isEmpty(account)) {
            return "请输入孩子账号";
        } else if (Validators.isEmpty(password)) {
            return "请输入孩子密码";
        }
        return null;
    }

    @Override
    protected void toastDone(Results result) {
        ToastUtils.displayTextShort(this, "绑定成功");
    }
}
