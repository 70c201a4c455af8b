/*
 * Carries one UTF-8 JSON text as a body: a four-byte length prefix followed by the text's bytes.
 * getBytes writes that layout, and valueOf reads it back into the same instance.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class SysAndAppNewsRespMessage extends AbstractMessage {
	private int jsonStringLength;
	private String jsonString;

	public SysAndAppNewsRespMessage() {
	}

	public SysAndAppNewsRespMessage(String jsonString) {
		this.jsonString = jsonString;
		if (!CommonUtils.isEmpty(jsonString)) {
			// The prefix counts UTF-8 bytes, not characters. An empty string leaves it 0, so the
			// body is just the four length bytes; for "{}" the body is 6 bytes.
			this.jsonStringLength = CommonUtils.getBytes(jsonString, "UTF-8").length;
		}
	}

	public int getCommand() {
		return -2147474688;
	}

	public byte[] getBytes() {
		ByteBuffer buf = ByteBuffer.allocate(4 + jsonStringLength);
		buf.putInt(jsonStringLength);
		if (jsonStringLength > 0) {
			buf.put(CommonUtils.getBytes(jsonString, "UTF-8"));
		}
		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		jsonStringLength = buf.getInt();
		// A zero or negative length leaves jsonString unset.
		if (jsonStringLength > 0) {
			if (jsonStringLength > buf.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] bs = new byte[jsonStringLength];
			buf.get(bs);
			this.jsonString = CommonUtils.newString(bs, "UTF-8");
		}
		return this;
	}

	public String getJsonString() {
		return jsonString;
	}

}
