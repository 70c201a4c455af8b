/*
 * Connects to an entry server over MINA, sends a FindEntryMessage, and blocks the calling thread
 * until an address comes back or 10 seconds pass. getEntryServerAddr drives the whole exchange:
 * init connects and, once connected, doFindEntry writes the request and waits on RESULT_LOCK.
 * EntryClientSessionHandler calls onGotEntryServerAddr from an I/O thread, which stores the
 * address (null on failure) and wakes the waiter. Afterwards dispose closes the session and shuts
 * down the connector's threads.
 */
package com.selmelia.base.wpcf.entry;

import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.filter.ProtocolFilter;
import com.selmelia.base.wpcf.message.FindEntryMessage;
import com.selmelia.base.wpcf.util.UUIDGenerator;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntryClient {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private NioSocketConnector connector;

    private volatile IoSession session;

    private volatile boolean connected = false;

    private volatile String serverAddr;

    private final Object RESULT_LOCK = new Object();

    public void init(CommUser commUser, CommServer commServer) throws EntryServerConnectionException, EntryServerException {
        // Two I/O processor threads; the connect attempt is limited to 10 s.
        connector = new NioSocketConnector(2);
        connector.setConnectTimeoutMillis(10000);
        connector.getSessionConfig().setTcpNoDelay(true);
        // Uses the same ProtocolFilter argument as EntryServer, so both ends encode and decode
        // frames alike.
        connector.getFilterChain().addLast("codec", new ProtocolFilter((byte) 0x00));
        connector.setHandler(new EntryClientSessionHandler(this));
        logger.info("Start connect to [" + commServer.getAddress() + ":" + commServer.getPort() + "] ...");
        ConnectFuture future = null;
        try {
            future = connector.connect(new InetSocketAddress(commServer.getAddress(), commServer.getPort()));
            // await returns once the connect succeeds or fails; getSession then rethrows a
            // failure, such as a refusal or the 10 s timeout, as RuntimeIoException, which is
            // wrapped as EntryServerConnectionException.
            future.await();
            this.session = future.getSession();
            connected = true;
        } catch (RuntimeIoException e) {
            throw new EntryServerConnectionException(e.getMessage(), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the check below sees it, and cancels the pending
            // connect.
            Thread.currentThread().interrupt();
            if (future != null) {
                future.cancel();
            }
        }

        // When interrupted, init returns without throwing and without sending the request, so
        // serverAddr normally stays null and getEntryServerAddr throws.
        if (Thread.currentThread().isInterrupted()) {
            connected = false;
        } else {
            if (connected) {
                logger.info("Finish connect to [" + commServer.getAddress() + ":" + commServer.getPort() + "]");
                logger.info("Start login ...");
                doFindEntry(commUser);
            }
        }
    }

    private void doFindEntry(CommUser commUser) throws EntryServerException {
        FindEntryMessage findEntryMessage = new FindEntryMessage();
        findEntryMessage.setUserName(commUser.getName());

        // A new formatter each call, since SimpleDateFormat is not thread-safe; the pattern gives
        // 14 digits, year first, down to the second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = dateFormat.format(new Date());
        findEntryMessage.setTimestamp(timestamp);
        findEntryMessage.setUserSigh(findEntryMessage.generateUserSign());
        findEntryMessage.setSequence(UUIDGenerator.generateBytes());

        synchronized (RESULT_LOCK) {
            // Written while holding the lock, so a reply that comes before the wait is not lost.
            session.write(findEntryMessage);
            long now = System.currentTimeMillis();
            try {
                // A notify that carries a null address returns normally here; getEntryServerAddr
                // is what turns that null into an exception.
                RESULT_LOCK.wait(10000);
            } catch (InterruptedException e) {
                throw new EntryServerException(e.getMessage(), e);
            }

            // Elapsed time tells a timeout from a notify, so a notify that lands just at 10 s
            // still counts as a timeout.
            if (System.currentTimeMillis() - now >= 10000) {
                throw new EntryServerException("entryClient get realServer address timeout.");
            }
        }
    }

    public void onGotEntryServerAddr(String serverAddr) {
        // The address is written before the notify, and the field is volatile, so the woken thread
        // reads it; the handler passes null when the session goes idle or fails.
        this.serverAddr = serverAddr;
        synchronized (RESULT_LOCK) {
            RESULT_LOCK.notifyAll();
        }
    }

    public String getEntryServerAddr(String serverAddr, int serverPort, String userName)
            throws EntryServerConnectionException, EntryServerException {
        CommUser commUser = new CommUser();
        commUser.setName(userName);

        CommServer commServer = new CommServer();
        commServer.setAddress(serverAddr);
        commServer.setPort(serverPort);

        init(commUser, commServer);

        // Null here means the handler reported an idle or failed session, or init was interrupted
        // before sending.
        if (this.serverAddr == null) {
            throw new EntryServerException("this.serverAddr is null!");
        }

        return this.serverAddr;
    }

    public CloseFuture close() {
        this.connected = false;
        CloseFuture future = null;
        if (session != null) {
            logger.debug("close EntryClient");
            // close(true) drops the connection without flushing queued writes; returns null when
            // no session was ever opened.
            future = session.close(true);
        }
        return future;
    }

    public void dispose() {
        CloseFuture future = close();
        if (future != null) {
            // Waits for the close to finish before disposing the connector, which stops its I/O
            // threads.
            future.awaitUninterruptibly();
        }

        connector.dispose();
    }

}
