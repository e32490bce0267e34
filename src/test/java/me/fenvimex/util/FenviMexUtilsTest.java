package me.fenvimex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

public class FenviMexUtilsTest {

    @Test
    public void phoneNumbersKeepTheirDigitsOrAreRejected() {
        // Only the digits are kept, and a leading country code stays, so the first gives twelve
        // digits.
        assertEquals("919876543210", FenviMexUtils.normalizePhoneNumber("+91 98765-43210"));
        assertEquals("9876543210", FenviMexUtils.normalizePhoneNumber("(987) 654 3210"));
        // Other symbols, too few digits and null all give null.
        assertNull(FenviMexUtils.normalizePhoneNumber("*121#"));
        assertNull(FenviMexUtils.normalizePhoneNumber("98765 432"));
        assertNull(FenviMexUtils.normalizePhoneNumber(null));
    }

    @Test
    public void onlyTimesOfTheLastWeekAreRecent() {
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long hourAgo = System.currentTimeMillis() - 60 * 60 * 1000;
        long elapsed = FenviMexUtils.getRecentElapsedMillis(local.format(new Date(hourAgo)));
        // The bounds allow for milliseconds lost in formatting and the time the test takes.
        assertTrue(elapsed >= 60 * 60 * 1000 - 1000 && elapsed < 60 * 60 * 1000 + 5000);

        long yesterday = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
        // A date alone, day first, is parsed as well.
        assertTrue(FenviMexUtils.getRecentElapsedMillis(new SimpleDateFormat("dd-MM-yyyy").format(new Date(yesterday))) > 0);

        long monthAgo = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
        // A month back, a day ahead, unparsable text and null all give -1.
        assertEquals(-1, FenviMexUtils.getRecentElapsedMillis(local.format(new Date(monthAgo))));
        long tomorrow = System.currentTimeMillis() + 24L * 60 * 60 * 1000;
        assertEquals(-1, FenviMexUtils.getRecentElapsedMillis(local.format(new Date(tomorrow))));
        assertEquals(-1, FenviMexUtils.getRecentElapsedMillis("soon"));
        assertEquals(-1, FenviMexUtils.getRecentElapsedMillis(null));
    }

    @Test
    public void queryStringsAreSplitAndDecoded() throws Exception {
        // The empty pair from && is skipped, and a key without = maps to "".
        Map<String, String> params = FenviMexUtils.parseQueryString("utm_source=9876500001&utm_content=a%20b&&flag");
        assertEquals("9876500001", params.get("utm_source"));
        assertEquals("a b", params.get("utm_content"));
        assertEquals("", params.get("flag"));
        assertEquals(3, params.size());
    }
}
