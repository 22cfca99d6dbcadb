package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/** Hit clicked — make this date the selected date. */
private class FactsScreenHitClick(
    private val hit: LocalDate,
    private val date: MutableState<LocalDate>,
) {
    /**
     * Replaces the selected date with the clicked result.
     */
    operator fun invoke() {
        date.value = hit
    }
}
