package com.evtania.app.support.components;

/**
 * The pair of start-up values kept per source file until the personal WPS edition saves it:
 * typically the document's params and its form fields.
 */
public class StartupKeys<K1, K2> {

    private final K1 key1;
    private final K2 key2;

    public StartupKeys(K1 key1, K2 key2) {
        this.key1 = key1;
        this.key2 = key2;
    }

    public K1 getKey1() {
        return key1;
    }

    public K2 getKey2() {
        return key2;
    }
}
