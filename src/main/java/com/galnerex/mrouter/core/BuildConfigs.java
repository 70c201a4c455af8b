package com.galnerex.mrouter.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixnevel.corelib.R;

/**
 * Build and server settings shared by the host app and its learning modules: the module app id,
 * the access token, the H5 and native API addresses, the speech-engine keys and the callbacks the
 * host hands to the modules.
 * <p>
 * The host calls {@link #init(Context)} once at start: the addresses then come from the settings
 * {@code mods_server_url} (the modules' backend) and {@code mods_h5_url} (the H5 site) in the
 * resources, the module app id and env from {@code mods_app_id} and {@code mods_env}, the speech
 * engine's keys from {@code mods_engine_app_key} and {@code mods_engine_secret_key}. A module in "init module" mode replaces them with the addresses the server's base
 * info returns. The host fills the token (and, where it has them, the engine keys and callbacks)
 * when a user signs in to the modules.
 */
public class BuildConfigs {

    private static Context sContext;
    private static BuildConfigs sBuildConfigs;

    private String appId;
    private String accessToken;
    private String env;
    private String h5Url;
    private String nativeUrl;
    private String nativeUrl2;
    private String appInfoUrl;
    private boolean isInitModule;
    private String engineServerUrl;
    private String engineAppKey;
    private String engineAppSecret;
    private PayActivityCallback payActivityCallback;
    private TimeOutCallBack timeOutCallBack;

    /**
     * Called by the host when a module asks for the pay screen.
     */
    public interface PayActivityCallback {
        void payActivityCallback();
    }

    /**
     * Called by the host when a module's login has timed out.
     */
    public interface TimeOutCallBack {
        void timeOutCallback();
    }

    private BuildConfigs() {
    }

    /**
     * Keeps the application context, reads the server addresses from the settings and lets the
     * user profile ({@link UserInfoConfigs}) reach its preferences.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        UserInfoConfigs.init(sContext);
        BuildConfigs configs = getInstance();
        String serverUrl = sContext.getString(R.string.mods_server_url);
        configs.nativeUrl = serverUrl;
        configs.nativeUrl2 = serverUrl;
        configs.appInfoUrl = serverUrl;
        configs.h5Url = sContext.getString(R.string.mods_h5_url);
        configs.appId = sContext.getString(R.string.mods_app_id);
        configs.env = sContext.getString(R.string.mods_env);
        configs.engineAppKey = sContext.getString(R.string.mods_engine_app_key);
        configs.engineAppSecret = sContext.getString(R.string.mods_engine_secret_key);
    }

    public static BuildConfigs getInstance() {
        if (sBuildConfigs == null) {
            sBuildConfigs = new BuildConfigs();
        }
        return sBuildConfigs;
    }

    /**
     * True when the host app was built debuggable.
     */
    public boolean isAppDebug() {
        return sContext != null && (sContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Forgets the user's session values (token and module state); the addresses stay.
     */
    public void cleaner() {
        accessToken = null;
        isInitModule = false;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getNativeUrl() {
        return nativeUrl;
    }

    public void setNativeUrl(String nativeUrl) {
        this.nativeUrl = nativeUrl;
    }

    public String getNativeUrl2() {
        return nativeUrl2;
    }

    public void setNativeUrl2(String nativeUrl2) {
        this.nativeUrl2 = nativeUrl2;
    }

    public String getAppInfoUrl() {
        return appInfoUrl;
    }

    public void setAppInfoUrl(String appInfoUrl) {
        this.appInfoUrl = appInfoUrl;
    }

    /**
     * True when the modules must first fetch the base info (app id and addresses) from the server.
     */
    public boolean isIsInitModule() {
        return isInitModule;
    }

    public void setIsInitModule(boolean isInitModule) {
        this.isInitModule = isInitModule;
    }

    public String getEngineServerUrl() {
        return engineServerUrl;
    }

    public String getEngineAppKey() {
        return engineAppKey;
    }

    public String getEngineAppSecret() {
        return engineAppSecret;
    }

    /**
     * The speech-scoring engine's server and the keys the host was given for it.
     */
    public void setEngine(String serverUrl, String appKey, String appSecret) {
        this.engineServerUrl = serverUrl;
        this.engineAppKey = appKey;
        this.engineAppSecret = appSecret;
    }

    public PayActivityCallback getPayActivityCallback() {
        return payActivityCallback;
    }

    public void setPayActivityCallback(PayActivityCallback payActivityCallback) {
        this.payActivityCallback = payActivityCallback;
    }

    public TimeOutCallBack getTimeOutCallBack() {
        return timeOutCallBack;
    }

    public void setTimeOutCallBack(TimeOutCallBack timeOutCallBack) {
        this.timeOutCallBack = timeOutCallBack;
    }
}
