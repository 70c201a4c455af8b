package com.selmelia.jalvilio.android.view.textview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in posted text: tapping it opens the address in a browser; drawn blue, not underlined.
 */
public class CustomURLSpan extends ClickableSpan {

    private final String url;

    public CustomURLSpan(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    @Override
    public void onClick(View widget) {
        String address = url.contains("://") ? url : "http://" + url;
        Context context = widget.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser: nothing to open it with
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#3366cc"));
        ds.setUnderlineText(false);
    }
}
