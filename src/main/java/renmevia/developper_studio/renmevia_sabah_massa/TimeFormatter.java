/*
 * Turns a playback position or duration in milliseconds into a clock-style label for the player.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import java.util.Locale;

/**
 * Formats the player's milliseconds for the time labels.
 */
final class TimeFormatter {
    /**
     * "m:ss", or "h:mm:ss" from one hour up; for example 65000 gives "1:05" and 3723000 gives
     * "1:02:03". A negative value (-1, unknown) gives "0:00".
     */
    static String format(int millis) {
        // Seconds are whole and truncated, so 1999 ms still reads 0:01 and 999 ms reads 0:00.
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            // Minutes are reduced mod 60 here because whole hours are already counted in the first
            // field.
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
