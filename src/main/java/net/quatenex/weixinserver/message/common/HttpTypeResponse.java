/*
 * Carries a JSON string as a length-prefixed UTF-8 frame: a 4-byte big-endian byte count, then the
 * encoded bytes. The string constructor caches the count in len. getBytes writes the frame from
 * that cached count, and valueOf reads a frame back into the same two fields. An instance can
 * therefore be built either way and then serialized or read.
 */
package net.quatenex.weixinserver.message.common;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.util.CommonUtils;

public abstract class HttpTypeResponse extends AbstractMessage {

	private String returnJson;
	private int len;
	
	public HttpTypeResponse() {
		
	}
	public HttpTypeResponse(String returnJson){
		this.returnJson = returnJson;
		if(!CommonUtils.isEmpty(returnJson)){
			len = CommonUtils.getBytes(returnJson, "UTF-8").length;
		}
	}
	
	
	public byte[] getBytes() {
		// Room for the 4-byte count plus the payload; for "ab" that is 2 + 4 = 6 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(len + Integer.SIZE / 8);
		buffer.putInt(len);
		if(len > 0){
			buffer.put(CommonUtils.getBytes(returnJson, "UTF-8"));
		}
		
		((Buffer) buffer).flip();

		byte[] bs = new byte[buffer.remaining()];
		buffer.get(bs);

		return bs;
	}
	
	public static byte[] commonGetBytes(String json) {
		
		ByteBuffer buffer;
		// Null or empty input still yields a 4-byte frame whose count is 0.
		if(CommonUtils.isEmpty(json)){
			buffer = ByteBuffer.allocate(Integer.SIZE / 8);
			buffer.putInt(0);
		}else{
			
			byte[] b = CommonUtils.getBytes(json, "UTF-8");
			buffer = ByteBuffer.allocate(b.length + Integer.SIZE / 8);
			buffer.putInt(b.length);
			buffer.put(b);
			
		}
		
		((Buffer) buffer).flip();

		byte[] bs = new byte[buffer.remaining()];
		buffer.get(bs);

		return bs;
	}

	public AbstractMessage valueOf(byte[] body) {
		
		ByteBuffer buffer = ByteBuffer.wrap(body);
		len = buffer.getInt();
		if(len > 0){
			// A declared count larger than the bytes left throws here instead of reading past the
			// body.
			if(len > buffer.remaining()){
				throw new BufferUnderflowException();
			}
			byte[] bs = new byte[len];
			buffer.get(bs);
			returnJson = CommonUtils.newString(bs, "UTF-8");	
		}
		
		return this;
	}
	
	public String getReturnJson() {
		return returnJson;
	}
	
	
}
