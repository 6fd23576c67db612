/*
 * Renders a millisecond count as a clock string. Leftover milliseconds are dropped by integer
 * division, so 1999 ms shows as "00:01".
 */
package app.media.util;

public class ValueFormatter {

	/**
	 * Formats a duration in milliseconds as "MM:SS", or "HH:MM:SS" from one hour up. Example:
	 * 3723004 gives "01:02:03"; under one second gives "00:00".
	 */
	public static String format(int millis) {
		int seconds = millis / 1000;
		if (seconds >= 3600)
			return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
