/*
 * Converts between Date and text in the hyphen-separated pattern that DateUtils.getCurrentTime
 * also produces, using one shared static formatter.
 */
package com.elretor.jkty.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：时间格式转换
 */
public class TimeFormatUtil {
    public static String dataPattern = "yyyy-MM-dd-HH-mm-ss";
    /**
     * One shared formatter serves both methods, so calls from several threads at once need outside
     * coordination.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(dataPattern);

    /**
     * Returns null for null or empty input and for unparseable text. parse() reads from the start
     * and may ignore trailing characters after a valid date.
     */
    public static Date getDateFromStr(String data) {
        Date date = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                date = dateFormat.parse(data);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static String getStrFromDate(Date date) {
        // Null becomes "", which getDateFromStr turns back into null.
        return date == null ? "" : dateFormat.format(date);
    }
}
