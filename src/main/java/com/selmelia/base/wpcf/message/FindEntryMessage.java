/*
 * Builds and parses a lookup request made of a user name, a signature and a timestamp.
 * generateUserSign makes the signature by hashing the name, a password derived from name plus
 * timestamp, and the timestamp, placed between four fixed separator constants. The caller must
 * store that result with setUserSigh before encoding. retBody writes a length-prefixed signature,
 * a length-prefixed GBK name and the bare timestamp, and decodeBody reads them back in the same
 * order.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.core.WPCFPConstants;
import com.selmelia.base.wpcf.exception.DecoderException;
import com.selmelia.base.wpcf.util.MD5;
import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.Tools;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 域名查询类型
 */
public class FindEntryMessage extends AbstractMessage{

    private static final long serialVersionUID = -1513487805134573806L;
    private int userSignLength;
    private byte[] userSigh;
    private int userNameLength;
    private String userName;
    private String timestamp;

    public int getUserSignLength(){
        return userSignLength;
    }

    public void setUserSignLength(int userSignLength){
        this.userSignLength = userSignLength;
    }

    public byte[] getUserSigh(){
        return userSigh;
    }

    public void setUserSigh(byte[] userSigh){
        this.userSigh = userSigh;
    }

    public int getUserNameLength(){
        return userNameLength;
    }

    public void setUserNameLength(int userNameLength){
        this.userNameLength = userNameLength;
    }

    public String getUserName(){
        return userName;
    }

    public void setUserName(String userName){
        this.userName = userName;
    }

    public String getTimestamp(){
        return timestamp;
    }

    public void setTimestamp(String timestamp){
        this.timestamp = timestamp;
    }

    /**
     * 生成用户签名：md5(用户名+密码+时间戳)，其中密码为用户名+时间戳
     */
    public byte[] generateUserSign(){
        // The password is derived rather than supplied: name "u1" with timestamp T gives the
        // password "u1" followed by T.
        String password = userName + timestamp;
        ByteBuffer bb = ByteBuffer.allocate(200);
        // Hash input is FIRST, name, SECOND, password, THIRD, timestamp, FOURTH. String.getBytes()
        // here uses the platform default charset, not GBK.
        bb.put(WPCFPConstants.FIRST);
        bb.put(userName.getBytes());
        bb.put(WPCFPConstants.SECOND);
        bb.put(password.getBytes());
        bb.put(WPCFPConstants.THIRD);
        bb.put(timestamp.getBytes());
        bb.put(WPCFPConstants.FOURTH);
        // The position counts the bytes written, and rewinding to zero lets all of them be copied
        // into the hash input.
        int md5Len = bb.position();
        byte[] as = new byte[md5Len];
        ((Buffer) bb).position(0);
        bb.get(as, 0, as.length);
        return MD5.getHash(as);
    }

    public String toString(){
        return "FindEntry" + "\t" + Tools.toHexString(getSequence()) + "\t" + userName + "\t" + timestamp;
    }

    protected int retCommand(){
        return 16;
    }

    protected byte[] retBody(){
        ByteBuffer bb = ByteBuffer.allocate(200);
        // Needs userSigh to be set already, because generateUserSign does not store its result.
        bb.put((byte) getUserSigh().length);
        bb.put(getUserSigh());
        byte[] userName = StringUtils.getBytes(getUserName(),"GBK");
        bb.put((byte) userName.length);
        bb.put(userName);
        // The timestamp has no length prefix and decodeBody reads exactly 14 bytes, so it must
        // encode to 14 bytes. Example: a 16-byte signature, name "u1" and the timestamp give
        // 1+16+1+2+14 = 34 bytes.
        bb.put(StringUtils.getBytes(getTimestamp(),"GBK"));
        byte[] msg = new byte[bb.position()];
        ((Buffer) bb).flip();
        bb.get(msg);
        ((Buffer) bb).clear();
        return msg;
    }

    protected void decodeBody(byte[] bodyBytes) throws DecoderException{
        ByteBuffer bb = ByteBuffer.wrap(bodyBytes);
        // Length bytes are read as signed values, and each field follows directly after the
        // previous one.
        int userSignLength = bb.get();
        byte[] body = new byte[userSignLength];
        bb.get(body);
        setUserSigh(body);
        int userNameLength = bb.get();
        body = new byte[userNameLength];
        bb.get(body);
        setUserName(Tools.trim(body));
        // Reads a fixed 14-byte timestamp, matching the unprefixed field that retBody writes.
        body = new byte[14];
        bb.get(body);
        setTimestamp(new String(Tools.trim(body)));
        ((Buffer) bb).clear();
    }
}
