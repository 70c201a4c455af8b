/*
 * Typed wrapper over a commons-pool GenericObjectPool built from the given factory and config.
 * Each resource taken with getResource goes back once: through returnResource if it is still
 * usable, or through returnBrokenResource, which has the pool invalidate and destroy it. Checked
 * pool exceptions in all three calls become PoolConnectionException.
 */
package com.selmelia.base.wpcf.util;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * 基于 commons-pool 的通用对象池
 */
public abstract class Pool<T> {

    private final GenericObjectPool internalPool;

    public Pool(final GenericObjectPool.Config poolConfig, PoolableObjectFactory factory) {
        this.internalPool = new GenericObjectPool(factory, poolConfig);
    }

    @SuppressWarnings("unchecked")
    public T getResource() {
        try {
            // The raw pool holds Objects, so the cast is unchecked.
            return (T) internalPool.borrowObject();
        } catch (Exception e) {
            throw new PoolConnectionException("Could not get a resource from the pool", e);
        }
    }

    public void returnResource(final T resource) {
        try {
            internalPool.returnObject(resource);
        } catch (Exception e) {
            throw new PoolConnectionException("Could not return the resource to the pool", e);
        }
    }

    public void returnBrokenResource(final T resource) {
        try {
            internalPool.invalidateObject(resource);
        } catch (Exception e) {
            throw new PoolConnectionException("Could not invalidate the resource in the pool", e);
        }
    }
}
