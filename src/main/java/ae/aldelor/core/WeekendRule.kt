package ae.aldelor.core

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

/**
 * A weekend rule: the set of days that count as "weekend/holiday".
 *
 * Presets cover several common business-week structures. Custom rules can
 * also be created.
 */
data class WeekendRule(val days: Set<DayOfWeek>) {

    fun isWeekend(day: DayOfWeek): Boolean = days.contains(day)

    fun isWeekend(date: LocalDate): Boolean = isWeekend(date.dayOfWeek)

    /** Day numbers of the weekend days, as CalendarKit numbers them */
    val dayNumbers: Set<Int>
        get() = days.map { CalendarKit.calendarNumber(it) }.toSet()

    /** Human-readable summary */
    val summary: String
        get() = when {
            // Checked first, since joining no days would give an empty string.
            days.isEmpty() -> "No weekend"
            // Order days in fixed Sun..Sat sequence
            else -> CalendarKit.weekdaysSundayFirst
                .filter { it in days }
                .joinToString(" + ") {
                    // Names follow the default locale, so the summary differs by device language.
                    it.getDisplayName(TextStyle.FULL, Locale.getDefault())
                }
        }

    /**
     * preset() returns the first match by id, so ids must stay distinct.
     */
    data class Preset(val id: String, val name: String, val rule: WeekendRule)

    /**
     * Rules compare by their day set, so WeekendRule(setOf(SUNDAY, SATURDAY)) equals SAT_SUN
     * whatever the order.
     */
    companion object {
        val SAT_SUN = WeekendRule(setOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY))
        val FRI_SAT = WeekendRule(setOf(DayOfWeek.FRIDAY, DayOfWeek.SATURDAY))
        val FRI_SUN = WeekendRule(setOf(DayOfWeek.FRIDAY, DayOfWeek.SUNDAY))
        val FRI_ONLY = WeekendRule(setOf(DayOfWeek.FRIDAY))
        val SUN_ONLY = WeekendRule(setOf(DayOfWeek.SUNDAY))
        /**
         * Every day counts as a working day.
         */
        val NONE = WeekendRule(emptySet())

        /** All built-in presets */
        val presets: List<Preset> = listOf(
            Preset("sat-sun", "Saturday & Sunday", SAT_SUN),
            Preset("fri-sat", "Friday & Saturday (Gulf)", FRI_SAT),
            Preset("fri-sun", "Friday & Sunday", FRI_SUN),
            Preset("fri", "Friday only", FRI_ONLY),
            Preset("sun", "Sunday only", SUN_ONLY),
            Preset("none", "No weekend (7-day week)", NONE),
        )

        /** Find preset by id */
        fun preset(id: String): Preset? = presets.find { it.id == id }

        /** Parse day numbers into a WeekendRule, skipping unknown numbers */
        fun fromDayNumbers(numbers: Set<Int>): WeekendRule = WeekendRule(numbers.mapNotNull { CalendarKit.dayOfWeek(it) }.toSet())
    }
}
