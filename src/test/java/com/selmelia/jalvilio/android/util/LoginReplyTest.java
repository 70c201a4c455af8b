/*
 * Builds a LoginModel by class name via reflection, pointing it at the local form server through
 * WebsiteConfig, and calls login() on the test thread; its Results comes back directly. Each test
 * sets the reply first, and afterwards checks the Results and, for the first test, the credentials
 * found in server.received. Passwords in replies are encrypted under KEY, and the sent password is
 * decrypted with it.
 */
package com.selmelia.jalvilio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.SelectUserDto;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The login reply as LoginModel (first commit) reads it, posted through HttpUtils to a local server
 * on 127.0.0.1: the credentials it sends, a reply with several identities (moreUserList), one with a
 * single identity and a refusal. LoginModel is reached by reflection, so the test is skipped until
 * it is in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginReplyTest {

    /**
     * Loaded with Class.forName, so a rename of the model has to be made here too.
     */
    private static final String MODEL = "com.selmelia.jalvilio.android.model.LoginModel";
    /**
     * Encrypts the passwords in the replies and decrypts the posted enpwd; the model's key has to
     * match it.
     */
    private static final String KEY = "AES_KEY_PLACEHOLDER";

    @Rule
    public final LocalFormServer server = new LocalFormServer();

    @Test
    @SuppressWarnings("unchecked")
    public void severalIdentitiesComeBackAsAListWithPlainPasswords() throws Exception {
        // userNum 2 with a moreUserList makes getObject a list of SelectUserDto.
        server.reply = "{\"success\":\"1\",\"userNum\":2,\"moreUserList\":["
                + identity(100201, "p-teacher", 2, "王老师", "u-t") + ","
                + identity(100202, "p-parent", 3, "王家长", "u-p") + "]}";

        Results results = login("13800000000", "secret1");

        assertTrue(results.isSuccess());
        List<SelectUserDto> users = (List<SelectUserDto>) results.getObject();
        assertEquals(2, users.size());
        assertEquals(100201, users.get(0).getSequence());
        assertEquals("p-teacher", users.get(0).getPassword());
        assertEquals("王家长", users.get(1).getRealName());
        assertEquals("u-p", users.get(1).getUserId());
        // The account is posted as is, while the password travels only encrypted in enpwd.
        assertEquals("13800000000", server.received.get("userName"));
        assertEquals("secret1", SecurityUtils.decrypt(server.received.get("enpwd"), KEY));
        // auth is the MD5 of the account, the password and a fixed suffix, concatenated in that
        // order.
        assertEquals(SecurityUtils.encodeByMD5("13800000000secret1SALT_PLACEHOLDER"), server.received.get("auth"));
    }

    @Test
    public void oneIdentityLogsInAndGivesItsPasswordBack() throws Exception {
        // With one identity, getObject is the password decrypted from the reply.
        server.reply = "{\"success\":\"1\",\"userNum\":1,\"userId\":\"u-t\",\"userName\":\"100201\",\"ownerType\":\"2\","
                + "\"ticket\":\"tk\",\"password\":\"" + SecurityUtils.encrypt("secret1", KEY) + "\",\"nickName\":\"王老师\"}";

        Results results = login("100201", "secret1");

        assertTrue(results.isSuccess());
        assertEquals("secret1", results.getObject());
    }

    @Test
    public void refusalShowsTheTextAfterTheCode() throws Exception {
        // The message has a code, a colon and text; only the text after the colon must reach
        // getMessage.
        server.reply = "{\"success\":\"0\",\"message\":\"E1002:用户名或密码错误\"}";

        Results results = login("100201", "wrong");

        assertFalse(results.isSuccess());
        assertEquals("用户名或密码错误", results.getMessage());
    }

    // ---------------------------------------------------------------- helpers


    private static String identity(int sequence, String password, int ownerType, String realName, String userId)
            throws Exception {
        // One moreUserList entry, with its password encrypted under KEY.
        return "{\"sequence\":" + sequence + ",\"password\":\"" + SecurityUtils.encrypt(password, KEY)
                + "\",\"passwordSet\":1,\"ownerType\":" + ownerType + ",\"realName\":\"" + realName
                + "\",\"userId\":\"" + userId + "\",\"avatarUrl\":\"\",\"isSync\":0}";
    }

    private Results login(String username, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WebsiteConfig websiteConfig = new WebsiteConfig();
        // The base URL has no path.
        websiteConfig.setEtohUrl(server.url(""));
        LoginUser loginUser = new LoginUser(username, password);
        Object model = Class.forName(MODEL)
                .getConstructor(Context.class, WebsiteConfig.class, LoginUser.class, boolean.class, boolean.class, Handler.class)
                .newInstance(context, websiteConfig, loginUser, false, true, new Handler(Looper.getMainLooper()));
        return (Results) model.getClass().getMethod("login").invoke(model);
    }


}
