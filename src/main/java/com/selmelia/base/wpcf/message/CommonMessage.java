/*
 * Carries an application payload whose wire layout depends on the message's command and version.
 * For version 20 or later with a command outside the system ranges, retBody puts a one-byte length
 * and a GBK-encoded recipient name before the payload, and decodeBody strips them off again. In
 * every other case the payload is sent and read unchanged. Both methods test the same predicate on
 * getCommand() and getVersion(), so those values must be in place before either one runs.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.Tools;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 应用消息类型
 */
public class CommonMessage extends AbstractMessage{

    private static final long serialVersionUID = -2840683260742912677L;
    /**
     * System request code. Commands 1 through this value, and 0x80000000 through TOK_SYSTEM_RESP,
     * keep the raw layout without a name prefix.
     */
    public final static int TOK_SYSTEM = 0x00000100;
    public final static int TOK_SYSTEM_RESP = 0x80000100;
    private int toUserNameLength;
    private String toUserName;
    private byte[] body;

    public int getToUserNameLength(){
        return toUserNameLength;
    }

    public void setToUserNameLength(int toUserNameLength){
        this.toUserNameLength = toUserNameLength;
    }

    public String getToUserName(){
        return toUserName;
    }

    public void setToUserName(String toUserName){
        this.toUserName = toUserName;
    }

    public byte[] getBody(){
        return body;
    }

    public void setBody(byte[] body){
        this.body = body;
    }

    public String toString(){
        return "commonMessage" + "\t" + Tools.toHexString(body);
    }

    protected int retCommand(){
        return 0;
    }

    protected byte[] retBody(){
        byte[] bs;
        if(isAppCommandAndVersion2(getCommand(),getVersion())){
            // The 100 spare bytes hold the length byte and the GBK name ahead of the body.
            ByteBuffer bb = ByteBuffer.allocate(body.length + 100);
            if(toUserName != null){
                byte[] toUserNameBytes = StringUtils.getBytes(getToUserName(),"GBK");
                bb.put((byte) toUserNameBytes.length);
                if(toUserNameBytes.length > 0) bb.put(toUserNameBytes);
            }else{
                // A null name is sent as a zero length with no name bytes, which decodeBody reads
                // back as no name.
                bb.put((byte) 0);
            }
            bb.put(body);
            // Copies out exactly the bytes written: the array is sized to the position, and flip
            // sets the limit there and rewinds to zero. Example: a 3-byte name and a 10-byte body
            // give 1+3+10 = 14 bytes.
            bs = new byte[bb.position()];
            ((Buffer) bb).flip();
            bb.get(bs);
            ((Buffer) bb).clear();
        }else{
            bs = body;
        }
        return bs;
    }

    protected void decodeBody(byte[] bodyBytes){
        if(isAppCommandAndVersion2(getCommand(),getVersion())){
            ByteBuffer bb = ByteBuffer.wrap(bodyBytes);
            // The length byte is read as signed. A zero length skips the name and leaves
            // toUserName as it was, which is null on a fresh instance.
            toUserNameLength = (int) bb.get();
            if(toUserNameLength > 0){
                byte[] toUserBytes = new byte[toUserNameLength];
                bb.get(toUserBytes);
                setToUserName(StringUtils.newString(toUserBytes,"GBK"));
            }
            // Everything after the name is the payload, which has no length of its own.
            body = new byte[bb.remaining()];
            bb.get(body);
            ((Buffer) bb).clear();
        }else{
            body = bodyBytes;
        }
    }

    /**
     * Example: version 20 with command 0x200 or 0 takes the name-prefixed layout. Command 5,
     * 0x100, any value from 0x80000000 to 0x80000100, and any command below version 20 keep the
     * raw body.
     */
    private boolean isAppCommandAndVersion2(int command,int version){
        // 如果是版本2，并且命令字不为系统消息， 则为新协议
        return (version >= 20) && (command <= 0 || command > TOK_SYSTEM) && (command >= 0 || command > TOK_SYSTEM_RESP);
    }
}
