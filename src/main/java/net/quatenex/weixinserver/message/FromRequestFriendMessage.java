/*
 * Carries a friend request: the target user id and the requesting user id in fixed 32-byte UTF-8
 * slots, followed by an int-prefixed UTF-8 verification message. content holds the encoded message
 * and contentLength its byte count. The constructor and setVerifyMessage keep both in step with
 * verifyMessage, while valueOf rebuilds all three from the received bytes.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 请求加好友
 * 
 *
 */
public class FromRequestFriendMessage extends AbstractMessage {
	private String toUserId;
	private String fromUserId;
	private String verifyMessage;
	private byte[] content;

	private int contentLength; //验证消息长度

	public FromRequestFriendMessage() {
	}

	public FromRequestFriendMessage(String toUserId, String fromUserId, String verifyMessage) {
		this.toUserId = toUserId;
		this.fromUserId = fromUserId;
		this.verifyMessage = verifyMessage;
		
		// A null verifyMessage leaves content null and the length 0, so only the 68-byte header is
		// sent.
		if(verifyMessage!=null){
			this.content = StringUtils.getBytes(verifyMessage, "UTF-8");
		}
		if(this.content==null){
			this.contentLength = 0;
		}else{
			this.contentLength = this.content.length;
		}
	}

	@Override
	public int getCommand() {
		return 6144;
	}

	@Override
	public byte[] getBytes() {
		// The 68 bytes are the two 32-byte ids and the length int; e.g. a 9-byte message gives 77.
		// The ids are put without padding, so each must encode to exactly 32 bytes to match
		// valueOf.
		ByteBuffer byteBuffer = ByteBuffer.allocate(contentLength + 68);
		byteBuffer.put(CommonUtils.getBytes(this.toUserId, "UTF-8"));
		byteBuffer.put(CommonUtils.getBytes(this.fromUserId, "UTF-8"));
		byteBuffer.putInt(contentLength);
		if(content!=null){
			byteBuffer.put(content);
		}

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
		toUserId = CommonUtils.newString(bytes, "UTF-8");

		byteBuffer.get(bytes);
		fromUserId = CommonUtils.newString(bytes, "UTF-8");

		contentLength = byteBuffer.getInt();
		// Negative or oversize lengths fail before allocation; a zero length gives an empty
		// content array and an empty verifyMessage, not null.
		if (contentLength < 0 || contentLength > byteBuffer.remaining()) {
			throw new BufferUnderflowException();
		}
		content = new byte[contentLength];
		byteBuffer.get(content);
		if (content!=null) {
			verifyMessage = CommonUtils.newString(content, "UTF-8");
		}

		return this;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public String getVerifyMessage() {
		return verifyMessage;
	}

	public void setVerifyMessage(String verifyMessage) {
		// Recomputing content and contentLength here keeps what getBytes sends in step with the
		// new text.
		this.verifyMessage = verifyMessage;
		if(verifyMessage!=null){
			this.content = CommonUtils.getBytes(verifyMessage, "UTF-8");
		}
		if(this.content==null){
			this.contentLength = 0;
		}else{
			this.contentLength = this.content.length;
		}
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
