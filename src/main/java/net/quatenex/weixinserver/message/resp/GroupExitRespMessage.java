/*
 * Encodes and decodes the body of a group-exit reply. Unlike the create reply, the group id,
 * leaving user id and member hash are always written as 32-byte fields, whatever the success flag.
 * They are followed by a four-byte icon length and the UTF-8 icon bytes. valueOf reads these back
 * in that order and returns this instance.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class GroupExitRespMessage extends AbstractMessage {

	private boolean success;// 退出群是否成功
	private String groupId;// 群ID
	private String userId;// 退出群的用户id
	private String groupHash; // 群成员hash值
	private String icon;// 群聊天窗头像
	private int iconLen;

	public GroupExitRespMessage() {
	}

	public GroupExitRespMessage(boolean success, String groupId, String userId, String groupHash, String icon) {
		this.success = success;
		this.groupId = groupId;
		this.userId = userId;
		this.groupHash = groupHash;
		this.icon = icon;
		if (!CommonUtils.isEmpty(icon)) {
			this.iconLen = CommonUtils.getBytes(icon, "UTF-8").length;
		}
	}

	public int getCommand() {
		return -2147478271;
	}

	public byte[] getBytes() {
		// The buffer is sized exactly for a flag, three 32-byte ids and the length prefix, so each
		// id must encode to 32 bytes. A 12-byte icon gives 101 + 12 = 113 bytes.
		ByteBuffer buf = ByteBuffer.allocate(1 + 32 + 32 + 32 + 4 + iconLen);
		buf.put(success ? (byte) 1 : (byte) 0);
		buf.put(CommonUtils.getBytes(groupId, "UTF-8"));
		buf.put(CommonUtils.getBytes(userId, "UTF-8"));
		buf.put(CommonUtils.getBytes(groupHash, "UTF-8"));
		buf.putInt(iconLen);
		if (iconLen > 0) {
			buf.put(CommonUtils.getBytes(icon, "UTF-8"));
		}
		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		this.success = buf.get() == 1;
		byte[] bs = new byte[32];
		buf.get(bs);
		this.groupId = CommonUtils.newString(bs, "UTF-8");

		bs = new byte[32];
		buf.get(bs);
		this.userId = CommonUtils.newString(bs, "UTF-8");

		// This reuses the 32-byte array from the user id read; the next 32 bytes are the member
		// hash.
		buf.get(bs);
		this.groupHash = CommonUtils.newString(bs, "UTF-8");
		// 97 is the flag plus three 32-byte fields. A body of exactly that size has no icon
		// section, and icon is left unset.
		if (body.length > 97) {
			iconLen = buf.getInt();
			if (iconLen > 0) {
				if (iconLen > buf.remaining()) {
					throw new BufferUnderflowException();
				}
				bs = new byte[iconLen];
				buf.get(bs);
				this.icon = CommonUtils.newString(bs, "UTF-8");
			}
		}
		return this;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupHash() {
		return groupHash;
	}

	public void setGroupHash(String groupHash) {
		this.groupHash = groupHash;
	}

	public String getIcon() {
		return icon;
	}

}
