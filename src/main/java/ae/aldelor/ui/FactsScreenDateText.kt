/*
 * Turns a date into display text by delegating to CalendarKit.fullDate.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import java.time.LocalDate

internal object FactsScreenDateText {
    operator fun invoke(date: LocalDate): CharSequence {
        return CalendarKit.fullDate(date)
    }
}
