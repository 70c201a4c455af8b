/*
 * Checks the encoded format RemoteCallUtils uses for remote calls: the first 32 characters are the
 * hex MD5 of MD5(s) + s, and the rest is the encoded body. The tests check the round trip, the
 * check prefix, and that decode reads only the body.
 */
package com.selmelia.jalvilio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The OA server's wire format: a 32-character check, MD5(MD5(s) + s), followed by the
 * zip-encoded text; decoding skips the check and unzips the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCallUtilsTest {

    /**
     * The text mixes non-ASCII characters with '&', so the round trip has to keep both.
     */
    private static final String REQUEST = "{\"params\":{\"userId\":\"u1\",\"title\":\"期末考试安排 & 通知\"}}";

    @Test
    public void encodeThenDecodeGivesTheTextBack() {
        String encoded = RemoteCallUtils.encode(REQUEST);

        assertEquals(SecurityUtils.encodeByMD5(SecurityUtils.encodeByMD5(REQUEST) + REQUEST), encoded.substring(0, 32));
        // The body must differ from the plain text, so the text is really transformed.
        assertNotEquals(REQUEST, encoded.substring(32));
        assertEquals(REQUEST, RemoteCallUtils.decode(encoded));
    }

    @Test
    public void decodeIgnoresTheCheckButNotTheBody() {
        String body = RemoteCallUtils.encode(REQUEST).substring(32);

        // Any 32 characters in place of the check still decode, so decode does not verify it.
        assertEquals(REQUEST, RemoteCallUtils.decode("00000000000000000000000000000000" + body));
        // A body that is not in the encoded form decodes to null.
        assertNull(RemoteCallUtils.decode("00000000000000000000000000000000" + "not zipped"));
    }
}
