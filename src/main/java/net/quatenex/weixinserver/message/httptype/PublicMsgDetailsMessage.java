/*
 * HttpTypeRequest subclass reporting command code 36867, with an optional paramsJson passed to the
 * parent constructor.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeRequest;

public class PublicMsgDetailsMessage extends HttpTypeRequest {

	public PublicMsgDetailsMessage() {
	}

	public PublicMsgDetailsMessage(String paramsJson) {
		super(paramsJson);
	}

	@Override
	public int getCommand() {
		return 36867;
	}

}
