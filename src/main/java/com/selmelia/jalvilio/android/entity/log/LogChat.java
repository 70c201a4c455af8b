/*
 * Builds one chat-message timing record and writes it as a single line to a per-user log file. The
 * constructor fixes the fields known at send time, and respTime, isSuccess and costTime stay 0
 * until their setters run. Call those setters before log() so the result is included in the
 * written line. log() joins every field with the SEPARATOR inherited from LogBase and passes the
 * line to FileUtils.logToFile.
 */
package com.selmelia.jalvilio.android.entity.log;

import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.util.FileUtils;

/** 
* @ClassName: LogChat 
* @Description: 聊天记录
*/
public class LogChat extends LogBase{
    /** 聊天的记录文件 */
    public static final String FILE_NAME="/chat.log";
    
    /** 聊天文件输出路径 */
    public static final String PATH = Constants.LOG_OUT_PATH;
    
    /** 用户id */
    private String userId;
    
    /** 充当msgid或uuid作用的字段 */
    private String msgId;
    
    /** 时间间的类型 */
    private int toType;
    
    /** 发从的发送时间的时间戳 */
    private long sendTime;
    
    /** 响应时间的时间戳 */
    private long respTime;
    
    /** 是否成功 1 成功,  0  失败 */
    private int isSuccess;
    
    /** 时间间隔，发送到服务器收到返回的时间间隔 */
    private long costTime;
    
    /** 聊天的网络 */
    private String netState;
    
    public LogChat(String userId, String msgId, int toType, long sendTime, String netState){
        this.userId=userId;
        this.msgId=msgId;
        this.toType=toType;
        this.sendTime=sendTime;
        this.netState=netState;
    }
    
    public void setRespTime(long respTime){
        this.respTime=respTime;
    }
    
    public void setIsSuccess(int isSuccess){
        this.isSuccess=isSuccess;
    }
    
   
    public void setCostTime(long costTime){
        this.costTime=costTime;
    }
    
    public int getIsSuccess(){
        return isSuccess;
    }
    
    /**
     * Narrows the stored long to int, while log() writes the full long value.
     */
    public int getCostTime(){
        return (int)costTime;
    }
    
    
    /**
    * 获取完整的文件路径地址
    * @param userId 用户id
    * @return
    */
    public static String getFullFilePath(String userId){
        // Plain concatenation adds no separator between the parts, but FILE_NAME already starts
        // with a slash. For userId "u1" this gives PATH + "u1/chat.log".
        return PATH+userId+FILE_NAME;
    }
    
    @Override
    public void log(){
        //每次追加一条日志
        String logStr=msgId+SEPARATOR+toType+SEPARATOR+sendTime+SEPARATOR+respTime+SEPARATOR+isSuccess+SEPARATOR+costTime+SEPARATOR+netState;
        // The field order in logStr is msgId, toType, sendTime, respTime, isSuccess, costTime,
        // netState, and anything that parses the file must use that order. A null String field is
        // written as the text "null", and the END marker is not appended here.
        FileUtils.logToFile(logStr,getFullFilePath(userId));
        
    }

}
