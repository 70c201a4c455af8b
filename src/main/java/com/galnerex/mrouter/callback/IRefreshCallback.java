package com.galnerex.mrouter.callback;

/**
 * A screen that reloads its data when the shared configuration changes (see ConfigProxy).
 */
public interface IRefreshCallback {

    void onRefresh();
}
