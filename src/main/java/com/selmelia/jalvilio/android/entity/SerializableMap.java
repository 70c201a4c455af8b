/*
 * Serializable wrapper that holds one String-to-String map so the map can travel wherever a
 * Serializable is required.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 可放入Intent的Map包装
 */
public class SerializableMap implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    /**
     * Stores the given map by reference, not a copy.
     */
    public void setMap(Map<String, String> map) {
        this.map = map;
    }

}
