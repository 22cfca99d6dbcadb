/*
 * Checks TimeMath's shift durations, time zone conversion, signed offsets and the parsing and
 * formatting of 12- and 24-hour times.
 */
package ae.aldelor.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

class TimeMathTest {
    @Test
    fun shiftsPastMidnightAndBreaksTooLong() {
        // 22:00 to 6:30 crosses midnight: 8.5 hours, less a 30-minute break, is 8 hours worked.
        assertEquals(Duration.ofHours(8), TimeMath.Shift(LocalTime.of(22, 0), LocalTime.of(6, 30), 30).worked)
        // Equal start and end count as a full 24-hour span, not zero.
        assertEquals(Duration.ofHours(24), TimeMath.Shift(LocalTime.of(7, 0), LocalTime.of(7, 0)).span)
        // A 90-minute break in a one-hour shift leaves no worked time, so worked is null.
        assertNull(TimeMath.Shift(LocalTime.of(9, 0), LocalTime.of(10, 0), 90).worked)
        // A shift that can't be worked out adds nothing to the total.
        assertEquals(Duration.ofHours(1), TimeMath.total(listOf(
            TimeMath.Shift(LocalTime.of(9, 0), LocalTime.of(10, 0)),
            TimeMath.Shift(LocalTime.of(9, 0), LocalTime.of(10, 0), 60),
        )))
    }

    @Test
    fun halfHourZonesAndOffsets() {
        // Dubai is UTC+4 and Kolkata UTC+5:30, so 9:00 becomes 10:30.
        val kolkata = TimeMath.convert(LocalDate.of(2026, 3, 1), LocalTime.of(9, 0), ZoneId.of("Asia/Dubai"), ZoneId.of("Asia/Kolkata"))
        assertEquals(LocalTime.of(10, 30), kolkata.toLocalTime())
        assertEquals("+05:30", TimeMath.signedOffset(kolkata.offset.totalSeconds))
        // -12600 seconds is minus 3.5 hours.
        assertEquals("-03:30", TimeMath.signedOffset(-12600))
    }

    @Test
    fun readsBothClockForms() {
        assertEquals(LocalTime.of(14, 5), TimeMath.parse("2:05 PM"))
        // 12 am is midnight; a 24-hour value with a PM suffix and the hour 24 are both rejected.
        assertEquals(LocalTime.of(0, 0), TimeMath.parse("12 am"))
        assertNull(TimeMath.parse("13:00 pm"))
        assertNull(TimeMath.parse("24:00"))
        // With 24-hour off, half past midnight reads as 12:30 AM.
        assertEquals("12:30 AM", TimeMath.format(LocalTime.of(0, 30), false))
    }
}
