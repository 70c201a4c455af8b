/* Stand-in for the full-HTML text view library (com.fullhtml.lib): a TextView showing HTML through android.text.Html. */
package com.fullhtml.lib;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows an HTML fragment (as android.text.Html reads it: text styles, links, line breaks).
 */
public class TextViewForFullHtml extends TextView {

    public TextViewForFullHtml(Context context) {
        super(context);
    }

    public TextViewForFullHtml(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadContent(String html) {
        setText(html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }
}
