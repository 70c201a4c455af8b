/*
 * Encodes and decodes a body made of two length-prefixed UTF-8 strings, a url and a picture tip.
 * The two-argument constructor computes each byte length. getBytes writes an int length and then
 * the bytes for each string, and valueOf reads them back in the same order into the same fields.
 * The setters change a string and its length separately, so both must be kept in step before
 * getBytes is called.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class FileUploadRespMessage extends AbstractMessage {
	private String url;
	private int urlLength;
	private String picsTip;
	private int picsTipLength;
	
	public FileUploadRespMessage(){
		
	}
	
	public FileUploadRespMessage(String url, String picsTip){
		this.url = url;
		// Lengths are counts of UTF-8 bytes, not characters, so a two-character Chinese string
		// gives 6.
		this.urlLength = CommonUtils.getBytes(url, "UTF-8").length;
		this.picsTip = picsTip;
		this.picsTipLength = CommonUtils.getBytes(picsTip, "UTF-8").length;
	}
	
	@Override
	public int getCommand() {
		return -2147477760;
	}

	@Override
	public byte[] getBytes() {
		// Eight bytes hold the two int length prefixes; a 20-byte url and a 10-byte tip give a
		// 38-byte buffer.
		ByteBuffer buf = ByteBuffer.allocate(urlLength+picsTipLength+8);
		buf.putInt(urlLength);
		// A length of zero writes only the prefix, with no string bytes after it.
		if(urlLength > 0) {
			buf.put(CommonUtils.getBytes(url, "UTF-8"));
		}
		buf.putInt(picsTipLength);
		if(picsTipLength > 0) {
			buf.put(CommonUtils.getBytes(picsTip, "UTF-8"));
		}
		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		byte[] bs;
		this.urlLength = buf.getInt();
		// When the length is zero or negative, no bytes are read and url keeps its previous value.
		if(this.urlLength > 0) {
			// Throws before allocating if the declared length runs past the bytes left in the
			// body.
			if(this.urlLength > buf.remaining()) {
				throw new BufferUnderflowException();
			}
			bs = new byte[this.urlLength];
			buf.get(bs);
			this.url = CommonUtils.newString(bs, "UTF-8");
		}
		this.picsTipLength = buf.getInt();
		if(this.picsTipLength > 0) {
			if(this.picsTipLength > buf.remaining()) {
				throw new BufferUnderflowException();
			}
			bs = new byte[this.picsTipLength];
			buf.get(bs);
			this.picsTip = CommonUtils.newString(bs, "UTF-8");
		}
		return this;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getUrlLength() {
		return urlLength;
	}

	public void setUrlLength(int urlLength) {
		this.urlLength = urlLength;
	}

	public String getPicsTip() {
		return picsTip;
	}

	public void setPicsTip(String picsTip) {
		this.picsTip = picsTip;
	}

	public int getPicsTipLength() {
		return picsTipLength;
	}

	public void setPicsTipLength(int picsTipLength) {
		this.picsTipLength = picsTipLength;
	}

}
