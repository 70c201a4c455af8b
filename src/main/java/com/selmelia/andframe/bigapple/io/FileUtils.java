package com.selmelia.andframe.bigapple.io;

import java.io.File;

/**
 * File helpers.
 */
public abstract class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it. Never throws: a null or empty path,
     * a missing file or a file that cannot be deleted is passed over.
     *
     * @param path path of the file or directory
     */
    public static void deleteFileOrDirectoryQuietly(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        try {
            delete(new File(path));
        } catch (Exception e) {
            // quietly
        }
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
