/*
 * Parses API date text in ISO or day-month-name form, always in UTC, and rewrites it for requests
 * or display, or counts whole days between two dates.
 */
package com.tcc.curvemsi.data

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ApiDates {
    /**
     * A new formatter is built on each call, and strict mode rejects out-of-range fields such as
     * month 13 instead of rolling them over.
     */
    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.ENGLISH).apply {
        isLenient = false
        timeZone = TimeZone.getTimeZone("UTC")
    }

    // Accepts a date only if one of the patterns consumes the whole text.
    fun parse(text: String): Date? = listOf("yyyy-MM-dd", "dd MMM yyyy").firstNotNullOfOrNull { pattern ->
        val position = ParsePosition(0)
        val result = format(pattern).parse(text, position)
        result.takeIf { position.index == text.length }
    }

    /**
     * Only this method trims the text first, so surrounding spaces make display and duration
     * return their fallback values.
     */
    fun iso(text: String): String? = parse(text.trim())?.let { format("yyyy-MM-dd").format(it) }

    fun display(text: String): String = parse(text)?.let { format("dd MMM yyyy").format(it) } ?: "Not provided"

    // Whole days from start to end, or null if either date is invalid or end precedes start.
    fun duration(start: String, end: String): Long? {
        val from = parse(start) ?: return null
        val to = parse(end) ?: return null
        // Dividing by the milliseconds in a day drops the remainder, so a 36-hour gap gives 1.
        return ((to.time - from.time) / 86_400_000L).takeIf { it >= 0L }
    }
}
