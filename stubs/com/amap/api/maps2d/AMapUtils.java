/* Stand-in for the AMap SDK (com.amap.api): distances between points, computed by android.location.Location. */
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;

/**
 * Map helpers.
 */
public class AMapUtils {

    /**
     * The distance in metres between two points (on the WGS84 ellipsoid, by android.location.Location).
     */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
