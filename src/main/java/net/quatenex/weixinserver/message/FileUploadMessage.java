/*
 * Encodes and decodes an uploaded file as a binary body: an int file type, an int-prefixed UTF-8
 * format string, then an int-prefixed block of raw file bytes. getBytes writes the fields in that
 * order and valueOf reads them back in the same order into this instance, so the two must change
 * together. getCommand supplies the fixed command code for this message.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上传的文件
 * 
 *
 */
public class FileUploadMessage extends AbstractMessage {
	private static final Logger log = LoggerFactory.getLogger(FileUploadMessage.class);
	
	/**
	 * Raw file content; fileBytesLength holds its byte count and is the value written as its
	 * length prefix.
	 */
	private byte[] fileBytes;
	private int fileBytesLength;
	
	private int fileType;
	private String fileFormat;
	/**
	 * Set from fileFormat.length() in the constructor, which is a character count. It is used both
	 * as the written prefix and in sizing the buffer.
	 */
	private int fileFormatLength;
	
	public FileUploadMessage(){}
	/**
	 * Both fileBytes and fileFormat must be non-null, because their lengths are taken here.
	 */
	public FileUploadMessage(byte[] fileBytes, int fileType, String fileFormat){
		this.fileBytes = fileBytes;
		this.fileBytesLength = fileBytes.length;
		this.fileType = fileType;
		
		this.fileFormat = fileFormat;
		this.fileFormatLength = fileFormat.length();
	}
	
	@Override
	public int getCommand() {
		return 5888;
	}

	@Override
	public byte[] getBytes() {
		// The 12 bytes cover the three int fields; e.g. a 3-byte format and a 1000-byte file give
		// a 1015-byte buffer.
		ByteBuffer buf = ByteBuffer.allocate( fileBytesLength + fileFormatLength + 12);
		
		buf.putInt(fileType);
		
		buf.putInt(fileFormatLength);
		if(fileFormatLength > 0){
			buf.put(StringUtils.getBytes(fileFormat, "UTF-8"));
		}
		
		buf.putInt(fileBytesLength);
		if(fileBytesLength>0){
			buf.put(fileBytes); 
		}
		
		
		// flip limits reading to what was written, so the returned array holds only the encoded
		// bytes.
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		
		fileType = buf.getInt();
		
		fileFormatLength = buf.getInt();
		// A zero or negative length skips the field and leaves fileFormat as it was; a length
		// beyond the remaining bytes is rejected before any array is allocated.
		if(fileFormatLength > 0){
			if(fileFormatLength > buf.remaining()){
				throw new BufferUnderflowException();
			}
			byte[] bs = new byte[fileFormatLength];
			buf.get(bs);
			fileFormat = StringUtils.newString(bs, "UTF-8");
		}
		
		fileBytesLength = buf.getInt();
		if(fileBytesLength > 0){
			if(fileBytesLength > buf.remaining()){
				throw new BufferUnderflowException();
			}
			byte[] bs = new byte[fileBytesLength];
			buf.get(bs);
			fileBytes = bs;
		}
		return this;
	}

	public int getFileBytesLength() {
		return fileBytesLength;
	}

	public void setFileBytesLength(int imgBytesLength) {
		this.fileBytesLength = imgBytesLength;
	}

	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void setFileBytes(byte[] imgBytes) {
		this.fileBytes = imgBytes;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getFileFormatLength() {
		return fileFormatLength;
	}

	public void setFileFormatLength(int fileFormatLength) {
		this.fileFormatLength = fileFormatLength;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

}
