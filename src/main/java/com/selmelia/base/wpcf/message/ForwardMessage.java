/*
 * Wraps another message for relay between named users: the wrapped command code and body travel
 * inside this message's body together with a sender and a recipient name. retBody writes the
 * wrapped command as a 4-byte big-endian int, then the sender name with a one-byte length (zero
 * when it is absent), then the recipient name with its length, and finally the wrapped body.
 * decodeBody reverses that order and takes whatever bytes remain as the wrapped body.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.exception.DecoderException;
import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.Tools;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 *转发类型
 */
public class ForwardMessage extends AbstractMessage{

    private static final long serialVersionUID = -1899663366598714377L;
    private int fromUserNameLength;
    private String fromUserName;
    private int toUserNameLength;
    private String toUserName;
    private int originalCommand;
    private byte originalBody[];

    public int getOriginalCommand(){
        return originalCommand;
    }

    public void setOriginalCommand(int originalCommand){
        this.originalCommand = originalCommand;
    }

    public int getFromUserNameLength(){
        return fromUserNameLength;
    }

    public void setFromUserNameLength(int fromUserNameLength){
        this.fromUserNameLength = fromUserNameLength;
    }

    public String getFromUserName(){
        return fromUserName;
    }

    public void setFromUserName(String fromUserName){
        this.fromUserName = fromUserName;
    }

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

    public byte[] getOriginalBody(){
        return originalBody;
    }

    public void setOriginalBody(byte[] originalBody){
        this.originalBody = originalBody;
    }

    public String toString(){
        return "Forward" + "\t" + Tools.toHexString(getSequence()) + "\t" + originalCommand + "\t" + fromUserName + "\t" + toUserName;
    }

    protected int retCommand(){
        return 5;
    }

    protected byte[] retBody(){
        // The 200 spare bytes cover the 4-byte command, the two length bytes and both GBK names.
        ByteBuffer bb = ByteBuffer.allocate(originalBody.length + 200);
        bb.putInt(originalCommand);
        // A null sender becomes a zero length, which decodeBody reads back as no sender.
        if(fromUserName == null){
            bb.put((byte) 0);
        }else{
            byte[] fromUserNameBytes = StringUtils.getBytes(getFromUserName(),"GBK");
            bb.put((byte) fromUserNameBytes.length);
            bb.put(fromUserNameBytes);
        }
        byte[] toUserNameBytes = StringUtils.getBytes(getToUserName(),"GBK");
        bb.put((byte) toUserNameBytes.length);
        bb.put(toUserNameBytes);
        // The wrapped body has no length and runs to the end, so it must come last. Example: names
        // "ab" and "cd" with a 10-byte body give 4+1+2+1+2+10 = 20 bytes.
        bb.put(originalBody);
        byte[] msg = new byte[bb.position()];
        ((Buffer) bb).flip();
        bb.get(msg);
        ((Buffer) bb).clear();
        return msg;
    }

    protected void decodeBody(byte[] bodyBytes) throws DecoderException{
        ByteBuffer bb = ByteBuffer.wrap(bodyBytes);
        // ByteBuffer reads big-endian by default, matching putInt in retBody.
        originalCommand = bb.getInt();
        fromUserNameLength = bb.get();
        // The length byte is read as signed. Zero or a negative value leaves fromUserName
        // unchanged, which is null on a fresh instance.
        if(fromUserNameLength > 0){
            byte[] body = new byte[fromUserNameLength];
            bb.get(body);
            setFromUserName(Tools.trim(body));
        }
        toUserNameLength = bb.get();
        // The recipient is read even at length zero, which gives Tools.trim an empty array.
        byte[] body = new byte[toUserNameLength];
        bb.get(body);
        setToUserName(Tools.trim(body));
        // All remaining bytes form the wrapped body.
        body = new byte[bb.remaining()];
        bb.get(body);
        setOriginalBody(body);
        ((Buffer) bb).clear();
    }
}
