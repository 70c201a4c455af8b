/*
 * Declares only its command code and inherits all other behaviour from AbstractAcceptMessage.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

public class ReadyRespMessage extends AbstractAcceptMessage {

	public int getCommand() {
		return -2147478528;
	}

}
