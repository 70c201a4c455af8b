/* Stand-in for the Countly analytics SDK (ly.count.android.sdk): nothing is sent; events go to the log. */
package ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

/**
 * Analytics. No analytics server here: sessions and events are only written to the log. The device id is made
 * once and kept in the app's preferences (seen on the first onStart; until then one is made for this run).
 */
public class Countly {
    private static final String TAG = "Countly";
    private static final Countly INSTANCE = new Countly();

    private String deviceId;
    private int activities;

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public synchronized void onStart(Activity activity) {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("countly", Context.MODE_PRIVATE);
        String stored = prefs.getString("device_id", null);
        if (stored == null) {
            stored = getDeviceID();
            prefs.edit().putString("device_id", stored).apply();
        }
        deviceId = stored;
        activities++;
        Log.d(TAG, "session started, activities " + activities);
    }

    public synchronized void onStop() {
        if (activities > 0) {
            activities--;
        }
        Log.d(TAG, "activity stopped, activities " + activities);
    }

    public synchronized String getDeviceID() {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count) {
        Log.d(TAG, "event " + key + " x" + count + " " + segmentation);
    }
}
