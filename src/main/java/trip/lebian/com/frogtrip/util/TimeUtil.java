/*
 * Converts between date strings, Calendars and millisecond values using SimpleDateFormat patterns,
 * shows elapsed time as relative text or as hours:minutes:seconds, and runs a one-minute countdown
 * on a verification-code view. Each method creates its own formatter, so no state is shared
 * between calls.
 */
package trip.lebian.com.frogtrip.util;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    // 字符串转日期对象
    public static long parseDateToMillis(String date, String pattern) {
        long millis = 0;
        // An empty pattern or an unparseable date returns 0, the same value as the epoch itself,
        // so a failure cannot be told apart from a real zero.
        if (!TextUtils.isEmpty(pattern)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                Date d = sdf.parse(date);
                millis = d.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return millis;
    }

    // 日期对象转字符串
    public static String formatCalendar(Calendar calendar, String pattern) {
        String strDate = null;
        if (calendar != null && !TextUtils.isEmpty(pattern)) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            // Stays null when the calendar is null or the pattern is empty.
            strDate = sdf.format(new Date(calendar.getTimeInMillis()));
        }

        return strDate;
    }

    //格式化当前时间
    public static String formatNow(long currentTimeMillis) {
        final String pattern = "yyyy-MM-dd HH:mm:ss";
        String strDate = "";
        // The pattern is fixed, so only zero or negative millis give an empty string.
        if (currentTimeMillis > 0 && !TextUtils.isEmpty(pattern)) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());

            strDate = format.format(new Date(currentTimeMillis));
        }

        return strDate;
    }

    //根据毫秒值格式化
    public static String formatMillis(long millis, String pattern) {
        String strDate = "";
        // Zero or negative millis, or an empty pattern, give an empty string.
        if (millis > 0 && !TextUtils.isEmpty(pattern)) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            strDate = format.format(new Date(millis));
        }

        return strDate;
    }

    // 设置相对显示时间
    public static void setRelativeTime(TextView view, long startTime, long endTime) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff = endTime - startTime;
        // Integer division truncates: a 2 h 30 min gap gives hour 2 and min 30, so the text is
        // "2小时前".
        long hour = diff / (60 * 60 * 1000);
        long min = diff / (60 * 1000) - hour * 60;
        long s = diff / 1000 - hour * 60 * 60 - min * 60;

        StringBuilder sb = new StringBuilder();
        // Gaps up to 6 h 59 min stay relative, and from 7 whole hours on the absolute start time
        // is shown. Any negative gap makes hour at most 0 and min at most 0, so it reads "刚刚".
        if (hour <= 6) {
            if (hour >= 1) {
                sb.append(hour + "小时前");
            } else if (min >= 1) {
                sb.append(min + "分钟前");
            } else {
                sb.append("刚刚");
            }
        } else {
            sb.append(sdf2.format(new Date(startTime)));
        }
        view.setText(sb.toString());
    }

    // 获取相对显示时间
    public static String getRelativeTime(long startTime, long endTime) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Same rule as setRelativeTime, but the text is returned instead of written to a view.
        long diff = endTime - startTime;
        long hour = diff / (60 * 60 * 1000);
        long min = diff / (60 * 1000) - hour * 60;
        long s = diff / 1000 - hour * 60 * 60 - min * 60;

        StringBuilder sb = new StringBuilder();
        if (hour <= 6) {
            if (hour >= 1) {
                sb.append(hour + "小时前");
            } else if (min >= 1) {
                sb.append(min + "分钟前");
            } else {
                sb.append("刚刚");
            }
        } else {
            sb.append(sdf2.format(new Date(startTime)));
        }
        return sb.toString();
    }

    /**
     * 格式化毫秒成时分秒
     *
     * @param millisecond 毫秒
     * @return 返回时分秒的格式如00:00:00
     */
    public static String formatDuration(long millisecond) {
        String time = "00:00:00";
        if (millisecond > 0) {
            // Example: 3,725,000 ms gives seconds 3725 % 60 = 5, minute 62 % 60 = 2 and hour 1, so
            // the result is "01:02:05". Hours are not wrapped, so 100 hours prints "100:00:00".
            long seconds = millisecond / 1000;
            seconds = seconds % 60;
            long minute = millisecond / 60000 % 60;
            long hour = millisecond / (60 * 60 * 1000);
            time = "";
            time += hour > 9 ? hour + ":" : "0" + hour + ":";
            time += minute > 9 ? minute + ":" : "0" + minute + ":";
            time += seconds > 9 ? seconds : "0" + seconds;
        }
        return time;
    }

    // 倒数计时
    public static void startCountDown(final TextView textView) {
        // Runs for 60 s with a tick each second, and the view stays disabled until onFinish
        // restores the prompt. Each call starts a separate timer, so two calls on the same view
        // both update it.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                textView.setText("重新获取(" + l / 1000 + ")");
                //是否可点击
                textView.setClickable(false);
                textView.setEnabled(false);
            }

            @Override
            public void onFinish() {
                textView.setText("获取验证码");
                textView.setClickable(true);
                textView.setEnabled(true);
            }
        }.start();
    }


    /**
     * 将日期格式的字符串转换为时间戳（取毫秒值字符串的前10位）
     *
     * @param dateFormatStr 日期字符串
     * @param pattern       日期格式
     */
    public static String dateToTimestamp(String dateFormatStr, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        String t = null;
        try {
            // A 13-digit millisecond value such as 1500000000123 becomes "1500000000", the whole
            // seconds. A parse failure, or a value with fewer than 10 digits, throws inside the
            // try and returns null.
            t = String.valueOf(simpleDateFormat.parse(dateFormatStr).getTime()).substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

}
