/*
 * Wraps another message's encoded body for websocket delivery. The layout is the wrapped command
 * as an int, a 32-byte target id, and a length-prefixed body. getCommand returns this wrapper's
 * own fixed command, while msgCommand carries the command of the wrapped message. getBytes and
 * valueOf write and read the fields in that order.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * websocket消息包装体
 */
public class WebChatMsg extends AbstractMessage{
	private int msgCommand;
	private String toId;
	private byte[] messageBody;
	/**
	 * Set from the body in the constructor, and stays 0 when the body is null, so getBytes writes
	 * only the prefix.
	 */
	private int bodyLength;
	
	public WebChatMsg() {
		super();
	}
	public WebChatMsg(int command, String toId, byte[] messageBody){
		this.msgCommand = command;
		this.toId = toId;
		this.messageBody = messageBody;
		if(messageBody != null){
			this.bodyLength = messageBody.length;
		}
	}
	@Override
	public int getCommand() {
		return 65535;
	}

	@Override
	public byte[] getBytes() {
		// The capacity is the body plus 40 bytes for the command, the 32-byte target id and the
		// length prefix.
		ByteBuffer buf = ByteBuffer.allocate(bodyLength + 4 + 32 + 4);
		//消息类型
		buf.putInt(msgCommand);
		//消息目标id
		buf.put(CommonUtils.getBytes(toId, "UTF-8"));
		//消息长度及内容
		buf.putInt(bodyLength);
		// A zero length writes just the prefix, so a null body is encoded as an empty one.
		if(bodyLength > 0){
			buf.put(messageBody);
		}
		
		buf.flip();
		
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		
		msgCommand = buf.getInt();

		byte[] bs = new byte[32];
		buf.get(bs);
		toId = CommonUtils.newString(bs, "UTF-8");
		
		bodyLength = buf.getInt();
		// Only a positive length reads a body. A negative prefix such as -5 is treated as no body,
		// leaving messageBody as it was (null on a fresh instance).
		if(bodyLength > 0){
			// Checking against the remaining bytes rejects an over-long prefix before allocating
			// an array of that size.
			if (bodyLength > buf.remaining()) {
				throw new BufferUnderflowException();
			}
			bs = new byte[bodyLength];
			buf.get(bs);
			messageBody = bs;
		}
		
		return this;
	}

	public int getMsgCommand() {
		return msgCommand;
	}

	public String getToId() {
		return toId;
	}

	public byte[] getMessageBody() {
		return messageBody;
	}
}
