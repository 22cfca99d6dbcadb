package ae.aldelor.core

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.Month
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.time.temporal.WeekFields
import java.util.Locale

/**
 * Calendar helpers with fixed English weekday/month names and locale-free (`Locale.ROOT`)
 * formatting, so the same input always produces the same output.
 */
object CalendarKit {

    // ---- Names ----------------------------------------------------------

    private val WEEKDAY_SHORT =
        listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
    private val WEEKDAY_LONG =
        listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
    private val MONTH_SHORT =
        listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    private val MONTH_LONG = listOf(
        "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December",
    )

    // ---- Weekday order & naming ----------------------------------------

    /** Weekday column order for a Sunday-first grid. */
    val weekdaysSundayFirst: List<DayOfWeek> = listOf(
        DayOfWeek.SUNDAY, DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
        DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY,
    )

    /**
     * Indexing by ordinal requires the name lists to follow DayOfWeek order, Monday (0) through
     * Sunday (6).
     */
    fun weekdayShort(day: DayOfWeek): String = WEEKDAY_SHORT[day.ordinal]
    fun weekdayShort(date: LocalDate): String = weekdayShort(date.dayOfWeek)
    fun weekdayLong(day: DayOfWeek): String = WEEKDAY_LONG[day.ordinal]
    fun weekdayLong(date: LocalDate): String = weekdayLong(date.dayOfWeek)
    /**
     * Month.ordinal is 0 for January, which matches the list index.
     */
    fun monthShort(month: Month): String = MONTH_SHORT[month.ordinal]
    fun monthShort(date: LocalDate): String = monthShort(date.month)
    fun monthLong(month: Month): String = MONTH_LONG[month.ordinal]
    fun monthLong(date: LocalDate): String = monthLong(date.month)

    /**
     * Month name lookups by 1-based month number.
     *
     * Invalid months return `null`.
     */
    fun monthLong(month: Int): String? = MONTH_LONG.getOrNull(month - 1)

    /**
     * Month 0 and month 13 both return null rather than wrapping.
     */
    fun monthShort(month: Int): String? = MONTH_SHORT.getOrNull(month - 1)

    /** 1-based calendar number with Sunday = 1 … Saturday = 7. */
    fun calendarNumber(day: DayOfWeek): Int = day.value % 7 + 1

    /** Inverse of [calendarNumber]: 1 = Sunday … 7 = Saturday. Null if out of range. */
    fun dayOfWeek(calendarNumber: Int): DayOfWeek? =
        if (calendarNumber !in 1..7) null else DayOfWeek.of(if (calendarNumber == 1) 7 else calendarNumber - 1)

    // ---- Current date / time -------------------------------------------

    /** The current calendar date in [zone], defaulting to the system zone. */
    fun today(zone: ZoneId = ZoneId.systemDefault()): LocalDate = LocalDate.now(zone)

    /** The current date-time in [zone]. */
    fun now(zone: ZoneId = ZoneId.systemDefault()): LocalDateTime = LocalDateTime.now(zone)

    /** The calendar date an [instant] falls on when viewed in [zone]. */
    fun dateIn(instant: Instant, zone: ZoneId): LocalDate = instant.atZone(zone).toLocalDate()

    /** The instant rendered as a wall-clock [LocalDateTime] in [zone]. */
    fun dateTimeIn(instant: Instant, zone: ZoneId): LocalDateTime =
        instant.atZone(zone).toLocalDateTime()

    // ---- Day arithmetic & keys ------------------------------------------

    /** Whole days from [from] to [to] (negative if [to] is earlier). */
    fun dayCount(from: LocalDate, to: LocalDate): Long = ChronoUnit.DAYS.between(from, to)

    /** A `YYYY-MM-DD` key for [date]. */
    fun dayKey(date: LocalDate): String =
        "%04d-%02d-%02d".format(Locale.ROOT, date.year, date.monthValue, date.dayOfMonth)

    // ---- Construction ---------------------------------------------------

    /**
     * Parses a `YYYY-MM-DD` key. Month and day are added onto January 1st of the year, so
     * out-of-range values roll over into later months or years. Returns null unless the key
     * has exactly three numeric parts.
     */
    fun dateFromDayKey(key: String): LocalDate? {
        // Empty parts are dropped, so "2024--05-15" still parses, and a leading minus sign is
        // lost: "-44-03-15" reads as year 44.
        val parts = key.split('-').filter { it.isNotEmpty() }
        if (parts.size != 3) return null
        val year = parts[0].toIntOrNull() ?: return null
        val month = parts[1].toIntOrNull() ?: return null
        val day = parts[2].toIntOrNull() ?: return null
        // Catches DateTimeException when the year or the rolled-over result falls outside
        // LocalDate's range.
        return runCatching {
            // Roll-over examples: "2024-13-01" gives 2025-01-01, "2024-02-30" gives 2024-03-01,
            // and "2024-00-10" gives 2023-12-10.
            LocalDate.of(year, 1, 1)
                .plusMonths(month - 1L)
                .plusDays(day - 1L)
        }.getOrNull()
    }

    /**
     * Builds a date-time from Gregorian components, validating each one (1-based month,
     * no year 0, correct month length, leap years included) without rolling invalid dates
     * over. Returns null for an impossible date.
     */
    fun makeDate(
        day: Int,
        month: Int,
        year: Int,
        hour: Int = 0,
        minute: Int = 0,
        second: Int = 0,
    ): LocalDateTime? {
        // Year 0 is rejected. Negative years pass through to LocalDateTime unchanged.
        if (month !in 1..12 || day < 1 || year == 0) return null
        if (hour !in 0..23 || minute !in 0..59 || second !in 0..59) return null
        // This rejects impossible dates instead of rolling them over. For example, 29 Feb 2023
        // returns null because February 2023 has 28 days.
        if (day > daysInMonth(month, year)) return null
        // The remaining failure is a year outside LocalDateTime's supported range, which becomes
        // null.
        return runCatching { LocalDateTime.of(year, month, day, hour, minute, second) }.getOrNull()
    }

    /** As [makeDate] but returns just the date. */
    fun makeLocalDate(day: Int, month: Int, year: Int): LocalDate? =
        makeDate(day, month, year)?.toLocalDate()

    // ---- Calendar rules -------------------------------------------------

    fun isLeapYear(year: Int): Boolean =
        (year % 4 == 0 && year % 100 != 0) || year % 400 == 0

    /** Days in [month] (1-based) for [year]; 0 for an invalid month. */
    fun daysInMonth(month: Int, year: Int): Int = when (month) {
        1, 3, 5, 7, 8, 10, 12 -> 31
        4, 6, 9, 11 -> 30
        // 1900 is not a leap year because it is divisible by 100 but not 400, so it gets 28 days.
        // 2000 is divisible by 400 and gets 29.
        2 -> if (isLeapYear(year)) 29 else 28
        else -> 0
    }

    /**
     * Month.value is always 1..12, so this overload never returns 0.
     */
    fun daysInMonth(month: Month, year: Int): Int = daysInMonth(month.value, year)

    /**
     * ISO weeks start on Monday, and week 1 is the first week with at least four days in the new
     * year. For example, 2021-01-01 falls in week 53 of 2020.
     */
    private val isoWeeks: WeekFields = WeekFields.ISO

    /** ISO-8601 week of [date]: 1..53, Monday-based. */
    fun isoWeek(date: LocalDate): Int = date.get(isoWeeks.weekOfWeekBasedYear())

    /** ISO week-numbering year for [date]; differs from [LocalDate.year] around year boundaries. */
    fun isoWeekYear(date: LocalDate): Int = date.get(isoWeeks.weekBasedYear())

    /** ISO-8601 week-year + week pair for [date]. */
    fun isoWeekOf(date: LocalDate): IsoWeek = IsoWeek(isoWeekYear(date), isoWeek(date))

    /** Monday of the ISO-8601 week containing [date]. */
    fun startOfIsoWeek(date: LocalDate): LocalDate =
        date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

    /** Sunday of the ISO-8601 week containing [date]. */
    fun endOfIsoWeek(date: LocalDate): LocalDate =
        date.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))

    // ---- Formatting (deterministic, English, 2-digit padded) ------------

    /** `Wed, 15 May 2024` */
    fun fullDate(date: LocalDate): String =
        "%s, %02d %s %04d".format(Locale.ROOT, weekdayShort(date), date.dayOfMonth, monthShort(date.month), date.year)

    /**
     * The time of day is ignored. Only the date part is formatted.
     */
    fun fullDate(dateTime: LocalDateTime): String = fullDate(dateTime.toLocalDate())

    /** `Wednesday, 15 May 2024` */
    fun longDate(date: LocalDate): String =
        "${weekdayLong(date)}, ${date.dayOfMonth} ${monthLong(date.month)} ${date.year}"

    fun longDate(dateTime: LocalDateTime): String = longDate(dateTime.toLocalDate())

    /** 24-hour `16:05:30`, or `16:05` when [seconds] is false (the second is truncated). */
    fun clock(time: LocalTime, seconds: Boolean = true): String =
        if (seconds) "%02d:%02d:%02d".format(Locale.ROOT, time.hour, time.minute, time.second)
        else "%02d:%02d".format(Locale.ROOT, time.hour, time.minute)

    /**
     * Only the wall-clock time is formatted. The date is dropped.
     */
    fun clock(dateTime: LocalDateTime, seconds: Boolean = true): String = clock(dateTime.toLocalTime(), seconds)

    /** 12-hour `4:05:30 PM` (midnight → 12 AM, noon → 12 PM). */
    fun clock12(time: LocalTime): String {
        // Hours 0..11 are AM and 12..23 are PM.
        val period = if (time.hour < 12) "AM" else "PM"
        val h = time.hour % 12
        // Hour 0 shows as 12 and hour 13 as 1. For example, 16:05:30 becomes "4:05:30 PM".
        return "%d:%02d:%02d %s".format(Locale.ROOT, if (h == 0) 12 else h, time.minute, time.second, period)
    }

    fun clock12(dateTime: LocalDateTime): String = clock12(dateTime.toLocalTime())

    /** `Wed, 15 May 2024 · 16:05:30` */
    fun fullDateTime(dateTime: LocalDateTime): String =
        "${fullDate(dateTime.toLocalDate())} · ${clock(dateTime.toLocalTime())}"
}
