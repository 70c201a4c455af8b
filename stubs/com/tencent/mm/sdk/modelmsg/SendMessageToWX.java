/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk): the request that shares a message. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Sharing a message to a WeChat chat or to Moments.
 */
public class SendMessageToWX {

    /**
     * The share request.
     */
    public static class Req extends BaseReq {
        /** Share to a chat. */
        public static final int WXSceneSession = 0;
        /** Share to Moments. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
