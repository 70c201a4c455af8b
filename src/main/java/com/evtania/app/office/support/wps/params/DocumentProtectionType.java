package com.evtania.app.office.support.wps.params;

/**
 * Word document protection kinds with the raw values WPS uses
 * (0 track changes, 1 comments, 3 read-only, 7 none; -1 unknown).
 */
public enum DocumentProtectionType {
    TRACK_CHANGES(0),
    COMMENTS(1),
    READONLY(3),
    NONE(7),
    UNKNOWN(-1);

    public final int value;

    DocumentProtectionType(int value) {
        this.value = value;
    }

    /**
     * @return the type with that raw value, or UNKNOWN
     */
    public static DocumentProtectionType fromValue(int value) {
        for (DocumentProtectionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
