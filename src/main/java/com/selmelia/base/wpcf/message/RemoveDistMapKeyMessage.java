/*
 * Request to remove one key from a named distributed map. The body is two GBK strings, map name
 * then key, each preceded by an unsigned 16-bit byte count. retBody writes them in that order, and
 * decodeBody reads them back in the same order through readField, trimming each.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.exception.DecoderException;
import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.Tools;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class RemoveDistMapKeyMessage extends AbstractMessage {
	
	private static final long serialVersionUID = -8989355177560806922L;
	
	private String mapName;
	private String key;
	
	
	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}
	

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	

	
	@Override
	public String toString() {
		return "RemoveDistMapKey\t" + Tools.toHexString(getSequence()) + "\t" + mapName + "\t" + key;
	}

	@Override
	protected int retCommand() {
		return 6;
	}

	@Override
	protected byte[] retBody() {
		// Both strings plus their two 2-byte prefixes must fit in 500 bytes, or put throws
		// BufferOverflowException.
		ByteBuffer bb = ByteBuffer.allocate(500);
		byte[] byteArray = StringUtils.getBytes(getMapName(), "GBK");
		bb.putShort((short) byteArray.length);
		bb.put(byteArray);

		byteArray = StringUtils.getBytes(getKey(), "GBK");
		bb.putShort((short) byteArray.length);
		bb.put(byteArray);
		
		// Only the bytes written so far are copied out, so the result is 4 bytes plus the two
		// string lengths; for example, 3 and 5 bytes give 12.
		byte[] msg = new byte[bb.position()];
		((Buffer) bb).flip();
		bb.get(msg);
		((Buffer) bb).clear();
		return msg;
	}

	@Override
	protected void decodeBody(byte[] bodyBytes) throws DecoderException {
		ByteBuffer bb = ByteBuffer.wrap(bodyBytes);

		byte[] body = null;
		body = readField(bb);
		setMapName(Tools.trim(body));

		body = readField(bb);
		setKey(Tools.trim(body));
		((Buffer) bb).clear();
	}

	private static byte[] readField(ByteBuffer bb) {
		// Masking with 0xFFFF reads the prefix as unsigned, so 0xFFFF means 65535 rather than -1.
		// A length past the remaining bytes throws BufferUnderflowException before anything is
		// allocated.
		int length = bb.getShort() & 0xFFFF;
		if (length > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] body = new byte[length];
		bb.get(body);
		return body;
	}
}
