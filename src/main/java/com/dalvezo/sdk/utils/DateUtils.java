/*
 * Formats a Date or epoch milliseconds as a compact yyyyMMddHHmmss string in the default time
 * zone, through one shared formatter.
 */
package com.dalvezo.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static SimpleDateFormat ymdhms = new SimpleDateFormat("yyyyMMddHHmmss");

    public static String formatYMDHMS(long time) {
        return formatYMDHMS(new Date(time));
    }

    public static String formatYMDHMS(Date date) {
        return ymdhms.format(date);
    }


}
