package ae.aldelor.ui

import ae.aldelor.core.DateOptions
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import java.time.LocalDate

/**
 * Card content: the date field followed by the week strip, both bound
 * to the same selected date.
 */
internal class FactsScreenKhCardContent(
    private val today: LocalDate,
    private val tint: Color,
    private val options: DateOptions,
    private val dateState: MutableState<LocalDate>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        val date = dateState.value
        // Both callbacks write the same dateState, so a pick in the field moves the strip and a
        // pick in the strip moves the field.
        SettingsDateField("Date", date, today, tint) { dateState.value = it }
        FactsWeekStrip(
            dateState.value,
            options,
            today,
            tint,
        ) { dateState.value = it }
    }
}
