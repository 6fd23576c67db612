/*
 * Checks ValueFormatter.format on millisecond inputs.
 */
package app.media.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The grids' duration text from MediaStore's DURATION in milliseconds. */
public class ValueFormatterTest {

    @Test public void formatsMillisAsMinutesSecondsAndHoursFromOneHour() {
        // Seconds truncate: 999 ms shows 00:00.
        assertEquals("00:00", ValueFormatter.format(999));
        assertEquals("01:05", ValueFormatter.format(65000));
        // 3599999 ms, one ms short of an hour, stays mm:ss; 3723004 is 1 h 2 min 3 s plus 4 ms, so
        // hours appear.
        assertEquals("59:59", ValueFormatter.format(3599999));
        assertEquals("01:02:03", ValueFormatter.format(3723004));
    }
}
