/*
 * Acts as a no-argument callback that passes one row's value to Clip.text, then stores that row's
 * label in the shared copied state.
 */
package ae.aldelor.ui

import ae.aldelor.core.ResultRow
import android.content.Context
import androidx.compose.runtime.MutableState

internal class CopyRowAction(
    private val context: Context,
    private val row: ResultRow,
    private val copied: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        Clip.text(context, row.value)
        copied.value = row.label
    }
}
