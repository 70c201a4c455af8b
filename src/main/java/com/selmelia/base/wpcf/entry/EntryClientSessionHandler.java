/*
 * MINA handler for one EntryClient that turns every outcome of the address request into a single
 * onGotEntryServerAddr call, waking the thread blocked in doFindEntry. A FindEntryRespMessage
 * gives its address. Twenty seconds without reading, or any caught exception, gives null, after
 * which the session is closed at once.
 */
package com.selmelia.base.wpcf.entry;

import com.selmelia.base.wpcf.message.FindEntryRespMessage;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求服务端IP处理
 */
public class EntryClientSessionHandler extends IoHandlerAdapter {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final EntryClient client;

    private volatile String entryServerAddr;

    public EntryClientSessionHandler(EntryClient client) {
        this.client = client;
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        // 若是NioSocketConnector就可这样子设置。
        ((SocketSessionConfig) session.getConfig()).setSoLinger(0);
        super.sessionCreated(session);
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        // 设置空闲机制
        session.getConfig().setIdleTime(IdleStatus.READER_IDLE, 20);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        logger.info("Disconnecting the idle.");
        // 唤醒等待结果的线程，结果为空
        client.onGotEntryServerAddr(null);
        // 关闭连接。
        session.close(true); // true:立马关闭，false:等可写数据都写完后再关闭
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        super.sessionClosed(session);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        // Only the message is logged, not the stack trace.
        logger.warn(cause.getMessage());
        client.onGotEntryServerAddr(null);
        session.close(true); // true:立马关闭，false:等可写数据都写完后再关闭
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        // 查询返回
        if (message instanceof FindEntryRespMessage) {
            FindEntryRespMessage sm = (FindEntryRespMessage) message;
            // Kept in a field only for the debug log; the client gets the value through the call
            // below.
            this.entryServerAddr = sm.getAddress();
            if (logger.isDebugEnabled()) {
                logger.debug("entryServerAddr:{}", entryServerAddr);
            }
            client.onGotEntryServerAddr(this.entryServerAddr);
        }
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);
    }

}
