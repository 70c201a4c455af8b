/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk): the base of requests sent to WeChat. */
package com.tencent.mm.sdk.modelbase;

/**
 * A request to the WeChat app.
 */
public abstract class BaseReq {
    /** Caller's id for the request, given back in the response. */
    public String transaction;
}
