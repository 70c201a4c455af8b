/*
 * Carries a client's contact lookup as two fixed 32-byte UTF-8 slots: the user id, then the friend
 * hash. getBytes always produces 64 bytes, and valueOf reads the two slots in the same order.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 客户端查询联系人
 * 
 */
public class FromQueryFriendMessage extends AbstractMessage{
	private String friendHash;
	private String userId;
	
	
	@Override
	public byte[] getBytes() {
		ByteBuffer byteBuffer = ByteBuffer.allocate(64);
		byteBuffer.put(StringUtils.getBytes(userId, "UTF-8"));
		// Jumping to offset 32 starts the hash in its own slot whatever the id's length; the
		// skipped bytes stay zero from allocation.
		byteBuffer.position(32);
		byteBuffer.put(StringUtils.getBytes(friendHash, "UTF-8"));
		// Setting the position to 64 before flip makes the output the full 64 bytes, even when the
		// hash is shorter than its slot.
		byteBuffer.position(64);
		byteBuffer.flip();

		byte[] bytes = new byte[byteBuffer.remaining()];
		byteBuffer.get(bytes);
		return bytes;
	}
	


	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(body);
		byte[] bytes = new byte[32];
		byteBuffer.get(bytes);
		userId = StringUtils.newString(bytes,"UTF-8");
		
		byteBuffer.get(bytes);
		friendHash = StringUtils.newString(bytes,"UTF-8");
		return this;
	}



	@Override
	public int getCommand() {
		return 8448;
	}



	public String getUserId() {
		return userId;
	}



	public void setUserId(String userId) {
		this.userId = userId;
	}



	public String getFriendHash() {
		return friendHash;
	}



	public void setFriendHash(String friendHash) {
		this.friendHash = friendHash;
	}
}
