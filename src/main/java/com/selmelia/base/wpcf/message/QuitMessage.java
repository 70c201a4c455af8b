/*
 * Quit request that carries one reason value, sent as a single body byte under command code 2.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

public class QuitMessage  extends AbstractMessage{
	
	private static final long serialVersionUID = -2238990586307160182L;
	
	private int reason;
	
	public QuitMessage(){
		
	}
	
	public void setReason(int reason) {
		this.reason = reason;
	}
	
	public int getReason() {
		return reason;
	}

	@Override
	public String toString() {
		return "Quit\t" + Tools.toHexString(getSequence()) + "\t" + reason;
	}

	@Override
	protected int retCommand() {
		return 2;
	}

	@Override
	protected byte[] retBody() {
		byte[] bs = new byte[1];
		bs[0] = (byte)reason;
		return bs;
	}

	@Override
	protected void decodeBody(byte[] bodyBytes) {
		// The byte is sign-extended, so a reason of 200 written by retBody decodes here as -56.
		reason = bodyBytes[0];
	}

}
