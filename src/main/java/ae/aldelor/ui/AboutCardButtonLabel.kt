package ae.aldelor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Button label content for "Compact database": swaps the text to a progress label while
 * [busy] is set.
 */
internal fun AboutCardButtonLabel(
    busy: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    Text(if (busy.value) "Compacting…" else "Compact database")
}
