/*
 * Asks to remove a friend; the whole body is the friend's user id in a single 32-byte UTF-8 slot.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 移除好友
 */
public class FromClientDeleteFriendMessage extends AbstractMessage{
	private String friendUserId;
	
	public FromClientDeleteFriendMessage(){}
	
	public FromClientDeleteFriendMessage(String friendUserId) {
		super();
		this.friendUserId = friendUserId;
	}

	@Override
	public byte[] getBytes() {
		// The id is put without padding, so an id shorter than 32 bytes yields a shorter array,
		// while valueOf reads exactly 32 bytes.
		ByteBuffer buf = ByteBuffer.allocate(32);
		buf.put(StringUtils.getBytes(friendUserId, "UTF-8"));
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}
	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		byte[] bs = new byte[32];
		buf.get(bs);
		this.friendUserId = StringUtils.newString(bs, "UTF-8");
		return this;
	}
	@Override
	public int getCommand() {
		return 16434;
	}
	public String getFriendUserId() {
		return friendUserId;
	}
	public void setFriendUserId(String friendUserId) {
		this.friendUserId = friendUserId;
	}
}
