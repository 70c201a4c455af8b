/*
 * Concrete AIDL connector that stores an alias and leaves the status and failure callbacks empty,
 * so callers override onStatusChanged to observe binding; AppServiceGroup keys its map by the
 * alias read from getAlisa.
 */
package com.evtania.app.service;

import android.content.Context;
import android.content.Intent;

public class AIDLServiceConnectorImpl extends AbstractAIDLServiceConnector {

    private String alisa;
    /**
     * Separate copy from the base class's package name: setPackageName changes only what
     * getPackageName returns, not the package used by connect().
     */
    private String packageName;

    public AIDLServiceConnectorImpl(Context context, String action, Class<?> serviceClass, String packageName, String alisa) {
        super(context, action, serviceClass, packageName);
        this.alisa = alisa;
        this.packageName = packageName;
    }

    @Override
    public void onStatusChanged(Status status) {}

    @Override
    public void connectionFailed(Intent intent) {}

    public String getAlisa() {
        return alisa;
    }

    public void setAlisa(String alisa) {
        this.alisa = alisa;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
