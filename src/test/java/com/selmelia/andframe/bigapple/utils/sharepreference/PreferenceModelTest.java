/*
 * Writes a string, an integer and a boolean through PreferenceModel, each tagged with its Types
 * constant, then reads them back through the object a second instance call returns. It goes on to
 * check the default for an absent key, removal of one key while others stay, and that saving null
 * deletes a key.
 */
package com.selmelia.andframe.bigapple.utils.sharepreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceModelTest {

    @Test
    public void typedValuesAreSavedReadBackAndRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceModel model = PreferenceModel.instance(context);

        model.saveSystemProperties("jalvilio.selectedRegion", "hz", Types.STRING);
        model.saveSystemProperties("app.code", 139, Types.INTEGER);
        model.saveSystemProperties("is.first", Boolean.FALSE, Types.BOOLEAN);

        // A new instance reads what the first one wrote, each value as its type.
        PreferenceModel again = PreferenceModel.instance(context);
        assertEquals("hz", again.getSystemProperties("jalvilio.selectedRegion", "", Types.STRING));
        // The default in the second argument is returned only for an absent key; 139 was stored,
        // so 0 is not used.
        assertEquals(139, again.getSystemProperties("app.code", 0, Types.INTEGER));
        assertEquals(Boolean.FALSE, again.getSystemProperties("is.first", Boolean.TRUE, Types.BOOLEAN));
        // getString reads the same key without a Types tag and gives the stored string.
        assertEquals("hz", again.getString("jalvilio.selectedRegion", null));

        // Absent keys give the default.
        assertEquals(7, again.getSystemProperties("missing", 7, Types.INTEGER));

        again.removeSystemProperties("app.code");
        // After removal the key reads as its default, 0, and is gone from the map
        // getAllSystemProperties returns, while is.first stays.
        assertEquals(0, again.getSystemProperties("app.code", 0, Types.INTEGER));
        assertFalse(again.getAllSystemProperties().containsKey("app.code"));
        assertTrue(again.getAllSystemProperties().containsKey("is.first"));

        // Saving null removes the key.
        again.saveSystemProperties("jalvilio.selectedRegion", null, Types.STRING);
        assertNull(again.getString("jalvilio.selectedRegion", null));
    }
}
