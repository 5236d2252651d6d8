/*
 * Parses a server time and turns it into a short label relative to now. Within a day it shows just
 * now, minutes ago or hours ago; older times in the current year show month, day and time, and
 * earlier years show a bare date.
 */
package com.melnovan.chumenla.cutil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a server time ("yyyy-MM-dd HH:mm:ss") relative to now.
 */
public class TimeUtils {

	public static CharSequence formatTime(String postTime) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(postTime);
		} catch (Exception e) {
			// Text that does not parse, including null, comes back unchanged, or as an empty
			// string for null.
			return postTime == null ? "" : postTime;
		}
		// Counts whole minutes, truncated: 59 seconds gives 0 and shows 刚刚, and 150 minutes gives
		// 2 hours ago. A time in the future gives a negative count and also shows 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		// Only the calendar year decides the pattern, so a post from December seen in January
		// shows the full date.
		String pattern = then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
