/*
 * Carries an optional UTF-8 parameter string under command 5121, sent as a 4-byte length followed
 * by that many bytes. len must equal the encoded byte count of params, because getBytes uses it to
 * size its buffer. Assigning the public fields directly bypasses the code that keeps them matched.
 */
package net.quatenex.weixinserver.message;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class LoginReadyMessage extends AbstractMessage {

	public LoginReadyMessage() {
	}

	public LoginReadyMessage(String params) {
		this.params = params;
		if(!CommonUtils.isEmpty(params)){
			// len is computed here from params, and setParams keeps it in step.
			len = CommonUtils.getBytes(params,"UTF-8").length;
		}
	}

	public int len;
	public String params;

	@Override
	public int getCommand() {
		return 5121;
	}

	@Override
	public byte[] getBytes() {
		// With params "ab", len is 2 and the buffer holds 6 bytes. With no params, it holds only
		// the zero length.
		ByteBuffer buf = ByteBuffer.allocate(4+len);
		buf.putInt(len);
		if(len>0){
			buf.put(CommonUtils.getBytes(params,"UTF-8"));
		}
		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		// A null or empty body leaves both fields unchanged instead of failing on the length read.
		if (body == null || body.length <= 0) {
			return this;
		}
		ByteBuffer buf = ByteBuffer.wrap(body);
		len = buf.getInt();
		if(len>0){
			// A declared length larger than the rest of the body becomes a
			// BufferUnderflowException before any array is allocated.
			if(len > buf.remaining()){
				throw new BufferUnderflowException();
			}
			byte[] bs = new byte[len];
			buf.get(bs);
			params = CommonUtils.newString(bs,"UTF-8");
		}
		return this;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
		len = CommonUtils.isEmpty(params) ? 0 : CommonUtils.getBytes(params,"UTF-8").length;
	}

}
