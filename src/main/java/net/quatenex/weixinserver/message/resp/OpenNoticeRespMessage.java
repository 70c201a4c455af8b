/*
 * Declares only a command code; everything else is inherited from AbstractAcceptMessage.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

public class OpenNoticeRespMessage extends AbstractAcceptMessage {

	public int getCommand() {
		return -2147446784;
	}

}
