package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

/** Content of the month menu button: month name and a caret. */
private class FactsScreenMonthButton(
    private val finderMonth: MutableIntState,
) {
    /**
     * Shows "Month" whenever CalendarKit.monthLong returns null for the current finderMonth value.
     */
    @Composable
    operator fun RowScope.invoke() {
        // Month label — long name, truncated so the caret stays visible.
        Text(
            CalendarKit.monthLong(finderMonth.intValue) ?: "Month",
            modifier = Modifier.weight(1f, fill = false),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The caret is decorative, so it has no content description; the month text carries the
        // meaning.
        Icon(Icons.Default.KeyboardArrowDown, contentDescription = null)
    }
}
