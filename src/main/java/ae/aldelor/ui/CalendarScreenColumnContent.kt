/*
 * Renders the detail panel for a calendar day, or for several marked days, inside a column. It
 * shows the date or dates, the week and quarter facts, any holiday and any saved events, then an
 * event text field and action buttons. Every piece of shared state arrives as a MutableState
 * holder. The action classes receive those same holders, so they read and write the values the
 * screen is showing. Calling the instance as a function draws the content and reads the current
 * state each time it recomposes.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.CalendarScope
import ae.aldelor.core.DateMath
import ae.aldelor.core.Holiday
import ae.aldelor.core.Store
import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * Holds the caller's state and services so that invoke can build the day panel from them.
 */
internal class CalendarScreenColumnContent(
    private val facts: DateMath.DayFacts,
    private val holiday: Holiday?,
    private val tint: Color,
    private val marked: MutableState<Set<LocalDate>>,
    private val selected: MutableState<LocalDate>,
    private val events: MutableState<Map<String, String>>,
    private val eventTextState: MutableState<String>,
    private val store: Store,
    private val showFlash: (String) -> Unit,
    private val context: Context,
    private val anchor: MutableState<LocalDate>,
    private val scope: MutableState<CalendarScope>,
) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The header switches to a list only when more than one day is marked. The dates are
        // sorted ascending, so marks on the 5th and the 3rd of a month read with the 3rd first.
        // With zero or one mark, the header shows the selected date instead.
        Text(
            if (marked.value.size > 1) marked.value.sorted()
                .joinToString(", ") { d ->
                    java.time.format.DateTimeFormatter.ofPattern("EEE d MMM").format(d)
                }
            else CalendarKit.longDate(selected.value),
            style = MaterialTheme.typography.titleMedium,
        )
        if (marked.value.size > 1) {
            Text(
                "Hold a day to add it or take it out. What you type below goes against every day picked.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(
            "ISO week ${facts.isoWeek} · day ${facts.dayOfYear} of the year · Q${facts.quarter}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The holiday line appears only when the caller supplies a holiday, and it uses the
        // caller's tint colour.
        if (holiday != null) {
            Text(
                holiday.name,
                style = MaterialTheme.typography.bodyMedium,
                color = tint,
            )
        }
        // Each marked day is looked up by its day key. Days with no entry, or with only a blank
        // entry, are dropped, so an empty result means no saved events.
        val existing = marked.value.mapNotNull { events.value[CalendarKit.dayKey(it)] }
            .filter { it.isNotBlank() }
        // With several days marked, repeated texts appear once. Two days holding "Gym" and one
        // holding "Dentist" give "Events: Gym; Dentist".
        if (existing.isNotEmpty()) {
            Text(
                if (marked.value.size > 1)
                    "Events: " + existing.distinct().joinToString("; ")
                else existing.first(),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // One event field that works whether one day or several days are
        // marked; saving applies the text to every marked day.
        OutlinedTextField(
            eventTextState.value,
            remember { EventTextChange(eventTextState) },
            singleLine = true,
            label = {
                Text(
                    if (marked.value.size > 1) "Event on all ${marked.value.size} days"
                    else "Event",
                )
            },
            placeholder = { Text("Type an event, or press Remove to clear it") },
            modifier = Modifier.fillMaxWidth(),
        )
        // Text made only of whitespace counts as nothing typed.
        val hasTypedEvent = eventTextState.value.isNotBlank()
        // The save button is disabled when nothing is typed and nothing is saved.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Button(
                onClick = SaveEventAction(store, showFlash, marked, eventTextState, events),
                modifier = Modifier.heightIn(min = Metrics.touch),
                enabled = hasTypedEvent || existing.isNotEmpty(),
            ) {
                // Typed text takes priority, so the label reads "Save event" even when events
                // already exist. The "Add event" label only shows while the button is disabled.
                Text(
                    if (hasTypedEvent) "Save event"
                    else if (existing.isNotEmpty()) "Remove event"
                    else "Add event",
                )
            }
            if (marked.value.size > 1) {
                // The action is remembered across recompositions. This still works because it
                // holds the state holders rather than their values, so it sees later changes.
                OutlinedButton(
                    onClick = remember { ClearDaysAction(selected, marked, events, eventTextState) },
                    modifier = Modifier.heightIn(min = Metrics.touch),
                ) { Text("Clear marks") }
            }
        }
        // Both actions in this row receive the selected date's holder, not the marked set.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedButton(
                onClick = ContextAction(context, showFlash, selected),
                modifier = Modifier.heightIn(min = Metrics.touch),
            ) { Text("Give this to AI") }
            OutlinedButton(
                onClick = ScopeAction(selected, store, anchor, scope),
                modifier = Modifier.heightIn(min = Metrics.touch),
            ) { Text("Set scope") }
        }
    }
}
