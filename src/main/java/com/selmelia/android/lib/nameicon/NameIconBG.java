/*
 * Builds name avatars. setNameICON picks the background from a fixed six-color table by the name's
 * hash, rounds every corner with the given radius and shows the name's last two characters through
 * NameGradientDrawable. name must not be null there, because its hashCode is called directly.
 */
package com.selmelia.android.lib.nameicon;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

public class NameIconBG {
	private static final String[] colorStr = new String[] { "#70bff9",
			"#5cc8c1", "#26d7a4", "#fbca61", "#f7b55e", "#b38979" };

	public static int getRandomSixColor(String name) {
		int hash = name.hashCode();
		// The remainder lies in -5..5 before Math.abs, so the index is always 0..5; a hash of -7
		// gives -1, then index 1.
		int index = Math.abs(hash % 6);
		return Color.parseColor(colorStr[index]);
	}

	public static int getRandomColor(String username) {
		// The OR sets the top byte to all ones, so the result is always an opaque ARGB value,
		// whether the remainder is positive or negative.
		return username.hashCode() % 16777215 | 0xFF000000;
	}

	public static String getCutName(String name) {
		if (TextUtils.isEmpty(name)) {
			name = "";
		} else if (name.length() > 2) {
			name = name.substring(name.length() - 2);
		}
		return name;
	}

	public static void setNameICON(ImageView imageView, int radius, String name) {
		NameGradientDrawable nameGradientDrawable = new NameGradientDrawable();
		nameGradientDrawable.setShape(GradientDrawable.RECTANGLE);
		nameGradientDrawable.setColor(getRandomSixColor(name));
		// The eight values are four x/y pairs, one per corner, all set to the same radius.
		nameGradientDrawable.setCornerRadii(new float[] { radius, radius,
				radius, radius, radius, radius, radius, radius });
		nameGradientDrawable.setName(getCutName(name));

		imageView.setImageDrawable(nameGradientDrawable);

	}
}
