/*
 * Encodes and decodes a notice body sent to clients. The layout is an int notice type, a short
 * flag telling whether a target id follows, the 32-byte target id when flagged, a length-prefixed
 * UTF-8 prompt and a length-prefixed extension. The three-argument constructor derives the flag
 * and the prompt length from the strings. getBytes writes the fields in that order and valueOf
 * reads them back into this instance.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 发送消息给客户端，比如好友、群等变更
 */
public class ToClientNoticeMessage extends AbstractMessage {
	private int noticeType;
	private String targetId;
	/**
	 * The constructor sets 1 for a non-empty targetId and 0 otherwise. valueOf reads a target only
	 * when the flag is exactly 1.
	 */
	private short hasTargetId;
	private String promptMessage;
	/**
	 * Holds the UTF-8 byte length of the prompt, and stays 0 when the prompt is null or empty.
	 */
	private int promptMessageLength;
	private int extlength;
	private String ext;
	
	public ToClientNoticeMessage() {
		super();
	}

	public ToClientNoticeMessage(int noticeType, String targetId, String promptMessage) {
		super();
		this.noticeType = noticeType;
		this.targetId = targetId;
		if(!CommonUtils.isEmpty(targetId)){
			hasTargetId = 1;
		}else{
			hasTargetId = 0;
		}
		
		this.promptMessage = promptMessage;
		if(!CommonUtils.isEmpty(promptMessage)){
			byte[] promptMessageBytes = CommonUtils.getBytes(promptMessage, "UTF-8");
			this.promptMessageLength = promptMessageBytes.length;
		}
	}

	public int getCommand() {
		return 36865;
	}

	@Override
	public byte[] getBytes() {
		byte[] bs = null;
		// The buffer always reserves 32 bytes for a target id. Without one, the flip and copy
		// below drop the unused space: with no target, prompt or ext, a 46-byte buffer yields a
		// 14-byte body.
		try {
			//type+isHasTargetId+hasTargetId+msgLength+msg+extLength+ext
			ByteBuffer buf = ByteBuffer.allocate(4 + 2 + 32 + 4 + promptMessageLength+ 4 + extlength);
			buf.putInt(noticeType);// 通知消息类型
			buf.putShort(hasTargetId);//是否有targetid
			if(hasTargetId != 0){
				// 群/用户id,根据NoticeType判断
				buf.put(CommonUtils.getBytes(targetId,  "UTF-8"));
			}
			buf.putInt(promptMessageLength);// 提示信息长度
			if(promptMessageLength > 0){
				buf.put(CommonUtils.getBytes(promptMessage, "UTF-8"));// 提示信息
			}
			buf.putInt(extlength);
			if(extlength > 0){
				buf.put(CommonUtils.getBytes(ext, "UTF-8"));				
			}
			buf.flip();

			bs = new byte[buf.remaining()];
			buf.get(bs);
		} catch (Exception e) {
			// Any failure is logged and turned into a null return instead of an exception, so
			// callers must handle a null body.
			log.error("", e);
			bs = null;
		}

		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		this.noticeType = buf.getInt();
		this.hasTargetId = buf.getShort();
		byte[] bytes = new byte[32];
		// The target id is read as a fixed 32 bytes, matching the width getBytes is expected to
		// write.
		if (hasTargetId == 1) {
			buf.get(bytes);
			this.targetId = StringUtils.newString(bytes, "UTF-8");
		}
		promptMessageLength = buf.getInt();
		if(promptMessageLength > 0){
			bytes = readBytes(buf, promptMessageLength);
			this.promptMessage = StringUtils.newString(bytes, "UTF-8");
		}
		extlength = buf.getInt();
		if(extlength > 0){
			bytes = readBytes(buf, extlength);
			this.ext = StringUtils.newString(bytes, "UTF-8");
		}
		return this;
	}

	/**
	 * Checks a wire-supplied length before allocating: negative or over-long lengths throw
	 * BufferUnderflowException.
	 */
	private static byte[] readBytes(ByteBuffer buf, int length) {
		if (length < 0 || length > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] bytes = new byte[length];
		buf.get(bytes);
		return bytes;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public String getTargetId() {
		return targetId;
	}
	
	public String getPromptMessage() {
		return promptMessage;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
		// As with the prompt, only a non-empty ext updates the length. Null or "" leaves the
		// previous extlength.
		if(!CommonUtils.isEmpty(ext)){
			byte[] extBytes = CommonUtils.getBytes(ext, "UTF-8");
			this.extlength = extBytes.length;
		}
	}
}
