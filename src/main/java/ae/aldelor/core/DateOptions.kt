package ae.aldelor.core

import java.time.LocalDate

/**
 * What the date tools need from Settings: the weekend rule and the saved holidays, with the
 * Days Between switches for counting the end date and leaving holidays out of workdays.
 */
data class DateOptions(
    val weekend: WeekendRule = WeekendRule.SAT_SUN,
    val holidays: List<Holiday> = emptyList(),
    val includeEnd: Boolean = false,
    val excludeHolidays: Boolean = true,
) {
    /** The saved holiday's name on [date], or null. */
    fun holidayName(date: LocalDate): String? = holidays.firstOrNull { it.key == CalendarKit.dayKey(date) }?.name
}
