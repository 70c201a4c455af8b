/*
 * Builds and parses a login request in one of two modes chosen by loginType. Type 1 sends a
 * signature; any other value sends a GBK token in the same length-prefixed slot. generateUserSign
 * makes the signature by hashing the user name, a caller-supplied password and the timestamp
 * between four fixed separators, and the caller stores it with setUserSigh. retBody writes the
 * type, the credential, the length-prefixed name, a bare 14-byte timestamp and the length-prefixed
 * extended information. decodeBody reads them back in that order.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.core.WPCFPConstants;
import com.selmelia.base.wpcf.exception.DecoderException;
import com.selmelia.base.wpcf.util.MD5;
import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.Tools;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LoginMessage extends AbstractMessage{

    private static final long serialVersionUID = 3863654047762745040L;
    private int loginType = 1; // 登录类型：1-默认，签名登录；其他-通过token参数登录
    private int userSignLength;
    private byte[] userSigh; // 签名：md5(用户名+密码+时间戳)
    private int userNameLength;
    private String userName; // 域用户名
    private String timestamp;
    private byte[] extendedInformation; // 扩展信息
    private String token; // 登录令牌

    public String getToken(){
        return token;
    }

    public void setToken(String token){
        this.token = token;
    }

    public int getLoginType(){
        return loginType;
    }

    public void setLoginType(int loginType){
        this.loginType = loginType;
    }

    public byte[] getExtendedInformation(){
        return extendedInformation;
    }

    public void setExtendedInformation(byte[] extendedInformation){
        this.extendedInformation = extendedInformation;
    }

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
     * 生成用户签名：md5(用户名+密码+时间戳)
     * 
     * @param password
     *            密码
     * @return byte[]，密码为null时返回null
     */
    public byte[] generateUserSign(String password){
        // A null password returns null without hashing. In type 1, retBody needs a non-null
        // signature.
        if(password == null) return null;
        ByteBuffer bb = ByteBuffer.allocate(200);
        // Hash input is FIRST, name, SECOND, password, THIRD, timestamp, FOURTH. String.getBytes()
        // encodes with the platform default charset rather than GBK.
        bb.put(WPCFPConstants.FIRST);
        bb.put(userName.getBytes());
        bb.put(WPCFPConstants.SECOND);
        bb.put(password.getBytes());
        bb.put(WPCFPConstants.THIRD);
        bb.put(timestamp.getBytes());
        bb.put(WPCFPConstants.FOURTH);
        // The position counts the bytes written, and rewinding to zero copies all of them into the
        // hash input.
        int md5Len = bb.position();
        byte[] as = new byte[md5Len];
        ((Buffer) bb).position(0);
        bb.get(as, 0, as.length);
        return MD5.getHash(as);
    }

    public String toString(){
        return "Login" + "\t" + Tools.toHexString(getSequence()) + "\t" + userName + "\t" + timestamp;
    }

    protected int retCommand(){
        return 1;
    }

    protected byte[] retBody(){
        ByteBuffer bb = ByteBuffer.allocate(200);
        // The type goes first because decodeBody needs it to tell a signature from a token.
        bb.put((byte) getLoginType());
        if(1 == getLoginType()){
            bb.put((byte) getUserSigh().length);
            bb.put(getUserSigh());
        }else{
            // Any type other than 1 reuses the credential slot for the token.
            byte[] tokenBytes = StringUtils.getBytes(getToken(),"GBK");
            bb.put((byte) tokenBytes.length);
            bb.put(tokenBytes);
        }
        byte[] userName = StringUtils.getBytes(getUserName(),"GBK");
        bb.put((byte) userName.length);
        bb.put(userName);
        // No length prefix: decodeBody reads exactly 14 bytes here, so the timestamp must encode
        // to 14 bytes for the extended-information length to line up.
        bb.put(StringUtils.getBytes(getTimestamp(),"GBK"));
        // Null extended information is sent as a zero length.
        if(getExtendedInformation() == null){
            bb.put((byte) 0);
        }else{
            bb.put((byte) getExtendedInformation().length);
            if(getExtendedInformation().length > 0){
                bb.put(getExtendedInformation());
            }
        }
        // Example: type 1, a 16-byte signature, name "u1", a 14-byte timestamp and no extended
        // information give 1+1+16+1+2+14+1 = 36 bytes.
        byte[] msg = new byte[bb.position()];
        ((Buffer) bb).flip();
        bb.get(msg);
        ((Buffer) bb).clear();
        return msg;
    }

    protected void decodeBody(byte[] bodyBytes) throws DecoderException{
        ByteBuffer bb = ByteBuffer.wrap(bodyBytes);
        setLoginType(bb.get());
        // The credential is read the same way in both modes; only how it is stored differs.
        int userSignLength = bb.get();
        byte body[] = new byte[userSignLength];
        bb.get(body);
        // The signed type byte read above decides whether these bytes are a signature or a token.
        if(1 == getLoginType()){
            setUserSigh(body);
        }else{
            setToken(StringUtils.newString(body,"GBK"));
        }
        int userNameLength = (int) bb.get();
        body = new byte[userNameLength];
        bb.get(body);
        setUserName(Tools.trim(body));
        body = new byte[14];
        bb.get(body);
        setTimestamp(new String(Tools.trim(body)));
        // A zero or negative length leaves extendedInformation unchanged, which is null on a fresh
        // instance.
        int attachmentLength = (int) bb.get();
        if(attachmentLength > 0){
            body = new byte[attachmentLength];
            bb.get(body);
            setExtendedInformation(body);
        }
        ((Buffer) bb).clear();
    }
}
