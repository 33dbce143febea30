/*
 * Pins the JVM default time zone to Asia/Shanghai for each test and restores it afterwards, so
 * wall-clock dates built through Calendar match what DateUtils formats and parses. The tests cover
 * the date-time formats and the fallbacks for bad input, counting calendar days across a month
 * end, reading single fields, and the wording of elapsed time against the current clock.
 */
package com.quavafen;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** DateUtils' rules: formats, parsing, calendar days, and the "time ago" wording (rounded up). */
public class DateUtilsTest {

    /**
     * Millisecond spans used to build the past times for the elapsed-time cases.
     */
    private static final long SECOND = 1000L, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private TimeZone saved;

    @Before
    public void setUp() {
        // The default zone is saved so that tearDown can put it back, since the zone is global to
        // the JVM and other tests in it would otherwise see Shanghai.
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so times come out as :00 and round-trip through
        // parsing; Calendar months start at 0, which is why one is subtracted.
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTime();
    }

    @Test
    public void formatsAndParses() {
        Date date = at(2020, 3, 4, 15, 6);
        assertEquals("2020-03-04 15:06:00", DateUtils.formatDateTime(date.getTime()));
        assertEquals("2020-03-04", DateUtils.formatDate(date.getTime()));
        assertEquals("15:06", DateUtils.formatTime(date.getTime(), "HH:mm"));
        // A negative time gives an empty string rather than a date.
        assertEquals("", DateUtils.formatTime(-1, "HH:mm"));
        assertEquals(date.getTime(), DateUtils.parseTime("2020-03-04 15:06:00"));
        assertEquals(date.getTime(), DateUtils.parseTime("2020/03/04 15:06", "yyyy/MM/dd HH:mm"));
        // An empty string and text that does not parse both give 0.
        assertEquals(0, DateUtils.parseTime(""));
        assertEquals(0, DateUtils.parseTime("not a date"));
        // 12:30 must come back as half past twelve on the 24-hour clock.
        assertEquals(at(2020, 3, 4, 12, 30).getTime(), DateUtils.parseTime("2020-03-04 12:30:00"));
    }

    @Test
    public void countsCalendarDaysAndReadsFields() {
        // Counts calendar days, not 24-hour spans: 2020 is a leap year, so 28 Feb 23:00 to 1 Mar
        // 01:00 crosses 29 Feb and gives 2, though only 26 hours pass.
        assertEquals(2, DateUtils.daysBetween(at(2020, 2, 28, 23, 0), at(2020, 3, 1, 1, 0)));
        // Two times on the same date give 0, even when they are almost a whole day apart.
        assertEquals(0, DateUtils.daysBetween(at(2020, 3, 1, 0, 5), at(2020, 3, 1, 23, 55)));
        Date date = at(2020, 12, 31, 15, 6);
        assertEquals(2020, DateUtils.getYear(date));
        assertEquals(12, DateUtils.getMonth(date));
        assertEquals(31, DateUtils.getDayOfMonth(date));
        // 15:06 gives 3 on the 12-hour clock and 15 on the 24-hour clock.
        assertEquals(3, DateUtils.getHour12(date));
        assertEquals(15, DateUtils.getHour24(date));
        Calendar now = Calendar.getInstance();
        int minuteOfDay = DateUtils.getMinuteOfDay();
        int expected = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // the minute may turn between the two reads
        assertEquals(expected, minuteOfDay, 1);
    }

    @Test
    public void timeAgoRoundsUpToTheLargestUnit() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateUtils.formatTimeAgo(now));
        // Thirty and a half seconds reads as 30 seconds, while 150 seconds, two and a half
        // minutes, reads as 3 minutes.
        assertEquals("30秒前", DateUtils.formatTimeAgo(now - 30 * SECOND - 500));
        assertEquals("3分钟前", DateUtils.formatTimeAgo(now - 150 * SECOND));
        assertEquals("3小时前", DateUtils.formatTimeAgo(now - 150 * MINUTE));
        // 23 hours 30 minutes already counts as 1 day, and 2 days 12 hours reads as 2 days.
        assertEquals("1天前", DateUtils.formatTimeAgo(now - 23 * HOUR - 30 * MINUTE));
        assertEquals("2天前", DateUtils.formatTimeAgo(now - 2 * DAY - 12 * HOUR));
        long old = now - 4 * DAY - 12 * HOUR;
        // At 4 days 12 hours the wording gives way to the plain date as formatDate writes it.
        assertEquals(DateUtils.formatDate(old), DateUtils.formatTimeAgo(old));
    }
}
