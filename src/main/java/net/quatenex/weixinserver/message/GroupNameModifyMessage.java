/*
 * Encodes and decodes a group-rename request under command 16450: a fixed 32-byte group id, a
 * fixed 32-byte user id, a 4-byte name length, then the UTF-8 name bytes. The encoder and decoder
 * must keep this field order in step, because the decoder reads fixed widths with no markers
 * between fields.
 */
package net.quatenex.weixinserver.message;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class GroupNameModifyMessage  extends AbstractMessage {

	/**
	 * Byte count of the UTF-8 group name. getBytes refreshes it whenever groupName is set, and
	 * valueOf reads it from the wire.
	 */
	private int groupNameLength;
	private String groupId;
	private String groupName;
	private String userId;
	
	
	
	public GroupNameModifyMessage() {
	}

	public GroupNameModifyMessage(String groupId, String groupName, String userId) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.userId =  userId;
	}
	
	
	@Override
	public byte[] getBytes() {
		byte[] bs = null;
		byte[] groupNameBytes = null;
		try {
			if(groupName != null) {
				groupNameBytes = groupName.getBytes("UTF-8");
				groupNameLength = groupNameBytes.length;
			}
			// The size is 32 + 32 + 4 + the name length, so a five-byte name gives a 73-byte
			// buffer.
			ByteBuffer buf = ByteBuffer.allocate(32+32+4+groupNameLength);
			buf.put(CommonUtils.getBytes(groupId,"UTF-8"));
			buf.put(CommonUtils.getBytes(userId,"UTF-8"));
			buf.putInt(groupNameLength);
			if(groupNameLength>0){
				buf.put(groupNameBytes);
			}
			((Buffer) buf).flip();
			bs = new byte[buf.remaining()];
			buf.get(bs);
		} catch (Exception e) {
			bs = null;
		}
		return bs;
	}

	@Override
	public int getCommand() {
		return 16450;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		byte[] bs = new byte[32];
		buf.get(bs);
		this.groupId = CommonUtils.newString(bs,"UTF-8");
		
		// The group id string was already built from this array, so the array can be reused for
		// the user id.
		buf.get(bs);
		
		this.userId = CommonUtils.newString(bs,"UTF-8");
		
		this.groupNameLength = buf.getInt();
		
		// A zero or negative length skips the name and leaves groupName as it was.
		if(groupNameLength>0){
			if(groupNameLength > buf.remaining()){
				throw new BufferUnderflowException();
			}
			bs = new byte[groupNameLength];
			buf.get(bs);
			this.groupName = CommonUtils.newString(bs,"UTF-8");
		}
		return this;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
