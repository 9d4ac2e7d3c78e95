package com.dalvezo.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static SimpleDateFormat ymdhms = new SimpleDateFormat("yyyyMMddHHmmss");

    public static String formatYMDHMS(long time) {
        Date date = new Date(time);
        return formatYMDHMS(date);
    }

    public static String formatYMDHMS(Date date) {
        String formatStr = ymdhms.format(date);
        return formatStr;
    }


}
