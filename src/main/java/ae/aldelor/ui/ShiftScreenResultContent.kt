/*
 * Renders the outcome of a date shift inside a column: the weekday in the accent tint, the long
 * date, an optional clock time and a one-line summary. The summary shows the absolute day count
 * and picks "back from" or "on from" by its sign, dated from the current value of the base state.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.DateMath
import ae.aldelor.core.Num
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import java.time.LocalDate
import kotlin.math.abs

/**
 * The result panel: the landing date weekday-first, the resulting time when it
 * is not midnight, and how many days the result moved from the base date.
 */
@Composable
internal fun ColumnScope.ShiftScreenResultContent(
    landing: LocalDate,
    tint: Color,
    result: DateMath.ShiftResult,
    settings: AppSettings,
    terms: List<DateMath.Term>,
    base: MutableState<LocalDate>,
) {
    Text(CalendarKit.weekdayLong(landing), color = tint, style = MaterialTheme.typography.displayLarge)
    Text(CalendarKit.longDate(landing), style = MaterialTheme.typography.titleMedium)
    // The time line appears unless the result is exactly midnight, so 00:00:30 still shows because
    // its second is nonzero.
    if (result.result.hour != 0 || result.result.minute != 0 || result.result.second != 0) {
        // In 24-hour mode seconds are requested only when nonzero, so 14:05:00 passes seconds =
        // false, while the 12-hour formatter takes no such flag.
        val time = if (settings.use24Hour) CalendarKit.clock(result.result, seconds = result.result.second != 0)
        else CalendarKit.clock12(result.result)
        Text(time, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // An empty term list replaces the count, and a zero daysMoved with terms present reads "on
    // from" because zero is not negative.
    Text(
        if (terms.isEmpty()) "Nothing to move by yet — this is the starting date itself."
        else "${Num.int(abs(result.daysMoved))} days ${if (result.daysMoved < 0) "back from" else "on from"} " +
            CalendarKit.fullDate(base.value),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
