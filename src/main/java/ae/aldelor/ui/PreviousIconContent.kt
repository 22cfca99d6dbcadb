/*
 * Draws the back arrow for a "previous" button. Its spoken description names the unit from the
 * current calendar scope's title.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** RowScope slot content for the "previous" button; the icon mirrors in right-to-left layouts. */
internal class PreviousIconContent(
    private val scope: MutableState<CalendarScope>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        val icon = Icons.AutoMirrored.Filled.ArrowBack
        // Reading the state inside the composable keeps the description current; a title of
        // "Month" becomes "Previous month".
        val s = scope.value.title.lowercase()
        Icon(icon, "Previous $s")
    }
}
