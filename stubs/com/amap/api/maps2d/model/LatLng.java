/* Stand-in for the AMap SDK (com.amap.api): a latitude/longitude pair. */
package com.amap.api.maps2d.model;

/**
 * A point given by latitude and longitude in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
