/*
 * Heartbeat reply with no body. Its command -2147483645 is 0x80000003, the request code 3 with the
 * sign bit set, and matches its MessageCodec key.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

/**
 * 心跳包响应类型
 */
public class ActiveRespMessage extends AbstractMessage{

    private static final long serialVersionUID = -4612889076153076860L;

    public String toString(){
        return "ActiveResp" + "\t" + Tools.toHexString(getSequence());
    }

    protected int retCommand(){
        return -2147483645;
    }

    protected byte[] retBody(){
        return null;
    }

    protected void decodeBody(byte[] bodyBytes){
    }
}
