/*
 * Fills this layout with one horizontal row per HtmlLine, each row holding HTML-rendered text. A
 * plain line becomes a single text view. A split line becomes a one-line left text and, when a
 * right share is set, a right-aligned right text, with the two widths weighted by that share. Rows
 * are rebuilt from scratch on each setView call, and an empty list hides the whole layout.
 */
package com.selmelia.jalvilio.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.fullhtml.lib.TextViewForFullHtml;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.HtmlLine;

import java.util.List;

public class HtmlLineLinearLayout extends LinearLayout {

	/**
	 * Kept so that setView can create child views with the same context.
	 */
	private Context mContext;

	public HtmlLineLinearLayout(Context context) {
		super(context);
		this.mContext = context;
	}

	public HtmlLineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HtmlLineLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public void setView(List<HtmlLine> results) {
		if (Validators.isEmpty(results)) {
			// Old rows are not removed here, only hidden along with the layout.
			this.setVisibility(GONE);
		} else {
			this.setVisibility(VISIBLE);
			// Clears rows from any earlier call so they are not appended twice.
			removeAllViews();

			for (int i = 0; i < results.size(); i++) {
				HtmlLine line = results.get(i);
				if (line == null) {
					continue;
				}

				// A split line is skipped only when both its left and right strings are empty; a
				// plain line is skipped when its full string is empty.
				if ((!line.isLine() || (Validators.isEmpty(line.getLeftStr()) && Validators.isEmpty(line.getRightStr())))
						&& (line.isLine() || Validators.isEmpty(line.getAllStr()))) {
					continue;
				}

				LinearLayout linearLayout = new LinearLayout(mContext);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				if (!line.isLine()) {
					TextViewForFullHtml lineTextViewForFullHtml = new TextViewForFullHtml(mContext);
					lineTextViewForFullHtml.setIncludeFontPadding(false);
					lineTextViewForFullHtml.setPadding(0, 0, 0, 0);
					lineTextViewForFullHtml.loadContent(line.getAllStr());
					LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					linearLayout.addView(lineTextViewForFullHtml, lineParams);
				} else {
					TextViewForFullHtml leftTextViewForFullHtml = new TextViewForFullHtml(mContext);
					leftTextViewForFullHtml.setMaxLines(1);
					leftTextViewForFullHtml.setIncludeFontPadding(false);
					leftTextViewForFullHtml.setPadding(0, 0, 0, 0);
					leftTextViewForFullHtml.setEllipsize(TextUtils.TruncateAt.END);
					leftTextViewForFullHtml.loadContent(line.getLeftStr());
					LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
					        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// A right share of 0 means no right column, and the left text takes the full
					// row width.
					if(line.getRightPer() == 0) {
						leftParams.width = LayoutParams.MATCH_PARENT;
					} else {
						// Weights pair up to 100, so a right share of 30 gives 70 to the left and
						// 30 to the right; with WRAP_CONTENT widths the weights share out the
						// space left after both texts are measured.
						leftParams.weight = 100 - line.getRightPer();
					}
					linearLayout.addView(leftTextViewForFullHtml, leftParams);

					if(line.getRightPer() != 0) {
						TextViewForFullHtml rightTextViewForFullHtml = new TextViewForFullHtml(mContext);
						rightTextViewForFullHtml.setMaxLines(1);
						rightTextViewForFullHtml.setIncludeFontPadding(false);
						rightTextViewForFullHtml.setPadding(0, 0, 0, 0);
						rightTextViewForFullHtml.setGravity(Gravity.RIGHT);
						rightTextViewForFullHtml.loadContent(line.getRightStr());
						LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
						        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						rightParams.weight = line.getRightPer();
						linearLayout.addView(rightTextViewForFullHtml, rightParams);
					}
				}
				// Each row spans the layout's width and is as tall as its tallest text.
				addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}
}
