/*
 * Checks DateMath.facts, which describes one date as labelled rows plus fields such as day of
 * year, days left and quarter, measured against a today passed in.
 */
package ae.aldelor.core

import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

class DayFactsTest {
    /**
     * today is passed to facts rather than read from the clock, so the "From today" rows stay
     * fixed.
     */
    private val today = LocalDate.of(2026, 1, 5)

    private fun rows(date: LocalDate, options: DateOptions = DateOptions()) =
        DateMath.facts(date, options, today).rows.associate { it.label to it.value }

    @Test
    fun isoWeekAtTheYearsEdgeBelongsToTheNeighbouringYear() {
        // ISO weeks start on Monday and week 1 holds the year's first Thursday, so a 1 January can
        // fall in week 53 of the year before and a 30 December in week 1 of the next.
        assertEquals("Week 53 of 2020", rows(LocalDate.of(2021, 1, 1))["ISO week"])
        assertEquals("Week 1 of 2025", rows(LocalDate.of(2024, 12, 30))["ISO week"])
        val leapEnd = DateMath.facts(LocalDate.of(2024, 12, 31), DateOptions(), today)
        assertEquals(366, leapEnd.dayOfYear)
        // On the last day of a leap year the day of year is 366 and no days are left.
        assertEquals(0, leapEnd.daysLeft)
        assertEquals(4, leapEnd.quarter)
    }

    @Test
    fun distanceWorkdayAndHolidayFollowTodayTheRuleAndSavedHolidays() {
        assertEquals("Today", rows(today)["From today"])
        assertEquals("In 1 day", rows(today.plusDays(1))["From today"])
        assertEquals("3 days ago", rows(today.minusDays(3))["From today"])
        val friday = LocalDate.of(2026, 1, 9)
        assertEquals("Workday", rows(friday)["Working day"])
        // The FRI_SAT rule makes the same Friday a weekend day.
        assertEquals("Weekend", rows(friday, DateOptions(WeekendRule.FRI_SAT))["Working day"])
        val holiday = rows(friday, DateOptions(holidays = listOf(Holiday("2026-01-09", "Founders"))))
        // A saved holiday on that day is reported as Holiday rather than Workday, and its name
        // fills the Holiday row.
        assertEquals("Holiday", holiday["Working day"])
        assertEquals("Founders", holiday["Holiday"])
    }
}
