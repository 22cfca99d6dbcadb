package ae.aldelor.core

import java.time.DayOfWeek
import java.time.LocalDate

/** How much of the calendar one view shows around its anchor date. Weeks run Monday to Sunday (ISO). */
enum class CalendarScope(val title: String) {
    DAY("Day"),
    WEEK("Week"),
    MONTH("Month"),
    YEAR("Year");

    /** [anchor] moved by [steps] days, weeks, months or years. */
    fun move(anchor: LocalDate, steps: Long): LocalDate = when (this) {
        DAY -> anchor.plusDays(steps)
        WEEK -> anchor.plusWeeks(steps)
        MONTH -> anchor.plusMonths(steps)
        YEAR -> anchor.plusYears(steps)
    }

    /** The heading of the view around [anchor], such as "Week 14 · 30 Mar – 5 Apr 2026". */
    fun label(anchor: LocalDate): String = when (this) {
        DAY -> CalendarKit.longDate(anchor)
        WEEK -> {
            val first = CalendarKit.startOfIsoWeek(anchor)
            val last = CalendarKit.endOfIsoWeek(anchor)
            "Week ${CalendarKit.isoWeek(anchor)} · ${first.dayOfMonth} ${CalendarKit.monthShort(first)}" +
                " – ${last.dayOfMonth} ${CalendarKit.monthShort(last)} ${last.year}"
        }
        MONTH -> "${CalendarKit.monthLong(anchor)} ${anchor.year}"
        YEAR -> anchor.year.toString()
    }

    /** The days the view around [anchor] shows; a month view holds whole weeks. */
    fun days(anchor: LocalDate): List<LocalDate> = when (this) {
        DAY -> listOf(anchor)
        WEEK -> span(CalendarKit.startOfIsoWeek(anchor), CalendarKit.endOfIsoWeek(anchor))
        MONTH -> monthWeeks(anchor).flatten()
        YEAR -> span(anchor.withDayOfYear(1), anchor.withDayOfYear(anchor.lengthOfYear()))
    }

    /**
     * The view around [anchor] as a tab-separated table with a header row: one row a day for a
     * day or week, one row a week (days of other months left blank) for a month, one row a month
     * for a year.
     */
    fun table(anchor: LocalDate, options: DateOptions, events: Map<String, String>): String {
        val rows: List<List<String>> = when (this) {
            DAY, WEEK -> listOf(listOf("Date", "Weekday", "ISO week", "Day type", "Holiday", "Event")) +
                days(anchor).map { d ->
                    listOf(
                        CalendarKit.dayKey(d), CalendarKit.weekdayLong(d), CalendarKit.isoWeek(d).toString(),
                        dayType(d, options), options.holidayName(d).orEmpty(), events[CalendarKit.dayKey(d)].orEmpty(),
                    )
                }
            MONTH -> listOf(listOf("Week") + DayOfWeek.entries.map { CalendarKit.weekdayShort(it) }) +
                monthWeeks(anchor).map { week ->
                    listOf(CalendarKit.isoWeek(week.first()).toString()) +
                        week.map { if (it.month == anchor.month) it.dayOfMonth.toString() else "" }
                }
            YEAR -> listOf(listOf("Month", "Days", "Workdays", "Weekend days", "Holidays", "Events")) +
                days(anchor).groupBy { it.month }.map { (month, days) ->
                    val types = days.map { dayType(it, options) }
                    listOf(
                        CalendarKit.monthLong(month), days.size.toString(),
                        types.count { it == "Workday" }.toString(), types.count { it == "Weekend" }.toString(),
                        types.count { it == "Holiday" }.toString(),
                        days.count { events.containsKey(CalendarKit.dayKey(it)) }.toString(),
                    )
                }
        }
        return rows.joinToString("\n") { it.joinToString("\t") }
    }

    companion object {
        /** The Monday-to-Sunday weeks that cover [anchor]'s month, with the days of the months either side. */
        fun monthWeeks(anchor: LocalDate): List<List<LocalDate>> = span(
            CalendarKit.startOfIsoWeek(anchor.withDayOfMonth(1)),
            CalendarKit.endOfIsoWeek(anchor.withDayOfMonth(anchor.lengthOfMonth())),
        ).chunked(7)

        /** "Holiday", "Weekend" or "Workday", as the day facts name them. */
        fun dayType(date: LocalDate, options: DateOptions): String = when {
            options.holidayName(date) != null -> "Holiday"
            options.weekend.isWeekend(date) -> "Weekend"
            else -> "Workday"
        }

        private fun span(from: LocalDate, to: LocalDate): List<LocalDate> =
            generateSequence(from) { it.plusDays(1) }.takeWhile { it <= to }.toList()
    }
}
