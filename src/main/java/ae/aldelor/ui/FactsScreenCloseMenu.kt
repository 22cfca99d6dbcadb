/*
 * Closes the month menu by setting the shared open flag to false.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

private class FactsScreenCloseMenu(
    private val monthMenuOpen: MutableState<Boolean>,
) {
    operator fun invoke() {
        monthMenuOpen.value = false
    }
}
