/*
 * Base for messages with no body: serializing gives an empty array, and parsing ignores its input
 * and returns the same instance.
 */
package net.quatenex.weixinserver.message.common;

public abstract class AbstractAcceptMessage extends AbstractMessage {

	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		return this;
	}

}
