package com.evtania.app.service;

import android.app.Service;
import android.os.Bundle;

import java.util.Set;

/**
 * A service group to organize Service System.
 * Can add Service/AIDL Service Action (default alisa, or custom alisa).
 * Send message to service (or not send) with Service Status Listener callback.
 * NO checking for service status. (TODO:maybe realize in future)
 * Service/AIDL Service supported.
 */
public interface ServiceGroup {

    /**
     * Log tag used by AppServiceGroup.
     */
    final String TAG = "NTKO Service Group";

    /**
     * Clear all registered actions binded to ServiceGroup.
     * @return ServiceGroup
     */
    ServiceGroup clearActions();

    /**
     * Add a action to ServiceGroup.
     *
     * @param action The detect action string.
     * @param serviceClass The service class to action string.
     * @param packageName The service class package.
     * @return ServiceGroup
     */
    ServiceGroup addAction(String action, Class<? extends Service> serviceClass, String packageName);

    /**
     * Add a service connection with a alisa.
     *
     * @param action The detect action string.
     * @param serviceClass The service class to action string.
     * @param packageName The service class package.
     * @param alisa The service alias for controll or reverse detect with callback (@see {@link ServiceListener}).
     * @return ServiceGroup
     */
    ServiceGroup addAction(String action, Class<? extends Service> serviceClass, String packageName, String alisa);

    /**
     * Add a service connection with a alisa and auto connect the service.
     *
     * @param action The detect action string.
     * @param serviceClass The service class to action string.
     * @param packageName The service class package
     * @param alisa The service alias for controll or reverse detect with callback (@see {@link ServiceListener}).
     * @param autoStart AutoStart the service when added to ServiceGroup.
     * @return ServiceGroup
     */
    ServiceGroup addAction(String action, Class<? extends Service> serviceClass, String packageName, String alisa, boolean autoStart);


    /**
     * Adds a plain-binder connector under the given alias without connecting; duplicate aliases
     * are ignored.
     */
    ServiceGroup addAIDLAction(String action, Class<? extends Service> serviceClass, String packageName, String alisa);

    /**
     * As above, connecting at once when autoStart is true and the alias is new.
     */
    ServiceGroup addAIDLAction(String action, Class<? extends Service> serviceClass, String packageName, String alisa, boolean autoStart);

    /**
     * Uses a random 7-letter alias; look it up through getAliasSet.
     */
    ServiceGroup addAIDLAction(String action, Class<? extends Service> serviceClass, String packageName);

    /**
     * Add ServiceConnector to queue.
     *
     * @param connector The connector.
     * @param autoStart If true, service connect now.
     * @return ServiceGroup
     */
    ServiceGroup addServiceConnector(ServiceConnector connector, boolean autoStart);

    /**
     * Add ServiceConnector to queue.
     *
     * @param connector The connector.
     * @return ServiceGroup
     */
    ServiceGroup addServiceConnector(ServiceConnector connector);

    /**
     * Detection and removed service connection form group.
     *
     * @param connector The service connector to decide remove.
     * @return ServiceGroup
     */
    ServiceGroup removeServiceConnector(ServiceConnector connector);

    /**
     * Start ServiceGroup.
     * Make sure all services connected.
     *
     * @return ServiceGroup
     */
    ServiceGroup start();

    /**
     * Stop and clear ServiceConnectors.
     */
    void destroy();

    /**
     * Manual force disconnect all services in ServiceGroup.
     */
    void disconnectAll();

    /**
     * Send Message to service.
     * Make sure all changing status are handled by callback {@link ServiceListener}.
     *
     * @param i The string id. The service alisa in group list.
     * @param what Message what command.
     * @param data Bundle data.
     * @return ServiceGroup
     */
    ServiceGroup sendMessage(String i, int what, Bundle data);

    /**
     * Send Message to several services.
     *
     * @param alisa The string alisa.
     * @param what Message what command.
     * @param data Bundle data.
     * @return ServiceGroup
     */
    ServiceGroup sendMessage(String[] alisa, int what, Bundle data);

    /**
     * Send message to all services.
     *
     * @param what Message what command.
     * @param data Bundle data.
     * @return ServiceGroup
     */
    ServiceGroup sendMessage(int what, Bundle data);

    /**
     * Get ServiceConnector to controll a service.
     *
     * @param alisa The service alisa.
     * @return the connector, or null if none
     */
    ServiceConnector getService(String alisa);

    /**
     * Return all services alisa.
     *
     * @return the alias set
     */
    Set<String> getAliasSet();

}
