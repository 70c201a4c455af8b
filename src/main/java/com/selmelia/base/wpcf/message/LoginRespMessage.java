/*
 * Login reply whose body is a single status byte, sent under command -2147483647, which is the
 * request code 1 with the sign bit set. Decoding reads byte 0 as signed, so a status above 127
 * comes back negative, and an empty body throws.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

/**
 * 登录响应类型
 */
public class LoginRespMessage extends AbstractMessage{

    private static final long serialVersionUID = 4989980372162823925L;
    private int status;

    public void setStatus(int status){
        this.status = status;
    }

    public int getStatus(){
        return status;
    }

    public String toString(){
        return "LoginResp" + "\t" + Tools.toHexString(getSequence()) + "\t" + status;
    }

    protected int retCommand(){
        return -2147483647;
    }

    protected byte[] retBody(){
        byte[] bs = {(byte) status};
        return bs;
    }

    protected void decodeBody(byte[] bodyBytes){
        status = bodyBytes[0];
    }
}
