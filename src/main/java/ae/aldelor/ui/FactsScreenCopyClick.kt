/*
 * Copies the hit date as CalendarKit's long form through Clip.text, then announces it with a
 * "Copied" finder flash.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import android.content.Context
import java.time.LocalDate

internal class FactsScreenCopyClick(
    private val context: Context,
    private val hit: LocalDate,
    private val showFinderFlash: (String) -> Unit,
) {
    operator fun invoke() {
        Clip.text(context, CalendarKit.longDate(hit))
        showFinderFlash("Copied")
    }
}
