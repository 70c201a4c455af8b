/*
 * Only the command code is declared here; AbstractAcceptMessage supplies everything else.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * 修改群名称的回执之确认消息
 */
public class ToClientGroupNameModifiedRespMessage extends AbstractAcceptMessage {

	public int getCommand() {
		return -2147467197;
	}

}
