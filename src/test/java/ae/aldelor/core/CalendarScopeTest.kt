/*
 * Checks CalendarScope's week grids, labels and tab-separated tables, including weeks that cross a
 * month edge and the counts of workdays, weekend days, holidays and events per month and per day.
 */
package ae.aldelor.core

import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

class CalendarScopeTest {
    private fun d(text: String): LocalDate = LocalDate.parse(text)

    @Test
    fun weeksRunAcrossTheMonthEdge() {
        // A month's grid runs from the Monday on or before its 1st to the Sunday on or after its
        // last day, which for this March takes six weeks.
        val weeks = CalendarScope.monthWeeks(d("2026-03-15"))
        assertEquals(6, weeks.size)
        assertEquals(d("2026-02-23"), weeks.first().first())
        assertEquals(d("2026-04-05"), weeks.last().last())
        assertEquals(d("2026-03-30")..d("2026-04-05"), CalendarScope.WEEK.days(d("2026-04-01")).let { it.first()..it.last() })
        assertEquals("Week 14 · 30 Mar – 5 Apr 2026", CalendarScope.WEEK.label(d("2026-04-01")))
        val month = CalendarScope.MONTH.table(d("2026-03-15"), DateOptions(), emptyMap()).lines()
        assertEquals("Week\tMon\tTue\tWed\tThu\tFri\tSat\tSun", month[0])
        // Rows start with the week number and leave days outside the month empty, so the first row
        // has only the 1st, in its Sunday column.
        assertEquals("9\t\t\t\t\t\t\t1", month[1])
        assertEquals("14\t30\t31\t\t\t\t\t", month[6])
    }

    @Test
    fun tablesCountWeekendsHolidaysAndEvents() {
        val options = DateOptions(WeekendRule.SAT_SUN, listOf(Holiday("2026-01-01", "New Year")))
        val events = mapOf("2026-01-03" to "Trip")
        val year = CalendarScope.YEAR.table(d("2026-06-01"), options, events).lines()
        assertEquals(13, year.size)
        assertEquals("Month\tDays\tWorkdays\tWeekend days\tHolidays\tEvents", year[0])
        // With Saturday and Sunday off, January's 31 days split into 21 workdays and 9 weekend
        // days; the holiday on a Thursday is counted apart, and 21 + 9 + 1 = 31.
        assertEquals("January\t31\t21\t9\t1\t1", year[1])
        assertEquals("February\t28\t20\t8\t0\t0", year[2])
        // In the week table, row 4 is the holiday's Thursday and row 6 the Saturday with the
        // event, which fills the last column.
        assertEquals(
            listOf("2026-01-01\tThursday\t1\tHoliday\tNew Year\t", "2026-01-03\tSaturday\t1\tWeekend\t\tTrip"),
            CalendarScope.WEEK.table(d("2026-01-01"), options, events).lines().let { listOf(it[4], it[6]) },
        )
    }
}
