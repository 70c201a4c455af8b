/*
 * Holds the network and cluster settings, read once from wpcf.conf on the classpath, with built-in
 * defaults for every key that is absent. The static instance is created when the class
 * initializes, so the file is read the first time the class is used. Each key that is present
 * overrides its default and is logged. Integer keys go through Integer.parseInt, so a non-numeric
 * value throws NumberFormatException from the constructor, and during static initialization this
 * surfaces as ExceptionInInitializerError. Boolean keys become true only for the exact text
 * "true". Getters just return the loaded values; nothing is reloaded later.
 */
package com.selmelia.base.wpcf.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WPCFPConfig
{

    /**
     * Looked up as a classpath resource, not as a file system path.
     */
    private final static String CONFIG_FILENAME = "wpcf.conf";

    /**
     * The shared instance that getInstance returns; the public constructor can still build further
     * instances, each of which reads the file again.
     */
    private static WPCFPConfig instance = new WPCFPConfig();

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Defaults used when the key is missing: linger -1, backlog 5000, buffers of 4096 bytes, TCP
     * no-delay and address reuse on, logging filter off.
     */
    private int soLinger = -1;
    private int backlog = 5000;
    private int receiveBufferSize = 4096;
    private int sendBufferSize = 4096;
    private boolean enableLoggingFilter = false;
    private boolean tcpNoDelay = true;
    private boolean reuseAddress = true;

    /**
     * Stays 0 unless server.process.thread.count is set.
     */
    private int processThreadCount = 0;

    /**
     * Stays 18181 unless server.entry.server.port is set.
     */
    private int entryServerPort = 18181;

    /**
     * Stays 0 unless server.user.shapshot.expired.seconds is set.
     */
    private int serverUserShapshotExpiredSeconds = 0;

    /**
     * Null unless server.redis.server is set; callers must handle null.
     */
    private String redisServer;

    /**
     * Both addresses stay null unless server.ip.local and server.ip.foreign are set.
     */
    private String localIP;
    private String foreignIP;

    /**
     * Null unless configured; the cluster's servers log in to each other with it.
     */
    private String peerPassword;

    public WPCFPConfig()
    {
        String configFilename = CONFIG_FILENAME;

        Properties properties = new Properties();
        // load from classpath
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(configFilename);
        // A missing file is not an error: every field keeps its default.
        if (in == null) {
            logger.warn("Can not found config file: {} ,use default setting!", CONFIG_FILENAME);
        } else {
            try {
                // Properties.load reads the stream as ISO 8859-1, so values should use plain ASCII
                // or escapes.
                properties.load(in);
                in.close();
            } catch (IOException e) {
                logger.warn("Can not found config file: {} ,use default setting!", CONFIG_FILENAME);
            }
        }

        /**
         * server properties
         */
        String temp = properties.getProperty("server.so.linger");
        // Each numeric key follows the same pattern: absent leaves the default, while a value such
        // as "5000" parses to 5000 and anything non-numeric, trailing spaces included, throws
        // NumberFormatException.
        if (temp != null) {
            soLinger = Integer.parseInt(temp);
            logger.info("Load from config file , [server.so.linger]:{}", soLinger);
        }
        temp = properties.getProperty("server.backlog");
        if (temp != null) {
            backlog = Integer.parseInt(temp);
            logger.info("Load from config file , [server.backlog]:{}", backlog);
        }
        temp = properties.getProperty("server.receive.buffer.size");
        if (temp != null) {
            receiveBufferSize = Integer.parseInt(temp);
            logger.info("Load from config file , [server.receive.buffer.size]:{}", receiveBufferSize);
        }
        temp = properties.getProperty("server.send.buffer.size");
        if (temp != null) {
            sendBufferSize = Integer.parseInt(temp);
            logger.info("Load from config file , [server.send.buffer.size]:{}", sendBufferSize);
        }
        temp = properties.getProperty("server.enable.logging.filter");
        if (temp != null) {
            // Case-sensitive comparison: "true" gives true, while "True", "yes" or "1" all give
            // false.
            if ("true".equals(temp)) {
                enableLoggingFilter = true;
            } else {
                enableLoggingFilter = false;
            }
            logger.info("Load from config file , [server.enable.logging.filter]:{}", enableLoggingFilter);
        }
        temp = properties.getProperty("server.tcp.no.delay");
        if (temp != null) {
            if ("true".equals(temp)) {
                tcpNoDelay = true;
            } else {
                tcpNoDelay = false;
            }
            logger.info("Load from config file , [server.tcp.no.delay]:{}", tcpNoDelay);
        }
        temp = properties.getProperty("server.reuse.address");
        if (temp != null) {
            if ("true".equals(temp)) {
                reuseAddress = true;
            } else {
                reuseAddress = false;
            }
            logger.info("Load from config file , [server.reuse.address]:{}", reuseAddress);
        }

        temp = properties.getProperty("server.process.thread.count");
        if (temp != null) {
            processThreadCount = Integer.parseInt(temp);
            logger.info("Load from config file , [server.process.thread.count]:{}", processThreadCount);
        }

        // String keys are copied as they are, with no trimming or validation.
        temp = properties.getProperty("server.redis.server");
        if (temp != null) {
            redisServer = temp;
            logger.info("Load from config file , [server.redis.server]:{}", redisServer);
        }

        temp = properties.getProperty("server.ip.local");
        if (temp != null) {
            localIP = temp;
            logger.info("Load from config file , [server.ip.local]:{}", localIP);
        }
        temp = properties.getProperty("server.ip.foreign");
        if (temp != null) {
            foreignIP = temp;
            logger.info("Load from config file , [server.ip.foreign]:{}", foreignIP);
        }
        // Assigned directly, so it stays null when the key is absent, and unlike the other keys it
        // is never written to the log.
        peerPassword = properties.getProperty("server.peer.password");

        temp = properties.getProperty("server.entry.server.port");
        if (temp != null) {
            entryServerPort = Integer.parseInt(temp);
            logger.info("Load from config file , [server.entry.server.port]:{}", entryServerPort);
        }

        temp = properties.getProperty("server.user.shapshot.expired.seconds");
        if (temp != null) {
            serverUserShapshotExpiredSeconds = Integer.parseInt(temp);
            logger.info("Load from config file , [server.user.shapshot.expired.seconds]:{}", serverUserShapshotExpiredSeconds);
        }
    }

    public int getServerUserShapshotExpiredSeconds()
    {
        return serverUserShapshotExpiredSeconds;
    }

    public int getEntryServerPort()
    {
        return entryServerPort;
    }

    public String getRedisServer()
    {
        return redisServer;
    }

    public int getProcessThreadCount()
    {
        return processThreadCount;
    }

    public int getSoLinger()
    {
        return soLinger;
    }

    public int getBacklog()
    {
        return backlog;
    }

    public int getReceiveBufferSize()
    {
        return receiveBufferSize;
    }

    public int getSendBufferSize()
    {
        return sendBufferSize;
    }

    public boolean isEnableLoggingFilter()
    {
        return enableLoggingFilter;
    }

    public boolean isTcpNoDelay()
    {
        return tcpNoDelay;
    }

    public boolean isReuseAddress()
    {
        return reuseAddress;
    }

    public String getLocalIP()
    {
        return localIP;
    }

    public String getForeignIP()
    {
        return foreignIP;
    }

    public String getPeerPassword()
    {
        return peerPassword;
    }

    /**
     * Returns the instance built at class initialization; no lazy creation and no locking are
     * needed.
     */
    public static WPCFPConfig getInstance()
    {
        return instance;
    }

}
