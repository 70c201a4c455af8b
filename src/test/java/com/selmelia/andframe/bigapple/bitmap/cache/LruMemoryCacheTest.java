/*
 * Checks two ways an entry leaves the cache: its own expiry time passing, and eviction of the
 * least recently used entry at capacity.
 */
package com.selmelia.andframe.bigapple.bitmap.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LruMemoryCacheTest {

    @Test
    public void expiredEntriesReadAsAbsent() {
        LruMemoryCache<String, Long> signed = new LruMemoryCache<String, Long>(20);
        long past = System.currentTimeMillis() - 1;
        long future = System.currentTimeMillis() + 10 * 60 * 1000L;
        // The third argument is the expiry in epoch milliseconds; one already past makes the entry
        // read as null.
        signed.put("share-1", past, past);
        signed.put("share-2", future, future);

        assertNull(signed.get("share-1"));
        assertEquals(Long.valueOf(future), signed.get("share-2"));
    }

    @Test
    public void leastRecentlyUsedIsDroppedFirst() {
        LruMemoryCache<String, String> cache = new LruMemoryCache<String, String>(2);
        cache.put("a", "1");
        cache.put("b", "2");
        cache.get("a");
        // With capacity 2 and a read of a just before, b is the least recently used, so adding c
        // evicts b.
        cache.put("c", "3");

        assertNull(cache.get("b"));
        assertEquals("1", cache.get("a"));
        assertEquals("3", cache.get("c"));
    }
}
