package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/** Loads the chosen date into the facts card. */
class PickDayAction(
    private val day: LocalDate,
    private val dateState: MutableState<LocalDate>,
) : () -> Unit {
    override fun invoke() {
        // Writing this state is what moves the facts card to the picked day.
        dateState.value = day
    }
}
