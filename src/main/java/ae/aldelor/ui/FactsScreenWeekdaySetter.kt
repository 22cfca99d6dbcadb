package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.DayOfWeek

/** Sets the weekday the finder looks for. */
private class FactsScreenWeekdaySetter(
    private val finderWeekday: MutableState<DayOfWeek>,
) {
    /**
     * Stores the weekday as given; readers recompose when it changes.
     */
    operator fun invoke(weekday: DayOfWeek) {
        finderWeekday.value = weekday
    }
}
