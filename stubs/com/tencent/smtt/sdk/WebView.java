/* Stand-in for the Tencent X5 web view SDK (com.tencent.smtt): a frame around an android.webkit.WebView that every call is handed on to. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

/**
 * The X5 web view. Like X5 without its core, it holds a system web view filling the frame; loads, scripts,
 * settings and history go to it, and its callbacks are handed back to the X5-style clients with this view.
 */
public class WebView extends FrameLayout {
    private final android.webkit.WebView webView;
    private WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        webView = new android.webkit.WebView(context);
        super.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(webView.getSettings());
        }
        return settings;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url, additionalHttpHeaders);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void reload() {
        webView.reload();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    /**
     * Removes the page's child views (as X5 does), not the system web view of this frame.
     */
    @Override
    public void removeAllViews() {
        webView.removeAllViews();
    }

    public void destroy() {
        webView.destroy();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        webView.setBackgroundColor(color);
    }

    public void setDownloadListener(final DownloadListener listener) {
        if (listener == null) {
            webView.setDownloadListener(null);
            return;
        }
        webView.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    public void setWebViewClient(final WebViewClient client) {
        if (client == null) {
            webView.setWebViewClient(new android.webkit.WebViewClient());
            return;
        }
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
                client.onScaleChanged(WebView.this, oldScale, newScale);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler,
                                           android.net.http.SslError error) {
                // The client gets a new SslError that carries nothing of the system's error (no
                // certificate, URL or kind of error), whereas X5 hands these details on to its
                // client.
                client.onReceivedSslError(WebView.this, new SslErrorHandler() {
                    @Override
                    public void proceed() {
                        handler.proceed();
                    }

                    @Override
                    public void cancel() {
                        handler.cancel();
                    }
                }, new SslError() {
                });
            }

            @Override
            @SuppressWarnings("deprecation")
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
                WebResourceResponse response = client.shouldInterceptRequest(WebView.this, url);
                if (response == null) {
                    return null;
                }
                // Only the mime type, encoding and data are copied across, so any status code,
                // reason phrase or headers set on the X5 response are dropped; X5 keeps them.
                return new android.webkit.WebResourceResponse(response.getMimeType(), response.getEncoding(),
                        response.getData());
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        if (client == null) {
            webView.setWebChromeClient(null);
            return;
        }
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           final android.webkit.GeolocationPermissions.Callback callback) {
                client.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissionsCallback() {
                    @Override
                    public void invoke(String o, boolean allow, boolean retain) {
                        callback.invoke(o, allow, retain);
                    }
                });
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean onJsTimeout() {
                return client.onJsTimeout();
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
                return client.onJsAlert(WebView.this, url, message, jsResult(result));
            }

            @Override
            public boolean onJsConfirm(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
                return client.onJsConfirm(WebView.this, url, message, jsResult(result));
            }

            @Override
            public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
                                      final android.webkit.JsPromptResult result) {
                return client.onJsPrompt(WebView.this, url, message, defaultValue, new JsPromptResult() {
                    @Override
                    public void confirm(String value) {
                        result.confirm(value);
                    }

                    @Override
                    public void cancel() {
                        result.cancel();
                    }

                    @Override
                    public void confirm() {
                        result.confirm();
                    }
                });
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
                return client.onConsoleMessage(new ConsoleMessage(consoleMessage));
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view, final android.webkit.ValueCallback<Uri[]> callback,
                                             final android.webkit.WebChromeClient.FileChooserParams params) {
                // The client's params offer only createIntent; X5's FileChooserParams also gives
                // the mode, accepted types, capture flag, title and file name hint.
                return client.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] value) {
                        callback.onReceiveValue(value);
                    }
                }, new WebChromeClient.FileChooserParams() {
                    @Override
                    public android.content.Intent createIntent() {
                        return params.createIntent();
                    }
                });
            }

            @Override
            public View getVideoLoadingProgressView() {
                return client.getVideoLoadingProgressView();
            }

            @Override
            public void onShowCustomView(View view, final android.webkit.WebChromeClient.CustomViewCallback callback) {
                client.onShowCustomView(view, new IX5WebChromeClient.CustomViewCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        callback.onCustomViewHidden();
                    }
                });
            }

            @Override
            public void onHideCustomView() {
                client.onHideCustomView();
            }
        });
    }

    private static JsResult jsResult(final android.webkit.JsResult result) {
        return new JsResult() {
            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }
        };
    }
}
