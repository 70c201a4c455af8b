package com.ixnevel.corelib.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage facts.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * @return free bytes of the internal data storage
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
