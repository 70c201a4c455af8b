/*
 * Keeps a local ConcurrentHashMap in step with a shared registry held by its factory. A put always
 * records the key, and putIfAbsent records it only when the value was actually inserted. A remove
 * drops the registry entry when the key was held here, and otherwise asks the factory to notify
 * the server listed for the key. setFactory and setDistMapName must be called before any write.
 */
package com.selmelia.base.wpcf.distributed;

import java.util.concurrent.ConcurrentHashMap;

public class DistConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {

    private static final long serialVersionUID = 5844217328073718634L;

    private String distMapName;
    private DistConcurrentHashMapFactory factory;

    public void setDistMapName(String distMapName) {
        this.distMapName = distMapName;
    }

    public void setFactory(DistConcurrentHashMapFactory factory) {
        this.factory = factory;
    }

    protected DistConcurrentHashMap() {
        super();
    }

    public V put(K key, V value) {
        // The registry write happens before the local put, and key.toString() means a null key
        // fails before the map is touched.
        factory.hsetMapKey(this.distMapName, key.toString());
        return super.put(key, value);
    }

    @Override
    public V putIfAbsent(K key, V value) {
        V v = super.putIfAbsent(key, value);
        if (v == null) {
            factory.hsetMapKey(this.distMapName, key.toString());
        }
        return v;
    }

    public V remove(Object key) {
        V v = super.remove(key);
        // A null result means this node did not hold the key, so removal is delegated to whichever
        // server the registry lists for it.
        if (v == null) {
            factory.localRemoveMapKey(this.distMapName, key.toString());
        } else {
            factory.simpleRemoveMapKey(this.distMapName, key.toString());
        }
        return v;
    }

}
