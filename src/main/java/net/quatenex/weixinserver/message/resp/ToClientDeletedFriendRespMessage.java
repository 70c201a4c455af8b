/*
 * Declares only its command code; all other behaviour comes from AbstractAcceptMessage.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * 同时删除好友通知之客户端收到后的确认消息
 */
public class ToClientDeletedFriendRespMessage extends AbstractAcceptMessage {

	public int getCommand() {
		return -2147467213;
	}

}
