/*
 * Gives AbstractTypeMessage subclasses the same offline form as the plain adapter. The type is 1,
 * the command code is the class, and the content is getBytes encoded as Base64 text, which
 * initMessageFromContent decodes and passes to valueOf.
 */
package net.quatenex.weixinserver.message.common.offline;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;
import net.quatenex.weixinserver.util.base64.Base64Utils;

public abstract class TextOfflineTypeMessageAdapter extends AbstractTypeMessage implements OfflineMessage {

	public TextOfflineTypeMessageAdapter() {
		super();
	}

	/**
	 * The constructors only forward the response type and JSON to AbstractTypeMessage.
	 */
	public TextOfflineTypeMessageAdapter(int responseType) {
		super(responseType);
	}

	public TextOfflineTypeMessageAdapter(int responseType, String responseJson) {
		super(responseType, responseJson);
	}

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
