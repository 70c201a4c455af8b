/*
 * Encodes and decodes the body of a group-detail reply. The layout is the group id and creator id
 * as 32-byte fields, a two-byte name length and the UTF-8 name, the 32-byte member hash, a
 * two-byte member count, then one 32-byte id per member. getBytes builds this from the constructor
 * or setter values. valueOf reads it back in the same order, fills the fields and returns this
 * instance.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class GroupDetailRespMessage extends AbstractMessage {

	private String groupId;
	private String groupName;
	private String groupMemberHash;
	private String creatorId;
	private List<String> memberUserIds;

	/**
	 * Filled only by valueOf. getBytes takes both lengths from groupName and memberUserIds
	 * instead, so setting these fields changes nothing that is sent.
	 */
	private short groupNameLength;
	private short memberCount;

	public GroupDetailRespMessage() {
	}

	/**
	 * 获取群详情的返回
	 * 
	 * @param groupId
	 * @param groupName
	 * @param groupMemberHash
	 * @param memberUserIds
	 * @param creatorId
	 */
	public GroupDetailRespMessage(String groupId, String groupName, String groupMemberHash, List<String> memberUserIds,
			String creatorId) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupMemberHash = groupMemberHash;
		this.memberUserIds = memberUserIds;
		this.creatorId = creatorId;
	}

	public int getCommand() {
		return -2147478016;
	}

	public byte[] getBytes() {
		byte[] bs = CommonUtils.getBytes(groupName, "UTF-8");

		// The fixed part is 32+32+2+32+2 = 100 bytes, so 3 members and a 6-byte name need 96 + 100
		// + 6 = 202 bytes. memberUserIds must be non-null here.
		ByteBuffer buf = ByteBuffer.allocate(memberUserIds.size() * 32 + 100 + bs.length);
		buf.put(CommonUtils.getBytes(groupId, "UTF-8"));
		buf.put(CommonUtils.getBytes(creatorId, "UTF-8"));
		// The name length is written as a signed short, so a name longer than 32767 bytes would
		// not be read back correctly.
		buf.putShort((short) bs.length);
		buf.put(bs);
		buf.put(CommonUtils.getBytes(groupMemberHash, "UTF-8"));
		buf.putShort((short) memberUserIds.size());
		for (String s : memberUserIds) {
			buf.put(CommonUtils.getBytes(s, "UTF-8"));
		}
		((Buffer) buf).flip();
		bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		byte[] bs = new byte[32];
		buf.get(bs);
		this.groupId = CommonUtils.newString(bs, "UTF-8");
		
		buf.get(bs);
		this.creatorId = CommonUtils.newString(bs, "UTF-8");

		this.groupNameLength = buf.getShort();
		// The length is checked before allocating, so a length larger than the rest of the body
		// throws BufferUnderflowException. A negative length makes the allocation throw
		// NegativeArraySizeException.
		if (groupNameLength > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		bs = new byte[groupNameLength];
		buf.get(bs);
		this.groupName = CommonUtils.newString(bs, "UTF-8");

		bs = new byte[32];
		buf.get(bs);
		this.groupMemberHash = CommonUtils.newString(bs, "UTF-8");

		this.memberCount = buf.getShort();
		this.memberUserIds = new ArrayList<String>();
		// Each member takes 32 bytes. A count beyond the remaining bytes ends in
		// BufferUnderflowException from get, and a zero or negative count gives an empty list.
		for (int i = 0; i < memberCount; i++) {
			bs = new byte[32];
			buf.get(bs);
			this.memberUserIds.add(CommonUtils.newString(bs, "UTF-8"));
		}

		return this;
	}

	/**
	 * @param groupId
	 *            the groupId to set
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * @return the groupMemberHash
	 */
	public String getGroupMemberHash() {
		return groupMemberHash;
	}

	/**
	 * @param groupMemberHash
	 *            the groupMemberHash to set
	 */
	public void setGroupMemberHash(String groupMemberHash) {
		this.groupMemberHash = groupMemberHash;
	}

	/**
	 * @param memberUserIds
	 *            the memberUserIds to set
	 */
	public void setMemberUserIds(List<String> memberUserIds) {
		this.memberUserIds = memberUserIds;
	}

	/**
	 * @param groupName
	 *            the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @return the memberCount
	 */
	public short getMemberCount() {
		return memberCount;
	}

	/**
	 * @param memberCount
	 *            the memberCount to set
	 */
	public void setMemberCount(short memberCount) {
		this.memberCount = memberCount;
	}

	/**
	 * @return the groupNameLength
	 */
	public short getGroupNameLength() {
		return groupNameLength;
	}

	/**
	 * @param groupNameLength
	 *            the groupNameLength to set
	 */
	public void setGroupNameLength(short groupNameLength) {
		this.groupNameLength = groupNameLength;
	}

	/**
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @return the memberUserIds
	 */
	public List<String> getMemberUserIds() {
		return memberUserIds;
	}

	/**
	 * @return the groupName
	 */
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
