/*
 * Carries a client's request to change the remark name it keeps for a contact. The layout is two
 * fixed 32-byte UTF-8 ids, an int-prefixed UTF-8 remark, then the trailing section handled by the
 * VersionMessage base. getBytes and valueOf walk that layout in the same order.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.VersionMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 客户端修改联系人备注
 * 
 *
 */
public class FriendRemarkNameModifyMessage extends VersionMessage {
	private String userId;
	private String friendId;
	private String remarkName;
	private int remarkLength;
	
	public FriendRemarkNameModifyMessage(){}
	
	public FriendRemarkNameModifyMessage(String userId, String friendId, String remarkName){
		this.userId = userId;
		this.friendId = friendId;
		this.remarkName = remarkName;
		
		// remarkLength stays 0 for a null or empty remark, so no remark bytes are written for it.
		if(!CommonUtils.isEmpty(remarkName)){
			this.remarkLength = CommonUtils.getBytes(remarkName, "UTF-8").length;
		}
	}
	
	@Override
	public int getCommand() {
		return 16437;
	}

	@Override
	public byte[] getBytes() {
		// The 68 bytes are the two 32-byte id slots plus the int length. The ids are put without
		// padding, so each must encode to exactly 32 UTF-8 bytes for valueOf's fixed reads to line
		// up.
		ByteBuffer buffer = ByteBuffer.allocate(remarkLength + 68 + extByteLength());
		buffer.put(StringUtils.getBytes(userId, "UTF-8"));
		buffer.put(StringUtils.getBytes(friendId, "UTF-8"));
		buffer.putInt(remarkLength);
		if(remarkLength>0){
			buffer.put(StringUtils.getBytes(remarkName, "UTF-8"));
		}
		
		// The base-class section goes last here and is read last by getFromByte, so both must stay
		// at the end.
		putInByte(buffer);

		buffer.flip();
		byte[] bs = new byte[buffer.remaining()];
		buffer.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buffer = ByteBuffer.wrap(body);
		byte[] bs = new byte[32];
		buffer.get(bs);
		this.userId = StringUtils.newString(bs, "UTF-8");
		
		bs = new byte[32];
		buffer.get(bs);
		this.friendId = StringUtils.newString(bs, "UTF-8");
		
		remarkLength = buffer.getInt();
		if(remarkLength > 0){
			if(remarkLength > buffer.remaining()){
				throw new BufferUnderflowException();
			}
			bs = new byte[remarkLength];
			buffer.get(bs);
			remarkName = StringUtils.newString(bs, "UTF-8");
		}
		
		getFromByte(buffer);
		return this;
	}

	public String getUserId() {
		return userId;
	}

	public String getFriendId() {
		return friendId;
	}

	public String getRemarkName() {
		return remarkName;
	}

}
