/*
 * Encodes and decodes the body of a group-creation reply. getBytes writes a success flag byte,
 * then the group id and member hash only when the reply succeeded, then a four-byte icon length
 * and the icon's UTF-8 bytes. valueOf reads the same layout back into the fields and returns this
 * instance. iconLen is set by the constructor or by valueOf, and it drives both the buffer size
 * and whether icon bytes are written.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class GroupCreateRespMessage extends AbstractMessage {

	private boolean success;// 群创建是否成功
	private String groupId;// 群ID
	private String groupMemberHash;// 群成员hash值
	private String icon;// 群聊天窗头像
	private int iconLen;

	public GroupCreateRespMessage() {
	}

	public GroupCreateRespMessage(boolean success, String groupId, String groupMemberHash, String icon) {
		this.success = success;
		this.groupId = groupId;
		this.groupMemberHash = groupMemberHash;
		this.icon = icon;
		if (!CommonUtils.isEmpty(icon)) {
			this.iconLen = CommonUtils.getBytes(icon, "UTF-8").length;
		}
	}

	public int getCommand() {
		return -2147478272;
	}

	public byte[] getBytes() {
		// 80 bytes covers the flag, two 32-byte ids and the length prefix, which total 69 bytes.
		// Each id must encode to 32 bytes, because valueOf reads fixed 32-byte fields.
		ByteBuffer buf = ByteBuffer.allocate(iconLen + 80);
		buf.put(success ? (byte) 1 : (byte) 0);
		if (success) {
			buf.put(CommonUtils.getBytes(groupId, "UTF-8"));
			buf.put(CommonUtils.getBytes(groupMemberHash, "UTF-8"));
		}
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
		if (success) {
			byte[] bs = new byte[32];
			buf.get(bs);
			this.groupId = CommonUtils.newString(bs, "UTF-8");

			bs = new byte[32];
			buf.get(bs);
			this.groupMemberHash = CommonUtils.newString(bs, "UTF-8");
		}
		// 65 is the flag byte plus the two 32-byte fields of a successful reply; only a longer
		// body carries the icon section.
		if (body.length > 65) {
			iconLen = buf.getInt();
			if (iconLen > 0) {
				if (iconLen > buf.remaining()) {
					throw new BufferUnderflowException();
				}
				byte[] bs = new byte[iconLen];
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

	public String getGroupMemberHash() {
		return groupMemberHash;
	}

	public void setGroupMemberHash(String groupMemberHash) {
		this.groupMemberHash = groupMemberHash;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getIcon() {
		return icon;
	}

}
