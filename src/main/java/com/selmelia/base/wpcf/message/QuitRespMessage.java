/*
 * Reply to a quit request with no body: retBody returns null and decodeBody ignores whatever bytes
 * it is given, so only the sequence identifies it.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

public class QuitRespMessage extends AbstractMessage {
	
	private static final long serialVersionUID = 5572233369992469792L;

	@Override
	protected int retCommand() {
		return -2147483646;
	}

	@Override
	protected byte [] retBody() {
		return null;
	}

	@Override
	protected void decodeBody(byte[] bodyBytes) {
	}
	
	@Override
	public String toString() {
		return "QuitResp\t" + Tools.toHexString(getSequence());
	}
	
}
