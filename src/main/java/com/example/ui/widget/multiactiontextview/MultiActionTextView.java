package com.example.ui.widget.multiactiontextview;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Colours stretches of a text and makes them tappable, each stretch described by an InputObject.
 */
public class MultiActionTextView {

    /**
     * Colours the stretch of the input's builder in the input's colour, without underline; a tap
     * goes to the input's click listener when it has one.
     */
    public static void addActionOnTextViewWithoutLink(final InputObject input) {
        SpannableStringBuilder builder = input.getStringBuilder();
        int start = Math.max(0, input.getStartSpan());
        int end = Math.min(builder.length(), input.getEndSpan());
        if (start >= end) {
            return;
        }
        builder.setSpan(new ForegroundColorSpan(input.getTextColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (input.getMultiActionTextviewClickListener() != null) {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    input.getMultiActionTextviewClickListener().onTextClick(input);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(input.getTextColor());
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Shows the text with its spans; tappable stretches work and highlight in highlightColor
     * while pressed.
     */
    public static void setSpannableText(TextView textView, SpannableStringBuilder builder, int highlightColor) {
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(highlightColor == 0 ? Color.TRANSPARENT : highlightColor);
    }
}
