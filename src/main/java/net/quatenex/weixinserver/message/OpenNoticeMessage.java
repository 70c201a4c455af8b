/*
 * Builds and parses a notice (command 36864) addressed to a list of users, with an optional target
 * id, a prompt text and an extra text. The wire order is: notice type, user count, one 32-byte id
 * per user, and a 2-byte flag saying whether a 32-byte target id follows. Two length-prefixed
 * UTF-8 strings come last, the prompt and then the extra text. Counts and lengths are cached
 * beside their values by the constructor, setToUserIds and setExt, and getBytes relies on them to
 * size and write the buffer.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class OpenNoticeMessage extends AbstractMessage {
		
	private int noticeType;
	
	/**
	 * Number of ids in toUserIds. getBytes walks the list only when this is positive.
	 */
	private int userNum;
	
	private List<String> toUserIds;
	
	private String targetId;
	
	/**
	 * 1 when targetId is non-empty, else 0. It decides whether the 32-byte target field is
	 * written.
	 */
	private short hasTargetId;
	
	private String promptMessage;
	
	private int promptMessageLength;
	
	private String ext;
	
	/**
	 * Starts at 0, so a message without ext encodes an empty extra section.
	 */
	private int extlength=0;
	
	
	public OpenNoticeMessage() {
		
	}

	public OpenNoticeMessage(int noticeType,List<String> toUserIds,String targetId,String promptMessage) {
		this.noticeType = noticeType;
		
		this.toUserIds = toUserIds;
		if(toUserIds!=null)
		this.userNum = toUserIds.size();
		
		this.targetId = targetId;
		if(!CommonUtils.isEmpty(targetId)){
			hasTargetId = 1;
		}else{
			hasTargetId = 0;
		}
		this.promptMessage = promptMessage;
		if(!CommonUtils.isEmpty(promptMessage)){
			byte[] promptMessageBytes = CommonUtils.getBytes(promptMessage,"UTF-8");
			promptMessageLength = promptMessageBytes.length;
		}
	}

	@Override
	public int getCommand() {
		return 36864;
	}

	@Override
	public byte[] getBytes() {
		// The 32 target bytes are reserved even when no target is written, and the flip that
		// follows trims the result to what was written. For two users, no target, a 5-byte prompt
		// and no ext, 119 bytes are allocated and 87 are returned.
		ByteBuffer buf = ByteBuffer.allocate(4+4+32*userNum+2+32+4+promptMessageLength+4+extlength);
		buf.putInt(noticeType);
		buf.putInt(userNum);
		if(userNum>0){
			for(String s : toUserIds){
				buf.put(CommonUtils.getBytes(s,"UTF-8"));
			}
		}
		buf.putShort(hasTargetId);
		if(hasTargetId!=0){
			buf.put(CommonUtils.getBytes(targetId,"UTF-8"));
		}
		buf.putInt(promptMessageLength);
		if(promptMessageLength>0){
			buf.put(CommonUtils.getBytes(promptMessage,"UTF-8"));
		}
		buf.putInt(extlength);
		if(extlength>0){
			buf.put(CommonUtils.getBytes(ext,"UTF-8"));
		}
		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}	
	
	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		this.noticeType = buf.getInt();
		this.userNum = buf.getInt();
		if(userNum>0){
			this.toUserIds = new ArrayList<String>();
			byte[] bytes = new byte[32];
			for(int i=0;i<userNum;i++){
				buf.get(bytes);
				toUserIds.add(StringUtils.newString(bytes, "UTF-8"));
			}
		}
		
		this.hasTargetId = buf.getShort();
		
		// Holds the target id. It is then replaced by arrays sized for the prompt and the ext.
		byte[] bytess = new byte[32];
		if(hasTargetId == 1){
			buf.get(bytess);
			this.targetId = StringUtils.newString(bytess, "UTF-8");
		}
		this.promptMessageLength = buf.getInt();
		if(promptMessageLength>0){
			// Each length-prefixed string is checked against the remaining bytes, so a bad length
			// fails as BufferUnderflowException instead of reading past the body.
			if(promptMessageLength > buf.remaining()){
				throw new BufferUnderflowException();
			}
			bytess = new byte[promptMessageLength];
			buf.get(bytess);
			this.promptMessage = StringUtils.newString(bytess, "UTF-8");
		}
		
		this.extlength = buf.getInt();
		if(this.extlength>0){
			if(extlength > buf.remaining()){
				throw new BufferUnderflowException();
			}
			bytess = new byte[extlength];
			buf.get(bytess);
			this.ext = StringUtils.newString(bytess, "UTF-8");
		}
		
		return this;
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

	public List<String> getToUserIds() {
		return toUserIds;
	}

	public void setToUserIds(List<String> toUserIds) {
		this.toUserIds = toUserIds;
		// Keeps userNum matched to the list so getBytes sizes the id section correctly. A null
		// list gives 0.
		this.userNum = toUserIds!=null ? toUserIds.size() : 0;
	}

	public void setExt(String ext) {
		this.ext = ext;
		if(!CommonUtils.isEmpty(ext)){
			this.extlength = CommonUtils.getBytes(ext,"UTF-8").length;
		}
	}

}
