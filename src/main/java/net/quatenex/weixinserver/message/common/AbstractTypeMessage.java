package net.quatenex.weixinserver.message.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 带结果类型的消息(响应包的结果码, 可附带JSON)
 *
 * Layout: a 4-byte type, then a 4-byte length and that many UTF-8 bytes of JSON; a null or empty
 * JSON writes length 0. A body of only the type is read as a type with no JSON.
 */
public abstract class AbstractTypeMessage extends AbstractMessage {

    private int type;
    private String json;

    public AbstractTypeMessage() {
    }

    public AbstractTypeMessage(int type) {
        this.type = type;
    }

    public AbstractTypeMessage(int type, String json) {
        this.type = type;
        this.json = json;
    }

    @Override
    public byte[] getBytes() {
        byte[] jsonBytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocate(4 + 4 + jsonBytes.length);
        buf.putInt(type);
        buf.putInt(jsonBytes.length);
        buf.put(jsonBytes);
        return buf.array();
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buf = ByteBuffer.wrap(body);
        this.type = buf.getInt();
        if (buf.remaining() >= 4) {
            int length = buf.getInt();
            if (length < 0 || length > buf.remaining()) {
                throw new BufferUnderflowException();
            }
            if (length > 0) {
                byte[] bs = new byte[length];
                buf.get(bs);
                this.json = new String(bs, StandardCharsets.UTF_8);
            }
        }
        return this;
    }

    /**
     * 结果类型, 取值见各子类的TYPE_常量
     */
    public int getType() {
        return type;
    }

    public String getJson() {
        return json;
    }
}
