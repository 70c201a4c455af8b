/*
 * Turns a command code and body bytes into a message object. A static table maps each known
 * command to a prototype instance. decode looks up the prototype, creates a fresh object of the
 * same class and lets it parse the bytes, so the shared prototypes never hold decoded data.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.exception.DecoderException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息编/解码器
 */
public class MessageCodec{

    /**
     * For the classes shown, each key equals that class's retCommand, and a response key is its
     * request key plus the sign bit. The static block fills the map once, and decode only reads
     * it.
     */
    public static final Map<Integer,AbstractMessage> messageInstancesMap = new HashMap<Integer,AbstractMessage>();

    private static final Logger logger = LoggerFactory.getLogger(MessageCodec.class);

    static{
        messageInstancesMap.put(3,new ActiveMessage());
        messageInstancesMap.put(-2147483645,new ActiveRespMessage());
        messageInstancesMap.put(16,new FindEntryMessage());
        messageInstancesMap.put(-2147483632,new FindEntryRespMessage());
        messageInstancesMap.put(5,new ForwardMessage());
        messageInstancesMap.put(-2147483643,new ForwardRespMessage());
        messageInstancesMap.put(1,new LoginMessage());
        messageInstancesMap.put(-2147483647,new LoginRespMessage());
        messageInstancesMap.put(2,new QuitMessage());
        messageInstancesMap.put(-2147483646,new QuitRespMessage());
        messageInstancesMap.put(6,new RemoveDistMapKeyMessage());
        messageInstancesMap.put(-2147483642,new RemoveDistMapKeyRespMessage());
    }

    /**
     * @param command
     *            命令字
     * @param bytes
     *            二进制对象字节
     */
    public static AbstractMessage decode(int command,byte[] bytes) throws DecoderException{
        try{
            AbstractMessage m = messageInstancesMap.get(command);
            if(m != null){
                // Reflection needs a public no-argument constructor. Each call decodes into its
                // own new object, so calls never share a decoded message.
                AbstractMessage message = m.getClass().newInstance();
                message.decode(bytes);
                return message;
            }
        }catch(DecoderException e){
            // A decoding failure is wrapped again and rethrown to the caller.
            throw new DecoderException(e);
        }catch(Exception e){
            // Any other exception, such as a reflection error, is logged and the method falls
            // through to null, the same result as an unknown command.
            logger.error(e.getMessage(),e);
        }
        return null;
    }
}
