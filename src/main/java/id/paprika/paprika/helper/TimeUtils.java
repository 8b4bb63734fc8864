/*
 * Converts millisecond durations and dates into countdown, relative "ago" and calendar strings,
 * using the ONE_* int constants as units. remainingMillis subtracts the current time from a
 * timestamp, so a positive result lies in the future. formatTimestamp combines isRecentTimestamp
 * and formatTimeAgo to choose between relative text and a formatted date. The zero-padded
 * countdown fields and the HH.mm chat time use currentLocale.
 */
package id.paprika.paprika.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import id.paprika.paprika.PaprikaApplication;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static int ONE_SECOND = 1000;
    public static int ONE_MINUTE = ONE_SECOND * 60;
    public static int ONE_HOUR = ONE_MINUTE * 60;
    public static int ONE_DAY = ONE_HOUR * 24;
    public static int ONE_WEEK = ONE_DAY * 7;

    public static long remainingMillis(long timestamp) {
        Calendar c = Calendar.getInstance();
        long now = c.getTime().getTime();

        return timestamp - now;
    }

    /**
     * Returns the absolute gap, taken after narrowing the long difference to int; (5000, 8000)
     * gives 3000.
     */
    public static int intDifference(long time1, long time2) {
        long diff = (time1 - time2);
        return Math.abs((int) (diff));
    }

    /**
     * Each to* conversion truncates toward zero through long division, so 1999 ms is 1 second and
     * -1999 ms is -1.
     */
    public static BigInteger toSeconds(Long duration) {
        return BigInteger.valueOf(duration / ONE_SECOND);
    }

    public static BigInteger toMinutes(Long duration) {
        return BigInteger.valueOf(duration / ONE_MINUTE);
    }

    public static BigInteger toHours(Long duration) {
        return BigInteger.valueOf(duration / ONE_HOUR);
    }

    public static BigInteger toDays(Long duration) {
        return BigInteger.valueOf(duration / ONE_DAY);
    }

    /**
     * Counts whole 24-hour periods between now and the date, in either direction, not calendar-day
     * boundaries; 30 hours ago gives 1.
     */
    public static int daysSince(Date date) {
        Calendar c = Calendar.getInstance();
        long timestamp = c.getTime().getTime();

        return Math.abs((int) ((timestamp - date.getTime()) / ONE_DAY));
    }

    public static int toWeeks(Long duration) {
        return Math.abs((int) (duration / ONE_WEEK));
    }

    /**
     * Subtracts whole days, then hours, then minutes, and keeps the seconds left over. For example
     * 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as 1, the lower-cased singular
     * day string, then 01:01:01. The plural day string is used only for more than one day. Zero or
     * negative durations give the fixed zero-day form.
     */
    public static String formatCountdown(Context context, long duration) {
        if (duration > 0) {
            String countdown = "";

            BigInteger bigDuration = BigInteger.valueOf(duration);
            BigInteger days = TimeUtils.toDays(bigDuration.longValue());
            BigInteger remainder = bigDuration.subtract(days.multiply(BigInteger.valueOf(ONE_DAY)));
            BigInteger hours = TimeUtils.toHours(remainder.longValue());
            remainder = remainder.subtract(hours.multiply(BigInteger.valueOf(ONE_HOUR)));
            BigInteger minutes = TimeUtils.toMinutes(remainder.longValue());
            remainder = remainder.subtract(minutes.multiply(BigInteger.valueOf(ONE_MINUTE)));
            BigInteger seconds = TimeUtils.toSeconds(remainder.longValue());

            String daysText = " ";
            if (days.compareTo(BigInteger.valueOf(1)) > 0) {
                daysText += context.getString(R.string.days);
            } else {
                daysText += context.getString(R.string.day);
            }
            daysText += " ";
            daysText = daysText.toLowerCase();

            countdown += days;
            countdown += daysText;
            countdown += String.format(TimeUtils.currentLocale(), "%02d", hours);
            countdown += ":";
            countdown += String.format(TimeUtils.currentLocale(), "%02d", minutes);
            countdown += ":";
            countdown += String.format(TimeUtils.currentLocale(), "%02d", seconds);

            return countdown;
        } else {
            String countdown = "0 ";
            countdown += context.getString(R.string.day).toLowerCase();
            countdown += " 00:00:00";

            return countdown;
        }
    }

    /**
     * A date is recent when it lies in the past, at most one day ago. Strict mode also requires at
     * least one minute to have passed, so 30 seconds ago counts as recent only when strict is
     * false.
     */
    public static boolean isRecentTimestamp(Date date, boolean strict) {
        long timeDifference = TimeUtils.remainingMillis(date.getTime());

        if (strict) {
            return (timeDifference <= 0 && Math.abs(timeDifference) >= TimeUtils.ONE_MINUTE && Math.abs(timeDifference) <= TimeUtils.ONE_DAY);
        } else {
            return (timeDifference <= 0 && Math.abs(timeDifference) <= TimeUtils.ONE_DAY);
        }
    }

    /**
     * Picks the largest unit the difference reaches, in this order: under a second gives the
     * just-now text, then seconds, minutes, hours (up to and including one day), days (up to and
     * including one week), and whole weeks. The count serves both as the plural quantity and
     * inside the format argument, so 7200000 ms gives 2 with the hour string.
     */
    @SuppressWarnings("deprecation")
    public static String formatTimeAgo(Context context, long diff) {
        return diff < ONE_SECOND ?
                context.getString(R.string.just_now).toLowerCase()
                : diff < ONE_MINUTE ?
                    context.getResources().getQuantityString(R.plurals.ago_format, TimeUtils.toSeconds(diff).intValue(), TimeUtils.toSeconds(diff) + " " +
                            context.getString(R.string.second)).toLowerCase()
                : diff < ONE_HOUR ?
                    context.getResources().getQuantityString(R.plurals.ago_format, TimeUtils.toMinutes(diff).intValue(), TimeUtils.toMinutes(diff) + " "
                            + context.getString(R.string.minute)).toLowerCase()
                : diff <= ONE_DAY ?
                    context.getResources().getQuantityString(R.plurals.ago_format, TimeUtils.toHours(diff).intValue(), TimeUtils.toHours(diff) + " "
                            + context.getString(R.string.hour)).toLowerCase()
                : diff <= ONE_WEEK ?
                    context.getResources().getQuantityString(R.plurals.ago_format, TimeUtils.toDays(diff).intValue(), TimeUtils.toDays(diff) + " "
                            + context.getString(R.string.day)).toLowerCase()
                : context.getResources().getQuantityString(R.plurals.ago_format, TimeUtils.toWeeks(diff), TimeUtils.toWeeks(diff) + " "
                    + context.getString(R.string.week)).toLowerCase();
    }

    /**
     * Past times from one minute to one day ago get relative text. Anything under a minute away,
     * in either direction, gives the just-now string. Everything else, including future dates, is
     * formatted with the given pattern in the context's locale. A null date returns null.
     */
    public static String formatTimestamp(Context context, Date date, String format) {
        String result = null;

        if (date != null) {
            Long diff = Math.abs(remainingMillis(date.getTime()));

            if (isRecentTimestamp(date, true)) {
                result = TimeUtils.formatTimeAgo(context, diff);
            } else if (diff < TimeUtils.ONE_MINUTE) {
                result = context.getString(R.string.just_now);
            } else {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormatter = new SimpleDateFormat(format, PaprikaApplication.getContextLocale(context));
                result = dateFormatter.format(date);
            }
        }

        return result;
    }

    /**
     * A date more than one whole day away shows as dd/MM/yy, exactly one day away shows the
     * upper-cased yesterday string, and under 24 hours shows as HH.mm. Because daysSince counts
     * 24-hour periods, a message from late the previous evening that is under 24 hours old shows
     * its time, not yesterday.
     */
    public static String formatChatTime(Context context, Date createdAt) {
        String result;

        Calendar c = Calendar.getInstance();
        long timestamp = c.getTime().getTime();
        BigInteger diff = BigInteger.valueOf(createdAt.getTime() - timestamp);

        if (TimeUtils.daysSince(createdAt) > 1) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", PaprikaApplication.getContextLocale(context));

            result = dateFormat.format(createdAt);
        } else if (TimeUtils.daysSince(createdAt) == 1) {
            result = context.getString(R.string.yesterday).toUpperCase();
        } else {
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH.mm", TimeUtils.currentLocale());
            result = timeFormatter.format(createdAt);
        }

        return result;
    }

    /**
     * Compares year and day of year in the default time zone.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameCalendarDay(cal1, cal2);
    }

    public static boolean isSameCalendarDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Reads the system configuration's primary locale, using getLocales() from API 24 and the
     * older locale field before that.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale currentLocale() {
        Locale currentLocale = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                Resources.getSystem().getConfiguration().getLocales().get(0) :
                Resources.getSystem().getConfiguration().locale;

        // Any locale other than the Indonesian one falls back to en_US
        if(!currentLocale.equals(PaprikaApi.getIdLocale())) {
            return Locale.US;
        } else {
            return currentLocale;
        }
    }
}
