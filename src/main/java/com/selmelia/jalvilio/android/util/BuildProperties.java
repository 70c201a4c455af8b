/*
 * Loads the system partition's build.prop once into a Properties object at construction and
 * answers key lookups from that snapshot; newInstance fails with IOException when the file cannot
 * be opened or read.
 */
package com.selmelia.jalvilio.android.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取系统的 build.prop（用于识别 EMUI、MIUI、Flyme 等 ROM）。
 */
public class BuildProperties {

    private final Properties properties = new Properties();

    private BuildProperties() throws IOException {
        InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            // Runs even when load throws, so the stream is closed before the exception reaches
            // newInstance.
            CloseUtils.closeQuietly(in);
        }
    }

    /**
     * @throws IOException build.prop 不可读
     */
    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    public boolean containsKey(Object key) {
        return properties.containsKey(key);
    }

    /**
     * 属性值，没有该属性时为 null
     */
    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
