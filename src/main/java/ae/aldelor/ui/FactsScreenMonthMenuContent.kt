/*
 * Fills the month dropdown with twelve items for months 1 to 12, each labelled by
 * CalendarKit.monthLong.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** One row per month — picking one sets the finder month and closes the menu. */
private class FactsScreenMonthMenuContent(
    private val finderMonth: MutableIntState,
    private val monthMenuOpen: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // m is the 1-based month number stored directly into finderMonth, so the third item stores
        // 3.
        for (m in 1..12) {
            DropdownMenuItem(
                text = { Text(CalendarKit.monthLong(m) ?: "") },
                onClick = {
                    finderMonth.intValue = m
                    monthMenuOpen.value = false
                },
            )
        }
    }
}
