package com.selmelia.andframe.bigapple.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.db.CircleListDao;
import com.selmelia.jalvilio.android.entity.MyCircle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The app's circle_list DAO on the shipped schema, opened as AppApplication opens it: insert,
 * query through each mapper kind, update, delete, and the batch forms.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoRoundTripTest {

    private final CircleListDao dao = new CircleListDao();

    @Before
    public void openDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        DBHelper.init(Integer.valueOf(context.getString(R.string.database_version)), "jalvilio", context);
    }

    private static MyCircle circle(String id, String owner, int isSpace) {
        MyCircle c = new MyCircle();
        c.setId(id);
        c.setName("name " + id);
        c.setOwner_id(owner);
        c.setShareTime(1000L);
        c.setIsSpace(isSpace);
        return c;
    }

    @Test
    public void insertQueryUpdateDeleteThroughAppDao() {
        dao.addCircle(circle("c1", "u1", 0));
        dao.addBatchCircle(Arrays.asList(circle("s1", "u1", 1), circle("s2", "u1", 1), circle("c9", "u2", 0)));

        // multi-row mapper, scoped to the owner
        List<MyCircle> all = dao.getCircleListByUserId("u1");
        assertEquals(3, all.size());

        // single-row mapper; no row gives null
        MyCircle c1 = dao.getSingleCircle("c1", "u1");
        assertEquals("name c1", c1.getName());
        assertEquals(1000L, c1.getShareTime());
        assertNull(dao.getSingleCircle("c1", "u2"));

        // map mapper, keyed by id
        Map<String, MyCircle> spaces = dao.getAllGroupSpace("u1");
        assertEquals(2, spaces.size());
        assertTrue(spaces.containsKey("s1") && spaces.containsKey("s2"));

        // update by SQL with arguments, and by ContentValues
        dao.updateUnReadStatus("c1", "u1", 1);
        ContentValues values = new ContentValues();
        values.put("summary", "new summary");
        dao.updateCircle(values, "u1", "c1");
        c1 = dao.getSingleCircle("c1", "u1");
        assertEquals(1, c1.getUnReadStatus());
        assertEquals("new summary", c1.getSummary());

        // delete, and a DELETE run once per argument array
        dao.removeCircleByCircleId("u1", "c1");
        dao.deleteBatch("u1", Arrays.asList(circle("s1", "u1", 1)));
        assertEquals(1, dao.getCircleListByUserId("u1").size());
        assertEquals(1, dao.getCircleListByUserId("u2").size());
    }

    /** A batch whose statement does not compile fails and leaves no transaction open. */
    @Test
    public void batchWithBadStatementLeavesNoTransactionOpen() {
        try {
            dao.updateBatch("UPDATE circle_list SET no_such_column = ? WHERE id = ?",
                    Arrays.<Object[]>asList(new Object[]{"x", "c1"}));
            fail("the statement compiled");
        } catch (android.database.SQLException expected) {
            // no such column
        }
        assertFalse(DBHelper.getInstance().getWritableDatabase().inTransaction());
    }
}
