/*
 * Renders a comment line as "name回复replyName：words" in a CustomURLTextView. It colours the names,
 * optionally adds links, passes the spannable to TextViewHtmlUtil.changeToBQResoure with a 14dp
 * size, and then sets it on the view.
 */
package com.selmelia.jalvilio.android.resourse;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.MyLinkMovementMethod;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.originalcopy.Linkify;
import com.selmelia.jalvilio.android.view.textview.CustomURLTextView;

public abstract class TextResource {


    public static void setLearningCommentWords(CustomURLTextView txtview, String realName, String replyUserId, String replyName, String words, int namesColor, boolean addLink) {
        StringBuilder sb = new StringBuilder();
        int needColorLen = 0;
        if (!Validators.isEmpty(realName)) {
            // needColorLen counts the names shown, from 0 to 2, and decides how many colour spans
            // follow.
            needColorLen++;
            sb.append(realName);
        }
        String reply = "回复";
        if (!Validators.isEmpty(replyUserId)) {
            sb.append(reply);
            needColorLen++;
            // replyName must be non-null whenever replyUserId is non-empty, because its length is
            // read when the spans are placed.
            sb.append(replyName);
        }
        // The full-width colon appears only if at least one name was written. With neither name,
        // the text is just the words.
        if (!Validators.isEmpty(realName) || !Validators.isEmpty(replyUserId)) {
            sb.append("：");
        }

        if (!Validators.isEmpty(words)) {
            sb.append(words);
        }
        String showwords = sb.toString();
        SpannableString ss = new SpannableString(showwords);
        int startIndex = 0;
        int endIndex = 0;
        // Example with realName "Ann", replyUserId set and replyName "Bo": the text is "Ann回复Bo：…"
        // and the spans cover 0–3 and 5–7. With realName empty, the text starts "回复Bo：" and the
        // single span covers 2–4.
        if (needColorLen >= 1) {
            if (Validators.isEmpty(realName)) {
                startIndex = reply.length();
                endIndex = startIndex + replyName.length();
            } else {
                endIndex = realName.length();
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(namesColor);
            ss.setSpan(colorSpan, startIndex, endIndex, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (needColorLen >= 2) {
            startIndex = endIndex + reply.length();
            endIndex = startIndex + replyName.length();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(namesColor);
            ss.setSpan(colorSpan, startIndex, endIndex, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if (addLink) {
            Linkify.addLinks(ss, 15);
        }

        // Resources come from the application base context. getDimension returns a pixel float,
        // which is truncated to int and used for both width and height.
        Context context = AppApplication.getApplication().getBaseContext();
        int dp14 = (int) context.getResources().getDimension(R.dimen.dimen14dp);
        TextViewHtmlUtil.changeToBQResoure(context, showwords, ss, dp14, dp14);

        // All spans, links and emoji changes are applied to ss before it is handed to the view.
        txtview.setText(ss);


        // The movement method is set only when links were added, so taps can reach them.
        if (addLink) {
            txtview.setMovementMethod(MyLinkMovementMethod.getInstance());
        }
    }

}
