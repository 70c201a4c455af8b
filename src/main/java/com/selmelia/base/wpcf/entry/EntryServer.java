/*
 * Runs a MINA TCP acceptor for entry requests, configured from the WPCFPConfig singleton, and
 * passes each session to EntryServerSessionHandler backed by a DistributedDispatcher. init builds
 * the filter chain (executor, optional logging, protocol codec), calls initRedis on the
 * dispatcher, applies the socket settings and binds the port. It then calls findRealServerAddr
 * once and starts a helper thread that calls setMasterServer every 5 seconds. main reads the port
 * from config and calls init.
 */
package com.selmelia.base.wpcf.entry;

import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.distributed.DistributedDispatcher;
import com.selmelia.base.wpcf.filter.ProtocolFilter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求服务端启动服务
 *
 */
public class EntryServer {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    static {
        // Runs once when the class loads and makes MINA allocate heap buffers instead of direct
        // ones for every IoBuffer in the JVM.
        IoBuffer.setUseDirectBuffer(false);
    }

    private WPCFPConfig config;

    private DistributedDispatcher dispatcher;

    public void init(int serverPort) {
        // One I/O processor thread per available core, plus one.
        NioSocketAcceptor acceptor = new NioSocketAcceptor(Runtime.getRuntime().availableProcessors() + 1);

        config = WPCFPConfig.getInstance();

        // 100 core and 100 maximum threads; events of one session stay in order while different
        // sessions run in parallel.
        Executor threadPool = new OrderedThreadPoolExecutor(100, 100);
        // Added first, so logging, decoding and the handler run on pool threads instead of I/O
        // processor threads.
        acceptor.getFilterChain().addLast("exector", new ExecutorFilter(threadPool));

        if (config.isEnableLoggingFilter()) {
            acceptor.getFilterChain().addLast("logger", new LoggingFilter());
        }

        acceptor.getFilterChain().addLast("codec", new ProtocolFilter((byte) 0x00));

        this.dispatcher = new DistributedDispatcher(serverPort, null);
        this.dispatcher.initRedis(false);

        acceptor.setHandler(new EntryServerSessionHandler(dispatcher));

        int receiveBufferSize = config.getReceiveBufferSize();
        // Zero or a negative value leaves the operating system default; the send buffer below
        // follows the same rule.
        if (receiveBufferSize > 0) {
            acceptor.getSessionConfig().setReceiveBufferSize(receiveBufferSize);
        }

        int sendBufferSize = config.getSendBufferSize();
        if (sendBufferSize > 0) {
            acceptor.getSessionConfig().setSendBufferSize(sendBufferSize);
        }

        acceptor.getSessionConfig().setTcpNoDelay(config.isTcpNoDelay());

        acceptor.setReuseAddress(config.isReuseAddress());
        acceptor.setBacklog(config.getBacklog());

        // A bind failure is only logged and printed; init still goes on to call the dispatcher and
        // start the helper thread.
        try {
            acceptor.bind(new InetSocketAddress(serverPort));
            logger.info("EntryServer -> Listening on port " + serverPort);
            System.out.println("EntryServer -> Listening on port " + serverPort);
        } catch (IOException e) {
            logger.error("EntryServer bind failed!!!", e);
            System.out.println("EntryServer bind failed!!! Please restart : " + e.getMessage());
        }

        // 获取实时数据
        dispatcher.findRealServerAddr();

        // 帮助线程
        new HelpThread().start();
    }

    /**
     * 定时更新主从服务器状态
     */
    class HelpThread extends Thread {
        @Override
        public void run() {

            // The loop never ends, and catching Throwable keeps one failed update from stopping
            // later ones; the first call comes 5 s after start. Started from main, the thread is
            // not a daemon, so it keeps the JVM running after main returns.
            while (true) {
                try {
                    Thread.sleep(5000);// 5秒更新一次
                    dispatcher.setMasterServer();
                } catch (Throwable e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    public static void main(String[] args) {
        EntryServer s = new EntryServer();
        int serverPort = WPCFPConfig.getInstance().getEntryServerPort();
        s.init(serverPort);
    }

}
