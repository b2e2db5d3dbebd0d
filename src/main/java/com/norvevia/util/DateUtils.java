/*
 * Formats timestamps for display: relative phrases for recent times, then shorter patterns for
 * today, yesterday and this year. String inputs are either digit strings or yyyy-MM-dd HH:mm:ss
 * text.
 */
package com.norvevia.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static String formatStringDate(String millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(Long.valueOf(millis)));
	}

	/**
	 * Buckets use integer division: 59 s gives 刚刚, 150 s gives 2分钟前, and 5400 s gives 1小时前. A
	 * future time also falls under 刚刚.
	 */
	public static String publishedTime2(long time) {
		long d = System.currentTimeMillis() - time;
		if (d < 60000) {
			return "刚刚";
		}
		if (d < 3600000) {
			return d / 60000 + "分钟前";
		}
		if (d < 86400000) {
			return d / 3600000 + "小时前";
		}
		return format(time);
	}

	public static String publishedTime3(String time) {
		return format(toMillis(time));
	}

	public static boolean compareDate(String start, String end, int seconds) {
		return Math.abs(toMillis(end) - toMillis(start)) > seconds * 1000L;
	}

	private static long toMillis(String time) {
		try {
			if (time.matches("\\d+")) {
				// Digit strings longer than 10 characters are read as milliseconds, shorter ones
				// as seconds and multiplied by 1000. Any input that cannot be parsed becomes 0.
				return Long.valueOf(time) * (time.length() > 10 ? 1 : 1000);
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private static String format(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		String p = "yyyy-MM-dd HH:mm";
		if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			// Day-of-year difference within the same year: 0 shows only the time, 1 adds 昨天, and
			// anything else shows month and day. Times in other years keep the full date.
			int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
			p = days == 0 ? "HH:mm" : days == 1 ? "'昨天' HH:mm" : "MM-dd HH:mm";
		}
		return new SimpleDateFormat(p).format(new Date(time));
	}
}
