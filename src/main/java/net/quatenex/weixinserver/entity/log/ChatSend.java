/*
 * Holds one chat-send log entry with message ID, recipient type, send time, response time and time
 * cost, and writes it as a JSON line at info level via LogBase.
 */
package net.quatenex.weixinserver.entity.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatSend extends LogBase {
    
    private final static Logger log = LoggerFactory.getLogger(ChatSend.class);
    /**
     * 耗时
     */
    private long timeCost;
    /**
     * 消息ID
     */
    private String msgId;
    /**
     * 聊天发送对方类型
     */
    private int toType;
    /**
     * 发送时间
     */
    private long sendTime;
    /**
     * 响应时间
     */
    private long respTime;
    
    /**
     * Only message ID, recipient type and send time are set here; respTime and timeCost stay 0
     * until their setters run, and are logged as 0 otherwise.
     */
    public ChatSend(String msgId,int toType,long sendTime){
        this.msgId = msgId;
        this.toType = toType;
        this.sendTime = sendTime;
    }
    
    public String getMsgId() {
        return msgId;
    }
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
    public int getToType() {
        return toType;
    }
    public void setToType(int toType) {
        this.toType = toType;
    }
    public long getSendTime() {
        return sendTime;
    }
    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * 获取 响应时间
     */
    public long getRespTime() {
        return respTime;
    }

    /**
     * 设置 响应时间
     */
    public void setRespTime(long respTime) {
        this.respTime = respTime;
    }

    /**
     * 获取 耗时
     */
    public long getTimeCost() {
        return timeCost;
    }

    /**
     * 设置 耗时
     */
    public void setTimeCost(long timeCost) {
        // The value is stored as given and is not derived from sendTime and respTime here, so
        // callers must compute it themselves.
        this.timeCost = timeCost;
    }

    public void log(){
        log.info(this.getLogString());
    }
}
