/*
 * Draws a holiday's name as Text in the given tint. It is wrapped as a callable object whose
 * invoke takes a ColumnScope, so it can serve as column slot content.
 */
package ae.aldelor.ui

import ae.aldelor.core.Holiday
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class HolidayNameContent(
    private val holiday: Holiday,
    private val tint: Color,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Text(
            text = holiday.name,
            color = tint,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
