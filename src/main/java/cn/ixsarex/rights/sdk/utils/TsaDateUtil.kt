/*
 * Turns epoch-millisecond timestamps into display text for messages. calculateMessageTime chooses
 * between a today label, a day count with the time, or a full date and time. Two thread-local
 * SimpleDateFormat instances hold the patterns, since one SimpleDateFormat must not be used by
 * several threads at once. calculatePassedDays counts whole days between local midnights to decide
 * which form applies.
 */
package cn.ixsarex.rights.sdk.utils

import android.content.res.Resources
import android.text.format.DateUtils
import com.taldavo.tsa.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object TsaDateUtil {
    private const val DATE_TEMPLATE_H_M = "HH:mm"
    private const val DATE_TEMPLATE_Y_M_D_H_M = "yyyy年M月d日 HH:mm"

    /**
     * Each thread builds its own formatter on its first get(), taking the default time zone at
     * that moment.
     */
    private val DATE_FORMAT_TIME: ThreadLocal<DateFormat> = object : ThreadLocal<DateFormat>() {
        override fun initialValue(): DateFormat = createFormat()

        private fun createFormat() = SimpleDateFormat(DATE_TEMPLATE_H_M, Locale.CHINA).apply {
            timeZone = TimeZone.getDefault()
        }
    }

    private val DATE_FORMAT_DATE_TIME: ThreadLocal<DateFormat> = object : ThreadLocal<DateFormat>() {
        override fun initialValue(): DateFormat = createFormat()

        private fun createFormat() = SimpleDateFormat(DATE_TEMPLATE_Y_M_D_H_M, Locale.CHINA).apply {
            timeZone = TimeZone.getDefault()
        }
    }


    /**
     * Both instants are moved to local midnight before subtracting, so 23:59 yesterday and 00:01
     * today are one day apart.
     */
    private fun calculatePassedDays(timeInMillis: Long): Long {
        if (DateUtils.isToday(timeInMillis)) {
            return 0
        } else {
            val today = Calendar.getInstance(Locale.getDefault())
            resetTimeInDate(today)
            val todayTimeInMillis = today.timeInMillis

            today.timeInMillis = timeInMillis
            resetTimeInDate(today)
            val tagTimeInMillis = today.timeInMillis
            // A timestamp on a later calendar day than today returns -1.
            if (todayTimeInMillis < tagTimeInMillis) {
                return -1
            }
            val millisInterval = todayTimeInMillis - tagTimeInMillis
            return TimeUnit.MILLISECONDS.toDays(millisInterval)
        }
    }


    private fun getDateTime(timeInMillis: Long): Date {
        val tmpCalendar = Calendar.getInstance()
        tmpCalendar.timeInMillis = timeInMillis
        return tmpCalendar.time
    }


    /**
     * Clears only the time-of-day fields; the date and the Calendar's time zone are kept.
     */
    private fun resetTimeInDate(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }


    fun calculateMessageTime(timeInMillis: Long, resources: Resources): String {
        if (DateUtils.isToday(timeInMillis)) {
            val timeFormat = resources.getString(R.string.today_time)
            return String.format(timeFormat, formatTime(timeInMillis))
        }
        // up to three passed days are shown with the day count and the time
        val passedDays = calculatePassedDays(timeInMillis)
        // Example: a time two calendar days back gives passedDays 2, filled into before_day_time
        // with its HH:mm; five days back goes to formatDateTime.
        if (passedDays <= 3) {
            val timeFormat = resources.getString(R.string.before_day_time)
            return String.format(timeFormat, passedDays, formatTime(timeInMillis))
        } else {
            return formatDateTime(timeInMillis)
        }
    }


    fun formatDateTime(timeInMillis: Long): String {
        val date = getDateTime(timeInMillis)
        // get() returns the calling thread's own formatter.
        return DATE_FORMAT_DATE_TIME.get().format(date)
    }

    fun formatTime(timeInMillis: Long): String {
        val date = getDateTime(timeInMillis)
        return DATE_FORMAT_TIME.get().format(date)
    }

}
