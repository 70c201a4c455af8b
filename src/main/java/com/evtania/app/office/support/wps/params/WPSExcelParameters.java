package com.evtania.app.office.support.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adds no option of its own; it takes every option from WPSWordParameters, and its own CREATOR
 * reads a parcel back as WPSExcelParameters.
 */
public class WPSExcelParameters extends WPSWordParameters {

	public WPSExcelParameters(){

	}

	protected WPSExcelParameters(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<WPSExcelParameters> CREATOR
			= new Parcelable.Creator<WPSExcelParameters>(){

		@Override
		public WPSExcelParameters createFromParcel(Parcel in) {
			return new WPSExcelParameters(in);
		}

		@Override
		public WPSExcelParameters[] newArray(int size) {
			return new WPSExcelParameters[size];
		}

	};

}
