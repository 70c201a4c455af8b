/*
 * Converts text to and from a compact transport form. zipEncode gzips the UTF-8 bytes and
 * Base64-encodes them on one line, and unzipDecode reverses both steps, so a value from zipEncode
 * comes back unchanged.
 */
package com.selmelia.jalvilio.android.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 办公接口的压缩编码：UTF-8 文本经 GZIP 压缩后转成不换行的 Base64 文本，及其逆过程。
 */
public abstract class ZipUtils {

    /**
     * 压缩并编码，null 返回 null
     */
    public static String zipEncode(String str) {
        if (str == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes(StandardCharsets.UTF_8));
            // Closing finishes the gzip stream and writes its trailer; reading the buffer before
            // this point would give truncated data.
            gzip.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解码并解压；null、空串或无法解码时返回 null
     */
    public static String unzipDecode(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            // DEFAULT decoding also accepts line-wrapped Base64. Bad Base64 throws
            // IllegalArgumentException and non-gzip data throws IOException, and the catch below
            // handles both.
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // GZIPInputStream returns -1 at the end of the data, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
