/*
 * Serializes request parameters as a JSON string behind a 4-byte length prefix, as a base for
 * subclasses. The constructor records the UTF-8 byte length that getBytes uses to size its buffer,
 * and valueOf reverses that layout.
 */
package net.quatenex.weixinserver.message.common;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.util.CommonUtils;

public abstract class HttpTypeRequest extends AbstractMessage {

	private String paramsJson;
	private int paramsJsonLen;
	public HttpTypeRequest(){}
	
	public HttpTypeRequest(String paramsJson){
		this.paramsJson=paramsJson;
		if(!CommonUtils.isEmpty(paramsJson))
			paramsJsonLen=CommonUtils.getBytes(paramsJson, "UTF-8").length;
	}
	
	@Override
	public byte[] getBytes() {
		// For "{}" the length is 2 and the buffer is 6 bytes: the 4-byte prefix, then the JSON.
		ByteBuffer buffer=ByteBuffer.allocate(paramsJsonLen+4);
		buffer.putInt(paramsJsonLen);
		if(paramsJsonLen>0)
			buffer.put(CommonUtils.getBytes(paramsJson, "UTF-8"));
		((Buffer) buffer).flip();
		byte[] bs = new byte[buffer.remaining()];
		buffer.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buffer=ByteBuffer.wrap(body);
		this.paramsJsonLen=buffer.getInt();
		// A zero or negative length leaves paramsJson as it was. A positive length larger than the
		// bytes remaining throws.
		if(this.paramsJsonLen>0){
			if(this.paramsJsonLen>buffer.remaining())
				throw new BufferUnderflowException();
			byte[] bs = new byte[this.paramsJsonLen];
			buffer.get(bs);
			this.paramsJson=CommonUtils.newString(bs, "UTF-8");
		}
		
		return this;
	}

	public String getParamsJson() {
		return paramsJson;
	}

}
