package com.selmelia.andframe.bigapple.utils.uuid;

/**
 * Ids for records and messages.
 */
public abstract class UUIDUtils {

    /**
     * A new id of 32 hex characters, the same form the IM framework uses.
     */
    public static String createId() {
        return com.selmelia.base.wpcf.util.UUIDUtils.createId();
    }
}
