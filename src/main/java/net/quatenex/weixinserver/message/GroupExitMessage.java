/*
 * Carries a group id and a member id as two fixed 32-byte fields, written by getBytes and read
 * back in the same order by valueOf.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 退出群(或将成员移出群)
 *
 * Layout: 32-byte groupId, then the 32-byte userId of the member who leaves; the reply is
 * GroupExitRespMessage.
 */
public class GroupExitMessage extends AbstractMessage {

    private String groupId;// 群ID
    private String userId;// 退出群的用户id

    public GroupExitMessage() {
    }

    /**
     * fromBytes builds through the no-argument constructor; this one builds a message to send.
     */
    public GroupExitMessage(String groupId, String userId) {
        this.groupId = groupId;
        this.userId = userId;
    }

    @Override
    public int getCommand() {
        return 5377;
    }

    @Override
    public byte[] getBytes() {
        ByteBuffer buf = ByteBuffer.allocate(32 + 32);
        buf.put(groupId.getBytes(StandardCharsets.UTF_8));
        buf.put(userId.getBytes(StandardCharsets.UTF_8));
        // Flipping before the copy makes the array hold exactly the bytes written, at most 64.
        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buf = ByteBuffer.wrap(body);
        byte[] bs = new byte[32];
        // The first 32 bytes are the group id and the next 32 the member id, matching the order
        // getBytes writes them.
        buf.get(bs);
        this.groupId = new String(bs, StandardCharsets.UTF_8);
        buf.get(bs);
        this.userId = new String(bs, StandardCharsets.UTF_8);
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }
}
