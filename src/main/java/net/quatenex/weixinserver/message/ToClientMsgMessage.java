/*
 * Encodes and decodes a forwarded chat message body as a big-endian ByteBuffer. The layout is:
 * sender, target type, group fields (only for group targets), message subtype, length-prefixed
 * content, store type, a short-prefixed file format (only for non-text subtypes), send time,
 * message id and a length-prefixed extension. The full constructor fills the fields and derives
 * the content and file-format lengths. getBytes writes them in a fixed order and valueOf reads
 * them back in that same order into this instance, so the two methods must change together. A
 * decoder needs toType and msgType before it knows which fields follow.
 */
package net.quatenex.weixinserver.message;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 转发消息
 */
public class ToClientMsgMessage extends AbstractMessage {
	private int toType;// 消息类型
	private int storeType;// 存储类型，服务器是否需要存储
	private int msgType;// 消息子类型
	private Date sendTime;// 发送时间
	/**
	 * The constructor keeps this in step with content, but setContent does not, so callers using
	 * setters must set both. getBytes sizes the buffer from this value and then writes the whole
	 * content array.
	 */
	private int contentLength;// 文本长度
	private String fileFormat;// 文件格式
	private short fileFormatLength;// 文件格式长度，以字节为单位
	private String fromUserId;// 发送者ID
	private String groupId;// 群ID
	private String groupName;
	/**
	 * Recomputed from groupName inside getBytes when encoding. After valueOf it holds the length
	 * read from the wire.
	 */
	private int groupNameLength;
	private String msgId;// 消息ID
	private String groupMemberHash;// 群成员进群标识hash
	private byte[] content;// 内容
	private String ext;
	/**
	 * Set by setExt and by valueOf. getBytes uses it only to size the buffer; the written prefix
	 * comes from the encoded ext itself.
	 */
	private int extLength;

	public ToClientMsgMessage(String fromUserId, int toType, String groupId, String groupMemberHash, String groupName, int msgType,
			byte[] content, String fileFormat, int storeType, Date sendTime, String msgId) {
		super();
		this.fromUserId = fromUserId;
		this.toType = toType;
		this.groupId = groupId;
		this.groupMemberHash = groupMemberHash;
		this.groupName = groupName;
		this.msgType = msgType;
		if (content == null) {
			this.contentLength = 0;
		} else {
			this.contentLength = content.length;
		}

		this.content = content;
		// defaultIfEmpty turns null into "", so after this constructor fileFormat is non-null and
		// encoding a non-text message can write it.
		this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
		// This is the string's char count, not its UTF-8 byte count.
		this.fileFormatLength = (short) this.fileFormat.length();
		this.storeType = storeType;
		this.sendTime = sendTime;
		this.msgId = msgId;
	}

	public ToClientMsgMessage() {
		super();
	}

	public int getCommand() {
		return 4608;
	}

	@Override
	public byte[] getBytes() {
		try {
			// 群名称
			if (groupName != null) {
				// Refreshing the length from the current name keeps the buffer size and the
				// written prefix matched. A null groupName leaves the previous value.
				groupNameLength = groupName.getBytes("UTF-8").length;
			}
		} catch (UnsupportedEncodingException e) {
			// Every JVM must support UTF-8, so this catch is not reached in practice.
			e.printStackTrace();
		}

		// 变长部分 + 固定长度部分
		ByteBuffer buf = ByteBuffer.allocate(contentLength + groupNameLength + extLength + 188);

		// valueOf reads this field back as exactly 32 bytes, so the encoded id must take that
		// width for later fields to line up.
		buf.put(CommonUtils.getBytes(fromUserId, "UTF-8"));// 发送方
		buf.putInt(toType);
		// 群消息
		if (toType == ToType.GROUP.getValue()) {
			buf.put(CommonUtils.getBytes(groupId, "UTF-8")); // 群ID
			buf.put(CommonUtils.getBytes(groupMemberHash, "UTF-8")); // 群聊成员hash
			buf.putInt(groupNameLength);
			buf.put(CommonUtils.getBytes(groupName, "UTF-8"));// 群名称
		}

		buf.putInt(msgType);// 数据类型
		buf.putInt(contentLength); // 数据大小

		// A zero length writes only the prefix, so null content is accepted when contentLength is
		// 0.
		if (contentLength > 0) {
			buf.put(content); // 数据内容
		}
		
		//存储类型
		buf.putInt(storeType);

		// Text messages carry no file-format prefix or bytes at all. valueOf applies the same
		// test, so msgType must be decided before encoding.
		if (msgType != MsgType.TEXT.getValue()) {
			// 文件格式长度
			buf.putShort((short) fileFormat.length());
			// 文件格式
			buf.put(CommonUtils.getBytes(fileFormat, "UTF-8"));
		}

		// 发送时间
		buf.putLong(sendTime.getTime());
		// 消息ID
		buf.put(CommonUtils.getBytes(msgId, "UTF-8"));
		//扩展
		if(ext == null){
			// A null extension is sent as length 0, which valueOf treats as no extension.
			buf.putInt(0);
		}else{
			// The prefix is taken from the bytes actually written rather than from extLength, so
			// the reader always gets a matching count.
			byte[] extBytes = CommonUtils.getBytes(ext, "UTF-8");
			buf.putInt(extBytes.length);
			buf.put(extBytes);
		}

		// Flipping and copying only the remaining bytes returns exactly what was written and drops
		// unused capacity.
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	/**
	 * Overwrites this instance's fields and returns it. Fields absent for the decoded toType or
	 * msgType keep their previous values. The fixed 32-byte reads throw BufferUnderflowException
	 * from ByteBuffer.get when the body is too short.
	 */
	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);

		// 发送方
		byte[] bs = new byte[32];
		buf.get(bs);
		this.fromUserId = CommonUtils.newString(bs, "UTF-8");
		// 接收方
		this.toType = buf.getInt();
		// 群消息
		if (toType == ToType.GROUP.getValue()) {
			bs = new byte[32];
			buf.get(bs);
			this.groupId = CommonUtils.newString(bs, "UTF-8");

			bs = new byte[32];
			buf.get(bs);
			this.groupMemberHash = CommonUtils.newString(bs, "UTF-8");

			// This length comes from the wire, so readBytes checks it before any array is
			// allocated.
			groupNameLength = buf.getInt();
			bs = readBytes(buf, groupNameLength);
			groupName = CommonUtils.newString(bs, "UTF-8");
		}
		// 消息类型
		this.msgType = buf.getInt();

		this.contentLength = buf.getInt();
		// 文本
		if (contentLength > 0) {
			bs = readBytes(buf, contentLength);
			this.content = bs;
		}
		
		//存储类型
		storeType = buf.getInt();

		if (msgType != MsgType.TEXT.getValue()) {
			// 文件格式长度
			fileFormatLength = buf.getShort();
			// 文件格式
			bs = readBytes(buf, fileFormatLength);
			fileFormat = CommonUtils.newString(bs, "UTF-8");
		}

		// The send time is rebuilt from epoch milliseconds, the same value getBytes wrote with
		// getTime.
		long time = buf.getLong();
		this.sendTime = new Date(time);
		// 消息id
		bs = new byte[32];
		buf.get(bs);
		this.msgId = CommonUtils.newString(bs, "UTF-8");
		
		//扩展
		extLength = buf.getInt();
		if(extLength > 0){
			bs = readBytes(buf, extLength);
			ext = CommonUtils.newString(bs, "UTF-8");
		}
		
		return this;
	}

	/**
	 * Rejects a negative length, or one longer than what remains, before allocating. For example,
	 * a prefix of 1000 with 20 bytes left throws BufferUnderflowException instead of creating a
	 * 1000-byte array.
	 */
	private static byte[] readBytes(ByteBuffer buf, int length) {
		if (length < 0 || length > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] bs = new byte[length];
		buf.get(bs);
		return bs;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}

	public void setGroupMemberHash(String groupMemberHash) {
		this.groupMemberHash = groupMemberHash;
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

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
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

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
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

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupNameLength() {
		return groupNameLength;
	}

	public void setGroupNameLength(int groupNameLength) {
		this.groupNameLength = groupNameLength;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
		// The length is updated only for a non-empty ext. Setting null or "" leaves the previous
		// extLength in place.
		if(!CommonUtils.isEmpty(ext)){
			byte[] extBytes = CommonUtils.getBytes(ext, "UTF-8");
			this.extLength = extBytes.length;
		}
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}
	
}
