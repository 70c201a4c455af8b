/*
 * Carries a reply to a friend request as a fixed-width body. getBytes packs both ids and the code,
 * and valueOf reads them back in the same order.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 处理好友请求
 *
 * Layout: 32-byte userId (the user who handles the request), 32-byte fromUserId (the user who
 * asked), then the 4-byte handle code (see FriendRequestStateType, e.g. AGREE 3).
 */
public class FromHandleFriendRequestMessage extends AbstractMessage {

    private String userId;
    private String fromUserId;
    private int handleCode;

    public FromHandleFriendRequestMessage() {
    }

    @Override
    public int getCommand() {
        return 8192;
    }

    @Override
    public byte[] getBytes() {
        // 68 bytes: room for two 32-byte ids and one int.
        ByteBuffer buf = ByteBuffer.allocate(32 + 32 + 4);
        buf.put(userId.getBytes(StandardCharsets.UTF_8));
        buf.put(fromUserId.getBytes(StandardCharsets.UTF_8));
        buf.putInt(handleCode);
        // flip, then copying what remains, returns only the bytes actually written; the int goes
        // out big-endian, ByteBuffer's default order.
        buf.flip();
        byte[] bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buf = ByteBuffer.wrap(body);
        byte[] bs = new byte[32];
        // One buffer is reused for both ids, because each String copies the bytes it is built
        // from.
        buf.get(bs);
        this.userId = new String(bs, StandardCharsets.UTF_8);
        buf.get(bs);
        this.fromUserId = new String(bs, StandardCharsets.UTF_8);
        // Reads the four bytes after the second id, so the body must hold at least 68 bytes.
        this.handleCode = buf.getInt();
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getHandleCode() {
        return handleCode;
    }

    public void setHandleCode(int handleCode) {
        this.handleCode = handleCode;
    }
}
