/*
 * Lookup reply holding a status and an optional address. retBody writes a status byte, then a
 * length byte and the GBK address, or a zero length when the address is null. decodeBody reads
 * both bytes and reads the address only when its length is positive. Command -2147483632 is the
 * request code 16 with the sign bit set.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.Tools;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 域名查询响应类型
 */
public class FindEntryRespMessage extends AbstractMessage{

    private static final long serialVersionUID = -6454890626159901424L;
    private int status;
    private int addressLength;
    private String address;

    public void setStatus(int status){
        this.status = status;
    }

    public int getStatus(){
        return status;
    }

    public int getAddressLength(){
        return addressLength;
    }

    public void setAddressLength(int addressLength){
        this.addressLength = addressLength;
    }

    public String getAddress(){
        return address;
    }

    public void setAddress(String address){
        this.address = address;
    }

    public String toString(){
        return "FindEntryResp" + "\t" + Tools.toHexString(getSequence()) + "\t" + status + "\t" + address;
    }

    protected int retCommand(){
        return -2147483632;
    }

    protected byte[] retBody(){
        ByteBuffer bb = ByteBuffer.allocate(200);
        // Only the low 8 bits of status are sent, and decodeBody sign-extends them, so a status of
        // 200 comes back as -56.
        bb.put((byte) status);
        if(address != null){
            byte[] addressBytes = StringUtils.getBytes(address,"GBK");
            bb.put((byte) addressBytes.length);
            bb.put(addressBytes);
        }else{
            // A zero length stands for no address. Example: a 9-byte address gives 1+1+9 = 11
            // bytes, and a null address gives 2.
            bb.put((byte) 0);
        }
        byte[] msg = new byte[bb.position()];
        ((Buffer) bb).flip();
        bb.get(msg);
        ((Buffer) bb).clear();
        return msg;
    }

    protected void decodeBody(byte[] bodyBytes){
        ByteBuffer bb = ByteBuffer.wrap(bodyBytes);
        status = bb.get();
        addressLength = bb.get();
        // With a zero length the address stays as it was, which is null on a fresh instance.
        if(addressLength > 0){
            byte[] body = new byte[addressLength];
            bb.get(body);
            setAddress(Tools.trim(body));
        }
        ((Buffer) bb).clear();
    }
}
