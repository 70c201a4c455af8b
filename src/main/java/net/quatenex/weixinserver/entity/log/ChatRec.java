/*
 * Holds one chat-record log entry (message ID, recipient type and record time) and writes it as a
 * JSON line at info level through the inherited getLogString.
 */
package net.quatenex.weixinserver.entity.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatRec extends LogBase {
    
    private final static Logger log = LoggerFactory.getLogger(ChatRec.class);
    /**
     * 消息ID
     */
    private String msgId;
    /**
     * 聊天发送对方类型
     */
    private int toType;
    /**
     * 记录时间
     */
    private long recTime;
    
    /**
     * All three fields are set here, and the setters allow changes before log is called.
     */
    public ChatRec(String msgId,int toType,long recTime){
        this.msgId = msgId;
        this.toType = toType;
        this.recTime = recTime;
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
    public long getRecTime() {
        return recTime;
    }
    public void setRecTime(long recTime) {
        this.recTime = recTime;
    }
    
    /**
     * Serialises the field values as they are at call time, so any setter must run before this to
     * show up in the entry.
     */
    public void log(){
        log.info(this.getLogString());
    }
}
