/*
 * Signals readiness under command 5120 with an empty body. Decoding ignores the body and returns
 * the same instance.
 */
package net.quatenex.weixinserver.message;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class ReadyMessage extends AbstractMessage {
	
	public ReadyMessage(){
	}

	@Override
	public int getCommand() {
		return 5120;
	}

	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		return this;
	}
}
