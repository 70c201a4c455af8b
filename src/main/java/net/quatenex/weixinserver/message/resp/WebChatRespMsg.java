/*
 * Wraps an inner message for delivery: this message's own command code is fixed, while the wrapped
 * command travels in the body. The layout is the four-byte inner command, a 32-byte target id, a
 * four-byte body length and the raw body bytes. getBytes writes this layout and valueOf reads it
 * back.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * webChat返回消息
 */
public class WebChatRespMsg extends AbstractMessage {

	/**
	 * 消息命令
	 */
	private int msgCommand;

	/**
	 * 接收id
	 */
	private String toId;

	/**
	 * 自定义body
	 */
	private byte[] messageBody;
	
	/**
	 * 消息长度
	 */
	private int bodyLength;
	

	public WebChatRespMsg() {
	}

	/**
	 * 封装消息数据
	 * 
	 * @param command
	 * @param toId
	 * @param messageBody
	 */
	public WebChatRespMsg(int command, String toId, byte[] messageBody) {
		this.msgCommand = command;
		this.toId = toId;
		this.messageBody = messageBody;
		// The array is kept by reference, not copied. A null body leaves bodyLength 0, so only the
		// 40-byte header is sent, and decoding it leaves messageBody null.
		if(messageBody != null){
			this.bodyLength = messageBody.length;
		}
	}

	public int getCommand() {
		return -2147418113;
	}

	public byte[] getBytes() {
		// A 10-byte body gives 4 + 32 + 4 + 10 = 50 bytes; toId must encode to 32 bytes.
		ByteBuffer buf = ByteBuffer.allocate(4+ 32 + 4 + this.bodyLength);
		buf.putInt(msgCommand);
		buf.put(CommonUtils.getBytes(toId, "UTF-8"));
		buf.putInt(bodyLength);
		if(bodyLength > 0){
			buf.put(messageBody);			
		}
		((Buffer) buf).flip();
		byte[] bytes = new byte[buf.remaining()];
		buf.get(bytes);
		return bytes;
	}

	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		this.msgCommand = buf.getInt();
		
		byte[] dst = new byte[32];
		buf.get(dst);
		this.toId = CommonUtils.newString(dst, "UTF-8");
		this.bodyLength = buf.getInt();
		
		if(this.bodyLength>0){
			if (this.bodyLength > buf.remaining()) {
				throw new BufferUnderflowException();
			}
			dst = new byte[this.bodyLength];
			buf.get(dst);
			this.messageBody = dst;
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
