/*
 * Pools DistributedClient connections to a single server through the shared Pool base class. Its
 * factory creates and connects a client for each new pool slot, closes clients when they are
 * destroyed, and treats a client as valid only while it is logged in.
 */
package com.selmelia.base.wpcf.distributed;

import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.util.Pool;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class DistributedClientPool extends Pool<DistributedClient> {

    public DistributedClientPool(CommServer commServer, CommUser commUser, DistributedDispatcher dispatcher) {
        this(new GenericObjectPool.Config(), commServer, commUser, dispatcher);
    }

    @Override
    public DistributedClient getResource() {
        return super.getResource();
    }

    public DistributedClientPool(final GenericObjectPool.Config poolConfig, CommServer commServer, CommUser commUser,
            DistributedDispatcher dispatcher) {
        super(poolConfig, new DistributedClientFactory(commServer, commUser, dispatcher));
    }

    /**
     * Builds every pooled client with the same server, user and dispatcher.
     */
    private static class DistributedClientFactory extends BasePoolableObjectFactory {

        private final CommServer commServer;
        private final DistributedDispatcher dispatcher;
        private final CommUser commUser;

        public DistributedClientFactory(CommServer commServer, CommUser commUser, DistributedDispatcher dispatcher) {
            this.commServer = commServer;
            this.dispatcher = dispatcher;
            this.commUser = commUser;
        }

        @Override
        public Object makeObject() throws Exception {
            DistributedClient client = new DistributedClient(commServer, commUser, dispatcher);
            client.connect();
            return client;
        }

        @Override
        public void destroyObject(Object obj) throws Exception {
            if (obj instanceof DistributedClient) {
                final DistributedClient client = (DistributedClient) obj;

                client.close();
            }
        }

        @Override
        public boolean validateObject(Object obj) {
            boolean isValid = false;
            if (obj instanceof DistributedClient) {
                DistributedClient client = (DistributedClient) obj;
                isValid = client.isLogined();
            }
            return isValid;
        }
    }

}
