/*
 * Relay reply whose body is a single status byte. Encoding keeps the low 8 bits of status and
 * decoding sign-extends byte 0, so 200 comes back as -56. An empty body throws
 * ArrayIndexOutOfBoundsException.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

/**
 * 转发响应类型
 */
public class ForwardRespMessage extends AbstractMessage{

    private static final long serialVersionUID = -6454890626159901424L;
    private int status;

    public int getStatus(){
        return status;
    }

    public void setStatus(int status){
        this.status = status;
    }

    public String toString(){
        return "ForwardResp" + "\t" + Tools.toHexString(getSequence()) + "\t" + status;
    }

    protected int retCommand(){
        return -2147483643;
    }

    protected byte[] retBody(){
        byte[] bs = {(byte) status};
        return bs;
    }

    protected void decodeBody(byte[] bodyBytes){
        status = bodyBytes[0];
    }
}
