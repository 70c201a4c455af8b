/*
 * Offers a process-wide singleton for querying distributed user state. It builds its own
 * dispatcher and initialises its Redis access once, when the class loads.
 */
package com.selmelia.base.wpcf.distributed;

import com.selmelia.base.wpcf.config.WPCFPConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistributedUtil {

    /**
     * Created eagerly, so the constructor's Redis setup runs when the class is first used.
     */
    private static DistributedUtil instance = new DistributedUtil();
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private WPCFPConfig config = WPCFPConfig.getInstance();
    private DistributedDispatcher dispatcher = new DistributedDispatcher(0, null);

    public static DistributedUtil getInstance() {
        return instance;
    }

    private DistributedUtil() {
        dispatcher.initRedis(false);
    }

    public int getDistUserCount() {
        return dispatcher.getDistUserCount();
    }

    public boolean isUserOnline(String userName) {
        // When distributed mode is disabled, this returns false without querying.
        return dispatcher.isDistributedEnabled() ? dispatcher.isUserOnline(userName, null) : false;
    }

    /**
     * Prints the user count and one user's online state.
     */
    public static void main(String[] args) {
        System.out.println(getInstance().getDistUserCount());
        System.out.println(getInstance().isUserOnline("DistClient1"));
    }
}
