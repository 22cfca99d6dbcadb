/*
 * Draws the forward arrow for a "next" button. Its content description is built from the title of
 * the current calendar scope.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** RowScope slot content for the "next" button; the icon mirrors in right-to-left layouts. */
internal class NextIconContent(
    private val scope: MutableState<CalendarScope>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        val icon = Icons.AutoMirrored.Filled.ArrowForward
        // Reading scope.value here makes the icon recompose when the scope changes; a title of
        // "Week" gives the description "Next week".
        val s = scope.value.title.lowercase()
        Icon(icon, "Next $s")
    }
}
