/*
 * Encodes and decodes a body made of a single 32-byte requesting user id; getBytes and valueOf are
 * inverses over that one field.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 添加好友之客户端收到服务器消息后的确认信息
 */
public class ToRequestFriendRespMessage extends AbstractMessage {

	private String requestUserId;

	public ToRequestFriendRespMessage() {
	}

	public ToRequestFriendRespMessage(String requestUserId) {
		this.requestUserId = requestUserId;
	}

	public byte[] getBytes() {
		// The buffer holds exactly 32 bytes, so an id that encodes to more overflows it. The
		// result is only as long as the bytes written.
		ByteBuffer buffer = ByteBuffer.allocate(32);
		buffer.put(StringUtils.getBytes(requestUserId, "UTF-8"));
		((Buffer) buffer).flip();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buffer = ByteBuffer.wrap(body);

		// Only the first 32 bytes are read; any further bytes in the body are ignored.
		byte[] dst = new byte[32];
		buffer.get(dst);
		this.requestUserId = StringUtils.newString(dst, "UTF-8");

		return this;
	}

	public int getCommand() {
		return -2147477248;
	}

	public String getRequestUserId() {
		return requestUserId;
	}

	public void setRequestUserId(String requestUserId) {
		this.requestUserId = requestUserId;
	}

}
