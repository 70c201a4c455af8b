/*
 * Encodes and decodes a chat message as one big-endian binary record, laid out as in the class
 * comment. The sender and message ids are fixed 32-byte fields with no prefix, the content and
 * extension each follow a 4-byte length, and the file format follows a 2-byte length. getMsgLength
 * sizes the buffer that getBytes fills, so the stored lengths must match the data before
 * serializing. The full constructor and setContent keep them in step. valueOf reads the same
 * fields in the same order back into this instance and returns it.
 */
package net.quatenex.weixinserver.message.common;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

import net.quatenex.weixinserver.util.CommonUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 消息内容格式
 *	| 字段 | 描述 | 数据类型 |
 * 	| fromUserId | 发消息的用户id | 32字节字符串 |
 *	| msgType | 消息类型 | 4字节整型 |
 * 	| contentLength | 消息内容长度 | 4字节整型 |
 *	| content | 消息内容 | 不定长，根据消息内容长度定长 |
 *	| storeType | 存储方式标识 | 4字节整型 |
 *	| fileFormatLength | 文件格式长度 | 2字节整型 |
 *	| fileFormat | 文件格式 | 不定长，根据fileFormatLength定长 |
 * 	| sendTime | 消息发送的时间 | 8字节长整型 |
 *	| msgId | 消息的id，唯一标识 | 32个字节 UTF-8编码 |
 *	| extLength | 扩展字段长度 | 4字节整型 |
 *	| ext | 扩展字段内容 | 不定长，根据extLength定长 |
 *
 */
public class BagMsgMessage {

	/**
	 * Charset name used for every string field on the wire.
	 */
	public static final String UTF8 = "UTF-8";
	
	private int msgType;
	private byte[] content;
	private String fromUserId;
	/**
	 * Byte count written before content; getBytes writes the content bytes only when this is
	 * positive.
	 */
	private int contentLength;
	private int storeType;
	private String fileFormat;
	/**
	 * Number of fileFormat bytes counted by getMsgLength and read back by valueOf.
	 */
	private short fileFormatLength;

	private Date sendTime;
	/**
	 * 消息的唯一标识
	 */
	private String msgId;
	private String ext;
	/**
	 * Byte length of ext in UTF-8; stays 0 when ext is null or empty.
	 */
	private int extLength;

	public BagMsgMessage() {
	}

	public BagMsgMessage(int msgType, byte[] content) {
		this.msgType = msgType;
		this.content = content;
	}

	public BagMsgMessage(String fromUserId, int msgType, byte[] content,
			int storeType, String fileFormat,Date sendTime, String msgId,String ext) {
		this.fromUserId = fromUserId;
		this.msgType = msgType;
		if (content == null) {
			this.contentLength = 0;
		} else {
			this.contentLength = content.length;
		}
		this.content = content;
		this.storeType = storeType;
		// A null or empty format becomes "", so getBytes writes a zero length and no format bytes.
		this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
		this.fileFormatLength = (short) this.fileFormat.length();
		this.sendTime=sendTime;
		this.msgId=msgId;
		this.ext=ext;
		// Measured in encoded bytes rather than characters, so a Chinese character adds 3 to the
		// length, not 1.
		if(!CommonUtils.isEmpty(ext))
			this.extLength=CommonUtils.getBytes(ext, UTF8).length;
	}

	public byte[] getBytes() {
		// The buffer holds exactly getMsgLength bytes, and a put past that size throws
		// BufferOverflowException. fromUserId and msgId must therefore each encode to 32 bytes.
		ByteBuffer buf = ByteBuffer.allocate(getMsgLength());
		buf.put(CommonUtils.getBytes(fromUserId, UTF8));
		buf.putInt(msgType);
		buf.putInt(this.contentLength);
		if (this.contentLength > 0) {
			buf.put(this.content);
		}
		buf.putInt(this.storeType);
		buf.putShort((short) this.fileFormat.length());
		buf.put(CommonUtils.getBytes(this.fileFormat, UTF8));
		
		// sendTime must be non-null; it is written as epoch milliseconds.
		buf.putLong(sendTime.getTime());
		buf.put(CommonUtils.getBytes(msgId, UTF8));
		// A null ext writes length 0 with no bytes after it, matching valueOf, which reads ext
		// only for a positive length.
		if(ext==null){
			buf.putInt(0);
		}else{
			byte[] bytes=CommonUtils.getBytes(ext, UTF8);
			buf.putInt(bytes.length);
			buf.put(bytes);
		}
		
		((Buffer) buf).flip();
		// After flip, remaining equals the bytes written, so the copy holds exactly the record.
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	/**
	 * Overwrites this instance's fields in the order getBytes wrote them. A truncated body throws
	 * BufferUnderflowException at the first field that does not fit.
	 */
	public BagMsgMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		byte[] bs = new byte[32];
		buf.get(bs);
		this.fromUserId = CommonUtils.newString(bs, UTF8);
		this.msgType = buf.getInt();
		this.contentLength = buf.getInt();
		if (this.contentLength > 0) {
			this.content = readBytes(buf, this.contentLength);
		}

		this.storeType = buf.getInt();
		this.fileFormatLength = buf.getShort();
		// readBytes rejects a negative length from a corrupt short.
		bs = readBytes(buf, this.fileFormatLength);
		this.fileFormat = CommonUtils.newString(bs, UTF8);
		
		long time = buf.getLong();
		this.sendTime = new Date(time);
		
		bs = new byte[32];
		buf.get(bs);
		this.msgId = CommonUtils.newString(bs, UTF8);
		
		this.extLength=buf.getInt();
		if(this.extLength >0){
			bs = readBytes(buf, this.extLength);
			this.ext=CommonUtils.newString(bs, UTF8);
		}
		
		return this;
	}

	/**
	 * Checks a length taken from the wire before allocating. A negative or oversized value throws
	 * BufferUnderflowException instead of NegativeArraySizeException or an oversized array.
	 */
	private static byte[] readBytes(ByteBuffer buf, int length) {
		if (length < 0 || length > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] bs = new byte[length];
		buf.get(bs);
		return bs;
	}

	/**
	 * Content of 10 bytes, format "jpg" and no ext give 10+40+4+2+3+8+32+0+4 = 103 bytes.
	 */
	public int getMsgLength() {
		int length = this.contentLength
				+ 40 // fromUserId(32) + msgType + contentLength
				+ 4 // storeType
				+ 2 // fileFormatLength
				+ this.fileFormatLength
				+ 8 // sendTime
				+ 32 // msgId
				+extLength
				+4;//extLength
		return length;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public int getMsgType() {
		return msgType;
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

	/**
	 * Keeps contentLength in step with content; null counts as 0 bytes.
	 */
	public void setContent(byte[] content) {
		if (content == null) {
			this.contentLength = 0;
		} else {
			this.contentLength = content.length;
		}
		this.content = content;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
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

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public int getExtLength() {
		return extLength;
	}

	public void setExtLength(int extLength) {
		this.extLength = extLength;
	}

	@Override
	public String toString() {
		return "BagMsgMessage [fromUserId=" + fromUserId + ", msgType="
				+ msgType + ", contentLength=" + contentLength + ", content="
				+ Arrays.toString(content) + ", storeType=" + storeType
				+ ", fileFormatLength=" + fileFormatLength + ", fileFormat="
				+ fileFormat + ", sendTime=" + sendTime + ", msgId=" + msgId
				+ ", ext=" + ext + ", extLength=" + extLength + "]";
	}

}
