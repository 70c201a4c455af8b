/*
 * Builds queries on a base statement with SqlCreator and compares the SQL text and the bound
 * arguments it produces.
 */
package com.selmelia.andframe.bigapple.db.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * SqlCreator adds only the conditions whose flag is set, and binds their values in order.
 */
public class SqlCreatorTest {

    @Test
    public void buildsWhereOrderAndLimitWithArgumentsInOrder() {
        // false says the base has no WHERE yet, so the first condition added opens one; the second
        // test passes true and gets AND instead.
        SqlCreator sqlCreator = new SqlCreator("SELECT * FROM msg_detail", false);
        sqlCreator.and("user_id = ?", "u1", true);
        sqlCreator.and("to_id = ?", "skipped", false);
        sqlCreator.and("type not in(0,3,6)", true);
        sqlCreator.and("receive_time < ?", "2026-01-01 00:00:00", true);
        sqlCreator.orderByDesc("receive_time");
        sqlCreator.orderBy("id");
        // The order clauses come out as one ORDER BY joined by a comma, with ASC spelled out, and
        // this expression is appended after them; its empty value is not bound, so getArgs still
        // holds two values.
        sqlCreator.addExpression("limit 0,10", "", true);

        assertEquals("SELECT * FROM msg_detail WHERE user_id = ? AND type not in(0,3,6)"
                + " AND receive_time < ? ORDER BY receive_time DESC, id ASC limit 0,10", sqlCreator.getSQL());
        assertArrayEquals(new String[] { "u1", "2026-01-01 00:00:00" }, sqlCreator.getArgs());
    }

    @Test
    public void joinsWithAndWhenBaseHasWhere() {
        SqlCreator sqlCreator = new SqlCreator("SELECT * FROM t WHERE a = ?", true);
        sqlCreator.and("b = ?", "x", true);

        assertEquals("SELECT * FROM t WHERE a = ? AND b = ?", sqlCreator.getSQL());
        assertArrayEquals(new String[] { "x" }, sqlCreator.getArgs());
    }
}
