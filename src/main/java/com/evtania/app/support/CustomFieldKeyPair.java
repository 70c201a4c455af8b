/*
 * Holds one key and text value, either possibly null, as a serializable pair; toString joins them
 * as key=value.
 */
package com.evtania.app.support;

import java.io.Serializable;

/**
 * One custom form field or HTTP header: a key and its text value.
 */
public class CustomFieldKeyPair implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    public CustomFieldKeyPair() {
    }

    public CustomFieldKeyPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // A null part prints as "null": key "a" with a null value gives "a=null".
        return key + "=" + value;
    }
}
