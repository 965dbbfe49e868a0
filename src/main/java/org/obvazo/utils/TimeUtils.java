/*
 * Turns epoch milliseconds into text. A new SimpleDateFormat is made for each call, because its
 * instances keep mutable state and must not be shared across threads.
 */
package org.obvazo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	/** Formats epoch milliseconds with a SimpleDateFormat pattern in the default time zone. */
	public static String getFormatMSTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
