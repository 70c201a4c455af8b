/*
 * Encodes and decodes an acknowledgement body holding a 32-byte message id, a receive time in
 * epoch milliseconds and a short cancel status. getBytes writes the three fields in that order,
 * and valueOf reads them back in the same order. valueOf treats the status as optional when the
 * body is shorter.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class FromClientMsgRespMessage extends AbstractMessage {
	
	private String messageId;
	private Date receiveTime;
	
	private short cancelStatus;//0未撤消 1已撤消 2撤消过期
	
	@Override
	public int getCommand() {
		return -2147479296;
	}

	@Override
	public byte[] getBytes() {
		// 42 is 32 id bytes plus 8 for the time plus 2 for the status, so the id must encode to at
		// most 32 UTF-8 bytes; a shorter id simply gives a shorter output after flip.
		ByteBuffer buf = ByteBuffer.allocate(42);
		buf.put(CommonUtils.getBytes(messageId, "UTF-8"));
		buf.putLong(receiveTime.getTime());
		buf.putShort(cancelStatus);
		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		// The id is read as exactly 32 bytes with no length prefix, so its string keeps any
		// padding bytes the sender wrote.
		byte[] bs = new byte[32];
		buf.get(bs);
		this.messageId = CommonUtils.newString(bs, "UTF-8");
		long time = buf.getLong();
		this.receiveTime = new Date(time);
		// A 40-byte body carries no status, so cancelStatus keeps its default 0; a 42-byte body
		// reads the two-byte status.
		if(body.length>(32+8)){//兼容以前协议
			this.cancelStatus = buf.getShort();
		}
		return this;
	}

	public FromClientMsgRespMessage() {
	}
	
	public FromClientMsgRespMessage(String messageId, Date receiveTime, short status) {
		this.messageId = messageId;
		this.receiveTime = receiveTime;
		this.cancelStatus =status;
	}

	/**
	 * @return the messageId
	 */
	public String getMessageId() {
		return messageId;
	}

	/**
	 * @param messageId the messageId to set
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	/**
	 * @return the receiveTime
	 */
	public Date getReceiveTime() {
		return receiveTime;
	}

	/**
	 * @param receiveTime the receiveTime to set
	 */
	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}

	public short getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(short cancelStatus) {
        this.cancelStatus = cancelStatus;
    }
}
