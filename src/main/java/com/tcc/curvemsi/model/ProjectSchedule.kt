/*
 * Turns calendar dates into whole UTC day counts since the epoch and back, formats them as labels,
 * and measures spans.
 */
package com.tcc.curvemsi.model

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object ProjectSchedule {
    private const val MILLIS_PER_DAY = 24L * 60L * 60L * 1000L
    private val utc: TimeZone get() = TimeZone.getTimeZone("UTC")

    fun day(year: Int, month: Int, dayOfMonth: Int): Long {
        // clear() drops the time of day; non-lenient mode makes dates like February 30 throw.
        val calendar = GregorianCalendar(utc).apply { clear(); isLenient = false }
        // Month is 1-based here; day(1970, 1, 2) returns 1.
        calendar.set(year, month - 1, dayOfMonth)
        return calendar.timeInMillis / MILLIS_PER_DAY
    }
    fun calendar(day: Long): Calendar = GregorianCalendar(utc).apply { timeInMillis = day * MILLIS_PER_DAY }
    fun label(day: Long) =
        SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).apply { timeZone = utc }.format(calendar(day).time)
    fun duration(startDay: Long, endDay: Long): Long {
        // Equal start and end give zero days.
        if (endDay < startDay) throw IllegalArgumentException("End date must be on or after start date")
        return endDay - startDay
    }
}
