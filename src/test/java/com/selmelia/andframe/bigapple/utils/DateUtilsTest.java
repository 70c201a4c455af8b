/*
 * Round-trips a Date through the DateUtils text forms and checks which inputs give null.
 */
package com.selmelia.andframe.bigapple.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Date;

public class DateUtilsTest {

    @Test
    public void storedTextParsesBackInItsOwnPattern() {
        Date date = new Date(1456790709042L);

        String millis = DateUtils.date2String(date);
        assertEquals(date, DateUtils.string2Date(millis, "yyyy-MM-dd HH:mm:ss.SSS"));

        // The seconds format drops the milliseconds.
        String seconds = DateUtils.date2StringBySecond(date);
        // 19 is the length of yyyy-MM-dd HH:mm:ss; the millisecond digits 042 are lost, so the
        // parsed date ends in 000.
        assertEquals(19, seconds.length());
        assertEquals(new Date(1456790709000L), DateUtils.string2DateTime(seconds));

        assertNull(DateUtils.string2DateTime(null));
        assertNull(DateUtils.string2DateTime("not a date"));
    }
}
