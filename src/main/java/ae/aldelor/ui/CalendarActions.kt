package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.CalendarScope
import ae.aldelor.core.DateMath
import ae.aldelor.core.Store
import ae.aldelor.core.plainText
import android.content.Context
import androidx.compose.runtime.MutableState
import java.time.LocalDate

/** The Store setting that holds the scope the calendar opens in. */
internal const val CALENDAR_SCOPE_KEY = "calendarScope"

/** Keeps what is typed in the event field. */
internal class EventTextChange(
    private val eventTextState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        eventTextState.value = text
    }
}

/** Makes the typed text the event of every marked day; a blank text removes their events. */
internal class SaveEventAction(
    private val store: Store,
    private val showFlash: (String) -> Unit,
    private val marked: MutableState<Set<LocalDate>>,
    private val eventTextState: MutableState<String>,
    private val events: MutableState<Map<String, String>>,
) : () -> Unit {
    override fun invoke() {
        val text = eventTextState.value
        val days = marked.value
        for (day in days) store.setEvent(CalendarKit.dayKey(day), text)
        events.value = store.events()
        showFlash(
            when {
                text.isBlank() -> if (days.size > 1) "Events removed from ${days.size} days" else "Event removed"
                days.size > 1 -> "Event saved on ${days.size} days"
                else -> "Event saved"
            },
        )
    }
}

/** Leaves only the selected day marked, with its own event in the field. */
internal class ClearDaysAction(
    private val selected: MutableState<LocalDate>,
    private val marked: MutableState<Set<LocalDate>>,
    private val events: MutableState<Map<String, String>>,
    private val eventTextState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        marked.value = setOf(selected.value)
        eventTextState.value = events.value[CalendarKit.dayKey(selected.value)].orEmpty()
    }
}

/** Puts a plain-text description of the selected day (its facts and event) on the clipboard. */
internal class ContextAction(
    private val context: Context,
    private val showFlash: (String) -> Unit,
    private val selected: MutableState<LocalDate>,
) : () -> Unit {
    override fun invoke() {
        // The panel hands over no Store, so one is opened for this read and closed after it.
        val store = Store(context)
        val settings = AppSettings(store)
        val day = selected.value
        val event = store.events()[CalendarKit.dayKey(day)] ?: "none"
        Clip.text(context, plainText(DateMath.facts(day, settings.options(), settings.today).rows) + "\nEvent: $event")
        store.close()
        showFlash("Copied the day for AI")
    }
}

/** Centres the view on the selected day and keeps the current scope as the one the calendar opens in. */
internal class ScopeAction(
    private val selected: MutableState<LocalDate>,
    private val store: Store,
    private val anchor: MutableState<LocalDate>,
    private val scope: MutableState<CalendarScope>,
) : () -> Unit {
    override fun invoke() {
        anchor.value = selected.value
        store.setSetting(CALENDAR_SCOPE_KEY, scope.value.name)
    }
}
