/*
 * Packs a batch of bag messages for delivery to a client (command 4624). The layout starts with a
 * 4-byte toType and a 32-byte toId. When toType equals ToType.GROUP's value, a 32-byte member hash
 * and a length-prefixed group name follow. Next come a bag count, each bag as a 4-byte length
 * followed by its own encoded bytes, and finally a 4-byte unsent count. The constructor records
 * each bag's getMsgLength in bagMsgLengths, and getBytes writes those lengths as prefixes beside
 * each bag's getBytes output, so the two must agree for valueOf to split the bags again.
 */
package net.quatenex.weixinserver.message;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.BagMsgMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class ToClientBigBagMsgMessage extends AbstractMessage {

	private int toType;
	private String toId;
	
	private String groupName;
	private int groupNameLength;
	
	private String groupMemberHash;
	
	private List<BagMsgMessage> bagMsgs;
	private int msgInBagCount;
	
	/**
	 * Per-bag lengths in the same order as bagMsgs, so index i in both lists describes the same
	 * bag.
	 */
	private List<Integer> bagMsgLengths;//byteBuffer长度
	
	private int msgUnSendCount;

	public ToClientBigBagMsgMessage() {
	}

	/**
	 * bagMsgs must not be null, because its size and contents are read here. groupId is stored as
	 * toId.
	 */
	public ToClientBigBagMsgMessage(int toType, String groupId,
			String groupName, String groupMemberHash,
			List<BagMsgMessage> bagMsgs,int msgUnSendCount) {
		this.toType = toType;
		this.toId = groupId;
		this.groupName = groupName;
		if(!CommonUtils.isEmpty(groupName)){
			byte[] nameBytes = CommonUtils.getBytes(groupName, "UTF-8");
			groupNameLength = nameBytes.length;
		}
		this.groupMemberHash = groupMemberHash;
		this.bagMsgs = bagMsgs;
		this.msgInBagCount = bagMsgs.size();
		bagMsgLengths = new ArrayList<Integer>();
		
		for(BagMsgMessage bag : bagMsgs){
			bagMsgLengths.add(bag.getMsgLength());
		}
		
		this.msgUnSendCount = msgUnSendCount;
	}

	@Override
	public int getCommand() {
		return 4624;
	}

	@Override
	public byte[] getBytes() {
		byte[] bs = null;
		try {
			if(groupName != null) {
				// Recomputes the name length from groupName. An encoding failure only prints a
				// stack trace and keeps the previous length.
				groupNameLength = groupName.getBytes("UTF-8").length;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int bagsLength = 0;
		for(BagMsgMessage bag : bagMsgs){
			bagsLength += bag.getMsgLength();
		}
		// The group fields (32 + 4 + name) are always reserved, and flip later trims the unused
		// part. For a non-group message with bags of 10 and 20 bytes, 118 bytes are allocated and
		// 82 are returned.
		ByteBuffer buf = ByteBuffer.allocate(4+32+32+4+groupNameLength+4+bagsLength+4*bagMsgLengths.size()+4);
		buf.putInt(toType);
		buf.put(CommonUtils.getBytes(toId,"UTF-8"));
		// Only group messages carry the member hash and name, so valueOf must apply the same
		// toType test to stay aligned.
		if(toType == ToType.GROUP.getValue()){
			buf.put(CommonUtils.getBytes(groupMemberHash,"UTF-8"));
			buf.putInt(groupNameLength);
			buf.put(CommonUtils.getBytes(groupName,"UTF-8"));
		}
		buf.putInt(msgInBagCount);
		// Iterates bagMsgs but takes each prefix from bagMsgLengths, which holds the lengths
		// captured at construction.
		for(int i=0;i<bagMsgs.size();i++){
			buf.putInt(bagMsgLengths.get(i));
			byte[] bagMsgByte = bagMsgs.get(i).getBytes();
			buf.put(bagMsgByte);
		}
		buf.putInt(msgUnSendCount);
		((Buffer) buf).flip();
		bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		this.toType = buf.getInt();

		byte[] bs = new byte[32];
		buf.get(bs);
		this.toId = CommonUtils.newString(bs, "UTF-8");
		
		if(toType == ToType.GROUP.getValue()){
			bs = new byte[32];
			buf.get(bs);
			this.groupMemberHash = CommonUtils.newString(bs, "UTF-8");
			groupNameLength = buf.getInt();
			if(groupNameLength > buf.remaining()){
				throw new BufferUnderflowException();
			}
			bs = new byte[groupNameLength];
			buf.get(bs);
			groupName = CommonUtils.newString(bs, "UTF-8");
		}
		
		msgInBagCount = buf.getInt();
		bagMsgs = new ArrayList<BagMsgMessage>();
		bagMsgLengths = new ArrayList<Integer>();
		// Each bag's bytes are cut out by its prefix and parsed by a fresh BagMsgMessage. The
		// object its valueOf returns is what gets stored.
		for(int i=0;i<msgInBagCount;i++){
			int bagMsgLength = buf.getInt();
			bagMsgLengths.add(bagMsgLength);
			// The length is recorded before this check, but an oversized one still throws
			// BufferUnderflowException before any bytes are taken.
			if(bagMsgLength > buf.remaining()){
				throw new BufferUnderflowException();
			}
			bs = new byte[bagMsgLength];
			buf.get(bs);
			BagMsgMessage bagMsgMessage = new BagMsgMessage();
			bagMsgs.add(bagMsgMessage.valueOf(bs));
		}
		// Read last, after all bags, matching the order in which getBytes writes it.
		msgUnSendCount = buf.getInt();
		
		return this;
	}

	public int getToType() {
		return toType;
	}

	public String getToId() {
		return toId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}

	public int getMsgInBagCount() {
		return msgInBagCount;
	}

	public List<BagMsgMessage> getBagMsgs() {
		return bagMsgs;
	}

	public int getMsgUnSendCount() {
		return msgUnSendCount;
	}

	@Override
	public String toString() {
		return "ToClientBigBagMsgMessage [toType=" + toType + ", toId=" + toId
				+ ", groupName=" + groupName + ", groupNameLength="
				+ groupNameLength + ", groupMemberHash=" + groupMemberHash
				+ ", msgInBagCount=" + msgInBagCount + ", bagMsgs=" + bagMsgs
				+ ", bagMsgLengths=" + bagMsgLengths + ", msgUnSendCount="
				+ msgUnSendCount + "]";
	}
	
}
