/*
 * Starts the module server from JobsTestBase, looks up the first student with the test login and
 * opens a ticket whose token signs each class-change request. Each test sends the number through
 * moduleReply and checks both the reply and the student's rows in the classMembers table.
 */
package com.ixnevel.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.ixnevel.corelib.entity.data.UserInfoData;
import com.selmelia.jalvilio.android.JobsTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A student joins a class by its number from the modules' "add class" panel (the request H5Fragment sends).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleAccountJobsTest extends JobsTestBase {

    private JSONObject student;
    private String token;

    @Before
    public void setUp() throws Exception {
        startModuleServer();
        // Takes the first user with this login name. The tests expect that student to start in
        // class c1.
        student = server.store().usersByLoginName("wangxiaoming").get(0);
        token = server.store().openTicket(student.getString("userId"));
    }

    @Test
    public void studentMovesToTheClassOfTheNumber() throws Exception {
        Object reply = changeClass("c2");

        // On success the reply is a UserInfoData. The message includes the reply itself so a
        // failure shows what came back.
        assertTrue("no class info: " + reply, reply instanceof UserInfoData);
        assertEquals("三年级(2)班", ((UserInfoData) reply).getClass_name());
        // Counts every membership row for the student. Exactly one row, in c2, shows that the
        // student was moved rather than given a second class.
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

        // On refusal the reply is the server's message string, and the student's membership stays
        // in c1.
        assertEquals("班级不存在，请检查班级编号", reply);
        assertEquals("c1", server.store().where("classMembers", "userId", student.getString("userId"))
                .get(0).getString("classId"));
    }

    /**
     * Returns whatever moduleReply gives back for the request. The tests show this is either the
     * data object or a message string.
     */
    private Object changeClass(String classNumber) throws Exception {
        return moduleReply(util -> util.sendModifyClassRequest(token, classNumber));
    }
}
