/*
 * Answers each FindEntryMessage on a MINA session with a FindEntryRespMessage that carries the
 * same sequence, so the client can match the reply. The reply starts as a failure and becomes a
 * success only when the sign the message computes equals the sign it carried and the dispatcher
 * returns an address. Sessions close after 20 seconds without reads or on any error, and messages
 * of other types get no reply.
 */
package com.selmelia.base.wpcf.entry;

import com.selmelia.base.wpcf.distributed.DistributedDispatcher;
import com.selmelia.base.wpcf.message.FindEntryMessage;
import com.selmelia.base.wpcf.message.FindEntryRespMessage;

import java.util.Arrays;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 入口服务处理：校验查询签名，返回当前负载最小的在线服务地址（ip:port）
 */
public class EntryServerSessionHandler extends IoHandlerAdapter {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /** 查询成功 */
    private static final int STATUS_SUCCEED = 0;
    /** 签名错误或没有可用的服务 */
    private static final int STATUS_FAIL = 1;

    private final DistributedDispatcher dispatcher;

    public EntryServerSessionHandler(DistributedDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        // 一次查询用的短连接，空闲即关闭
        session.getConfig().setIdleTime(IdleStatus.READER_IDLE, 20);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        session.closeNow();
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        logger.warn("EntryServer session error: {}", cause.getMessage());
        session.closeNow();
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        if (message instanceof FindEntryMessage) {
            FindEntryMessage fem = (FindEntryMessage) message;
            FindEntryRespMessage resp = new FindEntryRespMessage();
            resp.setSequence(fem.getSequence());
            resp.setStatus(STATUS_FAIL);
            // Arrays.equals compares the sign bytes by content rather than by reference.
            if (Arrays.equals(fem.generateUserSign(), fem.getUserSigh())) {
                String addr = dispatcher.findRealServerAddr();
                // A null address, meaning no server to hand out, leaves the status at STATUS_FAIL
                // with no address set.
                if (addr != null) {
                    resp.setStatus(STATUS_SUCCEED);
                    resp.setAddress(addr);
                }
                logger.info("FindEntry user[{}] -> [{}]", fem.getUserName(), addr);
            } else {
                logger.warn("FindEntry user[{}] sign invalid", fem.getUserName());
            }
            session.write(resp);
        }
    }
}
