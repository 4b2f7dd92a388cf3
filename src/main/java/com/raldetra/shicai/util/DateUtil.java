/*
 * Formats server time text for display and compares times. Every public method goes through parse,
 * which returns null for null or unreadable text. When that happens, the display methods return
 * the input unchanged and the tests return false. Day checks compare midnights from startOfDay in
 * the device time zone.
 */
package com.raldetra.shicai.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 时间文本都是 "yyyy-MM-dd HH:mm:ss"; 解析不了的文本原样显示 */
public final class DateUtil {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** 聊天消息相隔不到 5 分钟算同一时间段 */
	private static final long MSG_SPAN = 5 * 60 * 1000L;

	private static String format(String pattern, Date date) {
		// A new SimpleDateFormat is made on every call because instances hold mutable state and
		// must not be shared across threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 与今天相差的天数 (今天 0, 昨天 1) */
	private static long daysAgo(Date date) {
		// Rounding absorbs 23- or 25-hour days around clock changes; a future date gives a
		// negative count.
		return Math.round((startOfDay(new Date()) - startOfDay(date)) / 86400000.0);
	}

	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 当前时间 */
	public static String getTime() {
		return format(FORMAT, new Date());
	}

	/** 发起/发布时间: "MM-dd HH:mm" */
	public static String getTime(String time) {
		Date date = parse(time);
		return date == null ? time : format("MM-dd HH:mm", date);
	}

	/** 评论/点赞时间: 刚刚, n分钟前, n小时前, 更早显示日期 */
	public static String getMyTime(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		// Counts whole minutes, truncated: 59 min 59 s gives 59分钟前 and 90 min gives 1小时前. A time
		// in the future gives a negative count and shows 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		// From 24 hours on, the text falls back to the MM-dd HH:mm form.
		return getTime(time);
	}

	/** now 已到开奖时间 */
	public static boolean isOpen(String nextOpenTime, String now) {
		Date open = parse(nextOpenTime);
		Date date = parse(now);
		// The exact open time counts as open; unreadable text is never open.
		return open != null && date != null && !date.before(open);
	}

	/** 开奖倒计时 "HH:mm:ss" */
	public static String getDistanceTime(String nextOpenTime, String now) {
		Date open = parse(nextOpenTime);
		Date date = parse(now);
		// Clamped at 0 once the time has passed. 3725 s shows 01:02:05, and hours past 99 simply
		// gain digits. Locale.US keeps the digits ASCII.
		long s = open == null || date == null ? 0 : Math.max(0, (open.getTime() - date.getTime()) / 1000);
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** 两个时间在同一天 */
	public static boolean cheakTime(String time, String lastTime) {
		Date a = parse(time);
		Date b = parse(lastTime);
		return a != null && b != null && startOfDay(a) == startOfDay(b);
	}

	/** 时间是今天 */
	public static boolean cheakTime(String time) {
		Date date = parse(time);
		return date != null && startOfDay(date) == startOfDay(new Date());
	}

	/** 日期分组的标题: 今天, 昨天, 或 "yyyy-MM-dd" */
	public static String getPassTime(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		// A negative count from a future date falls through to the date form.
		long days = daysAgo(date);
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		}
		return format("yyyy-MM-dd", date);
	}

	/** 两条聊天消息属于同一时间段 (相隔不到 5 分钟) */
	public static boolean cheakMsgTime(String time, String lastTime) {
		Date a = parse(time);
		Date b = parse(lastTime);
		// Order does not matter: 4 min 59 s apart is true, but exactly 5 min is false.
		return a != null && b != null && Math.abs(a.getTime() - b.getTime()) < MSG_SPAN;
	}

	/** 聊天时间线: 今天 "HH:mm", 昨天 "昨天 HH:mm", 更早 "yyyy-MM-dd HH:mm" */
	public static String getMsgTime(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		long days = daysAgo(date);
		if (days == 0) {
			return format("HH:mm", date);
		} else if (days == 1) {
			return "昨天 " + format("HH:mm", date);
		}
		return format("yyyy-MM-dd HH:mm", date);
	}
}
