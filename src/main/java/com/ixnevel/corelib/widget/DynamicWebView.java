/*
 * Wraps the platform WebView with JavaScript on, UTF-8 as the default text encoding, and a child
 * progress bar that shows while a page loads and is removed after the first page finishes.
 * Construction runs init, which inflates the bar before installing the two inner clients. The
 * chrome client feeds load progress to the bar, and the view client decides which links load and
 * tracks the first finish. Both clients forward events to the optional DynamicWebViewCallBack, so
 * set it before calling initWebView if the first events matter.
 */
package com.ixnevel.corelib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.ui.utils.DisplayUtil;
import com.ixnevel.corelib.R;

public class DynamicWebView extends WebView {

    private static final String  TAG = "DynamicWebView";
    /**
     * Starts false in every constructor and is set true by the first onPageFinished; nothing in
     * this class clears it, so later page finishes skip the cleanup and the callback.
     */
    boolean mIsPageFinished;
    private ProgressBar        mProgressBar;
    private int                mProgressLayoutHeight;
    private RelativeLayout     mProgressLayout;

    public DynamicWebViewCallBack mOnViewPagerPageFinished;

    public DynamicWebView(Context context) {
        super(context);
        mIsPageFinished = false;
        init(context);
    }

    public DynamicWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsPageFinished = false;
        init(context);
    }

    public DynamicWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsPageFinished = false;
        init(context);
    }

    /**
     * The progress bar must exist before the clients are set, since both clients dereference
     * mProgressBar without a null check.
     */
    private void init(Context context) {
        mProgressLayoutHeight = DisplayUtil.dip2px(context, 44);
        initProgressView(context);
        WebSettings webSettings = getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient());
        setWebChromeClient(new BridgeWebChromeClient());
    }

    private void initProgressView(Context context) {
        // Clears any children first so that only one progress bar is left; the bar is inflated
        // with attachToRoot false and then added explicitly.
        removeAllViews();
        mProgressBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout
                .include_progress_view, this, false);
        this.addView(mProgressBar);
    }

    public void initWebView(String url) {
        loadUrl(url);
    }

    public void setDynamicWebViewCallBack(DynamicWebViewCallBack callBack) {
        this.mOnViewPagerPageFinished = callBack;
    }

    public WebView getWebView() {
        return this;
    }

    public boolean isPageFinished() {
        return mIsPageFinished;
    }

    class BridgeWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Log.d(TAG, "newProgress: " + newProgress);
            // Progress at or below 20 is raised to 20, so a 5% load shows 20; the callback
            // receives the raised value, not the raw one.
            if (newProgress <= 20) {
                newProgress = 20;
            }
            mProgressBar.setProgress(newProgress);
            if (null != mOnViewPagerPageFinished) {
                mOnViewPagerPageFinished.onProgressChanged(view, newProgress);
            }
        }
    }

    class BridgeWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The handler is cancelled after logging, so a page with a certificate error does not
            // continue loading.
            super.onReceivedSslError(view, handler, error);
            Log.d(TAG, "onReceivedSslError - handler: " + handler + " error: " + error.getUrl());
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "url: " + url);
            if (!url.contains("https://acs.m.taobao.com/") &&
                    (url.contains("http://") || url.contains("https://"))) {
                view.loadUrl(url);
            }
            // Returning true for every URL stops the WebView from navigating on its own, so only
            // the explicit loadUrl above can change the page.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "正在加载中....");
            // Shows the bar again at each page start if it is hidden.
            if (!mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "加载完成: " + url);
            // Only the first finish removes the children, which include the progress bar, notifies
            // the callback, and then sets the flag.
            if (!mIsPageFinished) {
                removeAllViews();
                if (null != mOnViewPagerPageFinished) {
                    mOnViewPagerPageFinished.onViewPagerPageFinished(view);
                }
                mIsPageFinished = true;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest
                request) {
            // The request URL accessor is only called on Lollipop and later; returning the super
            // result lets the request load normally.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.e(TAG, "WebResourceResponse WebResourceRequest: " + request.getUrl());
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError
                error) {
            super.onReceivedError(view, request, error);
            Log.d(TAG, "onReceivedError - WebResourceRequest: " + request + " WebResourceError: "
                    + error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            // Status code and request headers are read only on Lollipop and later, so older
            // versions log nothing here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.d(TAG, "onReceivedHttpError - WebResourceRequest: " + request.getUrl() + "  " +
                        "WebResourceError: " + errorResponse.getStatusCode());
                Log.d(TAG, "onReceivedHttpError - WebResourceRequest: " + request
                        .getRequestHeaders());
            }
        }

        /**
         * Older error overload, handled alongside the request-based one; both only log.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String
                failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(TAG, "onReceivedError - errorCode: " + errorCode + " description: " +
                    description + " failingUrl: " + failingUrl);
        }

    }

    /**
     * Receives the first page finish and every progress update, the latter already clamped to at
     * least 20.
     */
    public interface DynamicWebViewCallBack {
        void onViewPagerPageFinished(WebView webView);

        void onProgressChanged(WebView webView, int newProgress);
    }

}
