/*
 * Holds the settings used to open a word-processing document: reviser name, ink colour and width,
 * revision, review-panel and pen-mode switches, local-file deletion, the initial view, and two
 * menu-bar lists. It can travel between components as an Android Parcelable. writeToParcel writes
 * the inherited uniqueIdentifier and then every field in a fixed order, and CREATOR rebuilds an
 * instance through the Parcel constructor, which reads them back in that same order.
 */
package com.evtania.app.office.support.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

public class WPSWordParameters extends WPSDocumentParameters implements android.os.Parcelable{
	private String username;
	/**
	 * Packed Android ARGB int; the default has full alpha and zero colour channels, so the ink is
	 * opaque black unless setInkColor changes it.
	 */
	private int inkColor = 0xff000000;
	private float inkWidth = 8.8f;
	private boolean revisionMode;
	private boolean showReviewPanel;
	private boolean usePenMode;
	private boolean deleteLocalFile;
	/**
	 * Travels as a string in the parcel, so a null set here arrives as null on the other side.
	 */
	private String openInView = "Normal";
	private WPSMenuBarViewDisabledList menuBarViewDisabledList;
	private WPSMenuBarViewHiddenList menuBarViewHiddenList;

	public WPSWordParameters(){
		
	}

	/**
	 * Reads must follow writeToParcel exactly, field for field. Adding a field to one side but not
	 * the other shifts every later read and corrupts the rebuilt object.
	 */
	protected WPSWordParameters(Parcel in) {
		this.uniqueIdentifier = in.readString();
		this.username = in.readString();
		this.inkColor = in.readInt();
		this.inkWidth = in.readFloat();
		this.openInView = in.readString();
		// Each boolean is one byte; any nonzero byte reads as true.
		this.revisionMode = in.readByte() != 0;
		this.showReviewPanel = in.readByte() != 0;
		this.usePenMode = in.readByte() != 0;
		this.deleteLocalFile = in.readByte() != 0;
		// The class loader lets the nested Parcelable be instantiated; a null list written by
		// writeParcelable reads back as null.
		this.menuBarViewDisabledList = in.readParcelable(WPSMenuBarViewDisabledList.class.getClassLoader());
		this.menuBarViewHiddenList = in.readParcelable(WPSMenuBarViewHiddenList.class.getClassLoader());
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getInkColor() {
		return inkColor;
	}

	public void setInkColor(int inkColor) {
		this.inkColor = inkColor;
	}

	public float getInkWidth() {
		return inkWidth;
	}

	public void setInkWidth(float inkWidth) {
		this.inkWidth = inkWidth;
	}

	public boolean isRevisionMode() {
		return revisionMode;
	}

	public void setRevisionMode(boolean revisionMode) {
		this.revisionMode = revisionMode;
	}

	public boolean isShowReviewPanel() {
		return showReviewPanel;
	}

	public void setShowReviewPanel(boolean showReviewPanel) {
		this.showReviewPanel = showReviewPanel;
	}

	public boolean isUsePenMode() {
		return usePenMode;
	}

	public void setUsePenMode(boolean usePenMode) {
		this.usePenMode = usePenMode;
	}

	public boolean isDeleteLocalFile() {
		return deleteLocalFile;
	}

	public void setDeleteLocalFile(boolean deleteLocalFile) {
		this.deleteLocalFile = deleteLocalFile;
	}

	public String getOpenInView() {
		return openInView;
	}

	public void setOpenInView(String openInView) {
		this.openInView = openInView;
	}

	public WPSMenuBarViewDisabledList getMenuBarViewDisabledList() {
		return menuBarViewDisabledList;
	}

	public void setMenuBarViewDisabledList(WPSMenuBarViewDisabledList menuBarViewDisabledList) {
		this.menuBarViewDisabledList = menuBarViewDisabledList;
	}

	public WPSMenuBarViewHiddenList getMenuBarViewHiddenList() {
		return menuBarViewHiddenList;
	}

	public void setMenuBarViewHiddenList(WPSMenuBarViewHiddenList menuBarViewHiddenList) {
		this.menuBarViewHiddenList = menuBarViewHiddenList;
	}

	@Override
	public int describeContents() {
		// Zero declares that the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the contract with the Parcel constructor; change both together.
		dest.writeString(this.uniqueIdentifier);
		dest.writeString(this.username);
		dest.writeInt(this.inkColor);
		dest.writeFloat(this.inkWidth);
		dest.writeString(this.openInView);
		dest.writeByte(this.revisionMode ? (byte) 1 : (byte) 0);
		dest.writeByte(this.showReviewPanel ? (byte) 1 : (byte) 0);
		dest.writeByte(this.usePenMode ? (byte) 1 : (byte) 0);
		dest.writeByte(this.deleteLocalFile ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.menuBarViewDisabledList, flags);
		dest.writeParcelable(this.menuBarViewHiddenList, flags);
	}

	/**
	 * Parcel and Bundle look up this static CREATOR to rebuild instances, for example in
	 * Bundle.getParcelable.
	 */
	public static final Parcelable.Creator<WPSWordParameters> CREATOR
			= new Parcelable.Creator<WPSWordParameters>(){

		@Override
		public WPSWordParameters createFromParcel(Parcel in) {
			return new WPSWordParameters(in);
		}

		@Override
		public WPSWordParameters[] newArray(int size) {
			return new WPSWordParameters[size];
		}

	};

}
