/*
 * Encodes and decodes the reply to a group rename: a one-byte success flag followed by the group's
 * id as UTF-8.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 修改群名称的响应
 *
 * Layout: a 1-byte success flag (1 true), then the 32-byte groupId.
 */
public class GroupNameModifyRespMessage extends AbstractMessage {

    private boolean success;// 修改是否成功
    private String groupId;// 群ID

    public GroupNameModifyRespMessage() {
    }

    public GroupNameModifyRespMessage(boolean success, String groupId) {
        this.success = success;
        this.groupId = groupId;
    }

    @Override
    public int getCommand() {
        return -2147467198;
    }

    @Override
    public byte[] getBytes() {
        ByteBuffer buf = ByteBuffer.allocate(1 + 32);
        buf.put(success ? (byte) 1 : (byte) 0);
        buf.put(groupId.getBytes(StandardCharsets.UTF_8));
        // flip and the copy keep only what was written, so an id shorter than 32 UTF-8 bytes gives
        // a shorter body, and one longer than 32 throws BufferOverflowException at the put above.
        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buf = ByteBuffer.wrap(body);
        // Only the byte 1 counts as success; valueOf always reads 32 id bytes, so a body under 33
        // bytes throws BufferUnderflowException.
        this.success = buf.get() == 1;
        byte[] bs = new byte[32];
        buf.get(bs);
        this.groupId = new String(bs, StandardCharsets.UTF_8);
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getGroupId() {
        return groupId;
    }
}
