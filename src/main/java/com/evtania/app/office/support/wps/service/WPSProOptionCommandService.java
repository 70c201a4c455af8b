/*
 * Stores menu-bar settings received as messages: code 4400 writes visibility flags to
 * WPS_MENU_BAR_ENTRY_VISIBILITY and code 4401 writes accessibility flags to
 * WPS_MENU_BAR_ENTRY_ACCESSIBILITY, one boolean per entry key. While Component.enabled() is false,
 * every message is refused with a log line and a toast.
 */
package com.evtania.app.office.support.wps.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.evtania.app.office.support.wps.params.WPSMenuBarViewDisabledList;
import com.evtania.app.office.support.wps.params.WPSMenuBarViewHiddenList;
import com.evtania.app.service.AbstractService;
import com.evtania.app.utils.Component;

public class WPSProOptionCommandService extends AbstractService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed; no intent is
        // acted on here.
        return Service.START_STICKY;
    }

    @Override
    protected void onReceiveMessage(Message msg) throws RemoteException {

        // The check runs before the data is read, so a refused message changes no settings.
        if (!Component.enabled()) {
            Log.i("云帆文档组件", "尚未授权移动编辑!");
            Toast.makeText(getApplicationContext(), "尚未授权移动编辑", Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle data = msg.getData();

        if (null != data) {
            if (msg.what == 4400) {
                // The class loader is set before getParcelable so the list can be unmarshalled;
                // the list is expected under the key Bundle.
                data.setClassLoader(WPSMenuBarViewHiddenList.class.getClassLoader());
                WPSMenuBarViewHiddenList options = data.getParcelable("Bundle");
                final SharedPreferences preferences = getSharedPreferences("WPS_MENU_BAR_ENTRY_VISIBILITY", Context.MODE_PRIVATE);
                if (null != options) {
                    options.mapEntries(new WPSMenuBarViewHiddenList.Itr() {
                        @Override
                        public void callback(WPSMenuBarViewHiddenList options, String key, boolean val) {
                            // Each entry is written with its own apply, so entries are stored one
                            // at a time; null options or any other code store nothing.
                            preferences.edit().putBoolean(key, val).apply();
                        }
                    });
                }
            } else if (msg.what == 4401) {
                data.setClassLoader(WPSMenuBarViewDisabledList.class.getClassLoader());
                WPSMenuBarViewDisabledList options = data.getParcelable("Bundle");
                final SharedPreferences preferences = getSharedPreferences("WPS_MENU_BAR_ENTRY_ACCESSIBILITY", Context.MODE_PRIVATE);
                if (null != options) {
                    options.mapEntries(new WPSMenuBarViewDisabledList.Itr() {
                        @Override
                        public void callback(WPSMenuBarViewDisabledList options, String key, boolean val) {
                            preferences.edit().putBoolean(key, val).apply();
                        }
                    });
                }
            }
        }
    }
}
