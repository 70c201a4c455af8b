/*
 * Holds the newest version name, its download address and its description as plain fields with
 * getters and setters. No method checks or converts a value, so each one stays null until it is
 * set.
 */
package com.ixnevel.corelib.entity.data;

/**
 * The latest app version the server offers.
 */
public class UpdateAppData {

    private String down_url;
    private String latest_version;
    private String description;

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public String getLatest_version() {
        return latest_version;
    }

    public void setLatest_version(String latest_version) {
        this.latest_version = latest_version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
