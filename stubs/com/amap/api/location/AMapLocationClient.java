/* Stand-in for the AMap location SDK (com.amap.api.location): locates from the device's last known location or a setting. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Locates the device. Without AMap's network service, a fix is the newest last-known location of the system's
 * location providers (GPS gives type GPS, others type WIFI); failing that, the setting "amap.location"
 * (a system property "latitude,longitude", type FIX_CACHE). With neither, the listener gets a result with error
 * code 13 and zero coordinates. Results go to the listener on the main thread, once or every interval as the
 * option says, from startLocation until stopLocation.
 */
public class AMapLocationClient {
    /** System property giving a fixed location, "latitude,longitude". */
    public static final String LOCATION_PROPERTY = "amap.location";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = locate();
            AMapLocationListener l = listener;
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            if (l != null) {
                l.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        handler.removeCallbacks(locateTask);
        started = true;
        handler.post(locateTask);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locateTask);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        Location best = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                Location last;
                try {
                    last = manager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    last = null;
                }
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        }
        if (best != null) {
            AMapLocation location = new AMapLocation(best);
            location.setLocationType(LocationManager.GPS_PROVIDER.equals(best.getProvider())
                    ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_WIFI);
            return location;
        }
        AMapLocation fromSetting = fromSetting(System.getProperty(LOCATION_PROPERTY));
        if (fromSetting != null) {
            return fromSetting;
        }
        AMapLocation failed = new AMapLocation("lbs");
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        failed.setErrorInfo("no location: no last known location and no " + LOCATION_PROPERTY + " setting");
        failed.setLocationDetail("定位失败");
        return failed;
    }

    private static AMapLocation fromSetting(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            AMapLocation location = new AMapLocation("lbs");
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setTime(System.currentTimeMillis());
            location.setLocationType(AMapLocation.LOCATION_TYPE_FIX_CACHE);
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
