/*
 * Wraps a ToClientBigBagMsgMessage so that its body goes out under this class's own command code.
 * getBytes passes the wrapped message's encoding through unchanged. valueOf decodes a body into a
 * fresh wrapped instance, so both classes share one byte layout.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.ToClientBigBagMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

public class FromClientQueryHistoryMsgRespMessage extends AbstractMessage {
	private ToClientBigBagMsgMessage toClientBigBagMsgMessage;

	public FromClientQueryHistoryMsgRespMessage() {
	}

	public FromClientQueryHistoryMsgRespMessage(ToClientBigBagMsgMessage toClientBigBagMsgMessage) {
		this.toClientBigBagMsgMessage = toClientBigBagMsgMessage;
	}

	@Override
	public int getCommand() {
		return -2147479280;
	}

	@Override
	public byte[] getBytes() {
		// The wrapped message must be set through the constructor or the setter first; after the
		// no-argument constructor it is null and this call throws NullPointerException.
		return this.toClientBigBagMsgMessage.getBytes();
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ToClientBigBagMsgMessage toClientBigBagMsgMessage = new ToClientBigBagMsgMessage();
		// Stores the object that valueOf returns, cast back to the wrapped type, rather than the
		// local instance.
		this.toClientBigBagMsgMessage = (ToClientBigBagMsgMessage) toClientBigBagMsgMessage.valueOf(body);
		return this;
	}

	public ToClientBigBagMsgMessage getToClientBigBagMsgMessage() {
		return toClientBigBagMsgMessage;
	}

	public void setToClientBigBagMsgMessage(ToClientBigBagMsgMessage toClientBigBagMsgMessage) {
		this.toClientBigBagMsgMessage = toClientBigBagMsgMessage;
	}

}
