package com.selmelia.andframe.bigapple.utils.sharepreference.helper;

/**
 * The value types a {@link com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel}
 * property is stored as.
 */
public enum Types {
    STRING, INTEGER, BOOLEAN
}
