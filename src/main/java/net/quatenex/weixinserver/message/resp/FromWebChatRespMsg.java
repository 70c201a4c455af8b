/*
 * Encodes and decodes a forwarded message: an inner command int, a 32-byte destination id, then a
 * length-prefixed raw body. The three-argument constructor records the body length. getBytes
 * writes the fields in that order, and valueOf reads them back, leaving the body unset when its
 * length is not positive.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class FromWebChatRespMsg extends AbstractMessage {
	private int msgCommand;// 消息的命令
	private String toId;// 目的地Id
	private byte[] messageBody;// 消息内容
	private int bodyLength;// 消息正文长度

	public FromWebChatRespMsg() {

	}

	public FromWebChatRespMsg(int command, String toId, byte[] messageBody) {
		this.msgCommand = command;
		this.toId = toId;
		this.messageBody = messageBody;
		// A null body leaves bodyLength at 0, so getBytes writes only a zero length prefix.
		if(messageBody != null) {
			this.bodyLength = messageBody.length;
		}
	}

	@Override
	public int getCommand() {
		return -2147422482;
	}

	@Override
	public byte[] getBytes() {
		// 36 is the 4-byte command plus the 32-byte id, and 4 more hold the length; a 100-byte
		// body needs 140 bytes.
		ByteBuffer buf = ByteBuffer.allocate(36+4+this.bodyLength);
		buf.putInt(this.msgCommand);
		buf.put(CommonUtils.getBytes(toId, "UTF-8"));
		buf.putInt(bodyLength);
		if(this.bodyLength > 0) {
			buf.put(this.messageBody);
		}
		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		this.msgCommand = buf.getInt();
		byte[] bs = new byte[32];
		buf.get(bs);
		this.toId = CommonUtils.newString(bs, "UTF-8");
		this.bodyLength = buf.getInt();
		if(this.bodyLength > 0) {
			// Throws before allocating if the declared length runs past the bytes left in the
			// body.
			if(this.bodyLength > buf.remaining()) {
				throw new BufferUnderflowException();
			}
			bs = new byte[this.bodyLength];
			buf.get(bs);
			this.messageBody = bs;
		}
		return this;
	}

	public int getMsgCommand() {
		return msgCommand;
	}

	public String getToId() {
		return toId;
	}

	public byte[] getMessageBody() {
		return messageBody;
	}

}
