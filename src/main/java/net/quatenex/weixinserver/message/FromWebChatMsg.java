/*
 * Wraps another message for forwarding from the web side: a command code, the sender id in a fixed
 * 32-byte UTF-8 slot, then a body with an int length prefix. getCommand returns a fixed code for
 * the wrapper itself, while msgCommand carries the command passed to the constructor alongside the
 * body. valueOf reads the fields in the order getBytes writes them.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * web转发消息
 *
 */
public class FromWebChatMsg extends AbstractMessage{
	private int msgCommand;
	private String fromId;
	
	private byte[] messageBody;
	private int bodyLength;
	
	public FromWebChatMsg(){}
	
	public FromWebChatMsg(int command, String fromId, byte[] messageBody){
		this.msgCommand = command;
		this.fromId = fromId;
		this.messageBody = messageBody;
		// A null body leaves bodyLength 0, so only the 40-byte header is written.
		if(messageBody!=null){
			this.bodyLength = messageBody.length;
		}
	}
	
	@Override
	public int getCommand() {
		return 61166;
	}

	@Override
	public byte[] getBytes() {
		// Example: a 100-byte body gives 32 + 4 + 4 + 100 = 140 bytes. fromId must encode to 32
		// bytes to match valueOf's fixed read.
		ByteBuffer buf = ByteBuffer.allocate(bodyLength + 32 + 4 + 4);
		buf.putInt(msgCommand);
		buf.put(CommonUtils.getBytes(this.fromId, "UTF-8"));
		buf.putInt(bodyLength);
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
		this.msgCommand = buf.getInt();
		byte[] bs = new byte[32];
		buf.get(bs);
		this.fromId = CommonUtils.newString(bs, "UTF-8");
		
		this.bodyLength = buf.getInt();
		// A zero or negative length leaves messageBody as it was.
		if(bodyLength > 0){
			if(bodyLength > buf.remaining()){
				throw new BufferUnderflowException();
			}
			bs = new byte[bodyLength];
			buf.get(bs);
			this.messageBody = bs;
		}
		return this;
	}

	public int getMsgCommand() {
		return msgCommand;
	}

	public String getFromId() {
		return fromId;
	}

	public byte[] getMessageBody() {
		return messageBody;
	}
}
