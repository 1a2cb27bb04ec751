/*
 * Holds shared date formatters for several patterns, plus three methods that format the current
 * moment. Each of the three methods builds its own formatter per call, so none of them touches the
 * static instances.
 */
package com.elretor.jkty.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换点工具类
 * 
 */
public class DateUtils {

    /**
     * SimpleDateFormat keeps mutable parse and format state, so these shared instances must not be
     * used from several threads at once without outside coordination.
     */
    public final static SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static SimpleDateFormat dateFormater2 = new SimpleDateFormat("yyyy-MM-dd");
    public final static SimpleDateFormat dateFormater3 = new SimpleDateFormat("dd");
    /**
     * The separators are middle dots (·), not hyphens or slashes.
     */
    public final static SimpleDateFormat dateFormater4 = new SimpleDateFormat("yyyy·MM·dd");
    public final static SimpleDateFormat dateFormater5 = new SimpleDateFormat("MM·dd");
    public final static SimpleDateFormat dateFormater6 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    public final static SimpleDateFormat dateFormater7 = new SimpleDateFormat("HH:mm");
    public final static SimpleDateFormat dateFormater8 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public final static SimpleDateFormat dateFormater9 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private final static SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
    private final static SimpleDateFormat sDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

    private static SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd,HH:mm");
    private static SimpleDateFormat dfFormat = new SimpleDateFormat("yyyy:MM:dd");
    /**
     * "EEEE" yields the full weekday name in the default locale.
     */
    private static SimpleDateFormat dateFormateForTime = new SimpleDateFormat("EEEE");

    /**
     * 获取当前日期的指定格式的字符串
     */
    public static String getCurrentTime() {
        // Fields are joined only by hyphens, so the result has no spaces or colons and is 19
        // characters long.
        String format = "yyyy-MM-dd-HH-mm-ss";
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String current = dateFormat.format(date);
        return current;
    }

    /**
     * 获取当前日期的指定格式的字符串
     */
    public static String getExportCurrentTime() {
        // Fourteen digits, year through second, with no separators. PromptManager.getFileName uses
        // it to name saved images, so those names are unique only to the second.
        String format = "yyyyMMddHHmmss";
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String current = dateFormat.format(date);
        return current;
    }

    public static String getExportCurrentDay() {
        // Same pattern as getExportCurrentTime, so the result includes hours, minutes and seconds,
        // not only the day.
        String format = "yyyyMMddHHmmss";
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String current = dateFormat.format(date);
        return current;
    }
}
