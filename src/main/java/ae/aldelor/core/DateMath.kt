package ae.aldelor.core

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.Period
import kotlin.math.abs

/** Date arithmetic for the date tools, under the weekend rule and holidays of [DateOptions]. */
object DateMath {

    /** Everything about one date. [fromToday] is negative for a date in the past. */
    data class DayFacts(
        val date: LocalDate,
        val isoWeek: Int,
        val isoWeekYear: Int,
        val dayOfYear: Int,
        val daysLeft: Int,
        val quarter: Int,
        val leapYear: Boolean,
        val fromToday: Long,
        val weekend: Boolean,
        val holiday: String?,
    ) {
        val rows: List<ResultRow>
            get() = listOfNotNull(
                ResultRow("Weekday", CalendarKit.weekdayLong(date), CalendarKit.longDate(date), ResultRow.Weight.HEADLINE),
                ResultRow("ISO week", "Week $isoWeek of $isoWeekYear"),
                ResultRow("Day of the year", Num.int(dayOfYear), "${Num.int(daysLeft)} days left in ${date.year}"),
                ResultRow("Quarter", "Q$quarter"),
                ResultRow("Leap year", if (leapYear) "Yes" else "No"),
                ResultRow(
                    "From today",
                    when {
                        fromToday == 0L -> "Today"
                        fromToday > 0 -> "In ${Num.int(fromToday)} ${if (fromToday == 1L) "day" else "days"}"
                        else -> "${Num.int(abs(fromToday))} ${if (fromToday == -1L) "day" else "days"} ago"
                    },
                ),
                ResultRow("Working day", if (holiday != null) "Holiday" else if (weekend) "Weekend" else "Workday"),
                holiday?.let { ResultRow("Holiday", it) },
            )
    }

    fun facts(date: LocalDate, options: DateOptions, today: LocalDate): DayFacts = DayFacts(
        date = date,
        isoWeek = CalendarKit.isoWeek(date),
        isoWeekYear = CalendarKit.isoWeekYear(date),
        dayOfYear = date.dayOfYear,
        daysLeft = date.lengthOfYear() - date.dayOfYear,
        quarter = (date.monthValue - 1) / 3 + 1,
        leapYear = date.isLeapYear,
        fromToday = CalendarKit.dayCount(today, date),
        weekend = options.weekend.isWeekend(date),
        holiday = options.holidayName(date),
    )

    /**
     * Days Between for [start] to [end]: [days] and [workdays] are negative when the end is before
     * the start; [period] is the calendar breakdown of the same span.
     */
    data class Span(
        val start: LocalDate,
        val end: LocalDate,
        val days: Long,
        val workdays: Long,
        val holidaysLeftOut: Int,
        val period: Period,
        val options: DateOptions,
    ) {
        val rows: List<ResultRow>
            get() = listOf(
                ResultRow(
                    "Calendar days", Num.int(days),
                    listOfNotNull(
                        "End date included".takeIf { options.includeEnd },
                        "Counted backwards: the end is before the start".takeIf { end < start },
                    ).joinToString(" · ").ifEmpty { null },
                    ResultRow.Weight.HEADLINE,
                ),
                ResultRow(
                    "Workdays", Num.int(workdays),
                    "Weekend: ${options.weekend.summary}" +
                        if (holidaysLeftOut > 0) " · ${plural(holidaysLeftOut.toLong(), "holiday")} left out" else "",
                ),
                ResultRow("Breakdown", breakdown(period)),
                ResultRow("Weeks", "${plural(abs(days) / 7, "week")}, ${plural(abs(days) % 7, "day")}", weight = ResultRow.Weight.DETAIL),
            )
    }

    /**
     * The days counted run from [start] towards [end]; the end date itself only with
     * [DateOptions.includeEnd]. Workdays are those days off the weekend and, with
     * [DateOptions.excludeHolidays], off the saved holidays.
     */
    fun duration(start: LocalDate, end: LocalDate, options: DateOptions): Span {
        val sign = if (end < start) -1L else 1L
        val count = abs(CalendarKit.dayCount(start, end)) + if (options.includeEnd) 1 else 0
        val first = if (sign < 0) start.minusDays(count - 1) else start
        val last = first.plusDays(count)
        val working = 7 - options.weekend.days.size
        var workdays = count / 7 * working
        for (i in 0 until count % 7) if (!options.weekend.isWeekend(first.plusDays(count / 7 * 7 + i))) workdays++
        // A holiday on a weekend day is not a workday already, so it is not taken off again.
        val holidays = if (!options.excludeHolidays) 0 else holidayDates(options).count {
            it >= first && it < last && !options.weekend.isWeekend(it)
        }
        return Span(start, end, sign * count, sign * (workdays - holidays), holidays, Period.between(first, last), options)
    }

    /** What Add & Subtract can move a date by, in the order the terms are applied. */
    enum class Unit(val label: String) {
        YEARS("Year"), MONTHS("Month"), WEEKS("Week"), DAYS("Day"), WORKDAYS("Workday"), HOURS("Hour"), MINUTES("Minute"),
    }

    /** [amount] of [unit]; a negative amount moves the other way. */
    data class Term(val unit: Unit, val amount: Int)

    /** Where a shift lands, and how many calendar days that is from the start. */
    data class ShiftResult(val result: LocalDateTime, val daysMoved: Long, val rows: List<ResultRow>)

    /**
     * Moves [start] by [terms], backwards when [subtracting]. Years and months land first, as one
     * step, and a day the target month lacks is pulled back to its end. Workdays step over the
     * weekend and the saved holidays.
     */
    fun shift(start: LocalDateTime, terms: List<Term>, subtracting: Boolean, options: DateOptions): ShiftResult {
        val sign = if (subtracting) -1L else 1L
        fun total(unit: Unit) = sign * terms.filter { it.unit == unit }.sumOf { it.amount.toLong() }
        var at = start.plusMonths(total(Unit.YEARS) * 12 + total(Unit.MONTHS))
            .plusDays(total(Unit.WEEKS) * 7 + total(Unit.DAYS))
        val holidays = if (options.excludeHolidays) holidayDates(options) else emptySet()
        val workdays = total(Unit.WORKDAYS)
        repeat(abs(workdays).toInt()) {
            do at = at.plusDays(if (workdays < 0) -1 else 1)
            while (options.weekend.isWeekend(at.toLocalDate()) || at.toLocalDate() in holidays)
        }
        at = at.plusHours(total(Unit.HOURS)).plusMinutes(total(Unit.MINUTES))
        val moved = CalendarKit.dayCount(start.toLocalDate(), at.toLocalDate())
        val rows = if (terms.isEmpty()) emptyList() else listOfNotNull(
            ResultRow("Lands on", CalendarKit.fullDate(at), weight = ResultRow.Weight.HEADLINE),
            ResultRow("Time", CalendarKit.clock(at)).takeIf { at.toLocalTime() != LocalTime.MIDNIGHT },
            ResultRow("Days moved", Num.int(moved), "From ${CalendarKit.fullDate(start)}"),
            ResultRow("ISO week", "Week ${CalendarKit.isoWeek(at.toLocalDate())} of ${CalendarKit.isoWeekYear(at.toLocalDate())}"),
        )
        return ShiftResult(at, moved, rows)
    }

    private fun holidayDates(options: DateOptions): Set<LocalDate> = options.holidays.mapNotNull { it.date() }.toSet()

    private fun plural(n: Long, word: String) = "${Num.int(n)} $word${if (n == 1L) "" else "s"}"

    private fun breakdown(p: Period): String =
        listOf(p.years to "year", p.months to "month", p.days to "day")
            .filter { it.first != 0 }
            .joinToString(", ") { plural(it.first.toLong(), it.second) }
            .ifEmpty { "0 days" }
}
