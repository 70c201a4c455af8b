package com.evtania.app.utils;

/**
 * Licence switch of the mobile-editing component. The editing services ask {@link #enabled()}
 * before they act. Only a licence granted by the vendor's licence server may turn the component
 * on; this build holds no licence, so the component stays off.
 */
public final class Component {

    private Component() {
    }

    /**
     * @return false: no licence has been granted to this build
     */
    public static boolean enabled() {
        return false;
    }
}
