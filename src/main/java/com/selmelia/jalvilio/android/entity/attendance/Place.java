/*
 * Serializable allowed clock place: a name, coordinates held as text, and a radius as a double.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.io.Serializable;

/**
 * 考勤地点
 */
public class Place implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Held as text with no parsing or checking here; a distance check must parse both coordinates.
     */
    private String latitude;

    private String longitude;

    /** 有效范围（米） */
    private double range;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public double getRange() {
        return range;
    }

    public void setRange(double range) {
        this.range = range;
    }

}
