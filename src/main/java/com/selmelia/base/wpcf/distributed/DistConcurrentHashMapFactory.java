/*
 * Creates one named DistConcurrentHashMap per name on first request and caches it. Each new name
 * is added to a shared list hash, and each key is recorded in a per-map hash named "distMap-" plus
 * the map name, both through the DistributedDispatcher. The maps call back into hsetMapKey,
 * localRemoveMapKey and simpleRemoveMapKey on writes and removes. remoteRemoveMapKey handles a
 * removal for a key stored on this node.
 */
package com.selmelia.base.wpcf.distributed;

import com.selmelia.base.wpcf.message.RemoveDistMapKeyMessage;
import com.selmelia.base.wpcf.util.UUIDGenerator;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistConcurrentHashMapFactory {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final static String WPCF_DIST_MAP_NAME_LIST = "distMapList";
    private final static String WPCF_DIST_MAP_NAME_PREFIX = "distMap-";
    /**
     * Cache of created maps by name, read under the read lock and filled only under the write
     * lock.
     */
    private ConcurrentHashMap<String, DistConcurrentHashMap<String, Object>> distMaps = new ConcurrentHashMap<String, DistConcurrentHashMap<String, Object>>();
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    private final DistributedDispatcher dispatcher;

    public DistConcurrentHashMapFactory(DistributedDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public DistConcurrentHashMap<String, Object> getDistMap(String mapName) {
        DistConcurrentHashMap<String, Object> map = null;

        // The common case, where the map already exists, needs only the shared read lock.
        lock.readLock().lock();

        try {
            map = distMaps.get(mapName);
            if (map == null) {
                lock.readLock().unlock();
                // Between the read unlock and the write lock another thread may create the same
                // map, so it is looked up again under the write lock before a new one is made.
                lock.writeLock().lock();
                try {
                    map = distMaps.get(mapName);
                    if (map != null) {
                        return map;
                    }
                    map = new DistConcurrentHashMap<>();
                    distMaps.put(mapName, map);
                    map.setFactory(this);
                    map.setDistMapName(mapName);
                    // Each map name is recorded with the "distMap-" prefix in the shared list
                    // hash.
                    dispatcher.hsetWithWpcfServerName(WPCF_DIST_MAP_NAME_LIST, WPCF_DIST_MAP_NAME_PREFIX + mapName);
                } finally {
                    // The read lock is taken again before the write lock is released, on every
                    // path including the early return, because the outer finally always unlocks
                    // the read lock.
                    lock.readLock().lock();
                    lock.writeLock().unlock();
                }
            }
        } finally {
            lock.readLock().unlock();
        }

        return map;
    }

    public void hsetMapKey(String mapName, String key) {
        dispatcher.hsetWithWpcfServerName(WPCF_DIST_MAP_NAME_PREFIX + mapName, key);
    }

    /**
     * Called when the key was not found locally: the value stored under the key in the map's hash
     * is used as the destination server, and a RemoveDistMapKeyMessage with a fresh sequence is
     * sent there.
     */
    public void localRemoveMapKey(String mapName, String key) {
        RemoveDistMapKeyMessage message = new RemoveDistMapKeyMessage();
        message.setMapName(mapName);
        message.setKey(key);
        message.setSequence(UUIDGenerator.generateBytes());
        message.setVersion(20);
        String toUserName = dispatcher.hget(WPCF_DIST_MAP_NAME_PREFIX + mapName, key);
        dispatcher.sendMessageToServer(message, toUserName);
    }

    /**
     * The registry entry is removed first. The local removal goes through
     * DistConcurrentHashMap.remove, so that method's own registry handling also runs.
     */
    public void remoteRemoveMapKey(String mapName, String key) {
        dispatcher.hremove(WPCF_DIST_MAP_NAME_PREFIX + mapName, key);
        Object o = getDistMap(mapName).remove(key);
        if (logger.isDebugEnabled()) {
            logger.debug("remoteRemoveMapKey:{},{},{}", mapName, key, o);
        }
    }

    public void simpleRemoveMapKey(String mapName, String key) {
        dispatcher.hremove(WPCF_DIST_MAP_NAME_PREFIX + mapName, key);
    }

}
