package ae.aldelor.core

import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale
import kotlin.math.abs

/** Time arithmetic: shift lengths, timesheets and zone offsets. */
object TimeMath {
    /** A UTC offset as `+04:00` or `-03:30`. */
    fun signedOffset(totalSeconds: Int): String {
        val minutes = abs(totalSeconds) / 60
        return "%s%02d:%02d".format(Locale.ROOT, if (totalSeconds < 0) "-" else "+", minutes / 60, minutes % 60)
    }

    /** One shift: from [start] to [end], running past midnight when [end] is not after [start]. */
    data class Shift(val start: LocalTime, val end: LocalTime, val breakMinutes: Long = 0) {
        val overnight: Boolean get() = !end.isAfter(start)

        /** From start to end, before the break. */
        val span: Duration
            get() = Duration.between(start, end).let { if (overnight) it.plusDays(1) else it }

        /** The paid time, or null when the break is as long as the shift or longer. */
        val worked: Duration?
            get() = span.minusMinutes(breakMinutes).takeIf { !it.isNegative && !it.isZero }
    }

    /** The paid time of every shift that can be worked out, added up. */
    fun total(shifts: List<Shift>): Duration = shifts.mapNotNull { it.worked }.fold(Duration.ZERO, Duration::plus)

    /** The wall-clock [time] of [date] in [from], as it reads in [to]. */
    fun convert(date: LocalDate, time: LocalTime, from: ZoneId, to: ZoneId): ZonedDateTime =
        ZonedDateTime.of(date, time, from).withZoneSameInstant(to)

    /** `8 h`, `7 h 45 min` or `25 min`. */
    fun hours(duration: Duration): String {
        val h = duration.toHours()
        val m = duration.toMinutesPart()
        return when {
            h == 0L -> "$m min"
            m == 0 -> "$h h"
            else -> "$h h $m min"
        }
    }

    /** A time of day in the 24-hour (`14:05`) or 12-hour (`2:05 PM`) form. */
    fun format(time: LocalTime, use24Hour: Boolean): String =
        if (use24Hour) CalendarKit.clock(time, false)
        else "%d:%02d %s".format(Locale.ROOT, (time.hour % 12).let { if (it == 0) 12 else it }, time.minute,
            if (time.hour < 12) "AM" else "PM")

    /** Reads `14:05`, `9:30`, `2:05 PM` or `12 am`; null for anything else. */
    fun parse(text: String): LocalTime? {
        val match = Regex("""(\d{1,2})(?::(\d{2}))?\s*([aApP][mM])?""").matchEntire(text.trim()) ?: return null
        var hour = match.groupValues[1].toInt()
        val minute = match.groupValues[2].ifEmpty { "0" }.toInt()
        val period = match.groupValues[3].lowercase()
        if (period.isNotEmpty()) {
            if (hour !in 1..12) return null
            hour = hour % 12 + if (period == "pm") 12 else 0
        }
        if (hour !in 0..23 || minute !in 0..59) return null
        return LocalTime.of(hour, minute)
    }
}
