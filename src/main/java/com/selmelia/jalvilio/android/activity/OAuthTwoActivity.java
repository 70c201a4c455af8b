/*
 * Handles an authorization request sent by another app and answers it through returnResp, which
 * launches a "wk" + appId + "://" VIEW intent carrying an error code, an error string, a token and
 * the caller's state. onCreate and onNewIntent read appId and state from the intent, then init
 * decides among three routes from the stored login config: open LoginActivity, answer at once by
 * comparing an encrypted user id with the caller's openId, or show the authorization web page. The
 * web page reports back through JsInterface. A "startAuth" message overwrites the shared appId and
 * state fields and reloads the page, and a "returnToken" message sends the final reply and closes
 * the screen.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.selmelia.andframe.bigapple.io.IOUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.AppConstants;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.model.user.UserModel;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.SecurityUtils;

import java.io.IOException;

public class OAuthTwoActivity extends BaseActivity {

    private static final String FLAG = "OAuthTwoActivity";

    /**
     * Extra given to LoginActivity so that it knows the login is part of an authorization request.
     */
    public static final String PARAM_IS_AUTH = "param_is_auth";
    public static final String PARAM_APP_ID = "appId";

    @InjectView(R.id.title)
    private TextView textView;

    @InjectView(R.id.leftBtn)
    private TextView leftBtn;

    @InjectView(R.id.auth_page)
    private WebView webView;

    /**
     * Set from the intent and later overwritten by "startAuth" messages. It forms the reply
     * scheme, so a reply always goes to the most recently set appId.
     */
    private String appId;
    /**
     * Caller-supplied value that is echoed back unchanged in every reply under
     * "_wkapi_sendauth_resp_state".
     */
    private String state;

    /**
     * Path appended to the portal's auth URL. It is static because the static loadAuthUrl uses it.
     */
    public static String authUrl = "/oauth2/request_auth.htm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oauth_activity);
        Intent intent = getIntent();
        appId = intent.getStringExtra("appId");
        state = intent.getStringExtra("_wkapi_sendauth_req_state");

        if (Validators.isEmpty(appId)) {
            Uri uri = intent.getData();
            if (null == uri) {
                appId = "";
            } else {
                appId = uri.getQueryParameter(PARAM_APP_ID);
            }
        }
        init();
    }

    // 向第三方应用返回授权结果
    private void returnResp(int errCode, String errStr, String authCode) {
        Uri uri = Uri.parse("wk" + appId + "://");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // Result codes produced in this class: 0 for success, -1 when the user id no longer
        // matches openId, -2 for a user cancel from the left button, and 2 when the page reports a
        // non-"10000" code.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("wk_command_type", 1);
        Bundle bundle = new Bundle();
        bundle.putInt("_wkapi_baseresp_errcode", errCode);
        bundle.putString("_wkapi_baseresp_errstr", errStr);
        bundle.putString("_wkapi_sendauth_resp_token", authCode);
        bundle.putString("_wkapi_sendauth_resp_state", state);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 新的授权请求：之后读的是它的 intent、appId 和 state
        setIntent(intent);
        appId = intent.getStringExtra("appId");
        state = intent.getStringExtra("_wkapi_sendauth_req_state");
        if (Validators.isEmpty(appId)) {
            appId = null == intent.getData() ? "" : intent.getData().getQueryParameter(PARAM_APP_ID);
        }
        init();
    }

    private void init() {
        textView.setText("授权登录请求");
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnResp(-2, "用户取消操作", "");
                finish();
            }
        });
        // 判断是否自动登陆了
        String region = (String) getPreferenceModel().getSystemProperties("jalvilio.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);// 得到所选地区number
        UserModel userModel = new UserModel(this);
        LoginUser configLoginUser = userModel.getLoginUser(region);

        // Only an auto-login config skips the login screen. Otherwise the request is passed to
        // LoginActivity together with appId, and this screen closes.
        if (configLoginUser.isAutoLogin()) {
            String openId = getIntent().getStringExtra("_wkapi_basereq_openId");
            // When the caller already holds an openId, no page is shown. The current user id is
            // encrypted and compared with it, giving code 0 on a match or -1 on a mismatch, always
            // with an empty token. If encryption throws, finish is skipped and no reply is sent.
            if (!Validators.isEmpty(openId)) {
                try {
                    String encodeUserId = SecurityUtils.encrypt(getLoginedUser().getUserId(), "YOUR_DES_KEY_HERE");
                    if (!openId.equals(encodeUserId)) {
                        returnResp(-1, "用户信息变动", "");
                    } else {
                        returnResp(0, "", "");
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startAuthPage();
                // 进入授权页面
            }

        } else {
            // 去登陆
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra(PARAM_IS_AUTH, true);
            intent.putExtra(PARAM_APP_ID, appId);
            startActivity(intent);
            finish();
        }
    }

    private void startAuthPage() {
        webView.setVisibility(View.VISIBLE);
        initWebView();
        loadAuthUrl(webView, getLoginedUser(), appId, state);
    }

    public static void loadAuthUrl(WebView webView, LoginedUser loginedUser, String appId, String state) {
        // Returns without loading anything if either the view or the user is missing. The
        // "startAuth" path can call this at any time.
        if (null == webView || null == loginedUser) {
            return;
        }
        // 加载第三方授权页面
        String portalUrl = loginedUser.getWebsiteConfig().getAuthUrl();
        String requestUrl = portalUrl + authUrl;
        // The final URL has the form portalAuthUrl +
        // "/oauth2/request_auth.htm?appId=..&userId=..&state=..&device=..", followed by device,
        // network and owner-type values. Headers come from BaseActivityUtils for the same user.
        requestUrl = addParams(loginedUser, requestUrl, appId, state);
        webView.loadUrl(requestUrl, BaseActivityUtils.getWebViewHeader(loginedUser));
    }

    private static String addParams(LoginedUser loginedUser, String requestUrl, String appId, String state) {
        // Values are appended exactly as they are, so a null appId or state appears in the query
        // as the text "null".
        StringBuilder builder = new StringBuilder(requestUrl);
        builder.append("?appId=").append(appId);
        builder.append("&userId=").append(loginedUser.getUserId());
        builder.append("&state=").append(state);
        builder.append("&device=").append(AppConstants.device);
        builder.append("&deviceModel=").append(AppConstants.deviceModel);
        builder.append("&osVersion=").append(AppConstants.osVersion);
        builder.append("&appVersion=").append(AppConstants.appVersion);
        builder.append("&netType=").append(AppConstants.netType);
        builder.append("&ownerType=").append(loginedUser.getUserType().getValue());
        return builder.toString();
    }

    private void initWebView() {
        WebSettings ws = webView.getSettings();
        // 使用缩放功能，但隐藏按钮
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);

        // 把图片调整到适合webview的大小
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 这里是支持javascript
        ws.setJavaScriptEnabled(true);
        ws.setLoadsImagesAutomatically(true);

        // 修改agent
        String agent = ws.getUserAgentString();
        // The "_jalvilio" suffix on the stock agent lets pages see that they are running inside
        // this app.
        ws.setUserAgentString(agent + "_jalvilio");

        // 开启H5(APPCache)缓存功能
        ws.setAppCacheEnabled(true);
        // The 8 MB app cache is stored in the app's own cache directory.
        ws.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小为8M
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        ws.setAppCachePath(appCachePath);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);

        // js注入
        webView.addJavascriptInterface(new JsInterface(), "androidInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug(FLAG, url);
                // The bridge signals queued messages by navigating to this marker URL. Instead of
                // loading it, fetchQueue is run in the page.
                if ("weikescheme://__WEIKEJB_QUEUE_MESSAGE__".equals(url)) {
                    view.loadUrl("javascript:JalvilioJSBridge.fetchQueue();");
                } else if (url.startsWith("http") && Uri.parse(getLoginedUser().getWebsiteConfig().getAuthUrl()).getHost()
                        .equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url, OAuthTwoActivity.this.getWebViewHeader());
                } else {
                    // 授权页主机以外的网页和其它协议交给能从网页打开的应用：不带请求头，也不进带 JS 接口的本页
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every URL is handled by one of the branches above, so the web view itself never
                // loads a navigation.
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // The bridge script is read from assets and injected after every page finishes
                // loading, including redirects. Each page therefore gets JalvilioJSBridge before
                // it can signal the queue.
                webView.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(webView, url);
                try {
                    String jsContent = IOUtils.toString(getAssets().open("JalvilioJSBridge.js"), "utf-8");
                    webView.loadUrl("javascript:" + jsContent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class JsInterface {
        @JavascriptInterface
        public void onReceiveValue(String jsonData) {
            LogUtils.debug(FLAG, jsonData);
            // json解析
            try {
                // The payload is a JSON array of objects, each with an "actionType". Entries are
                // handled in order, so a "returnToken" that comes first closes the screen even if
                // later entries are still processed.
                JSONArray jsonArray = JSONArray.parseArray(jsonData);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.size(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    String actionType = jsonObject.getString("actionType");
                    if ("startAuth".equals(actionType)) {
                        // 进入授权处理
                        appId = jsonObject.getString("appId");
                        state = jsonObject.getString("state");
                        // 桥接线程调来，网页视图只能在主线程加载
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadAuthUrl(webView, getLoginedUser(), appId, state);
                            }
                        });

                    } else if ("returnToken".equals(actionType)) {
                        String code = jsonObject.getString("code");
                        String authCode = jsonObject.getString("authorizationCode");
                        String message = jsonObject.getString("message");
                        // For example, code "10000" with authorizationCode "abc" replies 0 with
                        // token "abc". Any other code replies 2 with the page's message and an
                        // empty token.
                        if ("10000".equals(code)) {
                            returnResp(0, "", authCode);
                        } else {
                            returnResp(2, message, "");
                        }
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
