package com.selmelia.andframe.bigapple.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public abstract class IOUtils {

    /**
     * Reads the whole stream as text in the given encoding, and closes it.
     */
    public static String toString(InputStream in, String encoding) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString(encoding);
        } finally {
            in.close();
        }
    }
}
