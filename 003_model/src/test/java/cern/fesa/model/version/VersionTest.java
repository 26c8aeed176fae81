/*
 * Checks how Version parses, prints and orders numbered and DEV versions.
 */
package cern.fesa.model.version;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;

class VersionTest {

    @Test
    void parsesNumberedAndDevVersionsAndOrdersThemNumerically() {
        // Surrounding spaces are trimmed.
        Version parsed = new Version(" 1.2.3 ");
        Version dev = new Version("DEV");
        assertEquals("1.2.3 false DEV true", parsed + " " + parsed.isDev() + " " + dev + " " + dev.isDev());
        // Each of these is rejected: two or four parts, a trailing dot, a non-numeric part, empty
        // text and null.
        for (String invalid : new String[] { "1.2", "1.2.3.", "1.2.3.4", "1.x.3", "", null }) {
            assertThrows(IllegalArgumentException.class, () -> new Version(invalid), invalid);
        }
        Version v1_10 = new Version(1, 10, 0);
        // Parts compare as numbers, so 1.10.0 is above 1.2.3, and DEV is above every numbered
        // version.
        assertTrue(v1_10.greaterThan(parsed));
        assertTrue(new Version(1, 2, 4).greaterThan(parsed));
        assertTrue(new Version(2, 0, 0).greaterThan(v1_10));
        assertFalse(parsed.greaterThan(new Version(1, 2, 3)));
        assertTrue(parsed.greaterOrEqual(new Version(1, 2, 3)));
        assertFalse(parsed.greaterOrEqual(v1_10));
        assertTrue(dev.greaterThan(new Version(99, 99, 99)));
    }
}
