/*
 * Encodes and decodes a fixed 70-byte receipt body: a four-byte target type, a 32-byte target id,
 * a 32-byte user id and a two-byte history flag. getBytes writes these fields in order. valueOf
 * reads them back into this instance without any length checks, so a shorter body throws
 * BufferUnderflowException.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 收到客户端的BigBag消息回执
 */
public class ToClientBigBagMsgRespMessage extends AbstractMessage {

	public static final int TOTYPE_USER = 1;
	public static final int TOTYPE_GROUP = 2;

	/**
	 * Holds TOTYPE_USER or TOTYPE_GROUP as a plain int; getBytes and valueOf pass any value
	 * through unchanged.
	 */
	private int toType;

	private String toId; // 接收方为用户时，是用户id；接收方为群时，是群id

	private String userId;

	private short isHistory; // 是否历史消息

	public ToClientBigBagMsgRespMessage() {
	}

	/**
	 * 收到客户端的消息回执
	 * 
	 * @param toType
	 * @param toId
	 * @param userId
	 * @param isHistory
	 */
	public ToClientBigBagMsgRespMessage(int toType, String toId, String userId, short isHistory) {
		this.toType = toType;
		this.toId = toId;
		this.userId = userId;
		this.isHistory = isHistory;
	}

	public int getCommand() {
		return -2147479024;
	}

	public byte[] getBytes() {
		// 4 + 32 + 32 + 2 = 70 bytes. Each id must encode to 32 bytes, because a longer one
		// overflows this buffer.
		ByteBuffer buf = ByteBuffer.allocate(4 + 32 + 32 + 2);
		buf.putInt(toType);
		buf.put(StringUtils.getBytes(toId, "UTF-8"));
		buf.put(StringUtils.getBytes(userId, "UTF-8"));
		buf.putShort(isHistory);
		((Buffer) buf).flip();
		byte[] bytes = new byte[buf.remaining()];
		buf.get(bytes);
		return bytes;
	}

	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		this.toType = buf.getInt();
		byte[] dst = new byte[32];
		buf.get(dst);
		this.toId = StringUtils.newString(dst, "UTF-8");
		dst = new byte[32];
		buf.get(dst);
		this.userId = StringUtils.newString(dst, "UTF-8");
		this.isHistory = buf.getShort();
		return this;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public short getIsHistory() {
		return isHistory;
	}

	public void setIsHistory(short isHistory) {
		this.isHistory = isHistory;
	}

	/**
	 * Only the value 1 counts as history; 0 or any other value returns false.
	 */
	public boolean isHistory() {
		return this.isHistory == 1;
	}
}
