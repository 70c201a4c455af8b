/*
 * Adds no state of its own: the Parcel constructor hands all reading to the parent class, and
 * writing is inherited unchanged.
 */
package com.evtania.app.office.support.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WPS 参数
 */
public class WPSPresentationParameters extends WPSWordParameters {

	public WPSPresentationParameters(){

	}

	protected WPSPresentationParameters(Parcel in) {
		super(in);
	}

	/**
	 * Lets the framework rebuild objects as this subtype rather than as the parent type.
	 */
	public static final Parcelable.Creator<WPSPresentationParameters> CREATOR
			= new Parcelable.Creator<WPSPresentationParameters>(){

		@Override
		public WPSPresentationParameters createFromParcel(Parcel in) {
			return new WPSPresentationParameters(in);
		}

		@Override
		public WPSPresentationParameters[] newArray(int size) {
			return new WPSPresentationParameters[size];
		}

	};

}
