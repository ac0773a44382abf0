/*
 * Formats timestamps as dates, relative day labels and countdowns, and tests whether a time falls
 * tomorrow, yesterday or this year. Day boundaries come from Calendar in the device's default time
 * zone, and the today and tomorrow labels and countdown patterns come from app string resources.
 * currentServerTime corrects the local clock with the offset saved by
 * CommonDataManager.setServerTime.
 */
package com.dralevo.live.util;

import android.text.format.DateUtils;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间转化
 */
public class TimeUtils {

    /**
     * Created on the first formatDate call and reused afterwards.
     */
    private static SimpleDateFormat dateFormatter; // 格式：日期

    /**
     * Millisecond units used by the countdown and the isAtLeast checks; dayMillis works out to
     * 86,400,000.
     */
    private static long secondMillis = 1000;
    private static long minuteMillis = secondMillis * 60;
    private static long hourMillis = minuteMillis * 60;
    private static long dayMillis = hourMillis * 24;

    /**
     * Shared instance whose pattern formatRelativeTime changes on each call.
     */
    private static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public static String formatTime(long timeMill, String timeString) {
        // A new formatter on each call, so any pattern can be passed.
        SimpleDateFormat f_date = new SimpleDateFormat(timeString, Locale.getDefault());
        return f_date.format(new Date(timeMill));
    }

    /**
     * 当前服务器时间
     *
     * @return
     */
    public static long currentServerTime() {
        // Example: an offset of 500 and a local clock of 1,000,500 give 1,000,000.
        return System.currentTimeMillis() - CommonDataManager.getInstance().getDServerTime();
    }

    //根据毫秒数判断是否是明天
    public static boolean isTomorrow(long timeMill) {
        Calendar today = Calendar.getInstance();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMill);

        // True when both times are in the same year and the given one's day-of-year is exactly one
        // greater.
        int deltaDay = c.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
        int year = c.get(Calendar.YEAR);
        int currentYear = today.get(Calendar.YEAR);
        return (currentYear == year && deltaDay == 1);
    }

    public static boolean isThisYear(long timeMill) {
        long curtime = System.currentTimeMillis();
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(curtime);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMill);

        return (c.get(Calendar.YEAR) == today.get(Calendar.YEAR));

    }

    /**
     * 判断时间戳是否在昨天范围内
     *
     * @return
     */
    public static boolean isYesterday(long timeMill) {
        boolean boo = false;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Clearing before set drops the hour, minute, second and millisecond, leaving midnight at
        // the start of today.
        calendar.clear();
        calendar.set(currentYear, currentMonth, currentDay);
        long today = calendar.getTimeInMillis();

        // Yesterday is the 24 hours before that midnight: from today minus dayMillis, inclusive,
        // up to midnight, exclusive.
        boo = (timeMill >= today - dayMillis) && (timeMill < today);
        return boo;
    }

    /**
     * 格式化倒计时
     *
     * @param interval
     * @return
     */
    public static String formatCountdown(long interval) {
        // Example: 90,061,000 ms splits into 1 day, 1 hour, 1 minute and 1 second; each lower part
        // uses the remainder of the unit above.
        int days = (int) (interval / dayMillis);
        int hours = (int) (interval % dayMillis / hourMillis);
        int minutes = (int) (interval % hourMillis / minuteMillis);
        int seconds = (int) (interval % minuteMillis / 1000);

        String format = MyApplication.getInstance().getString(R.string.format_d_h_m_s, days, hours, minutes, seconds);
        // Leading zero parts are dropped: 5,000 ms uses only seconds, 61,000 ms uses minutes and
        // seconds, and a day count of 0 with hours left uses hours, minutes and seconds.
        if (days == 0 && hours == 0 && minutes == 0) {
            format = MyApplication.getInstance().getString(R.string.format_s, seconds);
        } else {
            if (days == 0 && hours == 0) {
                format = MyApplication.getInstance().getString(R.string.format_m_s, minutes, seconds);
            } else {
                if (days == 0) {
                    format = MyApplication.getInstance().getString(R.string.format_h_m_s, hours, minutes, seconds);
                }
            }
        }

        return format;
    }

    /**
     * True when diff is dayMillis or more, so exactly 86,400,000 counts; the hour and minute
     * checks below work the same way with their own unit.
     */
    public static boolean isAtLeastOneDay(long diff) {
        boolean result = false;

        long val = diff - dayMillis;
        if (val >= 0) {
            result = true;
        }

        return result;
    }

    public static boolean isAtLeastOneHour(long diff) {
        boolean result = false;

        long val = diff - hourMillis;
        if (val >= 0) {
            result = true;
        }

        return result;
    }

    public static boolean isAtLeastOneMinute(long diff) {
        boolean result = false;

        long val = diff - minuteMillis;
        if (val >= 0) {
            result = true;
        }

        return result;
    }

    /**
     * 格式化成相对时间
     *
     * @param mill
     * @return
     */
    public static String formatRelativeTime(long mill) {
        String result;
        if (DateUtils.isToday(mill)) {
            // The pattern is reapplied in each branch because the shared formatter keeps whatever
            // pattern the previous call left.
            hourMinuteFormat.applyPattern("HH:mm");
            result = MyApplication.getInstance().getString(R.string.today) + " " + hourMinuteFormat.format(mill);
        } else if (isTomorrow(mill)) {
            hourMinuteFormat.applyPattern("HH:mm");
            result = MyApplication.getInstance().getString(R.string.tomorrow) + " " + hourMinuteFormat.format(mill);
        } else {
            // Past days of this year also take this branch and show month, day and time.
            if (isThisYear(mill)) {
                hourMinuteFormat.applyPattern("MM-dd HH:mm");
                result = hourMinuteFormat.format(mill);
            } else {
                hourMinuteFormat.applyPattern("yyyy-MM-dd HH:mm");
                result = hourMinuteFormat.format(mill);
            }

        }

        return result;
    }

    /**
     * 按格式："yyyy-MM-dd" 输出日期
     *
     * @param mill
     * @return
     */
    public static String formatDate(long mill) {
        // The yyyy-MM-dd result is the day key that ShopInfoCache compares to reset its daily
        // counters.
        if (dateFormatter == null) {
            // 格式：日期
            dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
        return dateFormatter.format(mill);
    }


}
