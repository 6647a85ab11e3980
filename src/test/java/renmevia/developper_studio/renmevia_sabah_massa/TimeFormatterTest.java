/*
 * Checks TimeFormatter.format on millisecond inputs around the minute and hour bounds.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
    @Test
    public void formatsMinutesAndHours() {
        assertEquals("0:00", TimeFormatter.format(-1));
        // 5999 ms gives 0:05, so seconds are cut, not rounded.
        assertEquals("0:05", TimeFormatter.format(5999));
        assertEquals("1:05", TimeFormatter.format(65000));
        assertEquals("59:59", TimeFormatter.format(3599000));
        // An hour field appears from 3600000 ms, padding minutes to two digits.
        assertEquals("1:00:00", TimeFormatter.format(3600000));
        assertEquals("1:02:03", TimeFormatter.format(3723000));
    }
}
