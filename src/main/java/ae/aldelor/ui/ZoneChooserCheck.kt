/*
 * Builds a composable slot that draws a tinted check icon only when the row id equals the selected
 * zoneId, and otherwise draws nothing.
 */
package ae.aldelor.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The trailing check icon marking the selected row. */
internal fun ZoneChooserCheck(
    id: String,
    zoneId: String,
    tint: Color,
): @Composable () -> Unit = {
    if (id == zoneId) {
        // A null content description gives the icon no accessibility label.
        Icon(Icons.Default.Check, null, tint = tint)
    }
}
