/*
 * Gender with stored codes 1, 2 and 0. It converts from a code, picks a drawable resource from a
 * label, and gives a text description that also serves as toString.
 */
package com.selmelia.jalvilio.android.enums;

import com.selmelia.jalvilio.android.R;

import java.io.Serializable;

/**
 * 人性别
 *
 */
public enum SexEnum implements Serializable {

	/**
	 * 男
	 */
	MALE(1),

	/**
	 * 女
	 */
	FEMALE(2),

	/**
	 * 未知
	 */
	UNKOWN(0);
	
	private int value;

	private SexEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public String getStringValue() {
		return String.valueOf(value);
	}

	/**
	 * Overloads the built-in valueOf(String); any code other than 1 or 2 falls to UNKOWN, so
	 * valueOf(7) and valueOf(0) both give UNKOWN.
	 */
	public static SexEnum valueOf(int value) {

		switch (value) {
		case 1:
			return MALE;
		case 2:
			return FEMALE;
		default:
			return UNKOWN;
		}
	}

	/**
	 * Matches label text, not a code; null or any other string returns 0 instead of a resource id.
	 */
	public static int getDrawable(String sex) {
		if ("男".equals(sex)) {
			return R.drawable.icon_male;
		} else if ("女".equals(sex)) {
			return R.drawable.icon_female;
		}
		return 0;
	}

	public String getDescription() {
		switch (this) {
		case MALE:
			return "男";
		case FEMALE:
			return "女";
		default:
			return "";
		}
	}

	public static boolean contains(int state) {

		switch (state) {
		case 0:
		case 1:
		case 2:
			return true;
		default:
			return false;
		}
	}

	/**
	 * UNKOWN prints as an empty string, because getDescription has no label for it.
	 */
	@Override
	public String toString() {

		return getDescription();
	}

	/**
	 * Overloads equals(Object) rather than overriding it; it compares the stored codes and returns
	 * false for null.
	 */
	public boolean equals(SexEnum sex) {
		if (sex == null) {
			return false;
		}

		return this.value == sex.value;
	}
}
