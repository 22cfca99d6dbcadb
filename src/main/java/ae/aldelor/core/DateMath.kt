package ae.aldelor.core

import java.time.LocalDate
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
}
