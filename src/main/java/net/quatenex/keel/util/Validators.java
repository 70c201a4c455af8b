package net.quatenex.keel.util;

import java.util.Collection;

/**
 * 校验工具类
 */
public class Validators {

    /**
     * Holds only static checks, so no instance is made.
     */
    private Validators() {
    }

    /**
     * A null collection counts as empty, so callers need no null check first.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
