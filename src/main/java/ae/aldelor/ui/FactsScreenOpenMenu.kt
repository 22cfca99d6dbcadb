package ae.aldelor.ui

import androidx.compose.runtime.MutableState

/** Click → open the month menu. */
private class FactsScreenOpenMenu(
    private val monthMenuOpen: MutableState<Boolean>,
) {
    /**
     * Only opens the menu; FactsScreenCloseMenu or a month pick closes it.
     */
    operator fun invoke() {
        monthMenuOpen.value = true
    }
}
