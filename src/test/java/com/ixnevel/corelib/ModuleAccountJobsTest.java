package com.ixnevel.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.entity.data.UserInfoData;
import com.selmelia.jalvilio.standin.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * A student joins a class by its number from the modules' "add class" panel (the request H5Fragment sends).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleAccountJobsTest {

    private SchoolServer server;
    private JSONObject student;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = SchoolServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        BuildConfigs.init(app);
        BuildConfigs.getInstance().setNativeUrl(server.baseUrl());
        BuildConfigs.getInstance().setNativeUrl2(server.baseUrl());
        student = server.store().usersByLoginName("wangxiaoming").get(0);
        token = server.store().openTicket(student.getString("userId"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void studentMovesToTheClassOfTheNumber() throws Exception {
        Object reply = changeClass("c2");

        assertTrue("no class info: " + reply, reply instanceof UserInfoData);
        assertEquals("三年级(2)班", ((UserInfoData) reply).getClass_name());
        int inC2 = 0;
        for (JSONObject m : server.store().where("classMembers", "userId", student.getString("userId"))) {
            assertEquals("c2", m.getString("classId"));
            inC2++;
        }
        assertEquals(1, inC2);
    }

    @Test
    public void unknownClassNumberIsRefused() throws Exception {
        Object reply = changeClass("c404");

        assertEquals("班级不存在，请检查班级编号", reply);
        assertEquals("c1", server.store().where("classMembers", "userId", student.getString("userId"))
                .get(0).getString("classId"));
    }

    private Object changeClass(String classNumber) throws Exception {
        final Object[] got = new Object[1];
        RequestUtil util = RequestUtil.newInstance();
        util.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<Object>() {
            @Override
            public void onSuccessful(RequestTypeEnum type, Object result) {
                got[0] = result;
            }

            @Override
            public void onFaild(String message) {
                got[0] = message;
            }
        };
        util.sendModifyClassRequest(token, classNumber);
        long end = System.currentTimeMillis() + 10000;
        while (got[0] == null) {
            assertTrue("no reply", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return got[0];
    }
}
