/*
 * Static helpers that convert between epoch milliseconds, strings and Date fields, and build
 * relative "time ago" labels in Chinese. Each call creates its own SimpleDateFormat or Calendar,
 * so nothing is shared between calls or threads. Parse and format failures are caught and turned
 * into fallback values such as 0 or null. formatTimeAgo falls back to formatDate for times more
 * than four days old.
 */
package com.quavafen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Uses the device's default locale and time zone; the pattern is the one parseTime(String)
     * expects, so the output parses back with it.
     */
    public static String formatDateTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(time));
    }

    public static long parseTime(String time, String format) {
        // Null or empty input returns 0 without parsing; an unparseable string also returns 0,
        // because the exception is swallowed and date stays null.
        if (time != null && !time.equals("")) {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Date date = null;
            try {
                date = formatter.parse(time);
            } catch (Exception e) {

            }
            return date != null ? date.getTime() : 0;
        }
        return 0;
    }

    public static String formatTime(long date, String format) {
        // Only negative values return an empty string; zero is formatted as a normal time.
        if (date < 0) {
            return "";
        }
        // Locale.CHINA fixes locale-dependent text such as month or weekday names, while the time
        // zone stays the device default.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
        String dateString = null;
        try {
            Date tempDate = new Date();
            tempDate.setTime(date);
            dateString = formatter.format(tempDate);
        } catch (Exception e) {
        }
        // Null only when format threw inside the try block.
        return dateString;
    }

    public static long parseTime(String time) {
        return parseTime(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(long date) {
        return formatTime(date, "yyyy-MM-dd");
    }

    /**
     * 获取两个日期间隔多少天
     */
    public static int daysBetween(Date before, Date after) {
        // Formatting and re-parsing with a day-only pattern drops the time of day, e.g. 23:30 on
        // one day and 00:10 the next become two midnights, so the result is 1 instead of 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            before = sdf.parse(sdf.format(before));
            after = sdf.parse(sdf.format(after));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(before);
        long time1 = cal.getTimeInMillis();
        cal.setTime(after);
        long time2 = cal.getTimeInMillis();
        // 86,400,000 ms per day; long division truncates toward zero, and a before later than
        // after gives a negative count.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        // Integer.parseInt throws NumberFormatException when the day count is outside the int
        // range.
        return Integer.parseInt(String.valueOf(between_days));
    }

    public static String formatTimeAgo(long date) {
        StringBuffer agoString = new StringBuffer();
        // Negative for future times; every unit is then at most 0 and the result is 刚刚.
        long subTime = System.currentTimeMillis() - date;
        // subTime / 1000 is long division, so ceil sees an already truncated value; the other
        // units divide by a float last and round up, e.g. 90,000 ms gives seconds 90, minutes
        // ceil(1.5) = 2, hours 1, days 1.
        long secondAgo = (long) Math.ceil(subTime / 1000);
        long minuteAgo = (long) Math.ceil(subTime / 60 / 1000.0f);
        long hourAgo = (long) Math.ceil(subTime / 60 / 60 / 1000.0f);
        long dayAgo = (long) Math.ceil(subTime / 24 / 60 / 60 / 1000.0f);
        // Only counts that round up past four days fall back to the plain date; 3.5 days rounds up
        // to 4, stays here and becomes 3天前.
        if (dayAgo - 4 > 0) {
            return formatDate(date);
        }

        // Each unit is compared minus one, so a count of 1 falls through to the next smaller unit;
        // 90,000 ms has hours 1 and minutes 2 and becomes 2分钟前.
        if (dayAgo - 1 > 0) {
            agoString.append(dayAgo - 1 + "天");
        } else if (hourAgo - 1 > 0) {
            // Between 23 and 24 hours the hour count rounds up to 24 while the day count is still
            // 1, so it is shown as one day.
            if (hourAgo >= 24) {
                agoString.append("1天");
            } else {
                agoString.append(hourAgo + "小时");
            }
        } else if (minuteAgo - 1 > 0) {
            // A rounded-up count of exactly 60 minutes is shown as one hour.
            if (minuteAgo == 60) {
                agoString.append("1小时");
            } else {
                agoString.append(minuteAgo + "分钟");
            }
        } else if (secondAgo - 1 > 0) {
            // Seconds reach 60 here only at about exactly 60,000 ms, where the rounded-up minute
            // count is still 1.
            if (secondAgo == 60) {
                agoString.append("1分钟");
            } else {
                agoString.append(secondAgo + "秒");
            }
        } else {
            agoString.append("刚刚");
        }
        String finalString = agoString.toString();
        // The 前 suffix goes on every label except 刚刚.
        if (!finalString.equals("刚刚")) {
            agoString.append("前");
        }
        return agoString.toString();
    }

    /**
     * 返回给定Date对象的年份。
     *
     * @param date Date 对象
     * @return 表示年份的int值。
     */
    public static int getYear(final Date date) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /**
     * 返回给定Date对象的月份。
     *
     * @param date Date 对象
     * @return 表示月份的int值。
     */
    public static int getMonth(final Date date) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months are zero-based, so adding 1 gives 1 to 12.
        return c.get(Calendar.MONTH) + 1;
    }

    /**
     * 返回给定Date对象的月中第几天的值
     *
     * @param date Date对象。
     * @return 表示月中第几天的int值。
     */
    public static int getDayOfMonth(final Date date) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 返回给定Date对象的小时值(12小时制)
     *
     * @param date Date 对象。
     * @return 表示小时的int值
     */
    public static int getHour12(Date date) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.HOUR runs 0 to 11, so both noon and midnight read 0.
        return c.get(Calendar.HOUR);
    }

    public static int getHour24(Date date) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Runs 0 to 23.
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 获取当前时间在一天中的分钟值
     *
     * @return 一天中的分钟值。
     */
    public static int getMinuteOfDay() {
        final Calendar c = Calendar.getInstance();
        // Ranges 0 to 1439 in the default time zone, e.g. 13:05 gives 13 * 60 + 5 = 785.
        return (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
    }

}
