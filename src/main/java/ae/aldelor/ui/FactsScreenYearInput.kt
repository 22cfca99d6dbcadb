package ae.aldelor.ui

import androidx.compose.runtime.MutableState

/** Filter to 4 numeric digits as the user types. */
private class FactsScreenYearInput(
    private val finderYear: MutableState<String>,
) {
    operator fun invoke(raw: String) {
        // For example, "20a25x9" becomes "2025"; the result may be empty or shorter than four
        // digits.
        finderYear.value = raw.filter { ch -> ch.isDigit() }.take(4)
    }
}
