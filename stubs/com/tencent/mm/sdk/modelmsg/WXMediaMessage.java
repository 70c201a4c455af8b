/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk): a message to share. */
package com.tencent.mm.sdk.modelmsg;

/**
 * A message shared to WeChat: title, description, thumbnail and the object it carries.
 */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    /**
     * What a message carries (a web page, an image ...).
     */
    public interface IMediaObject {
    }
}
