package com.selmelia.andframe.bigapple.bitmap.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A memory cache that drops the least recently used entries once its size passes the maximum.
 * Entries may carry an expiry time; an expired entry reads as absent. The size of an entry is 1
 * unless {@link #sizeOf(Object, Object)} is overridden (e.g. with a bitmap's byte count); it is
 * measured once, when the entry is put.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class LruMemoryCache<K, V> {

    private static final class Entry<V> {
        final V value;
        final int size;
        final long expiry;

        Entry(V value, int size, long expiry) {
            this.value = value;
            this.size = size;
            this.expiry = expiry;
        }
    }

    private final LinkedHashMap<K, Entry<V>> map = new LinkedHashMap<K, Entry<V>>(16, 0.75f, true);

    private int maxSize;

    private int size;

    /**
     * @param maxSize the largest total size the cache keeps
     */
    public LruMemoryCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
    }

    /**
     * The value of the key, or null when absent or expired (an expired entry is removed).
     */
    public synchronized V get(K key) {
        if (key == null) {
            return null;
        }
        Entry<V> entry = map.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expiry < System.currentTimeMillis()) {
            removeEntry(key);
            return null;
        }
        return entry.value;
    }

    /**
     * Puts a value that does not expire.
     *
     * @return the previous value, or null
     */
    public synchronized V put(K key, V value) {
        return put(key, value, Long.MAX_VALUE);
    }

    /**
     * Puts a value that expires at the given time.
     *
     * @param expiryTimestamp time (ms since the epoch) after which the entry reads as absent
     * @return the previous value, or null
     */
    public synchronized V put(K key, V value, long expiryTimestamp) {
        if (key == null || value == null) {
            return null;
        }
        V previous = removeEntry(key);
        int entrySize = sizeOf(key, value);
        map.put(key, new Entry<V>(value, entrySize, expiryTimestamp));
        size += entrySize;
        trimToSize(maxSize);
        return previous;
    }

    /**
     * Removes the key.
     *
     * @return the removed value, or null
     */
    public synchronized V remove(K key) {
        return key == null ? null : removeEntry(key);
    }

    /**
     * Removes every entry.
     */
    public synchronized void removeAll() {
        map.clear();
        size = 0;
    }

    /**
     * Changes the maximum size, dropping entries if the cache is now too large.
     */
    public synchronized void setMaxSize(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        trimToSize(maxSize);
    }

    /**
     * The keys in order from least to most recently used.
     */
    public synchronized List<K> keys() {
        return new ArrayList<K>(map.keySet());
    }

    /**
     * Size of one entry, in the unit of the maximum size. 1 unless overridden.
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    private V removeEntry(K key) {
        Entry<V> previous = map.remove(key);
        if (previous == null) {
            return null;
        }
        size -= previous.size;
        return previous.value;
    }

    private void trimToSize(int max) {
        Iterator<Map.Entry<K, Entry<V>>> it = map.entrySet().iterator();
        while (size > max && it.hasNext()) {
            Map.Entry<K, Entry<V>> eldest = it.next();
            it.remove();
            size -= eldest.getValue().size;
        }
    }
}
