/*
 * Encodes a group creation or change: a one-byte new flag, a 32-byte UTF-8 id slot, a short member
 * count followed by that many 32-byte member ids, and a short-prefixed UTF-8 group name. The flag
 * decides whether the id slot carries the creator id (new group) or the group id (existing group),
 * and getBytes and valueOf make that choice the same way. memberCount and groupNameLength are
 * filled only by valueOf; getBytes derives both from the list and the name instead.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 创建群
 * 
 *
 */
public class GroupCreateMessage extends AbstractMessage {
	private boolean isNew;
	private String groupId;
	private List<String> memberUserIds;
	private String groupName;
	private String creatorId;

	private short memberCount;
	private short groupNameLength;

	public GroupCreateMessage() {
	}

	public GroupCreateMessage(boolean isNew, String groupId, List<String> memberUserIds, String groupName, String creatorId) {
		this.isNew = isNew;
		this.groupId = groupId;
		this.memberUserIds = memberUserIds;
		this.groupName = groupName;
		this.creatorId = creatorId;
	}

	@Override
	public int getCommand() {
		return 5376;
	}

	@Override
	public byte[] getBytes() {
		// memberUserIds and groupName must be non-null. Each member takes 32 bytes and 182 are
		// fixed; the flag, the id slot and two shorts use 37 of those, leaving 145 bytes for the
		// encoded name. For example, 3 members allocate 278 bytes.
		ByteBuffer buf = ByteBuffer.allocate(memberUserIds.size() * 32 + 182);
		
		buf.put(isNew?(byte)1:0);
		// 新建群用群编号字段表示群创建者编号，修改群用该字段表示群编号
		if (!isNew) {
			buf.put(CommonUtils.getBytes(groupId, "UTF-8"));
		} else {
			buf.put(CommonUtils.getBytes(creatorId, "UTF-8"));
		}

		// The count is cast to short. Each id is put unpadded, so it must encode to exactly 32
		// bytes for valueOf to read it back.
		buf.putShort((short) memberUserIds.size());
		for (String s : memberUserIds) {
			buf.put(CommonUtils.getBytes(s, "UTF-8"));
		}

		byte[] bs = CommonUtils.getBytes(groupName, "UTF-8");
		buf.putShort((short) bs.length);
		buf.put(bs);
		
		buf.flip();
		bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		this.isNew = buf.get()==1;
		// 新建群用群编号字段表示群创建者编号，修改群用该字段表示群编号
		byte[] bs = new byte[32];
		buf.get(bs);
		// Only the field matching the flag is set; the other keeps its previous value.
		if (!isNew) {
			groupId = CommonUtils.newString(bs, "UTF-8");
		} else {
			creatorId = CommonUtils.newString(bs, "UTF-8");
		}

		memberCount = buf.getShort();
		memberUserIds = new ArrayList<>();
		// A negative count reads no members and leaves an empty list.
		for (int i = 0; i < memberCount; i++) {
			bs = new byte[32];
			buf.get(bs);
			memberUserIds.add(CommonUtils.newString(bs, "UTF-8"));
		}

		groupNameLength = buf.getShort();
		// A negative or oversize name length is rejected; a zero length gives an empty name.
		if (groupNameLength < 0 || groupNameLength > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		bs = new byte[groupNameLength];
		buf.get(bs);
		groupName = CommonUtils.newString(bs, "UTF-8");
		
		return this;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setMemberUserIds(List<String> memberUserIds) {
		this.memberUserIds = memberUserIds;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public short getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(short memberCount) {
		this.memberCount = memberCount;
	}

	public short getGroupNameLength() {
		return groupNameLength;
	}

	public void setGroupNameLength(short groupNameLength) {
		this.groupNameLength = groupNameLength;
	}

	public String getGroupId() {
		return groupId;
	}

	public List<String> getMemberUserIds() {
		return memberUserIds;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

}
