/*
 * Encodes and decodes a chat message sent by a client: destination type and id, message type, an
 * int-prefixed content block, a store type, an optional short-prefixed file format, and an
 * int-prefixed UTF-8 extension string. The format section is present only when the message type is
 * not text and the store type is local. getBytes and valueOf apply that same test, so both sides
 * agree on where the extension length sits. The typed getters turn the stored ints back into
 * MsgType and ToType values.
 */
package net.quatenex.weixinserver.message;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.StoreTypeEnum;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 客户端发来的消息
 * 
 *
 */
public class FromClientMsgMessage extends AbstractMessage {
	private String ext;
	/**
	 * Byte count of ext in UTF-8, kept in step by setExt; the constructor leaves it 0, so a
	 * message without ext writes a zero length.
	 */
	private int extLength;
	//toType
	private int toType;
	
	//toId
	private String toId;
	
	//消息类型, 参考MsgType
	private int msgType;
	
	//消息内容
	private int contentLength;
	private byte[] content;
	
	//存储类型，本地\服务缓存
	private int storeType;
	
	//附件格式
	private short fileFormatLength;
	private String fileFormat;
	
	/**
	 * A null content becomes length 0 and writes no bytes; a null or empty format becomes an empty
	 * string so its length can be taken.
	 */
	public FromClientMsgMessage(ToType toType, String toId, MsgType msgType, byte[] content, String fileFormat, int storeType){
		this.toType = toType.getValue();
		this.toId = toId;
		this.msgType = msgType.getValue();
		
		if(content== null){
			this.contentLength = 0;
		}else{
			this.contentLength = content.length;
		}
		this.content = content;
		
		this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
		this.fileFormatLength = (short) this.fileFormat.length();
		this.storeType = storeType;
	}
	
	public FromClientMsgMessage(){}
	
	@Override
	public int getCommand() {
		return 4352;
	}

	@Override
	public byte[] getBytes() {
		// The fixed 64 bytes hold four ints and the 32-byte toId before the content, plus the ext
		// length int after it. That leaves 12 bytes for the optional format short and its bytes.
		ByteBuffer buf = ByteBuffer.allocate(contentLength + extLength + 64);
		buf.putInt(toType);
		// toId is put as is; valueOf reads it back as exactly 32 bytes, so it must encode to 32
		// UTF-8 bytes.
		buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(toId, "UTF-8"));
		buf.putInt(msgType);
		buf.putInt(contentLength);
		// content may be null when contentLength is 0.
		if(content != null){
			buf.put(content);
		}
		buf.putInt(storeType);
		// Example: a non-text message stored locally carries the format section, while a text
		// message, or any message with another store type, skips it.
		if(!(msgType==MsgType.TEXT.getValue())&&storeType ==StoreTypeEnum.LOCAL.getValue()){
			buf.putShort((short) fileFormat.length());
			buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fileFormat, "UTF-8"));
		}
		
		buf.putInt(extLength);
		if(extLength > 0){
			buf.put(CommonUtils.getBytes(ext, "UTF-8"));
		}
		
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		
		this.toType = buf.getInt();
		byte[] bs = new byte[32];
		buf.get(bs);
		this.toId = com.selmelia.base.wpcf.util.StringUtils.newString(bs, "UTF-8");
		
		this.msgType = buf.getInt();
		this.contentLength = buf.getInt();
		// A negative or oversize length is rejected up front; a length of 0 yields an empty
		// content array rather than null.
		if(contentLength < 0 || contentLength > buf.remaining()){
			throw new BufferUnderflowException();
		}
		bs = new byte[contentLength];
		buf.get(bs);
		this.content = bs;
		
		this.storeType = buf.getInt();
		// When this test is false, fileFormat and fileFormatLength keep whatever they held before.
		if(!(msgType==MsgType.TEXT.getValue())&&storeType ==StoreTypeEnum.LOCAL.getValue()){
			this.fileFormatLength = buf.getShort();
			if(fileFormatLength < 0 || fileFormatLength > buf.remaining()){
				throw new BufferUnderflowException();
			}
			bs = new byte[fileFormatLength];
			buf.get(bs);
			this.fileFormat = com.selmelia.base.wpcf.util.StringUtils.newString(bs, "UTF-8");
		}
		
		extLength= buf.getInt();
		if(extLength > 0){
			if(extLength > buf.remaining()){
				throw new BufferUnderflowException();
			}
			bs = new byte[extLength];
			buf.get(bs);
			ext = CommonUtils.newString(bs, "UTF-8");
		}
		return this;
	}

	public MsgType getMsgType() {
		return MsgType.valueOf(msgType);
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public int getContentLength() {
		return contentLength;
	}
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}
	public byte[] getContent() {
		return content;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}
	public ToType getToType() {
		return ToType.valueOf(toType);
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

	public short getFileFormatLength() {
		return fileFormatLength;
	}

	public void setFileFormatLength(short fileFormatLength) {
		this.fileFormatLength = fileFormatLength;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
		// A null ext leaves extLength at its previous value; an encoding failure is only printed
		// and also leaves it unchanged.
		if(ext != null){
			try {
				byte[] extArray = ext.getBytes("UTF-8");
				this.extLength = extArray.length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}
}
