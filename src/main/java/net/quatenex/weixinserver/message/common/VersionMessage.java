/*
 * Holds an optional UTF-8 extension string that subclasses write into and read from their own
 * buffers as a 4-byte length followed by the bytes.
 */
package net.quatenex.weixinserver.message.common;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.util.CommonUtils;

public abstract class VersionMessage extends AbstractMessage {
	
	protected String ext;
	protected int extLength;
	
	protected void putInByte(ByteBuffer buffer) {
		buffer.putInt(extLength);
		if(extLength > 0){
			buffer.put(StringUtils.getBytes(ext, "UTF-8"));
		}
	}
	
	protected void getFromByte(ByteBuffer buffer) {
		extLength = buffer.getInt();
		if(extLength > 0){
			// A length beyond the remaining bytes throws before the array is allocated.
			if(extLength > buffer.remaining()){
				throw new BufferUnderflowException();
			}
			byte[] bs = new byte[extLength];
			buffer.get(bs);
			ext = StringUtils.newString(bs, "UTF-8");	
		}
	}
	
	/**
	 * Space the extension takes in a buffer; "abc" gives 3 + 4 = 7.
	 */
	protected int extByteLength(){
		return extLength + Integer.SIZE / 8;
	}
	
	public String getExt() {
		return ext;
	}
	
	public void setExt(String ext) {
		this.ext = ext;
		if(!CommonUtils.isEmpty(ext)){
			extLength = CommonUtils.getBytes(ext, "UTF-8").length;
		}
		
	}
	
	
}
