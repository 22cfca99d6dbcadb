/*
 * Acts as a no-argument callback that passes every result row, rendered through plainText, to
 * Clip.text, then shows a "Copied all" flash.
 */
package ae.aldelor.ui

import ae.aldelor.core.ResultRow
import ae.aldelor.core.plainText
import android.content.Context

internal class CopyAllAction(
    private val context: Context,
    private val rows: List<ResultRow>,
    private val showFlash: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        Clip.text(context, plainText(rows))
        showFlash("Copied all")
    }
}
