/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk): a web page carried by a shared message. */
package com.tencent.mm.sdk.modelmsg;

/**
 * A link to a web page.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
