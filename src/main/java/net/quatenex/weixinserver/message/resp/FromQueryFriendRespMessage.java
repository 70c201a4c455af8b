/*
 * Encodes and decodes the reply to a friend query. A short flag leads the body. Only when the flag
 * is 1 do a 32-byte user id, an int friend count, one 32-byte id per friend and a 32-byte hash
 * follow; any other flag gives a two-byte body. getBytes and valueOf walk this layout in the same
 * order, and setFriendUserIdList keeps the count equal to the list size.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class FromQueryFriendRespMessage extends AbstractMessage {
	// 是否需要更新好友列表 0:否,1:是
	private short isNeedUpdateFriend;
	private String userId;
	private int friendUserIdNum;
	private List<String> friendUserIdList = new ArrayList<String>();
	private String friendHash;

	@Override
	public byte[] getBytes() {
		// 70 covers the flag (2), the user id (32), the count (4) and the hash (32); with 3
		// friends the buffer is 3 * 32 + 70 = 166 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocate(friendUserIdList.size() * 32 + 70);

		byteBuffer.putShort(isNeedUpdateFriend);
		if (isNeedUpdateFriend == 1) {
			byteBuffer.put(CommonUtils.getBytes(userId, "UTF-8"));
			// The count written is friendUserIdNum, not the list size, so the two must agree for
			// valueOf to read the right number of ids.
			byteBuffer.putInt(friendUserIdNum);

			for (String s : friendUserIdList) {
				byteBuffer.put(CommonUtils.getBytes(s, "UTF-8"));
			}
			byteBuffer.put(CommonUtils.getBytes(friendHash, "UTF-8"));
		}
		((Buffer) byteBuffer).flip();

		byte[] bs = new byte[byteBuffer.remaining()];
		byteBuffer.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(body);
		this.isNeedUpdateFriend = byteBuffer.getShort();

		if (this.isNeedUpdateFriend == 1) {
			// One 32-byte scratch array is reused for the user id, every friend id and the hash,
			// since each field has the same fixed width.
			byte[] b = new byte[32];
			byteBuffer.get(b);
			this.userId = CommonUtils.newString(b, "UTF-8");
			this.friendUserIdNum = byteBuffer.getInt();
			for (int i = 0; i < this.friendUserIdNum; i++) {
				byteBuffer.get(b);
				// Ids are appended to the existing list, so calling valueOf twice on one object
				// accumulates entries from both bodies.
				this.friendUserIdList.add(CommonUtils.newString(b, "UTF-8"));
			}
			
			byteBuffer.get(b);
			this.friendHash = CommonUtils.newString(b, "UTF-8");
		}
		return this;
	}

	@Override
	public int getCommand() {
		return -2147475200;
	}

	public short getIsNeedUpdateFriend() {
		return isNeedUpdateFriend;
	}

	public void setIsNeedUpdateFriend(short isNeedUpdateFriend) {
		this.isNeedUpdateFriend = isNeedUpdateFriend;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getFriendUserIdNum() {
		return friendUserIdNum;
	}

	public void setFriendUserIdNum(int friendUserIdNum) {
		this.friendUserIdNum = friendUserIdNum;
	}

	public List<String> getFriendUserIdList() {
		return friendUserIdList;
	}

	public void setFriendUserIdList(List<String> friendUserIdList) {
		// A null or empty list is ignored, leaving both the previous list and its count in place.
		if ((friendUserIdList == null) || friendUserIdList.isEmpty()) {
			return;
		} else {
			this.friendUserIdNum = friendUserIdList.size();
			this.friendUserIdList = friendUserIdList;
		}
	}

	public String getFriendHash() {
		return friendHash;
	}

	public void setFriendHash(String friendHash) {
		this.friendHash = friendHash;
	}
}
