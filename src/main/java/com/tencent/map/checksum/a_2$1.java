/*
 * Checks a token against a key string in two stages. First, seven fixed token positions must equal
 * characters of i.a, chosen by index expressions over the key's length-and-sum hash. Then token
 * positions 0 and 1 must encode the low ten bits of a table checksum over the key, five bits each.
 */
package com.tencent.map.checksum;

class a_2$1 {
    final a_2 outer;

    a_2$1(a_2 outer) {
        this.outer = outer;
    }

    public boolean a(String sn, String token) {
        int hash = a_2.access$13200(outer, sn);
        // characters derived from the key hash must match
        if (!(token.charAt(4) == i.a.charAt((hash * 9 + 10) / 3 + 36 & 0x1f)
                && token.charAt(7) == i.a.charAt((hash * 5 + 11) / 5 & 0x1f)
                && token.charAt(12) == i.a.charAt((hash + 10) / 3 << 3 & 0x1f)
                && token.charAt(14) == i.a.charAt((hash * 3 + 19) / 9 & 0x1f)
                && token.charAt(19) == i.a.charAt((hash * 3 + 39) / 8 & 0x1f)
                && token.charAt(21) == i.a.charAt((hash / 23 + 67) / 7 & 0x1f)
                && token.charAt(26) == i.a.charAt(((hash + 23) / 6 + 3) * 7 & 0x1f))) {
            return false;
        }
        // checksum over the key, encoded in token characters 0 and 1
        int crc = 0;
        for (int index = 0; index < sn.length(); index++) {
            // Each step indexes i.b with the low byte of the running value XOR the character code,
            // then folds in the running value's next byte.
            crc = i.b[(crc ^ i.a(sn.charAt(index))) & 0xff] ^ (crc >> 8 & 0xff);
        }
        return token.charAt(0) == i.a.charAt(crc & 0x1f) && token.charAt(1) == i.a.charAt(crc >> 5 & 0x1f);
    }
}
