/*
 * Checks DateMath.shift, which moves a date-time by a list of unit terms forward or back, and
 * DateMath.duration, which counts calendar days and workdays between two dates under DateOptions.
 * The helpers default to one fixed year and start every shift at midnight.
 */
package ae.aldelor.core

import ae.aldelor.core.DateMath.Term
import ae.aldelor.core.DateMath.Unit
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

class DateMathTest {
    private fun day(m: Int, d: Int, y: Int = 2025) = LocalDate.of(y, m, d)

    private fun shift(from: LocalDate, vararg terms: Term, back: Boolean = false, options: DateOptions = DateOptions()) =
        DateMath.shift(from.atStartOfDay(), terms.toList(), back, options)

    @Test
    fun aMissingDayIsPulledBackToTheMonthEnd() {
        // 31 January plus one month has no 31 February, so it lands on the 28th in a common year
        // and the 29th in a leap year.
        assertEquals(day(2, 28), shift(day(1, 31), Term(Unit.MONTHS, 1)).result.toLocalDate())
        assertEquals(day(2, 29, 2024), shift(day(1, 31, 2024), Term(Unit.MONTHS, 1)).result.toLocalDate())
        assertEquals(day(2, 29, 2024), shift(day(3, 31, 2024), Term(Unit.MONTHS, 1), back = true).result.toLocalDate())
        // Years and months are one step, so 29 February is not pulled back on the way.
        assertEquals(day(3, 29), shift(day(2, 29, 2024), Term(Unit.YEARS, 1), Term(Unit.MONTHS, 1)).result.toLocalDate())
    }

    @Test
    fun negativeAmountsMoveTheOtherWay() {
        // A negative day amount moves back, and daysMoved keeps the sign: -3.
        val back = shift(day(3, 10), Term(Unit.DAYS, -3))
        assertEquals(day(3, 7) to -3L, back.result.toLocalDate() to back.daysMoved)
        // Monday less one workday is the Friday before; subtracting a negative workday goes forward.
        assertEquals(day(3, 7), shift(day(3, 10), Term(Unit.WORKDAYS, -1)).result.toLocalDate())
        // back negates the amount, so subtracting -1 workday from the Friday moves forward over
        // the weekend to Monday.
        assertEquals(day(3, 10), shift(day(3, 7), Term(Unit.WORKDAYS, -1), back = true).result.toLocalDate())
    }

    @Test
    fun theEndDateCountsOnlyWhenIncluded() {
        val monday = day(3, 3)
        val friday = day(3, 7)
        fun counts(a: LocalDate, b: LocalDate, includeEnd: Boolean) =
            DateMath.duration(a, b, DateOptions(includeEnd = includeEnd)).let { it.days to it.workdays }
        // Monday to Friday is 4 days without the end and 5 with it; swapping the ends gives the
        // same counts negated.
        assertEquals(4L to 4L, counts(monday, friday, false))
        assertEquals(5L to 5L, counts(monday, friday, true))
        assertEquals(-4L to -4L, counts(friday, monday, false))
        assertEquals(-5L to -5L, counts(friday, monday, true))
        // Monday to the next Monday spans 7 days, of which 5 are workdays under the default
        // weekend.
        assertEquals(7L to 5L, counts(monday, day(3, 10), false))
    }

    @Test
    fun holidaysComeOffWorkdaysOnceAndAreSkippedWhenMoving() {
        val holidays = listOf(Holiday("2025-03-05", "Midweek"), Holiday("2025-03-08", "On a Saturday"))
        val span = DateMath.duration(day(3, 3), day(3, 10), DateOptions(holidays = holidays))
        // Of the two holidays only the Wednesday one falls on a workday, so workdays drop from 5
        // to 4 and one holiday is reported left out; the Saturday one is not taken off a second
        // time.
        assertEquals(4L to 1, span.workdays to span.holidaysLeftOut)
        // With excludeHolidays off the holidays stay as workdays, giving 5 again.
        assertEquals(5L, DateMath.duration(day(3, 3), day(3, 10), DateOptions(holidays = holidays, excludeHolidays = false)).workdays)
        // Three workdays from Monday skip the Wednesday holiday: Tuesday, Thursday, Friday.
        assertEquals(day(3, 7), shift(day(3, 3), Term(Unit.WORKDAYS, 3), options = DateOptions(holidays = holidays)).result.toLocalDate())
    }
}
