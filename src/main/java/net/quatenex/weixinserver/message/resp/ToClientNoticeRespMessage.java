/*
 * An acknowledgement type defined solely by its command code; AbstractAcceptMessage supplies the
 * rest.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * 服务器推送通知的回执确认消息
 */
public class ToClientNoticeRespMessage extends AbstractAcceptMessage {

	public int getCommand() {
		return -2147446783;
	}

}
