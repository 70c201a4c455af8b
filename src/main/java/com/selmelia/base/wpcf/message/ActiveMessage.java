/*
 * Heartbeat request with no body: retBody yields null and decodeBody ignores its input. Its
 * command 3 matches the key MessageCodec registers it under.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

/**
 * 心跳包类型
 */
public class ActiveMessage extends AbstractMessage{

    private static final long serialVersionUID = -2840683260742912677L;

    public String toString(){
        return "Active" + "\t" + Tools.toHexString(getSequence());
    }

    protected int retCommand(){
        return 3;
    }

    protected byte[] retBody(){
        return null;
    }

    protected void decodeBody(byte[] bodyBytes){
    }
}
