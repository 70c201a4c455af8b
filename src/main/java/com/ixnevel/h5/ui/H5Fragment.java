/*
 * Shows a web page from a URL passed in the fragment arguments, or in its place an add-class panel
 * or a no-network panel. setupViews binds the views, reads the URL and registers the fragment with
 * the WebViewJavascriptBridge singleton. initDatas then picks a panel from network state and the
 * UserInfoConfigs class id, and when the page is chosen it builds a fresh WebView that exposes the
 * same bridge to page script as WebNativeBridge. JsNativeCallBack events are mostly routed to
 * other screens through CoreRouter. Three public static flags let other code ask the fragment to
 * rebuild on its next onResume.
 */
package com.ixnevel.h5.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.example.ui.utils.DisplayUtil;
import com.example.ui.utils.DrawableUtil;
import com.example.ui.widget.dialog.AddClassDialog;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.h5.R;
import com.ixnevel.h5.callback.JsNativeCallBack;
import com.ixnevel.h5.core.WebViewJavascriptBridge;
import com.ixnevel.h5.utils.H5PathUtils;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.callback.RouterNavCallback;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.xs.utils.NetWorkUtil;

public class H5Fragment extends BaseFragment implements RequestUtil.OnHttpCallBack, JsNativeCallBack {
    private static final String TAG = "HomeWorkFragment";

    protected static final String BUNDLE_DISPLAY_HOME = "isDisplayHomeAsUpEnabled";

    protected TextView mTextFreshView;

    protected RelativeLayout mNoNetworkView;

    private RelativeLayout mRefreshView;

    private RequestUtil mRequestUtil;

    private TextView mSkinTopColor1View;

    private TextView mSkinTopColor2View;

    private LinearLayout mWebviewLineView;

    protected ProgressBar mProgressView;

    private RelativeLayout mAddClassView;

    private TextView mTextAddClassView;

    private WebView mWebView;

    /**
     * URL the WebView loads, taken from the "LOADURL" argument in setupViews and replaced in
     * onEventHandler. Several checks test it for the substrings "practice", "unfinished" and
     * "complete" to decide how this instance behaves.
     */
    protected String mLoadurl;

    private FragmentActivity mActivity;

    /**
     * Public flag read in onResume: any fragment with a non-empty URL clears it, but only
     * non-practice ones rebuild their UI first.
     */
    public static boolean sUpdateClassSuccess = false;

    /**
     * When true, the next onResume of a fragment whose URL contains "unfinished" rebuilds the UI
     * and clears it; fragments with other URLs leave it set.
     */
    public static boolean sFlushHomeWork = false;

    /**
     * When true, the next onResume of a fragment whose URL contains "practice" rebuilds the UI and
     * clears it; fragments with other URLs leave it set.
     */
    public static boolean sFlushPractice = false;

    /**
     * True when mLoadurl contains "practice"; recomputed on every initHomeUI call and read again
     * in onResume.
     */
    private Boolean mIsPractice;

    private boolean mIsNoHidden = true;

    /**
     * Stores the URL under the "LOADURL" key, which setupViews reads back into mLoadurl.
     */
    public static H5Fragment newInstance(String loadurl) {
        H5Fragment fragmentOne = new H5Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("LOADURL", loadurl);
        fragmentOne.setArguments(bundle);
        return fragmentOne;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_home_work;
    }

    @Override
    protected void setupViews() {
        mAddClassView = (RelativeLayout) findViewById(R.id.rv_add_class);
        mNoNetworkView = (RelativeLayout) findViewById(R.id.rv_no_network);
        mTextAddClassView = (TextView) findViewById(R.id.tv_addclass);
        mWebviewLineView = (LinearLayout) findViewById(R.id.webviewline);


        mRefreshView = (RelativeLayout) findViewById(R.id.rv_refresh_layout);

        mSkinTopColor1View = (TextView) findViewById(R.id.tvcolor);
        mSkinTopColor2View = (TextView) findViewById(R.id.tvcolor2);

        mProgressView = (ProgressBar) findViewById(R.id.progress_view);

        mTextFreshView = (TextView) findViewById(R.id.text_fresh_homework);
        // Cached host activity used for the network check, toasts, the add-class dialog and
        // WebView creation.
        mActivity = getActivity();
        mTextFreshView.setOnClickListener(v -> {
            refreshView();
        });

        // Registers this fragment as a JsNativeCallBack so bridge events reach it; onDestroyView
        // undoes this.
        WebViewJavascriptBridge.getInstance().regist(this);
        if (getArguments() != null) {
            // If the key is absent, the current mLoadurl is kept, which is null on a fresh
            // instance.
            mLoadurl = getArguments().getString("LOADURL", mLoadurl);
        }
    }

    /**
     * Only swaps the no-network panel for the progress bar; nothing is reloaded here. The null
     * check covers calls made before setupViews has bound the views.
     */
    protected void refreshView() {
        if (mNoNetworkView != null) {
            mNoNetworkView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs setupViews to have run first, because it uses the bound views and mLoadurl. The
     * request helper is created after the UI, but it is only used once the add-class confirm
     * button is pressed.
     */
    protected void initDatas() {
        mProgressView.setVisibility(View.GONE);
        initHomeUI();
        initRequest();

    }

    /**
     * Chooses one of three panels and can be re-run, from the refresh view and from onResume.
     * Example: online, class id "0", URL containing "unfinished" gives mIsPractice false, so the
     * add-class panel shows and the web view container hides. The same id on a practice URL shows
     * the web view instead.
     */
    protected void initHomeUI() {
        mIsPractice = mLoadurl.contains("practice");
        initSkin(mTextAddClassView);

        mTextAddClassView.setOnClickListener(v -> {
            showAddClassDialog();
        });

        mRefreshView.setOnClickListener(v -> {
            initHomeUI();
        });

        // Offline hides both the add-class panel and the web view container, leaving only the
        // no-network panel.
        Boolean networkIsConnected = NetWorkUtil.getInstance().isConnected(mActivity);
        if (networkIsConnected) {
            mNoNetworkView.setVisibility(View.GONE);
            UserInfoConfigs userInfoConfigs = UserInfoConfigs.getInstance();
            // Only a non-null id that is empty or "0" counts as having no class; a null id falls
            // to the else branch and shows the web view.
            if (userInfoConfigs.getClassId() != null &&
                    (TextUtils.isEmpty(userInfoConfigs.getClassId()) ||
                    "0".equals(userInfoConfigs.getClassId()))) {
                if (mIsPractice) {
                    showViewByClassId(false);
                } else {
                    showViewByClassId(true);
                }
            } else {
                showViewByClassId(false);
            }
        } else {
            mAddClassView.setVisibility(View.GONE);
            mWebviewLineView.setVisibility(View.GONE);
            mNoNetworkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Results from mRequestUtil come back to onSuccessful and onFaild through mOnHttpCallBack.
     */
    protected void initRequest() {
        mRequestUtil = RequestUtil.newInstance();
        mRequestUtil.mOnHttpCallBack = this;
    }


    /**
     * The button background is sized for a 50dp height, converted to pixels for the current screen
     * first.
     */
    private void initSkin(View view) {
        if (view != null) {
            int height = DisplayUtil.dip2px(mActivity, 50f);
            DrawableUtil.getInstance().setButtonBackground(getActivity(), view, height);
        }
    }

    /**
     * Either button dismisses the dialog first. Confirm trims the class number; a blank value only
     * shows a toast, otherwise a modify-class request is sent with the current access token.
     */
    private void showAddClassDialog() {
        AddClassDialog.Builder builder = new AddClassDialog.Builder(mActivity).setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
        }).setPositiveButton("确定", (dialog, code, classid) -> {
            dialog.dismiss();
            if (TextUtils.isEmpty(classid.trim())) {
                ToastUtils.showShort(mActivity, "班级编号不能空");
            } else {
                mRequestUtil.sendModifyClassRequest(BuildConfigs.getInstance().getAccessToken(), classid.trim());
            }
        });
        AddClassDialog mAddClassDialog = builder.create();
        mAddClassDialog.show();
    }

    /**
     * Makes exactly one of the add-class panel and the web view container visible. Choosing the
     * web view discards the old WebView and builds a new one, so every call reloads the page from
     * scratch.
     */
    private void showViewByClassId(boolean isShow) {
        mAddClassView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mWebviewLineView.setVisibility(!isShow ? View.VISIBLE : View.GONE);
        if (!isShow) {
            removeAndClearWebView();
            addWebView();
        }
    }

    /**
     * Builds a WebView that fills the container, with JavaScript and DOM storage enabled and the
     * cache bypassed, so every load goes to the network. The client only logs page start, every
     * requested URL and page finish, and otherwise keeps the default behaviour.
     */
    private void addWebView() {
        mWebView = null;
        mWebView = new WebView(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        mWebviewLineView.addView(mWebView);

        WebViewJavascriptBridge mWebViewJavascriptBridge = WebViewJavascriptBridge.getInstance();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Added before loadUrl so page script can reach WebNativeBridge from the first load.
        mWebView.addJavascriptInterface(mWebViewJavascriptBridge, "WebNativeBridge");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.error(TAG, "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtils.error(TAG, url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.error(TAG, "onPageFinished");
                super.onPageFinished(view, url);
            }
        });
        mWebView.loadUrl(mLoadurl);
    }


    /**
     * Detaches every child of the container, including the current WebView. The null check lets it
     * run from onDestroyView even if the views were never bound.
     */
    private void removeAndClearWebView() {
        if (mWebviewLineView != null) {
            mWebviewLineView.removeAllViews();
        }
    }

    /**
     * A successful request causes no UI change in this fragment.
     */
    @Override
    public void onSuccessful(RequestTypeEnum sendType, Object object) {
    }

    /**
     * Shows the request's failure message as a short toast.
     */
    @Override
    public void onFaild(String msg) {
        ToastUtils.showShort(mActivity, msg);
    }

    /**
     * Hiding or showing a fragment through a transaction does not trigger onResume, so becoming
     * visible calls onResume directly to apply any pending refresh flags.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onResume();
        }
        mIsNoHidden = !hidden;
    }

    /**
     * Consumes the static refresh flags. Example: with sFlushHomeWork true, a fragment whose URL
     * contains "unfinished" rebuilds via initHomeUI and clears the flag, while a practice fragment
     * resuming first leaves it set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(mLoadurl)) {
            if (sFlushPractice && mLoadurl.contains("practice")) {
                initHomeUI();
                sFlushPractice = false;
            }

            if (sFlushHomeWork && mLoadurl.contains("unfinished")) {
                initHomeUI();
                sFlushHomeWork = false;
            }

            if (sUpdateClassSuccess) {
                if (!mIsPractice) {
                    initHomeUI();
                }
                sUpdateClassSuccess = false;
            }
        }
    }

    /**
     * Unregisters from the bridge so it stops calling this fragment, then empties the WebView
     * container.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WebViewJavascriptBridge.getInstance().unregist(this);
        removeAndClearWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ignored by this fragment.
     */
    @Override
    public void backPageEvent(String backUrl) {
        
    }

    /**
     * For type -1, opens the H5 browser activity with H5PathUtils.h5NextUrl(nextUrl) on the UI
     * thread. For type 10001, opens the VIP pay page; if that route is lost, it falls back to a
     * configured pay callback or a toast. Any other type does nothing.
     */
    @Override
    public void enterPageEvent(String nextUrl, int type) {
        if (-1 == type) {
            mActivity.runOnUiThread(() -> CoreRouter.getInstance().h5ActivityBrowser(getActivity(), H5PathUtils.h5NextUrl(nextUrl), new RouterNavCallback() {
            }));
        } else if (10001 == type) {
            CoreRouter.getInstance().payActivityVipInfo(getActivity(), nextUrl, new RouterNavCallback() {
                @Override
                public void onLost(Postcard postcard) {
                    super.onLost(postcard);
                    if (BuildConfigs.getInstance().getPayActivityCallback() != null) {
                        BuildConfigs.getInstance().getPayActivityCallback().payActivityCallback();
                    } else {
                        ToastUtils.showShort(getActivity(), "未添加支付页面");
                    }
                }
            });
        }
    }

    /**
     * Delegates to the timeout callback configured in BuildConfigs; nothing happens when none is
     * set.
     */
    @Override
    public void tokenOutTimeEvent() {
        if (BuildConfigs.getInstance().getTimeOutCallBack() != null) {
            BuildConfigs.getInstance().getTimeOutCallBack().timeOutCallback();
        }
    }

    /**
     * This handler and the other empty ones down to aliPayActionEvent, as well as the start and
     * stop record handlers, take no action in this fragment.
     */
    @Override
    public void playRecordEvent(String playurl) {

    }

    @Override
    public void pauseRecordEvent() {

    }

    @Override
    public void cancelRecordEvent() {

    }

    @Override
    public void downloadUrlsEvent(String value) {

    }

    @Override
    public void wifiConnectEvent() {

    }

    @Override
    public void ramSizeEvent() {

    }

    @Override
    public void clearRamEvent() {

    }

    @Override
    public void checkIsDownloadEvent(String value) {

    }

    @Override
    public void enterPaymentEvent(String json) {

    }

    @Override
    public void wxPayActionEvent(String json) {

    }

    @Override
    public void aliPayActionEvent(String json) {

    }

    /**
     * Closes the whole host activity, not just this fragment.
     */
    @Override
    public void clickHomepageBackEvent() {
        getActivity().finish();
    }

    /**
     * 进入模考答题
     */
    @Override
    public void homeToExamEvent(String paperId, String mockTaskId, String paperType) {
        Log.w(TAG, "homeToExamEvent loadUrl: " + mLoadurl);
        // Only pages whose URL contains "unfinished" or "complete" open the answer screen; any
        // other page ignores the event.
        if (mLoadurl.contains("unfinished") || mLoadurl.contains("complete")) {
            startActivityAnswerHome(paperId, mockTaskId, paperType);
        }
    }

    /**
     * 进入模考报告
     */
    @Override
    public void homeToExamDetailsEvent(String paperId, String mockTaskId) {
        Log.w(TAG, "homeToExamDetailsEvent loadUrl: " + mLoadurl);
        // Same URL filter as homeToExamEvent, applied before opening the report.
        if (mLoadurl.contains("unfinished") || mLoadurl.contains("complete")) {
            mockExamActivitySchoolReport(paperId, mockTaskId);
        }
    }

    @Override
    public void startRecordEvent(String value) {

    }


    @Override
    public void stopRecordEvent() {

    }

    /**
     * Both handled events do nothing until a WebView has been built. Event 50000100 reloads the
     * current mLoadurl, and event 60000100 moves a homework page to a new URL.
     */
    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
        switch (event.eventType) {
            case 50000100:
                LogUtils.error(TAG, "支付成功：重新加載 " + mLoadurl);
                if (mWebView != null) {
                    mWebView.loadUrl(mLoadurl);
                }
                break;
            case 60000100:
                if (mWebView != null) {
                    if (mLoadurl.contains("unfinished") || mLoadurl.contains("complete")) {
                        // mLoadurl is replaced rather than only loaded, so later calls to
                        // onResume, initHomeUI and the URL checks work on the new value.
                        mLoadurl = H5PathUtils.h5Complete(0);
                        mWebView.loadUrl(mLoadurl);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes to the mock exam answer screen through CoreRouter. If the route cannot be found, a
     * toast reports that the mock exam module is not installed.
     */
    private void startActivityAnswerHome(String paperId, String mockTaskId, String paperType) {
        CoreRouter.getInstance().mockExamActivityAnswerHome(getActivity(), paperId, mockTaskId, paperType, true, new RouterNavCallback() {
            @Override
            public void onLost(Postcard postcard) {
                super.onLost(postcard);
                ToastUtils.showShort(getActivity(), "未安装模考模块");
            }
        });
    }

    /**
     * paperId is accepted, but only mockTaskId is passed to the router. A lost route shows the
     * same not-installed toast.
     */
    private void mockExamActivitySchoolReport(String paperId, String mockTaskId) {
        CoreRouter.getInstance().mockExamActivitySchoolReport(getActivity(), mockTaskId, true, new RouterNavCallback() {
            @Override
            public void onLost(Postcard postcard) {
                super.onLost(postcard);
                ToastUtils.showShort(getActivity(), "未安装模考模块");
            }
        });
    }
}
