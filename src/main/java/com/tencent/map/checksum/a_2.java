package com.tencent.map.checksum;

public final class a_2 {

    private static a_2 a = null;

    private a_2() {
    }

    // hash of the key: its length mixed with the sum of its character codes
    static int access$13200(a_2 verifier, String sn) {
        int length = sn.length();
        int charSum = 0;
        for (int index = 0; index < length; index++) {
            charSum += i.a(sn.charAt(index));
        }
        return (length << 7) + length ^ charSum;
    }

    public synchronized static a_2 a() {
        if (a == null) {
            a = new a_2();
        }
        return a;
    }

    public final boolean a(String sn, String token) {
        if (i.a(sn) && i.b(token) && new a_2$1(this).a(sn, token)) {
            // checksum over the first 27 token characters, encoded in characters 27 and 28
            int crc = 0;
            for (int index = 0; index < 27; index++) {
                crc = i.b[(crc ^ i.a(token.charAt(index))) & 0xff] ^ (crc >> 8 & 0xff);
            }
            if (token.charAt(27) == i.a.charAt(crc & 0x1f) && token.charAt(28) == i.a.charAt(crc >> 5 & 0x1f)) {
                return true;
            }
        }
        return false;
    }
}
