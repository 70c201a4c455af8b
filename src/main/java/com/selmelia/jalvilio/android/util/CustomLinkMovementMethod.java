/*
 * Replaces a TextView's default link handling: on touch down the span under the finger is
 * selected, and on touch up an http or https URLSpan goes by explicit class name to the in-app web
 * page activity, while any other clickable span runs its own onClick. One shared instance is
 * reused with the context from the latest getInstance call.
 */
package com.selmelia.jalvilio.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 网页链接在应用内的网页页（activity/common/CommonWebViewActivity，参数 param.url）打开；
 * 其他链接按原样处理。点在普通文字上不消费事件。
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    private static final String WEB_VIEW_ACTIVITY = "com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity";
    private static final String PARAM_URL = "param.url";

    private static CustomLinkMovementMethod sInstance;

    private Context context;

    public static CustomLinkMovementMethod getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomLinkMovementMethod();
        }
        // Overwritten on every call, so links open with the context passed most recently, which
        // need not be the widget's own.
        sInstance.context = context;
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Moves and cancels are not consumed, so scrolling and other gestures still reach the
        // TextView.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        ClickableSpan link = MyLinkMovementMethod.findLink(widget, buffer, event);
        if (link == null) {
            // Clears any earlier highlight and returns false so a tap on plain text can fall
            // through to the view's own click handling.
            Selection.removeSelection(buffer);
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            Selection.setSelection(buffer, buffer.getSpanStart(link), buffer.getSpanEnd(link));
            return true;
        }
        if (link instanceof URLSpan && isWebUrl(((URLSpan) link).getURL())) {
            openInApp(context != null ? context : widget.getContext(), ((URLSpan) link).getURL());
        } else {
            link.onClick(widget);
        }
        return true;
    }

    private static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private static void openInApp(Context context, String url) {
        Intent intent = new Intent();
        intent.setClassName(context, WEB_VIEW_ACTIVITY);
        intent.putExtra(PARAM_URL, url);
        // A non-Activity context has no task to start into, so NEW_TASK is needed there or
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.displayTextShort(context, "无法打开链接");
        }
    }
}
