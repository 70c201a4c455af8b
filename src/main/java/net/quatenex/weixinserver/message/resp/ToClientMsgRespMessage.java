/*
 * Encodes and decodes a message receipt made of a four-byte type, a 32-byte message id, a 32-byte
 * user id and an eight-byte send time, 76 bytes in all. getBytes writes these in that order.
 * valueOf reads them back into this instance and also accepts a 68-byte body that ends before the
 * time.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 客户端收到消息回执
 */
public class ToClientMsgRespMessage extends AbstractMessage {

	public static final int TOTYPE_USER = 1;
	public static final int TOTYPE_GROUP = 2;

	/**
	 * 指定消息回执的具体类型
	 */
	private int toType;

	/**
	 * 消息ID
	 */
	private String msgId;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 发送时间
	 */
	private long sendTime;

	public ToClientMsgRespMessage() {
	}

	/**
	 * 封装消息回执
	 * 
	 * @param toType
	 *            1-表示消息回执用户；2-表示消息回执群；
	 * @param msgId
	 * @param userId
	 * @param sendTime
	 */
	public ToClientMsgRespMessage(int toType, String msgId, String userId, long sendTime) {
		this.toType = toType;
		this.msgId = msgId;
		this.userId = userId;
		this.sendTime = sendTime;
	}

	public byte[] getBytes() {
		// 4 + 32 + 32 + 8 = 76 bytes. msgId and userId must each encode to 32 bytes, because a
		// longer id overflows the buffer and valueOf reads fixed 32-byte fields.
		ByteBuffer buf = ByteBuffer.allocate(4 + 32 + 32 + 8);
		buf.putInt(toType);
		buf.put(StringUtils.getBytes(msgId, "UTF-8"));
		buf.put(StringUtils.getBytes(userId, "UTF-8"));
		buf.putLong(sendTime);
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
		this.msgId = StringUtils.newString(dst, "UTF-8");
		dst = new byte[32];
		buf.get(dst);
		this.userId = StringUtils.newString(dst, "UTF-8");

		// 68 bytes covers everything up to the time. Only a longer body holds sendTime; otherwise
		// the field keeps its current value, which is 0 on a new instance.
		if (body.length > 4 + 32 + 32) {
			this.sendTime = buf.getLong();
		}
		return this;
	}

	public int getCommand() {
		return -2147479040;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
}
