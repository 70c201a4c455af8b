/*
 * Shows a dialog that fetches an image captcha, checks the user's typed answer against it on the
 * device, and on a match asks the server to send a verification code by SMS or email. The static
 * show methods fill a Builder, whose create() inflates the view and at once starts the first
 * captcha fetch. requestImgCode and sendCode each run a BaseHttpTask whose callbacks update
 * Builder fields. The fields isRequesting, verifyCode and verifyCodeId are shared by the fetch
 * callbacks, the text watcher and the OK button, so the answer can only be checked after a fetch
 * has completed. The type constants choose the endpoint and the type code sent to the server.
 */
package com.selmelia.jalvilio.android.util.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.LoginTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.util.CodeUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.SecurityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入图形验证码dialog工具类
 * 
 */
public class ImageCodeDialogUtils extends AlertDialogUtils {
    // 1、找回密码 2、修改手机 3、注册 4、快捷登录
    public static final int FORGET_PWD = 1;
    public static final int MODIFY_PHONE = 2;
    public static final int REGISTER = 3;
    public static final int FAST_LOGIN = 4;

    /**
     * Delegates to the full overload with the mobile login type and an empty email, so FORGET_PWD
     * takes the phone path. userType is never set and stays 0 in the Builder.
     */
    public static Dialog show(Activity context, boolean isCancelable, String webConfig, final LoginedUser loginedUser, int type, String verifyCodeId,
            String phone, final CallbackListener listener, boolean isShow) {
        return show(context, isCancelable, webConfig, loginedUser, type, verifyCodeId, phone, LoginTypeEnum.MOBILE.getValue(), "", listener, isShow);
    }

    /**
     * Returns null when the activity is null or finishing, so callers must null-check the result.
     * isCancelable controls both back-key and outside-touch cancelling. With isShow false the
     * dialog is built, and its first captcha fetch already started by create(), but showing it is
     * left to the caller.
     */
    public static Dialog show(Activity context, boolean isCancelable, String websiteConfig, final LoginedUser loginedUser, int type, String verifyCodeId,
            String phone, String accountType, String email, final CallbackListener listener, boolean isShow) {
        if (context == null || context.isFinishing()) {
            return null;
        }

        Builder builder = new Builder(context);
        builder.setWebsiteConfig(websiteConfig);
        builder.setLoginedUser(loginedUser);
        builder.setType(type);
        builder.setVerifyCodeId(verifyCodeId);
        builder.setPhone(phone);
        builder.setAccountType(accountType);
        builder.setEmail(email);
        builder.setListener(listener);
        Dialog dialog = builder.create();
        if (dialog == null) {
            return null;
        }
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.setCancelable(isCancelable);
        // The window width is set after create() has given the dialog its content;
        // DisplayUtils.getRealPx(596) supplies the pixel value.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getRealPx(596);
        dialog.getWindow().setAttributes(lp);
        if (isShow) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Same as the overload above but also passes userType, which is sent as ownerType only when
     * type is REGISTER.
     */
    public static Dialog show(Activity context, boolean isCancelable, String webConfig, final LoginedUser loginedUser, int type, String verifyCodeId,
            String phone, String accountType, String email, int userType, final CallbackListener listener, boolean isShow) {
        if (context == null || context.isFinishing()) {
            return null;
        }

        Builder builder = new Builder(context);
        builder.setWebsiteConfig(webConfig);
        builder.setLoginedUser(loginedUser);
        builder.setType(type);
        builder.setVerifyCodeId(verifyCodeId);
        builder.setPhone(phone);
        builder.setAccountType(accountType);
        builder.setEmail(email);
        builder.setUserType(userType);
        builder.setListener(listener);
        Dialog dialog = builder.create();
        if (dialog == null) {
            return null;
        }
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.setCancelable(isCancelable);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getRealPx(596);
        dialog.getWindow().setAttributes(lp);
        if (isShow) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Holds the request inputs and the captcha state; the listeners that create() attaches to the
     * views read and write these fields.
     */
    public static class Builder {
        private Context context;
        private String websiteConfig;
        private LoginedUser loginedUser;
        /**
         * Defaults to FORGET_PWD; any value outside 1 to 4 leaves the request URLs null.
         */
        private int type = 1;// 1找回密码,2绑定手机,3注册,4快捷登录
        /**
         * Set true when a fetch starts and false in both fetch callbacks; while it is true the
         * watcher hides the marker and OK only shows a wait message.
         */
        private boolean isRequesting;// 判断是否正在请求图形验证码
        /**
         * Decrypted captcha text from the last successful fetch; an empty value counts as no
         * usable captcha, and a failed fetch leaves it unchanged.
         */
        private String verifyCode;
        /**
         * Starts as the caller's id and is replaced by each successful fetch; it is sent with the
         * next fetch and with the mobile send request.
         */
        private String verifyCodeId;
        private String phone;// 手机号码
        private String accountType;// 区分邮箱/手机
        private String email;// 邮箱
        private int userType;// 用户类型
        private CallbackListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setWebsiteConfig(String websiteConfig) {
            this.websiteConfig = websiteConfig;
        }

        public void setLoginedUser(LoginedUser loginedUser) {
            this.loginedUser = loginedUser;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setVerifyCodeId(String verifyCodeId) {
            this.verifyCodeId = verifyCodeId;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setListener(CallbackListener listener) {
            this.listener = listener;
        }
        
        public void setUserType(int userType) {
            this.userType = userType;
        }

        /**
         * Create the custom dialog
         */
        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.image_code_dialog, null);

            RelativeLayout contentLayout = (RelativeLayout) layout.findViewById(R.id.contentLayout);
            final EditText content = (EditText) layout.findViewById(R.id.content);
            // The input box and its container share the width from getRealPx(320), and the right
            // margin from getRealPx(16) keeps them apart from the captcha image, which is sized by
            // getRealPx(210).
            contentLayout.getLayoutParams().width = DisplayUtils.getRealPx(320);
            content.getLayoutParams().width = DisplayUtils.getRealPx(320);
            LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLp.setMargins(0, 0, DisplayUtils.getRealPx(16), 0);

            final ImageView compareImg = (ImageView) layout.findViewById(R.id.compareImg);
            final ImageView imageCode = (ImageView) layout.findViewById(R.id.imageCode);
            imageCode.getLayoutParams().width = DisplayUtils.getRealPx(210);
            Button cancelBtn = (Button) layout.findViewById(R.id.cancleBtn);
            final Button okBtn = (Button) layout.findViewById(R.id.okBtn);
            imageCode.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    requestImgCode(imageCode);
                }
            });
            // Fires the click listener set just above, so a captcha is requested as soon as the
            // dialog is built, whether or not it is shown.
            imageCode.performClick();

            content.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Gives live feedback. The marker stays hidden while a fetch runs, when no captcha
                // is held, and until the trimmed input has the captcha's length; after that it
                // shows right or wrong by a case-insensitive match. Example: with captcha aB3d,
                // typing ab3 keeps it hidden, ab3d shows the right icon and ab3x the wrong one.
                @Override
                public void afterTextChanged(Editable s) {
                    if (isRequesting) {
                        compareImg.setVisibility(View.GONE);
                    } else if (Validators.isEmpty(verifyCode)) {// 为空则为未请求到图形验证码
                        compareImg.setVisibility(View.GONE);
                    } else {
                        String inputCode = content.getEditableText().toString().trim();
                        if (Validators.isEmpty(inputCode) || inputCode.length() != verifyCode.length()) {
                            compareImg.setVisibility(View.GONE);
                        } else {
                            if (verifyCode.equalsIgnoreCase(inputCode)) {
                                compareImg.setVisibility(View.VISIBLE);
                                compareImg.setImageResource(R.drawable.icon_image_code_right);
                            } else {
                                compareImg.setVisibility(View.VISIBLE);
                                compareImg.setImageResource(R.drawable.icon_image_code_wrong);
                            }
                        }
                    }
                }
            });

            // set the cancel button
            cancelBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Cancel only dismisses; the CallbackListener is not called.
                    dialog.dismiss();
                }
            });
            // Unlike the watcher, OK treats empty input or a length mismatch as wrong and shows a
            // toast. Only a case-insensitive match goes on to sendCode, which can still stop if
            // the phone or email check fails.
            okBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (isRequesting) {
                        compareImg.setVisibility(View.GONE);
                        ToastUtils.displayTextShort(context, "正在获取验证码，请稍后");
                    } else if (Validators.isEmpty(verifyCode)) {
                        compareImg.setVisibility(View.GONE);
                        ToastUtils.displayTextShort(context, "请刷新验证码");
                    } else {
                        String inputCode = content.getEditableText().toString().trim();
                        if (Validators.isEmpty(inputCode) || inputCode.length() != verifyCode.length()) {
                            compareImg.setVisibility(View.VISIBLE);
                            compareImg.setImageResource(R.drawable.icon_image_code_wrong);
                            ToastUtils.displayTextShort(context, "请输入正确的验证码");
                        } else {
                            if (verifyCode.equalsIgnoreCase(inputCode)) {
                                compareImg.setVisibility(View.VISIBLE);
                                compareImg.setImageResource(R.drawable.icon_image_code_right);
                                sendCode(okBtn, dialog);
                            } else {
                                compareImg.setVisibility(View.VISIBLE);
                                compareImg.setImageResource(R.drawable.icon_image_code_wrong);
                                ToastUtils.displayTextShort(context, "请输入正确的验证码");
                            }
                        }
                    }
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * 请求图形验证码
         */
        private void requestImgCode(final ImageView imageCode) {
            // Marks a fetch as running before the task starts, so the watcher and OK button stop
            // comparing against the old captcha.
            isRequesting = true;
            BaseHttpTask baseHttpTask = new BaseHttpTask(context, false);
            AsyncTaskSuccessCallback asyncTaskSuccessCallback = new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results result) {
                    isRequesting = false;
                    // The map is the one built by the data callback below, keyed verifyCodeId and
                    // verifyCodeValue.
                    Map<String, String> map = (Map<String, String>) result.getObject();
                    verifyCodeId = map.get("verifyCodeId");
                    String tempVerifyCode = map.get("verifyCodeValue");
                    String verifyCodeString = "";
                    try {
                        // The code arrives encrypted. If decryption throws, verifyCode becomes
                        // empty and the OK button then asks the user to refresh.
                        verifyCodeString = SecurityUtils.decrypt(tempVerifyCode, "REPLACE_WITH_KEY");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    verifyCode = verifyCodeString;
                    // The captcha image is drawn on the device from the decrypted text through
                    // CodeUtils; if no bitmap comes back, the previous image stays.
                    CodeUtils cu = CodeUtils.getInstance();
                    cu.setCode(verifyCodeString);
                    Bitmap bitmap = cu.createBitmap();
                    if (bitmap != null) {
                        imageCode.setImageBitmap(bitmap);
                    }
                }
            };
            baseHttpTask.setAsyncTaskSuccessCallback(asyncTaskSuccessCallback);

            AsyncTaskFailCallback asyncTaskFailCallback = new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results result) {
                    // verifyCode is not changed here, so once the flag is cleared the checks run
                    // against the previous captcha, if any.
                    isRequesting = false;
                    if (!Validators.isEmpty(result.getMessage())) {
                        ToastUtils.displayTextShort(context, result.getMessage());
                    }
                }
            };
            baseHttpTask.setAsyncTaskFailCallback(asyncTaskFailCallback);

            AsyncTaskDataCallback asyncTaskDataCallback = new AsyncTaskDataCallback() {
                @Override
                public Map<String, String> dataCallback(JSONObject dataJsonObject) throws JSONException {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("verifyCodeId", JsonEntityUtils.getNotNullString(dataJsonObject, "verifyCodeId"));
                    map.put("verifyCodeValue", JsonEntityUtils.getNotNullString(dataJsonObject, "verifyCodeValue"));
                    return map;
                }
            };
            baseHttpTask.setAsyncTaskDataCallback(asyncTaskDataCallback);

            // loginedUser must be non-null, because its ticket is read for every request.
            Params params = new Params(loginedUser.getTicket());
            String httpUrl = null;
            Map<String, String> paramsMap = new HashMap<String, String>();
            // MODIFY_PHONE uses the logged-in user's site config and a .json path; the other three
            // types use websiteConfig with a .htm path.
            if (type == FORGET_PWD || type == REGISTER || type == FAST_LOGIN) {
                httpUrl = websiteConfig + "/message/getImgAuthCode.htm";
            } else if (type == MODIFY_PHONE) {
                httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getImgAuthCode.json";
            }
            // On a first fetch with no id from the caller, the id parameter is left out.
            if (!Validators.isEmpty(verifyCodeId)) {
                paramsMap.put("verifyCodeId", verifyCodeId);
            }
            Params urlParams = new Params(httpUrl);
            Params dataParams = new Params(paramsMap);

            baseHttpTask.execute(params, urlParams, dataParams);
        }

        /**
         * 发送验证码
         */
        private void sendCode(final Button okBtn, final Dialog dialog) {
            // Returns quietly, with no message, when validate finds the required phone or email
            // empty.
            if (!validate(type, phone, email)) {
                return;
            }
            // OK stays disabled while the request runs so it cannot start another send; only the
            // fail callback enables it again.
            okBtn.setEnabled(false);
            BaseHttpTask baseHttpTask = new BaseHttpTask(context, false);
            AsyncTaskSuccessCallback asyncTaskSuccessCallback = new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results result) {
                    // The dialog is dismissed before the listener runs, so okClick receives a
                    // dialog that is already dismissed.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.okClick(dialog);
                    }

                    // 邮箱找回密码时不提示短信发送成功
                    if (type != FORGET_PWD || !LoginTypeEnum.EMAIL.getValue().equals(accountType)) {
                        ToastUtils.displayTextShort(context, "短信发送成功");
                    }
                }
            };
            baseHttpTask.setAsyncTaskSuccessCallback(asyncTaskSuccessCallback);

            AsyncTaskFailCallback asyncTaskFailCallback = new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results result) {
                    // Failure also dismisses the dialog, so enabling OK again only matters if the
                    // same dialog is shown again.
                    okBtn.setEnabled(true);
                    dialog.dismiss();
                    if (!Validators.isEmpty(result.getMessage())) {
                        ToastUtils.displayTextShort(context, result.getMessage());
                    }
                }
            };
            baseHttpTask.setAsyncTaskFailCallback(asyncTaskFailCallback);

            Params params = new Params(loginedUser.getTicket());
            String httpUrl = null;
            Map<String, String> paramsMap = new HashMap<String, String>();
            // The type code sent to the server is not the int constant: FORGET_PWD sends 0,
            // REGISTER 1, MODIFY_PHONE 2, FAST_LOGIN 3. For FORGET_PWD, an accountType that is
            // neither email nor mobile leaves the URL null and the map empty.
            if (type == FORGET_PWD) {
                if (LoginTypeEnum.EMAIL.getValue().equals(accountType)) {
                    httpUrl = websiteConfig + "/message/sendAuthCode2Email.htm";
                    // The email path sends only the address, with no captcha id or value.
                    paramsMap.put("email", email);
                } else if (LoginTypeEnum.MOBILE.getValue().equals(accountType)) {
                    httpUrl = websiteConfig + "/message/sendAuthCode2Mobile.htm";
                    paramsMap.putAll(returnParams(phone, "0", verifyCodeId, verifyCode));
                }
            } else if (type == MODIFY_PHONE) {
                httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/sendAuthCode2Mobile.json";
                paramsMap.putAll(returnParams(phone, "2", verifyCodeId, verifyCode));
            } else if (type == REGISTER) {
                httpUrl = websiteConfig + "/message/sendAuthCode2Mobile.htm";
                paramsMap.putAll(returnParams(phone, "1", verifyCodeId, verifyCode));
                // ownerType is the userType passed to the show overload, or 0 when the overload
                // without it was used.
                paramsMap.put("ownerType", String.valueOf(userType));
            } else if (type == FAST_LOGIN) {
                httpUrl = websiteConfig + "/message/sendAuthCode2Mobile.htm";
                paramsMap.putAll(returnParams(phone, "3", verifyCodeId, verifyCode));
            }
            Params urlParams = new Params(httpUrl);
            Params dataParams = new Params(paramsMap);

            baseHttpTask.execute(params, urlParams, dataParams);
        }
    }

    /**
     * Checks only that the target is present. Types 2 to 4 need a phone, FORGET_PWD needs a phone
     * or an email, and any other type passes. Example: FORGET_PWD by email with an empty phone and
     * a filled email returns true.
     */
    private static boolean validate(int type, String phone, String email) {
        boolean flag = true;
        if (type == MODIFY_PHONE || type == REGISTER || type == FAST_LOGIN) {
            if (Validators.isEmpty(phone)) {
                flag = false;
            }
        }
        if (type == FORGET_PWD) {
            if (Validators.isEmpty(phone) && Validators.isEmpty(email)) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Builds the fields common to all mobile send requests; type here is the server's string code,
     * not one of the int constants.
     */
    private static Map<String, String> returnParams(String phone, String type, String verifyCodeId, String verifyCode) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", phone);
        paramsMap.put("type", type);
        paramsMap.put("verifyCodeId", verifyCodeId);
        paramsMap.put("verifyCodeValue", verifyCode);
        return paramsMap;
    }

    /**
     * okClick is called only after a send request succeeds, once the dialog has been dismissed.
     */
    public interface CallbackListener {
        void okClick(DialogInterface dialog);
    }
}
