/*
 * Carries a user's id, user type, and system and application version numbers (command 8960), plus
 * an optional length-prefixed extra string. The layout is a 32-byte user id, a 4-byte type, two
 * 8-byte versions, a 4-byte ext length, then the ext bytes.
 */
package net.quatenex.weixinserver.message;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class SysAndAppNewsMessage extends AbstractMessage {

	private String userId;
	private int userType;
	private long sysVersion;
	private long appVersion;
	private String ext;
	/**
	 * UTF-8 byte count of ext, set by setExt and valueOf. getBytes uses it both to size the buffer
	 * and to decide whether ext is written.
	 */
	private int extLength;// 长度
	
	public  SysAndAppNewsMessage(){
		
	}

	public SysAndAppNewsMessage(String userId, int userType, long sysVersion,
			long appVersion) {
		this.userId = userId;
		this.userType = userType;
		this.sysVersion = sysVersion;
		this.appVersion = appVersion;
	}
	
	@Override
	public int getCommand() {
		return 8960;
	}

	@Override
	public byte[] getBytes() {
		// The fixed part is 32 + 4 + 8 + 8 + 4 = 56 bytes, so an ext of "abc" makes the buffer 59.
		ByteBuffer buf = ByteBuffer.allocate(32 + 4 +8+8+4+extLength);
		buf.put(CommonUtils.getBytes(userId, "UTF-8"));
		buf.putInt(userType);
		buf.putLong(sysVersion);
		buf.putLong(appVersion);
		buf.putInt(extLength);
		if(extLength>0){
			buf.put(CommonUtils.getBytes(ext, "UTF-8"));
		}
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

		this.userId = CommonUtils.newString(bs, "UTF-8");
		this.userType = buf.getInt();
		this.sysVersion = buf.getLong();
		this.appVersion = buf.getLong();
		this.extLength = buf.getInt();
		// A zero or negative length leaves ext untouched. A length larger than what remains raises
		// BufferUnderflowException.
		if(this.extLength>0){
			if(extLength > buf.remaining()){
				throw new BufferUnderflowException();
			}
			bs = new byte[extLength];
			buf.get(bs);
			this.ext = CommonUtils.newString(bs,"UTF-8");
		}
		return this;
	}

	public String getUserId() {
		return userId;
	}

	public int getUserType() {
		return userType;
	}

	public long getSysVersion() {
		return sysVersion;
	}

	public long getAppVersion() {
		return appVersion;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
		if(!CommonUtils.isEmpty(ext)){
			this.extLength = CommonUtils.getBytes(ext,"UTF-8").length;
		}
	}


}
