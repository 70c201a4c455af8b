/*
 * Encodes a single user id as a fixed 32-byte UTF-8 field under command 16435, with no length
 * prefix or other fields. valueOf reads the first 32 bytes of the body back into userId and
 * ignores anything after them.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

public class ToClientDeletedFriendMessage extends TextOfflineMessageAdapter {
	
	private String userId;
	
	public ToClientDeletedFriendMessage() {
		
	}

	public ToClientDeletedFriendMessage(String userId) {
		this.userId = userId;
	}

	@Override
	public byte[] getBytes() {
		// The buffer holds exactly the 32-byte id field and nothing else.
		ByteBuffer buf = ByteBuffer.allocate(32);
		buf.put(StringUtils.getBytes(userId, "UTF-8"));
		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		byte[] bs = new byte[32];
		buf.get(bs);
		userId = StringUtils.newString(bs, "UTF-8");
		return this;
	}

	@Override
	public int getCommand() {
		return 16435;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
