/*
 * Date helpers: a Chinese year-month-day formatter for millisecond times, and a split of a span of
 * seconds into days, hours and minutes for two-digit display.
 */
package com.mivarex.pay.utils

import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {

    val ymd_chinese = SimpleDateFormat("yyyy\u5E74MM\u6708dd\u65E5")

    fun formatYMDChinese(date : Long) : String {
        return ymd_chinese.format(Date(date))
    }

    fun timeLeft(diff: Long): Array<Long> {
        // diff is in seconds. Leftover seconds under a minute are dropped, so 119 seconds gives 0
        // days, 0 hours and 1 minute.
        val days = diff / (24 * 60 * 60) //day

        val remainAfterDays = diff - days * 24 * 60 * 60
        //HOURS
        val hours = remainAfterDays / (60 * 60) //hour
        val remainAfterHours = remainAfterDays - hours * 60 * 60
        //MIN
        val minutes = remainAfterHours / (60)
        return arrayOf(days, hours, minutes)
    }

    fun formatTime(data: Long): String{
        // Zero-pads to two digits, so 5 becomes "05"; values of 100 or more keep all their digits.
        return String.format("%02d", data)
    }
}
