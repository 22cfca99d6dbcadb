package ae.aldelor.ui

import android.content.Context
import java.time.LocalDate

/** Copies the upcoming dates, one per line, and flashes a confirmation. */
class CopyUpcomingAction(
    private val context: Context,
    private val upcoming: List<LocalDate>,
    private val showFinderFlash: (String) -> Unit,
) : () -> Unit {
    /**
     * One date per line, with no trailing newline; an empty list copies an empty string.
     */
    override fun invoke() {
        Clip.text(context, upcoming.joinToString("\n") { FactsScreenDateText(it) })
        showFinderFlash("Copied five")
    }
}
