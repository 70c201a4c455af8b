/* Stand-in for the Tencent X5 web view SDK (com.tencent.smtt): answers a page's request for the location. */
package com.tencent.smtt.export.external.interfaces;

/**
 * Called once with the user's answer to a page's location request.
 */
public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
