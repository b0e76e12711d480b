/*
 * Checks CommonUtils' formatting and validation: chat-thread time labels against a fixed now,
 * relative "ago" labels against the clock, and mainland mobile numbers with and without a country
 * code.
 */
package com.wellara.duidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellara.duidui.common.CommonUtils;

import java.util.Calendar;

import org.junit.Test;

public class CommonUtilsTest extends AppTest {

    /**
     * Builds a local-time instant. Calendar months are zero-based, so month 12 is passed as 11.
     * Seconds are zeroed, but milliseconds keep the current instant's value.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day, hour, minute, 0);
        return cal.getTimeInMillis();
    }

    /** The thread's time labels pick today, yesterday, weekday, date or full date by calendar day. */
    @Test
    public void chatTimeLabels() {
        // now is 20:00. A time that morning gives only the clock, the day before adds 昨天, four
        // days back gives the weekday, an earlier month gives month and day, and a previous year
        // gives the full date with a 24-hour clock.
        long now = at(2026, 12, 16, 20, 0);
        assertEquals("上午 09:05", CommonUtils.formatChatTime(now, at(2026, 12, 16, 9, 5)));
        assertEquals("昨天 下午 03:30", CommonUtils.formatChatTime(now, at(2026, 12, 15, 15, 30)));
        assertEquals("星期六  上午 08:00", CommonUtils.formatChatTime(now, at(2026, 12, 12, 8, 0)));
        assertEquals("3月1日 上午 10:00", CommonUtils.formatChatTime(now, at(2026, 3, 1, 10, 0)));
        assertEquals("2025-06-30 18:45", CommonUtils.formatChatTime(now, at(2025, 6, 30, 18, 45)));
        // A timestamp of 0 gives 刚刚 instead of a formatted date.
        assertEquals("刚刚", CommonUtils.formatChatTime(now, 0));
    }

    /** List rows show how long ago a comment moved, rounded up. */
    @Test
    public void timeAgo() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", CommonUtils.formatTimeAgo(now));
        // 90 s rounds up to 2 minutes, 2 h 1 min rounds up to 3 hours, and 25 h gives 2 days.
        assertEquals("2分钟前", CommonUtils.formatTimeAgo(now - 90000));
        assertEquals("3小时前", CommonUtils.formatTimeAgo(now - 2 * 3600000 - 60000));
        assertEquals("2天前", CommonUtils.formatTimeAgo(now - 25 * 3600000L));
    }

    /** Phone numbers may carry the country code; only mainland mobile prefixes pass. */
    @Test
    public void mobileNumbers() {
        assertTrue(CommonUtils.isMobileNumber("13912345678"));
        assertTrue(CommonUtils.isMobileNumber("+8613912345678"));
        // The 86 prefix may stand without + and may be followed by a space.
        assertTrue(CommonUtils.isMobileNumber("86 17012345678"));
        // 154 is not an accepted prefix; the next number has ten digits, one too few.
        assertFalse(CommonUtils.isMobileNumber("15412345678"));
        assertFalse(CommonUtils.isMobileNumber("1391234567"));
        assertFalse(CommonUtils.isMobileNumber(""));
    }
}
