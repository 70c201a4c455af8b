/*
 * Encodes and decodes a friend request body: three 32-byte ids, a creation time in epoch
 * milliseconds, and a length-prefixed UTF-8 verification message. The constructor and
 * setVerifyMessage keep content and verifyMessageLength in step with verifyMessage. getBytes
 * recomputes the length from verifyMessage again before writing, and valueOf reads the fields back
 * in the same order into this instance.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 申请添加好友请求
 */
public class ToRequestFriendMessage extends AbstractMessage {
	private String id;
	private String userId;
	private String fromUserId;
	private Date creationTime;
	private String verifyMessage;
	/**
	 * Holds the UTF-8 bytes of verifyMessage when built locally, and the raw bytes read from the
	 * wire after valueOf.
	 */
	private byte[] content;
	private int verifyMessageLength;

	public ToRequestFriendMessage() {
		super();
	}

	public ToRequestFriendMessage(String id, String userId, String fromUserId, Date creationTime, String verifyMessage) {
		super();
		this.id = id;
		this.userId = userId;
		this.fromUserId = fromUserId;
		this.creationTime = creationTime;
		this.verifyMessage = verifyMessage;

		// A null message leaves content null, which the next check turns into a length of 0.
		if (verifyMessage != null) {
			this.content = CommonUtils.getBytes(verifyMessage, "UTF-8");
		}

		if (content == null) {
			this.verifyMessageLength = 0;
		} else {
			this.verifyMessageLength = content.length;
		}
	}

	public int getCommand() {
		return 6400;
	}

	@Override
	public byte[] getBytes() {
		byte[] bs = null;
		byte[] verifyMessageBytes = null;

		try {
			// Recomputing here means a length set through setVerifyMessageLength is replaced
			// whenever verifyMessage is non-null.
			if (verifyMessage != null) {
				verifyMessageBytes = verifyMessage.getBytes("UTF-8");
				verifyMessageLength = verifyMessageBytes.length;
			}
			// id+userId+fromUserId+creationTime+verifyLength+verifyMessage
			ByteBuffer byteBuffer = ByteBuffer.allocate(verifyMessageLength + 110);
			byteBuffer.put(CommonUtils.getBytes(id, "UTF-8"));
			byteBuffer.put(CommonUtils.getBytes(userId, "UTF-8"));
			byteBuffer.put(CommonUtils.getBytes(fromUserId, "UTF-8"));

			// A null creationTime throws here, and the catch below turns that into a null result.
			byteBuffer.putLong(creationTime.getTime());

			byteBuffer.putInt(verifyMessageLength);
			if (verifyMessageLength > 0) {
				byteBuffer.put(verifyMessageBytes);
			}
			byteBuffer.flip();

			bs = new byte[byteBuffer.remaining()];
			byteBuffer.get(bs);
		} catch (Exception e) {
			// Any exception during encoding makes the method return null rather than throw.
			e.printStackTrace();
			bs = null;
		}

		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(body);

		// The same 32-byte array is refilled for each of the three ids, so each string is built
		// before the next get overwrites it.
		byte[] bytes = new byte[32];
		byteBuffer.get(bytes);
		id = CommonUtils.newString(bytes, "UTF-8");

		byteBuffer.get(bytes);
		userId = CommonUtils.newString(bytes, "UTF-8");

		byteBuffer.get(bytes);
		fromUserId = CommonUtils.newString(bytes, "UTF-8");

		long time = byteBuffer.getLong();
		creationTime = new Date(time);

		verifyMessageLength = byteBuffer.getInt();
		// A negative or over-long prefix is rejected before allocation. For example, length 50
		// with 10 bytes left throws BufferUnderflowException.
		if (verifyMessageLength < 0 || verifyMessageLength > byteBuffer.remaining()) {
			throw new BufferUnderflowException();
		}
		// A length of 0 gives an empty array, and verifyMessage is then decoded from no bytes.
		content = new byte[verifyMessageLength];
		byteBuffer.get(content);
		if (content != null) {
			verifyMessage = CommonUtils.newString(content, "UTF-8");
		}

		return this;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getVerifyMessage() {
		return verifyMessage;
	}

	public void setVerifyMessage(String verifyMessage) {
		this.verifyMessage = verifyMessage;

		// Passing null leaves content unchanged, so the length below still reflects the previous
		// message's bytes, if any.
		if (verifyMessage != null) {
			this.content = CommonUtils.getBytes(verifyMessage, "UTF-8");
		}

		if (content == null) {
			this.verifyMessageLength = 0;
		} else {
			this.verifyMessageLength = content.length;
		}
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getVerifyMessageLength() {
		return verifyMessageLength;
	}

	public void setVerifyMessageLength(int verifyMessageLength) {
		this.verifyMessageLength = verifyMessageLength;
	}

}
