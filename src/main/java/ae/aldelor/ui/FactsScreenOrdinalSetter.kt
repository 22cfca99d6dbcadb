/*
 * Writes the given index unchanged into the shared ordinal state, with no clamping.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableIntState

/** Sets the selected ordinal. */
private class FactsScreenOrdinalSetter(
    private val ordinal: MutableIntState,
) {
    operator fun invoke(i: Int) {
        ordinal.intValue = i
    }
}
