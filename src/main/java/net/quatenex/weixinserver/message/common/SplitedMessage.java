/*
 * Carries one slice of a larger message body together with the original command, the total number
 * of slices and this slice's zero-based index, so the receiver can put the slices back in order.
 * getBytes and valueOf mirror each other: four big-endian ints, then the slice bytes.
 */
package net.quatenex.weixinserver.message.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.util.CommandConstants;

/**
 * 大数据包拆开后的一部分(TOK_SPLITED), made by AbstractMessage.splitBigMessage.
 *
 * Layout: the original command, the part count and this part's index (4-byte ints each), then a
 * 4-byte length and that many bytes of the original body.
 */
public class SplitedMessage extends AbstractMessage {

    private int msgCommand;// 原消息的命令
    private int partCount;// 拆分的总份数
    private int partIndex;// 本部分的序号, 从0开始
    private byte[] partBytes;// 本部分的正文

    public SplitedMessage() {
    }

    public SplitedMessage(int msgCommand, int partCount, int partIndex, byte[] partBytes) {
        this.msgCommand = msgCommand;
        this.partCount = partCount;
        this.partIndex = partIndex;
        this.partBytes = partBytes;
    }

    @Override
    public int getCommand() {
        return CommandConstants.TOK_SPLITED;
    }

    @Override
    public byte[] getBytes() {
        // 16 covers the four int fields, so a 10-byte slice gives a 26-byte body.
        ByteBuffer buf = ByteBuffer.allocate(16 + partBytes.length);
        buf.putInt(msgCommand);
        buf.putInt(partCount);
        buf.putInt(partIndex);
        buf.putInt(partBytes.length);
        buf.put(partBytes);
        return buf.array();
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buf = ByteBuffer.wrap(body);
        this.msgCommand = buf.getInt();
        this.partCount = buf.getInt();
        this.partIndex = buf.getInt();
        int length = buf.getInt();
        // The declared length is checked against the bytes left before allocating, so a negative
        // or oversized value fails at once instead of reading past the body; any bytes after the
        // slice are ignored.
        if (length < 0 || length > buf.remaining()) {
            throw new BufferUnderflowException();
        }
        this.partBytes = new byte[length];
        buf.get(this.partBytes);
        return this;
    }

    public int getMsgCommand() {
        return msgCommand;
    }

    public int getPartCount() {
        return partCount;
    }

    public int getPartIndex() {
        return partIndex;
    }

    public byte[] getPartBytes() {
        return partBytes;
    }
}
