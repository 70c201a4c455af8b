/*
 * Carries the result of a handled request as a 36-byte body: a 32-byte sender id followed by an
 * int handle code. getBytes writes the two fields in that order and valueOf reads them back into
 * this instance.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

/**
 * 转发请求的处理结果
 */
public class ToClientRequestHandledMessage extends TextOfflineMessageAdapter {
	/**
	 * Codes for agree and reject. The constructor stores handleCode without checking it against
	 * these values.
	 */
	public static final int TYPE_AGREE = 3;// 同意
	public static final int TYPE_REJUECT = 4;// 拒绝

	private String fromUserId;
	private int handleCode;

	public ToClientRequestHandledMessage() {
		super();
	}

	public ToClientRequestHandledMessage(String fromUserId, int handleCode) {
		super();
		this.fromUserId = fromUserId;
		this.handleCode = handleCode;
	}

	@Override
	public byte[] getBytes() {
		// fromUserId+handleCode
		ByteBuffer buf = ByteBuffer.allocate(32 + 4);
		// valueOf reads exactly 32 bytes for the id, so the bytes written here must fill that
		// width to keep handleCode at offset 32.
		buf.put(StringUtils.getBytes(fromUserId, "UTF-8"));
		buf.putInt(handleCode);

		buf.flip();
		byte[] bytes = new byte[buf.remaining()];
		buf.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		
		// A body shorter than 36 bytes makes ByteBuffer.get or getInt throw
		// BufferUnderflowException.
		byte[] bs = new byte[32];
		buf.get(bs);
		this.fromUserId = StringUtils.newString(bs, "UTF-8");
		handleCode = buf.getInt();
		return this;
	}

	public int getCommand() {
		return 16436;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public int getHandleCode() {
		return handleCode;
	}

	public void setHandleCode(int handleCode) {
		this.handleCode = handleCode;
	}
}
