package ae.aldelor.ui

import ae.aldelor.core.Store
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Click handler for [AboutCard]'s "Compact database" button: marks the card busy, compacts
 * the database on the IO dispatcher, then clears the busy flag, bumps the reload token and
 * shows a flash message with the outcome.
 */
internal class AboutCardCompactClick(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val showFlash: (String) -> Unit,
    private val store: Store,
    private val reloadToken: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Busy is set before launching, so the label reads "Compacting…" at once rather than after
        // the coroutine starts.
        busy.value = true
        scope.launch {
            val ok = withContext(Dispatchers.IO) { store.compactDatabase() }
            busy.value = false
            // The token is bumped whether or not compaction succeeded, so observers reload either
            // way.
            reloadToken.intValue = reloadToken.intValue + 1
            showFlash(if (ok) "Database compacted" else store.lastError ?: "Could not compact the database")
        }
    }
}
