/*
 * Reply to a map-key removal that carries one status value as a single body byte; decodeBody reads
 * it sign-extended, so a status above 127 comes back negative.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

public class RemoveDistMapKeyRespMessage extends AbstractMessage {
	
	private static final long serialVersionUID = 8032231179219809905L;
	
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	protected int retCommand() {
		return -2147483642;
	}

	@Override
	protected byte[] retBody() {
		byte[] bs = new byte[1];
		bs[0] = (byte) status;
		return bs;
	}
	
	@Override
	public String toString() {
		return "RemoveDistMapKeyResp\t" + Tools.toHexString(getSequence()) + "\t" + status;
	}

	@Override
	protected void decodeBody(byte[] bodyBytes) {
		// Reads only the first byte; an empty body throws ArrayIndexOutOfBoundsException.
		status = bodyBytes[0];
	}
}
