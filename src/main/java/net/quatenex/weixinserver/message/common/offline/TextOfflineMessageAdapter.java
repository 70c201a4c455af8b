/*
 * Makes an AbstractMessage subclass usable as an OfflineMessage. It reports type 1, uses its
 * command code as the class, and carries its serialized bytes as Base64 text, which
 * initMessageFromContent decodes and feeds to valueOf.
 */
package net.quatenex.weixinserver.message.common.offline;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.base64.Base64Utils;

public abstract class TextOfflineMessageAdapter extends AbstractMessage implements OfflineMessage {

	@Override
	public int getMsgType() {
		return 1;
	}

	@Override
	public int getMsgClass() {
		return getCommand();
	}

	@Override
	public String getContentFromMessage() {
		return Base64Utils.encode(getBytes());
	}

	@Override
	public void initMessageFromContent(String content) {
		valueOf(Base64Utils.decode(content));
	}

}
