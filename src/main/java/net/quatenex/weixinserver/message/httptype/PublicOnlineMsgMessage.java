/*
 * HttpTypeRequest subclass reporting command code 36871, with an optional paramsJson passed to the
 * parent constructor.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeRequest;

public class PublicOnlineMsgMessage extends HttpTypeRequest {

	public PublicOnlineMsgMessage() {
	}

	public PublicOnlineMsgMessage(String paramsJson) {
		super(paramsJson);
	}

	@Override
	public int getCommand() {
		return 36871;
	}

}
