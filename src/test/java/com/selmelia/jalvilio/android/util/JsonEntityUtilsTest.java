/*
 * Builds sign-up replies as JSON strings, with passwords encrypted by SecurityUtils.encrypt under
 * KEY, and passes the parsed object to JsonEntityUtils.register. The tests check the sequence,
 * password and moreUserList entries of the returned map. The expected plain passwords only come
 * back if register decrypts with this same key.
 */
package com.selmelia.jalvilio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.selmelia.jalvilio.android.entity.SelectUserDto;
import com.selmelia.jalvilio.android.enums.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * The sign-up reply as SignUpCaptchaActivity reads it through JsonEntityUtils.register: the new
 * identity (account number and encrypted password) and the other identities under moreUserList.
 * JsonEntityUtils is reached by reflection, so the test is skipped while it is out of the build.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonEntityUtilsTest {

    /**
     * Encrypts the passwords put into the replies; the decrypted values the tests expect depend on
     * it.
     */
    private static final String KEY = "AES_KEY_PLACEHOLDER";

    @Test
    @SuppressWarnings("unchecked")
    public void registerReplyGivesTheNewIdentityAndTheOthersWithPlainPasswords() throws Exception {
        // The first entry has an encrypted password and ownerType 2. The second has a password
        // that is not encrypted and ownerType 3.
        String reply = "{\"success\":\"1\",\"sequence\":100301,\"password\":\"" + SecurityUtils.encrypt("pw-new", KEY) + "\","
                + "\"moreUserList\":["
                + "{\"sequence\":100201,\"password\":\"" + SecurityUtils.encrypt("pw-t", KEY) + "\",\"ownerType\":2,"
                + "\"realName\":\"王老师\",\"userId\":\"u-t\",\"passwordSet\":1},"
                + "{\"sequence\":100202,\"password\":\"not encrypted\",\"ownerType\":3,\"realName\":\"王家长\",\"userId\":\"u-p\"}]}";

        Map<String, Object> map = register(reply);

        // The sequence stays a number: 100301 comes back as an Integer.
        assertEquals(100301, map.get("sequence"));
        assertEquals("pw-new", map.get("password"));
        List<SelectUserDto> others = (List<SelectUserDto>) map.get("moreUserList");
        assertEquals(2, others.size());
        assertEquals("pw-t", others.get(0).getPassword());
        // ownerType 2 maps to TEACHER and 3 to PARENT.
        assertEquals(UserType.TEACHER, others.get(0).getUserType());
        assertEquals(UserType.PARENT, others.get(1).getUserType());
        // A password that does not decrypt comes back as an empty string.
        assertEquals("", others.get(1).getPassword());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registerReplyWithoutOthersHasAnEmptyList() throws Exception {
        // A reply with neither a password nor moreUserList must give an empty password and an
        // empty, non-null list.
        Map<String, Object> map = register("{\"success\":\"1\",\"sequence\":0}");

        assertEquals(0, map.get("sequence"));
        assertEquals("", map.get("password"));
        assertTrue(((List<SelectUserDto>) map.get("moreUserList")).isEmpty());
    }

    private static Map<String, Object> register(String reply) {
        // The reply string is parsed with fastjson before being passed on, as the app does with
        // the server's body.
        return com.selmelia.jalvilio.android.util.JsonEntityUtils.register(JSON.parseObject(reply));
    }
}
