package com.evtania.app.office.support.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which WPS menu-bar entries are disabled (shown but not usable). Covers the same entries as
 * {@link WPSMenuBarViewHiddenList}; every entry starts enabled (false).
 */
public class WPSMenuBarViewDisabledList implements Parcelable {

    private final LinkedHashMap<String, Boolean> entries = new LinkedHashMap<String, Boolean>();

    public WPSMenuBarViewDisabledList() {
        for (WPSMenuBarViewHiddenList.Names name : WPSMenuBarViewHiddenList.Names.values()) {
            entries.put(name.name(), false);
        }
    }

    protected WPSMenuBarViewDisabledList(Parcel in) {
        this();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readString();
            boolean disabled = in.readByte() != 0;
            if (entries.containsKey(key)) {
                entries.put(key, disabled);
            }
        }
    }

    /**
     * Marks one entry disabled or enabled; unknown names are ignored.
     */
    public WPSMenuBarViewDisabledList setDisabled(WPSMenuBarViewHiddenList.Names name, boolean disabled) {
        entries.put(name.name(), disabled);
        return this;
    }

    public boolean isDisabled(WPSMenuBarViewHiddenList.Names name) {
        Boolean value = entries.get(name.name());
        return value != null && value;
    }

    /**
     * Calls the callback once per entry, in the order of {@link WPSMenuBarViewHiddenList.Names}.
     */
    public void mapEntries(Itr itr) {
        for (Map.Entry<String, Boolean> entry : entries.entrySet()) {
            itr.callback(this, entry.getKey(), entry.getValue());
        }
    }

    public interface Itr {
        void callback(WPSMenuBarViewDisabledList options, String key, boolean val);
    }

    public static final Creator<WPSMenuBarViewDisabledList> CREATOR = new Creator<WPSMenuBarViewDisabledList>() {
        @Override
        public WPSMenuBarViewDisabledList createFromParcel(Parcel in) {
            return new WPSMenuBarViewDisabledList(in);
        }

        @Override
        public WPSMenuBarViewDisabledList[] newArray(int size) {
            return new WPSMenuBarViewDisabledList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(entries.size());
        for (Map.Entry<String, Boolean> entry : entries.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeByte((byte) (entry.getValue() ? 1 : 0));
        }
    }
}
