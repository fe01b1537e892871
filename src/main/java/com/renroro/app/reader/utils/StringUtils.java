/*
 * Formats server text for display: blank checks, description and book-name clean-up, relative
 * times and version comparison.
 */
package com.renroro.app.reader.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串处理工具。
 */
public class StringUtils {

	/** 评论时间等服务器时间字符串的格式 */
	public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static boolean isEmpty(String str) {
		// Whitespace-only text also counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 简介入库前的处理：HTML 换行标签（&lt;br&gt;、&lt;br/&gt;、&lt;br /&gt;，不分大小写）换成换行符；null 返回 ""。
	 */
	public static String changeDes(String des) {
		if (des == null) {
			return "";
		}
		// E.g. "a<BR />b" becomes "a\nb".
		return des.replaceAll("(?i)<br\\s*/?>", "\n");
	}

	/**
	 * 书名显示前去掉书名号《》和首尾空白；null 返回 ""。
	 */
	public static String changeLajiBookname(String bookName) {
		if (bookName == null) {
			return "";
		}
		return bookName.replace("《", "").replace("》", "").trim();
	}

	/**
	 * 把 "yyyy-MM-dd HH:mm:ss" 形式的时间显示为友好时间（刚刚、N分钟前、N小时前、昨天、前天、N天前，超过10天显示日期）。
	 * 无法解析时原样返回（null 返回 ""）。
	 */
	public static String friendly_time(String time) {
		if (time == null) {
			return "";
		}
		Date date;
		try {
			// The string is parsed in the device's default time zone.
			date = new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return time;
		}
		return friendlyTime(date.getTime(), System.currentTimeMillis());
	}

	/**
	 * 与 friendly_time 相同，参数是毫秒数的十进制字符串。无法解析时原样返回（null 返回 ""）。
	 */
	public static String friendly_time1(String millis) {
		if (millis == null) {
			return "";
		}
		long time;
		try {
			time = Long.parseLong(millis.trim());
		} catch (NumberFormatException e) {
			return millis;
		}
		return friendlyTime(time, System.currentTimeMillis());
	}

	private static String friendlyTime(long time, long now) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		// Days are counted in calendar days, not 24-hour spans: from 23:50 to 00:10 the next day
		// is 1 day, giving "昨天".
		int days = dayIndex(today) - dayIndex(then);
		if (days <= 0) {
			long diff = now - time;
			if (diff < 60 * 1000L) {
				return "刚刚";
			}
			if (diff < 60 * 60 * 1000L) {
				return (diff / (60 * 1000L)) + "分钟前";
			}
			// Same calendar day and an hour or more earlier; whole hours are truncated, so 3 h 20
			// min gives "3小时前".
			return (diff / (60 * 60 * 1000L)) + "小时前";
		}
		if (days == 1) {
			return "昨天";
		}
		if (days == 2) {
			return "前天";
		}
		if (days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/** 自公元起的天序号，用于比较两个时间相差几个自然日 */
	private static int dayIndex(Calendar c) {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Adding the zone and DST offsets makes local midnight a whole multiple of one day, so
		// dates east of UTC are not counted as the day before.
		return (int) ((day.getTimeInMillis() + day.get(Calendar.ZONE_OFFSET)
				+ day.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000L));
	}

	/**
	 * Compares dot-separated versions segment by segment, using only the digits of each segment.
	 * A missing or digitless segment counts as 0. For example, "1.2.10" is older than "1.3.0".
	 */
	public static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// Only digits are kept, so "2-beta" compares as 2.
			String sa = i < pa.length ? pa[i].replaceAll("\\D", "") : "";
			String sb = i < pb.length ? pb[i].replaceAll("\\D", "") : "";
			// Missing segments count as 0, so "1.2" equals "1.2.0".
			long na = sa.length() == 0 ? 0 : Long.parseLong(sa);
			long nb = sb.length() == 0 ? 0 : Long.parseLong(sb);
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}
}
