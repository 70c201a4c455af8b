/*
 * Wraps a typed text push (command 8704) as a 4-byte type, a 4-byte byte count and the UTF-8
 * message. getBytes measures the message itself, while the byteSize field is filled only from the
 * wire by valueOf.
 */
package net.quatenex.weixinserver.message;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class PushMessage extends AbstractMessage {

	/**
	 * Set only by valueOf or setByteSize, since getBytes keeps its own local count.
	 */
	private int byteSize;
	private int type;
	private String message;

	public PushMessage() {
	}

	public PushMessage(int type, String message) {
		this.type = type;
		this.message = message;
	}

	@Override
	public int getCommand() {
		return 8704;
	}

	@Override
	public byte[] getBytes() {
		byte[] bs = null;
		try {
			// A null message throws here, and the catch logs it and returns null. For "hi" the
			// result is 4 + 4 + 2 = 10 bytes.
			byte[] messageBytes = message.getBytes("UTF-8");
			int byteSize = messageBytes.length;
			ByteBuffer buf = ByteBuffer.allocate(4 + 4 + byteSize);
			buf.putInt(type);
			buf.putInt(byteSize);
			buf.put(messageBytes);
			((Buffer) buf).flip();
			bs = new byte[buf.remaining()];
			buf.get(bs);
		} catch (Exception e) {
			log.error("PushMessage消息转字节异常，原因：" + e.getMessage());
			bs = null;
		}
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		this.type = buf.getInt();
		byteSize = buf.getInt();
		// A declared size larger than the remaining body fails before any allocation.
		if (byteSize > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] bs = new byte[byteSize];
		buf.get(bs);
		try {
			message = new String(bs, "UTF-8");
		} catch (Exception e) {
			log.error("PushMessage字节转消息异常，原因：" + e.getMessage());
		}
		return this;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getByteSize() {
		return byteSize;
	}

	public void setByteSize(int byteSize) {
		this.byteSize = byteSize;
	}

}
