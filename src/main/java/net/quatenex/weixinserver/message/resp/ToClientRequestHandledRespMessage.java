/*
 * Only the command code is declared here; AbstractAcceptMessage provides all other behaviour.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * 请求被处理后通知客户端之确认消息
 */
public class ToClientRequestHandledRespMessage extends AbstractAcceptMessage {

	public int getCommand() {
		return -2147467212;
	}

}
