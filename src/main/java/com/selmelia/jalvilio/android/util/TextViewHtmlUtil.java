/*
 * Turns raw strings into styled Spannable text for TextViews. Most setText* entry points build a
 * SpannableString from the input, optionally run the local Linkify over it, and call
 * changeToBQResoure to overlay image spans on `<img src='N'>` tags. Some also colour a
 * fixed-length prefix and attach a movement method so tapped spans respond. changeToBQResoure
 * picks one of two imgLabelToBQ overloads depending on whether an explicit size was given.
 * setFontLabel builds `<font>` markup strings, and fontLabelToTextView parses such markup with
 * Jsoup into a new TextView.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.resourse.ImagesResource;
import com.selmelia.jalvilio.android.util.originalcopy.Linkify;
import com.selmelia.jalvilio.android.view.CenteredImageSpan;
import com.selmelia.jalvilio.android.view.textview.CollapsibleTextView;
import com.selmelia.jalvilio.android.view.textview.CustomURLSpan;
import com.selmelia.jalvilio.android.view.textview.CustomURLTextView;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public abstract class TextViewHtmlUtil {

	
	  /**
	   * Renders the HTML and installs CustomLinkMovementMethod, built from the context, so the
	   * anchors produced by Html.fromHtml react to taps.
	   */
	  public static void setTextWordLink(TextView textView, String htmlLinkText, Context ctx) {
	        textView.setText(Html.fromHtml(htmlLinkText));
	        textView.setMovementMethod(CustomLinkMovementMethod.getInstance(ctx));
	    }

	/**
	 * With a null content view this falls back to the CustomURLTextView overload, which adds no
	 * red prefix. Otherwise the spans go into content while the movement method goes onto
	 * textView.
	 */
	public static void setTextFinalVersionVote(Context ctx, CollapsibleTextView content, CustomURLTextView textView, String str, boolean isChangeColor) {
		if (content == null) {
			setTextFinalVersion(ctx, textView, str, isChangeColor);
			return;
		}

		if (Validators.isEmpty(str)) {
			textView.setText("");
		} else {
			SpannableString ss = new SpannableString(str);
			if (isChangeColor) {
				// Link detection runs only when isChangeColor is set; 15 is the mask handed to the
				// local Linkify copy.
				Linkify.addLinks(ss, 15);
			}
			if (null != ctx) {
				// Passing width and height as 0, 0 makes changeToBQResoure size each image from
				// its drawable's intrinsic bounds.
				changeToBQResoure(ctx, str, ss, 0, 0);
			}
			// Colours characters 0 to 7. str must have at least seven characters, or setSpan
			// throws IndexOutOfBoundsException.
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#de1c1c"));
			ss.setSpan(colorSpan, 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			content.setText(ss);
			textView.setMovementMethod(MyLinkMovementMethod.getInstance());
		}
	}

	/**
	 * Same flow as the vote variant above, but with no coloured prefix.
	 */
	public static void setTextFinalVersion(Context ctx, CollapsibleTextView content, CustomURLTextView textView, String str, boolean isChangeColor) {
		if (content == null) {
			setTextFinalVersion(ctx, textView, str, isChangeColor);
			return;
		}

		if (Validators.isEmpty(str)) {
			textView.setText("");
		} else {
			SpannableString ss = new SpannableString(str);
			if (isChangeColor) {
				Linkify.addLinks(ss, 15);
			}
			if (null != ctx) {
				changeToBQResoure(ctx, str, ss, 0, 0);
			}

			content.setText(ss);
			textView.setMovementMethod(MyLinkMovementMethod.getInstance());
		}
	}

	/**
	 * Plain TextView overload; it always installs the framework LinkMovementMethod, even when no
	 * links were added.
	 */
	public static void setTextFinalVersion(Context ctx, TextView textView, String str, boolean isChangeColor) {
		if (Validators.isEmpty(str)) {
			textView.setText("");
		} else {
			SpannableString ss = new SpannableString(str);
			if (isChangeColor) {
				Linkify.addLinks(ss, 15);
			}
			if (null != ctx) {
				changeToBQResoure(ctx, str, ss, 0, 0);
			}

			textView.setText(ss);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	public static void setTextFinalVersionVote(Context ctx, TextView textView, String str, boolean isChangeColor) {
		if (Validators.isEmpty(str)) {
			textView.setText("");
		} else {
			SpannableString ss = new SpannableString(str);
			if (isChangeColor) {
				Linkify.addLinks(ss, 15);
			}
			if (null != ctx) {
				changeToBQResoure(ctx, str, ss, 0, 0);
			}

			// Same seven-character precondition as the collapsible vote overload.
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#de1c1c"));
			ss.setSpan(colorSpan, 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			textView.setText(ss);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}


	/**
	 * Colours the first four characters and ellipsizes at the end; str needs at least four
	 * characters for setSpan to succeed.
	 */
	public static void setTextFirst1(Context ctx, TextView textView, String str, boolean isChangeColor) {
		if (Validators.isEmpty(str)) {
			textView.setText("");
		} else {
			SpannableString ss = new SpannableString(str);

			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff2c2c"));
			ss.setSpan(colorSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			textView.setText(ss);
			textView.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	/**
	 * Same as setTextFirst1, with an orange prefix colour instead of red.
	 */
	public static void setTextFirst2(Context ctx, TextView textView, String str, boolean isChangeColor) {
		if (Validators.isEmpty(str)) {
			textView.setText("");
		} else {
			SpannableString ss = new SpannableString(str);

			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#fe761c"));
			ss.setSpan(colorSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			textView.setText(ss);
			textView.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	public static void setTextFinalVersion(Context ctx, CustomURLTextView textView, String str,
			boolean isChangeColor) {
		if (Validators.isEmpty(str)) {
			textView.setText("");
		} else {
			SpannableString ss = new SpannableString(str);
			if (isChangeColor) {
				Linkify.addLinks(ss, 15);
			}
			if (null != ctx) {
				changeToBQResoure(ctx, str, ss, 0, 0);
			}

			textView.setText(ss);
			// The movement method is attached only when Linkify ran, so text without links keeps
			// the view's existing one.
			if (isChangeColor) {
				textView.setMovementMethod(MyLinkMovementMethod.getInstance());
			}
		}
	}

	public static void addURLLink(String strContent, SpannableString ssc) {
		Pattern p = Patterns.WEB_URL;
		Matcher m = p.matcher(strContent);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			String linkContent = m.group();
			CustomURLSpan span = new CustomURLSpan(linkContent);
			ssc.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	/**
	 * Scans for tags written exactly as `<img src='digits'>` with single quotes and overlays each
	 * one with an image span. For "hi<img src='3'>" the span covers 2 to 15, so the whole tag text
	 * is drawn as the image.
	 */
	public static void changeToBQResoure(Context ctx, String strContent, SpannableString ssc, int width,
			int height) {
		// The pattern is compiled on every call; `\d*` also matches an empty src.
		Pattern pbq = Pattern.compile("<img\\s+src='(\\d*)'>");
		Matcher mbq = pbq.matcher(strContent);
		while (mbq.find()) {
			int start = mbq.start();
			int end = mbq.end();
			String strGroup = mbq.group(1);
			int pictNum;
			try {
				// An empty group or a number too large for int throws NumberFormatException, and
				// that tag is left as plain text.
				pictNum = Integer.parseInt(strGroup);
			} catch (NumberFormatException e) {
				continue;
			}
			CenteredImageSpan imageSpan = null;
			// Indexes at or beyond Constants.imageNames.length are skipped without a map lookup;
			// indexes that pass may still be missing from the map and yield null.
			if (pictNum < Constants.imageNames.length) {
				if (width == 0 && height == 0) {
					imageSpan = imgLabelToBQ(ctx, mbq);
				} else {
					imageSpan = imgLabelToBQ(ctx, mbq, width, height);
				}
			}
			if (imageSpan != null) {
				ssc.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	public static void setTextByBqImg(Context context, TextView textTv, String htmlStr, int width, int height) {
		if (Validators.isEmpty(htmlStr)) {
			textTv.setText("");
		} else {
			SpannableString ss = new SpannableString(htmlStr);
			if (null != context) {
				changeToBQResoure(context, htmlStr, ss, width, height);
			}

			textTv.setText(ss);
		}
	}

	/**
	 * Colours four characters red before the image spans are added, so htmlStr needs at least four
	 * characters.
	 */
	public static void setTextByBqImgForDraft(Context context, TextView textTv, String htmlStr, int width, int height) {
		if (Validators.isEmpty(htmlStr)) {
			textTv.setText("");
		} else {
			SpannableString ss = new SpannableString(htmlStr);

			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
			ss.setSpan(colorSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			if (null != context) {
				changeToBQResoure(context, htmlStr, ss, width, height);
			}

			textTv.setText(ss);
		}
	}

	/**
	 * Wraps fontText in a `<font>` tag; fontColor is given without '#'. For example, ("ff0000",
	 * 30, "123", 2) gives `<font color='#ff0000' size='30'><a href='tel:123'>123</a></font>`. Any
	 * htmlType other than 2 leaves the text unwrapped.
	 */
	public static String setFontLabel(String fontColor, int fontSize, String fontText, int htmlType) {
		if (Validators.isEmpty(fontText)) {
			return "";
		}

		switch (htmlType) {
			case 2: {
				fontText = "<a href='tel:" + fontText + "'>" + fontText + "</a>";
				break;
			}
			default:
				break;
		}

		return "<font color='#" + fontColor + "' size='" + fontSize + "'>" + fontText + "</font>";
	}

	/**
	 * Looks up the drawable by the digit string itself, so "03" and "3" are different keys. The
	 * span is sized to the drawable's intrinsic width and height and keeps the full tag as its
	 * source text.
	 */
	public static CenteredImageSpan imgLabelToBQ(Context ctx, Matcher mbq) {
		CenteredImageSpan imageSpan = null;
		Map<String, Integer> imagesMap = ImagesResource.getWeiXinToolImages2ResidMap();
		String imgNumStr = mbq.group(1);
		Integer imageResourceId = imagesMap.get(imgNumStr);
		if (imageResourceId != null) {
			Drawable d = ctx.getResources().getDrawable(imageResourceId);

			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			imageSpan = new CenteredImageSpan(d, mbq.group());
		}
		return imageSpan;
	}

	public static CenteredImageSpan imgLabelToBQ(Context ctx, Matcher mbq, int width, int height) {
		CenteredImageSpan imageSpan = null;
		Map<String, Integer> imagesMap = ImagesResource.getWeiXinToolImages2ResidMap();
		String imgNumStr = mbq.group(1);
		Integer imageResourceId = imagesMap.get(imgNumStr);
		if (imageResourceId != null) {
			Drawable d = ctx.getResources().getDrawable(imageResourceId);

			// The caller's width and height replace the intrinsic size; the drawable is stretched
			// to fit.
			d.setBounds(0, 0, width, height);
			imageSpan = new CenteredImageSpan(d, mbq.group());
		}
		return imageSpan;
	}

	/**
	 * Builds a TextView that defaults to 17sp and the sub-menu colour. If a `<font>` tag exists,
	 * its size attribute is halved with integer division: "30" or "31" both give 15sp. A missing
	 * or non-numeric size is logged and keeps 17sp. Without a `<font>` tag the raw string is shown
	 * without HTML parsing.
	 */
	public static TextView fontLabelToTextView(Context activity, String allStr) {
		Document doc = Jsoup.parse(allStr);
		Element link = doc.select("font").first();
		Element aLink = doc.select("a").first();

		TextView textView = new TextView(activity);
		textView.setIncludeFontPadding(false);
		textView.setTextColor(activity.getResources().getColor(R.color.color_sub_menu));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
		if (aLink != null) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		if (link == null) {
			textView.setText(allStr);
		} else {
			String size = link.attr("size");
			try {
				int viewSize = Integer.parseInt(size);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewSize / 2);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				LogUtils.debug("fontlabel", "font label TO Textview:" + allStr);
			}

			textView.setText(Html.fromHtml(allStr));
		}

		return textView;
	}
	
}
