/*
 * Plain JUnit test, without Robolectric, of NewVersionInfo comparing "v"-prefixed dotted version
 * strings part by part as numbers.
 */
package cn.zenbedex.smartlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zenbedex.smartlight.entity.NewVersionInfo;

import org.junit.Test;

public class NewVersionInfoTest {

    @Test
    public void comparesVersionsPartByPartAsNumbers() {
        // Only the version string is asserted on; the URL and notes take no part in the
        // comparisons.
        NewVersionInfo info = new NewVersionInfo("v1.10.0", "https://example.com/app.apk", "Fixes");
        assertEquals("v1.10.0", info.getVersionStr());

        // numeric, not textual: 1.10 is later than 1.9
        assertTrue(info.isLaterThan("v1.9.9"));
        // The first part decides first: 1 beats 0 however large the later parts are.
        assertTrue(info.isLaterThan("v0.99.99"));
        // equal or earlier is not later
        assertFalse(info.isLaterThan("v1.10.0"));
        assertFalse(info.isLaterThan("v1.10.1"));
        assertFalse(info.isLaterThan("v2.0.0"));

        assertTrue(info.isEqualTo("v1.10.0"));
        assertFalse(info.isEqualTo("v1.1.0"));
        // only the argument's parts are compared
        assertTrue(info.isEqualTo("v1.10"));
    }
}
