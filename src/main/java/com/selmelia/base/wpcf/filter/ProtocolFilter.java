/*
 * Frames a MINA byte stream into wpcf packets and back. The decoder peeks at the start flag and
 * the length field without moving the buffer position, and waits until the whole packet has
 * arrived. It then copies the packet out and picks the message class by its command: commands
 * known to MessageCodec decode to their own types, and all others become CommonMessage. The
 * encoder sends the output of AbstractMessage.encode() with its first byte replaced by this
 * filter's start flag.
 */
package com.selmelia.base.wpcf.filter;

import com.selmelia.base.wpcf.core.WPCFPConstants;
import com.selmelia.base.wpcf.exception.DecoderException;
import com.selmelia.base.wpcf.exception.EncoderException;
import com.selmelia.base.wpcf.message.AbstractMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.MessageCodec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 协议编解码过滤器：按包头（起始标志 + 包长度）拆包，系统命令由 MessageCodec 解出对应消息，
 * 其余（应用命令）解为 CommonMessage；发送时把 AbstractMessage 编码为数据包。
 */
public class ProtocolFilter extends ProtocolCodecFilter {

    /** 包长度上限：包头 + 最大包长 + 用户名等附加字段 */
    private static final int MAX_PACKAGE_LENGTH = WPCFPConstants.PK_HEAD_LENGTH + WPCFPConstants.MAX_PACKAGE_SIZE + 1024;

    public ProtocolFilter(byte startFlag) {
        super(new Encoder(startFlag), new Decoder(startFlag));
    }

    private static class Encoder extends ProtocolEncoderAdapter {
        private final byte startFlag;

        Encoder(byte startFlag) {
            this.startFlag = startFlag;
        }

        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
            if (!(message instanceof AbstractMessage)) {
                throw new EncoderException("not a wpcf message: " + message);
            }
            byte[] bytes = ((AbstractMessage) message).encode();
            // encode() always writes WPCFPConstants.PK_START_FLAG; this puts the flag given to the
            // filter in its place.
            bytes[0] = startFlag;
            out.write(IoBuffer.wrap(bytes));
        }
    }

    private static class Decoder extends CumulativeProtocolDecoder {
        private final byte startFlag;

        Decoder(byte startFlag) {
            this.startFlag = startFlag;
        }

        @Override
        protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
            // Five bytes hold the start flag and the length field; with fewer, returning false
            // leaves the bytes for the next read.
            if (in.remaining() < 5) {
                return false;
            }
            int start = in.position();
            if (in.get(start) != startFlag) {
                throw new DecoderException("bad start flag: " + in.get(start));
            }
            // Absolute reads, in IoBuffer's default big-endian order as AbstractMessage writes,
            // leave the position at the packet start, so returning false below keeps the partial
            // packet intact.
            int length = in.getInt(start + 1);
            if (length < WPCFPConstants.PK_HEAD_LENGTH || length > MAX_PACKAGE_LENGTH) {
                throw new DecoderException("bad package length: " + length);
            }
            if (in.remaining() < length) {
                return false;
            }
            byte[] bytes = new byte[length];
            // Only this relative read consumes the packet; returning true then lets the decoder
            // try the next packet in the buffer.
            in.get(bytes);
            // The command follows the flag and the length at offset 5, which lies inside the
            // packet because its length is at least the header length.
            int command = in.getInt(start + 5);

            AbstractMessage message;
            if (MessageCodec.messageInstancesMap.containsKey(command)) {
                message = MessageCodec.decode(command, bytes);
                if (message == null) {
                    throw new DecoderException("can not decode command " + command);
                }
            } else {
                message = new CommonMessage();
                message.decode(bytes);
            }
            out.write(message);
            return true;
        }
    }
}
