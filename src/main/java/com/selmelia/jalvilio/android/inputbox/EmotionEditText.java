/*
 * EditText that shows emoticon tags as images. Every setText outside the layout editor passes the
 * text through TextViewHtmlUtil.changeToBQResoure, using a 14dp size for the images. Paste is
 * intercepted so that clipboard text is appended and then re-set through setText, which makes
 * pasted tags render as images as well.
 */
package com.selmelia.jalvilio.android.inputbox;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;

/**
 * 表情文本编辑框
 */
public class EmotionEditText extends EditText {
    /**
     * Pixel value of the 14dp dimension, used as both the width and the height of each emoticon
     * image in setText.
     */
    private int dp14 = 0;

    public EmotionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dp14 = (int) context.getResources().getDimension(R.dimen.dimen14dp);
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp14 = (int) context.getResources().getDimension(R.dimen.dimen14dp);
    }

    public EmotionEditText(Context context) {
        super(context);
        dp14 = (int) context.getResources().getDimension(R.dimen.dimen14dp);
    }

    @TargetApi(11)
    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
        // Every clipboard item is coerced to text and concatenated, then the result is appended to
        // the end of the existing text rather than at the cursor, and the cursor moves to the end.
        // For example, "ab" with items "c" and "d" becomes "abcd" with the cursor at 4. The method
        // returns true even when there is no clip, so the default paste never runs.
        case android.R.id.paste:
            ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            String resultString = "";
            ClipData clipData = clip.getPrimaryClip();
            if (clipData != null) {
                int count = clipData.getItemCount();
                for (int i = 0; i < count; i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    CharSequence str = item.coerceToText(getContext());
                    resultString += str;
                }
                Editable edit = getEditableText();
                setText(edit.toString() + resultString);
                setSelection(getEditableText().length());
            }
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // In the layout editor preview the text is set unchanged, without emoticon conversion.
        if (isInEditMode()) {
            super.setText(text, type);
        } else {
            // The text is wrapped in a SpannableString so the helper can attach image spans
            // directly to it; the helper receives the plain string for matching and the spannable
            // for the spans.
            SpannableString ss = new SpannableString(text);
            TextViewHtmlUtil.changeToBQResoure(getContext(), ss.toString(), ss, dp14, dp14);
            LogUtils.debug(EmotionEditText.class.getSimpleName(), "setText:" + ss.toString());
            super.setText(ss, type);
        }
    }
}
