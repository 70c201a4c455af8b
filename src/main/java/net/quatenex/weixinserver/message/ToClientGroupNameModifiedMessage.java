/*
 * Sends a client the new name of a group (command 16451) as a fixed 32-byte group id, a 4-byte
 * name length and the UTF-8 name. It matches the group-rename request layout without the user id,
 * and valueOf reads the fields back in the same order.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

public class ToClientGroupNameModifiedMessage extends TextOfflineMessageAdapter{

	/**
	 * Byte count of groupName. getBytes sets it from the name, and valueOf sets it from the wire.
	 */
	private int groupNameLength;
	private String groupId;
	private String groupName;
	
	public ToClientGroupNameModifiedMessage() {
	}

	public ToClientGroupNameModifiedMessage(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}
	
	@Override
	public int getCommand() {
		return 16451;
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
			// A group named "team" gives 32 + 4 + 4 = 40 bytes.
			ByteBuffer buf = ByteBuffer.allocate(32+4+groupNameLength);
			buf.put(StringUtils.getBytes(groupId,"UTF-8"));
			buf.putInt(groupNameLength);
			if(groupNameLength>0){
				buf.put(groupNameBytes);
			}
			((Buffer) buf).flip();
			bs = new byte[buf.remaining()];
			buf.get(bs);
		} catch (Exception e) {
			log.error("",e);
			bs = null;
		}
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		byte[] bs = new byte[32];
		buf.get(bs);
		this.groupId = StringUtils.newString(bs,"UTF-8");
		this.groupNameLength = buf.getInt();
		// A non-positive length leaves groupName unchanged. An oversized one throws
		// BufferUnderflowException.
		if(groupNameLength>0){
			if(groupNameLength > buf.remaining()){
				throw new BufferUnderflowException();
			}
			bs = new byte[groupNameLength];
			buf.get(bs);
			this.groupName = StringUtils.newString(bs,"UTF-8");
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
}
