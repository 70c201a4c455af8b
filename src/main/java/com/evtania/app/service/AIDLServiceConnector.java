package com.evtania.app.service;

/**
 * This connector is for AIDL Services.
 */
public interface AIDLServiceConnector extends ServiceConnector {

    /**
     * Log tag shared by implementers; AbstractAIDLServiceConnector's sendMessage logs under it.
     */
    static final String TAG = "AIDL Service Connector";

}
