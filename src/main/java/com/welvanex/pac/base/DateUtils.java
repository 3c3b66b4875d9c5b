/*
 * Static helpers that turn the current time, epoch millis and Date values into text such as
 * "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd", "MM-dd" and "HH:mm". They also parse "yyyy-MM-dd" text back
 * and label dates with a Chinese weekday. Each method builds its own SimpleDateFormat or Calendar,
 * so calls share no state. Formatting uses the device's default time zone; getTodayZero instead
 * uses a fixed UTC+8 offset. Several string helpers cut fixed character positions, so their input
 * must begin with a yyyy-MM-dd date. getWeek is the shared step behind getCurDateWeek, getDateStr,
 * getNotesDateStr and getToWeekData.
 */
package com.welvanex.pac.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DateUtils
{

    public static String getCurTime()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date curDate = new Date();
        return simpleDateFormat.format(curDate);
    }

    /**
     * Same as getCurTime() but with a caller-supplied pattern; an invalid pattern makes the
     * SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String getCurTime(String pattern)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date curDate = new Date();
        return dateFormat.format(curDate);
    }

    /**
     * 获取北京时间: 8
     */
    public static long getTodayZero()
    {
        Date date = new Date();
        long beijingOffset = 8 * 3600 * 1000;
        // Shifts now into UTC+8, uses the modulo to drop what lies past the last whole day, then
        // shifts back, giving the epoch millis of the latest UTC+8 midnight whatever the device
        // zone. Example: now 100,000,000 becomes 128,800,000, the remainder is 42,400,000, and the
        // result is 128,800,000 − 42,400,000 − 28,800,000 = 57,600,000.
        return date.getTime() + beijingOffset - (date.getTime() + beijingOffset) % (24 * 60 * 60 * 1000) - beijingOffset;
    }


    /**
     * FileUtils.deleteFileByDaysLater compares this yyyy-MM-dd string with day names built in the
     * same pattern, so the two formats must match.
     */
    public static String getCurDate(long timeMillis)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(timeMillis);
        return dateFormat.format(curDate);
    }


    /**
     * 将时间Date转化成String
     *
     * @param date
     * @return date
     */
    public static String getStrFromDate(Date date)
    {
        if (date == null)
        {
            // A null date yields an empty string rather than an exception.
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * 将时间String转化成Date
     *
     * @return date
     */
    public static Date getDateFromStr(String string)
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

        try
        {
            // parse reads only as far as the pattern needs, so trailing text such as a time part
            // is ignored. The format is lenient by default, so an out-of-range month such as 13
            // rolls into the next year instead of failing.
            return f.parse(string);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // Reached only when parsing failed; callers receive null and must check for it.
        return null;
    }

    /**
     * 将时间String转化成Date
     *
     * @return date
     */
    public static Date getDateFromDateStr(String string)
    {

        // Relies on the Date(String) constructor, which reads its own set of textual forms and
        // throws IllegalArgumentException on text it cannot read; it is not the yyyy-MM-dd parser
        // used by getDateFromStr.
        return new Date(string);
    }

    /**
     * Gives today as MM-dd with no year, which isSameDay compares against; callers must still
     * handle the declared ParseException.
     */
    public static String getCurDate() throws ParseException
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return dateFormat.format(curDate);
    }

    /**
     * 截取时间String里的月-日部分
     *
     * @return date
     */
    public static String getDate(String str)
    {
        // For text beginning yyyy-MM-dd, characters 5 to 9 are MM-dd; text shorter than 10
        // characters throws StringIndexOutOfBoundsException.
        return str.substring(5, 10);
    }

    /**
     * 去除时间String里的时分秒
     *
     * @param str
     * @return date
     * @throws ParseException
     */
    public static String getDate1(String str) throws ParseException
    {
        // Keeps the first 10 characters, the yyyy-MM-dd part of a longer timestamp; getDateStr1
        // does the same.
        return str.substring(0, 10);
    }

    /**
     * getCurYear, getCurMonth and getCurDay slice this yyyy-MM-dd string.
     */
    public static String getCurDate1() throws ParseException
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return dateFormat.format(curDate);
    }

    public static String getDateStr1(String str) throws ParseException
    {
        return str.substring(0, 10);
    }

    public static String getCurDateWeek() throws ParseException
    {
        String str = getCurDate1();
        // Two spaces separate the date from the weekday label returned by getWeek.
        return str + "  " + getWeek(str, "yyyy-MM-dd");
    }

    /**
     * The date must be yyyy-MM-dd for getWeek to parse it; getToWeekData builds each of its
     * entries through this method.
     */
    public static String getCurDateWeek(String date)
    {
        return date + "  " + getWeek(date, "yyyy-MM-dd");
    }

    public static String getDateStr(String str, String pattern) throws ParseException
    {
        String str1 = str.substring(0, 10);
        // The result is MM-dd, a space, and the weekday of the first 10 characters parsed with
        // pattern, so pattern must describe a 10-character prefix such as yyyy-MM-dd.
        return str.substring(5, 10) + " " + getWeek(str1, pattern);
    }

    public static String getNotesDateStr(String str, String pattern) throws ParseException
    {
        // getWeek truncates to 10 characters itself, so this gives the same result as getDateStr
        // for the same input.
        String week = DateUtils.getWeek(str, pattern);
        return str.substring(5, 10) + " " + week;
    }

    public static String getWeek(String str, String pattern)
    {
        String str1 = str.substring(0, 10);
        String week = "周";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar c = Calendar.getInstance();
        try
        {
            // Only the first 10 characters are parsed, and shorter text throws before parsing
            // starts.
            c.setTime(format.parse(str1));
        }
        catch (ParseException e)
        {
            // When parsing fails, the calendar keeps the current instant, so the label falls back
            // to today's weekday.
            e.printStackTrace();
        }
        // DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), and each value has its own case that
        // appends one character to 周.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek)
        {
            case Calendar.SUNDAY:
                week += "日";
                break;
            case Calendar.MONDAY:
                week += "一";
                break;
            case Calendar.TUESDAY:
                week += "二";
                break;
            case Calendar.WEDNESDAY:
                week += "三";
                break;
            case Calendar.THURSDAY:
                week += "四";
                break;
            case Calendar.FRIDAY:
                week += "五";
                break;
            case Calendar.SATURDAY:
                week += "六";
                break;
            default:
                break;
        }
        return week;
    }

    public static String getCurTime(int minute)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        long time = curDate.getTime();
        // Moves now by the given minutes before formatting only hours and minutes; a negative
        // count moves back, and 90 minutes past 23:00 gives 00:30.
        time = time + minute * 60 * 1000;
        return dateFormat.format(time);
    }

    public static String isSameDay(String str) throws ParseException
    {

        String date1 = getCurDate();

        String date2 = getDate(str);


        // Only month and day are compared, so text from another year with today's month and day
        // also matches. A match returns that MM-dd; otherwise the result is null.
        if (date1.equals(date2))
        {
            return date2;
        }
        else
        {
            return null;
        }
    }

    /**
     * 获取当前时间是第几周
     *
     * @param
     * @return
     */
    public static String getWeekOfYear(String date)
    {
        // Input must be yyyy-MM-dd. Fewer than three dash-separated parts throw
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] str = date.split("-");
        int year = Integer.valueOf(str[0]);
        // Calendar months are zero-based, so the month from the text is reduced by one.
        int month = Integer.valueOf(str[1]) - 1;
        int day = Integer.valueOf(str[2]);
        Calendar calendar = new GregorianCalendar(year, month, day);
        System.out.println(calendar.getTime());
        // WEEK_OF_YEAR follows the default locale's first day of week and minimal days in the
        // first week, so the number can differ between locales, and late December days can report
        // week 1.
        int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

        return String.valueOf(weekOfYear);
    }

    public static int getCurYear()
    {
        String str = null;
        try
        {
            str = DateUtils.getCurDate1();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // Characters 0 to 3 of yyyy-MM-dd are the year; Integer.valueOf drops leading zeros, so a
        // month of "05" gives 5.
        return Integer.valueOf(str.substring(0, 4));
    }

    public static int getCurMonth()
    {
        String str = null;
        try
        {
            str = DateUtils.getCurDate1();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // Each of these three methods reads the clock separately, so calls made across midnight
        // can mix two different days.
        return Integer.valueOf(str.substring(5, 7));
    }

    public static int getCurDay()
    {
        String str = null;
        try
        {
            str = DateUtils.getCurDate1();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return Integer.valueOf(str.substring(8, 10));
    }


    /**
     * 获取下一天的日期
     *
     * @param dateStr
     * @return
     */
    public static String getWeekDate(String dateStr)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // If dateStr fails to parse, this current instant is kept, so the result becomes tomorrow.
        Date date = new Date();
        try
        {
            date = format.parse(dateStr);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Returns the day after dateStr. Calendar.add carries over month and year ends, so a
        // month's last day yields the 1st of the next month.
        calendar.add(Calendar.DATE, 1);
        return format.format(calendar.getTime());
    }

    /**
     * 获取当前日期的下个月
     *
     * @param dateStr
     * @return
     */
    public static String getNextDate(String dateStr)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try
        {
            date = format.parse(dateStr);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // add(MONTH) keeps the day of month when the new month has it and otherwise clamps to its
        // last day, so the 31st before a 30-day month gives the 30th.
        calendar.add(Calendar.MONTH, 1);
        return format.format(calendar.getTime());
    }

    /**
     * 获取当前日期的上个月
     *
     * @param dateStr
     * @return
     */
    public static String getLastDate(String dateStr)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try
        {
            date = format.parse(dateStr);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The same clamping applies backwards: the 31st after a 30-day month gives that month's
        // 30th.
        calendar.add(Calendar.MONTH, -1);
        return format.format(calendar.getTime());
    }

    /**
     * 获取一周7天的日期
     *
     * @param dateStr
     * @return
     */
    public static List<String> getToWeekData(String dateStr)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try
        {
            date = format.parse(dateStr);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // dateToWeek returns the Monday-to-Sunday dates of dateStr's week; the println calls only
        // echo to standard output.
        List<Date> dateList = dateToWeek(date);
        System.out.println("今天的日期: " + format.format(date));
        List<String> dataList = new ArrayList<String>();
        for (Date date1 : dateList)
        {
            System.out.println(format.format(date1));
            // Each date is reformatted and labelled through getCurDateWeek, giving seven
            // "yyyy-MM-dd  周X" entries with Monday first.
            dataList.add(getCurDateWeek(format.format((date1))));
        }
        return dataList;
    }

    /**
     * 功能：根据日期获取其所在周星期一到星期日的日期
     **/
    public static List<Date> dateToWeek(Date date)
    {
        int dayOfWeek = date.getDay();
        int dayMillis = 24 * 60 * 60 * 1000;
        if (dayOfWeek == 0)
        {// getDay() 返回0表示星期天
            dayOfWeek = 7;// 星期天按7处理
        }
        List<Date> list = new ArrayList<Date>();
        // Steps back dayOfWeek days, keeping the time of day, and the loop then adds 1 to 7 days.
        // A Wednesday (3) goes back 3 days, so i=1 is Monday and i=7 the following Sunday; a
        // Sunday (7) goes back 7 days, so i=7 is that Sunday itself.
        Long baseTime = date.getTime() - dayOfWeek * 24 * 3600000;

        for (int i = 1; i <= 7; i++)
        {// 算出该周的所有日期
            Date date2 = new Date();
            date2.setTime((baseTime + (i * dayMillis)));
            // Inserting at index i-1 into a list of size i-1 is a plain append, so index 0 holds
            // Monday.
            list.add(i - 1, date2);
        }

        return list;
    }
}
