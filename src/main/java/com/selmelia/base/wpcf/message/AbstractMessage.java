/*
 * Base of every wpcf message: subclasses supply the command and the body bytes, and this class
 * writes and reads the header around them. encode builds the header from the fields and appends
 * retBody. decode checks the declared length against the array, restores command, version and
 * sequence from the header, then passes the rest to decodeBody.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.core.WPCFPConstants;
import com.selmelia.base.wpcf.exception.DecoderException;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * 协议消息基类
 *
 * 包结构：包头 26 字节 + 消息体
 * <pre>
 * 起始标志(1) | 包长度，含包头(4) | 命令字(4) | 版本(1) | 序列号 UUID(16) | 消息体
 * </pre>
 * 整数均为大端字节序。
 */
public abstract class AbstractMessage implements Serializable {

    private static final long serialVersionUID = 2459184925301622157L;

    /** 当前协议版本 */
    public static final int DEFAULT_VERSION = 20;

    private byte[] sequence;

    private int command;

    private int version = DEFAULT_VERSION;

    public AbstractMessage() {
        // retCommand runs during construction, before subclass field initializers, so it can rely
        // only on constants; decode later replaces the value with the one in the header.
        this.command = retCommand();
    }

    public byte[] getSequence() {
        return sequence;
    }

    public void setSequence(byte[] sequence) {
        this.sequence = sequence;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 编码为完整的数据包（包头 + 消息体）；序列号不足 16 字节时以 0 补齐
     */
    public byte[] encode() {
        byte[] body = retBody();
        // E.g. a 10-byte body gives a length of PK_HEAD_LENGTH + 10; a null body gives a
        // header-only packet.
        int length = WPCFPConstants.PK_HEAD_LENGTH + (body == null ? 0 : body.length);
        ByteBuffer bb = ByteBuffer.allocate(length);
        bb.put(WPCFPConstants.PK_START_FLAG);
        bb.putInt(length);
        bb.putInt(command);
        // Only the low 8 bits are written; decode reads them back unsigned, so 20 stays 20 and 200
        // is not turned negative.
        bb.put((byte) version);
        byte[] uuid = new byte[WPCFPConstants.PK_UUID_LENGTH];
        if (sequence != null) {
            System.arraycopy(sequence, 0, uuid, 0, Math.min(sequence.length, uuid.length));
        }
        bb.put(uuid);
        if (body != null) {
            bb.put(body);
        }
        return bb.array();
    }

    /**
     * 从完整的数据包解码：先取包头中的命令字、版本和序列号，再解消息体
     */
    public void decode(byte[] bytes) throws DecoderException {
        if (bytes == null || bytes.length < WPCFPConstants.PK_HEAD_LENGTH) {
            throw new DecoderException("package shorter than header: " + (bytes == null ? 0 : bytes.length));
        }
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        // The start flag is skipped without being checked here.
        bb.get();
        int length = bb.getInt();
        if (length != bytes.length) {
            throw new DecoderException("package length " + length + " does not match " + bytes.length);
        }
        setCommand(bb.getInt());
        setVersion(bb.get() & 0xFF);
        byte[] uuid = new byte[WPCFPConstants.PK_UUID_LENGTH];
        bb.get(uuid);
        setSequence(uuid);
        // With no body this is an empty array, not the null that retBody uses.
        byte[] body = new byte[bb.remaining()];
        bb.get(body);
        decodeBody(body);
    }

    /** 命令字 */
    protected abstract int retCommand();

    /** 消息体，无消息体时为 null */
    protected abstract byte[] retBody();

    protected abstract void decodeBody(byte[] bodyBytes) throws DecoderException;
}
