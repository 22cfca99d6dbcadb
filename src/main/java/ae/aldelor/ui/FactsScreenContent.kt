/*
 * Builds the finder card's body as a composable ColumnScope lambda, wiring the caller's state
 * holders to pill rows, a month menu and a digits-only year field that write the user's picks back
 * into those holders. yearValue, found and upcoming are plain values captured when this function
 * is called, so they only change when the caller calls it again; the MutableState holders, by
 * contrast, are read live. The answer area picks one of three messages. The buttons and chips copy
 * a chosen date into dateState or pass dates on to FactsScreenCopyClick and CopyUpcomingAction.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.DayOfWeek
import java.time.LocalDate

/**
 * Body of the finder card.
 *
 * The ordinal and weekday picks as pill rows, the year field beside the month menu, and the
 * answer under the divider.
 */
internal fun factsScreenContent(
    ctx: Context,
    tint: Color,
    yearValue: Int,
    found: LocalDate?,
    upcoming: List<LocalDate>,
    ordinal: MutableIntState,
    finderWeekday: MutableState<DayOfWeek>,
    monthMenuOpen: MutableState<Boolean>,
    finderMonth: MutableIntState,
    finderYear: MutableState<String>,
    dateState: MutableState<LocalDate>,
    showFinderFlash: (String) -> Unit,
    finderFlash: String,
): @Composable ColumnScope.() -> Unit = {
    Text(
        "Which weekday falls where — pick the ordinal, the day, the month and the year.",
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
    )
    Pills(FACTS_ORDINALS, ordinal.intValue, tint) { ordinal.intValue = it }
    val allWeekdays: List<Pair<DayOfWeek, String>> =
        CalendarKit.weekdaysSundayFirst.map { it to CalendarKit.weekdayShort(it) }
    Pills(allWeekdays, finderWeekday.value, tint) { finderWeekday.value = it }

    // Month menu and year field side by side.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f on both this Box and the year field splits the row evenly after the 8dp gap,
        // and the Box gives the DropdownMenu an anchor at the button's top-left.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // Clicking toggles monthMenuOpen, so a second click closes an open menu; the menu's
            // visibility depends only on that caller-owned state.
            OutlinedButton(
                { monthMenuOpen.value = !monthMenuOpen.value },
                Modifier.fillMaxWidth().heightIn(min = 56.dp),
            ) {
                // The button face always shows the currently chosen finderMonth, so it changes as
                // soon as a menu item is picked.
                Text(
                    CalendarKit.monthLong(finderMonth.intValue) ?: "Month",
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // Dismissing, for example by tapping outside, sets the flag to false instead of
            // toggling it, so the menu can never reopen by accident.
            DropdownMenu(expanded = monthMenuOpen.value, onDismissRequest = { monthMenuOpen.value = false }) {
                // Each entry of MONTHS writes its value into finderMonth and closes the menu in
                // the same click.
                MONTHS.forEach { m ->
                    DropdownMenuItem(
                        text = { Text(CalendarKit.monthLong(m) ?: "", style = MaterialTheme.typography.bodyLarge) },
                        onClick = { finderMonth.intValue = m; monthMenuOpen.value = false },
                    )
                }
            }
        }
        // Any character that is not a digit is dropped on every edit, so pasting "20a5" stores
        // "205". The number keyboard alone would not stop pasted text, and clearing the field
        // leaves an empty string.
        OutlinedTextField(
            value = finderYear.value,
            onValueChange = { finderYear.value = it.filter(Char::isDigit) },
            modifier = Modifier.weight(1f),
            textStyle = MaterialTheme.typography.titleMedium,
            label = { Text("Year") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
    }

    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))

    // ── The answer. ──
    when {
        // This branch is tested first so that an unset year shows the prompt and never the "no
        // such date" message.
        yearValue == 0 ->
            Text(
                "Type a year to search.", color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        // The year is non-zero but no date matched, so the message repeats all four picks: the
        // ordinal label, the weekday, the month and the year.
        found == null ->
            Text(
                "There is no ${factsOrdinalLabel(ordinal.intValue)} " +
                        "${CalendarKit.weekdayLong(finderWeekday.value)} in " +
                        "${CalendarKit.monthLong(finderMonth.intValue)} $yearValue.",
                color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium,
            )
        else -> {
            // Here found is smart-cast to non-null because it is a read-only parameter already
            // ruled out as null above.
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This fixed caption keeps its natural width.
                Text(
                    "That date is", color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The 10dp spacer keeps the caption apart from the date when the date text grows
                // long.
                Spacer(Modifier.width(10.dp))
                // Weight 1f with end alignment lets the formatted date fill the rest of the row
                // and sit against the right edge.
                Text(
                    CalendarKit.longDate(found), modifier = Modifier.weight(1f),
                    color = tint, textAlign = TextAlign.End, style = MaterialTheme.typography.titleMedium,
                )
            }
            // The row scrolls sideways, so both buttons stay reachable when the screen is too
            // narrow for them.
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // This copies the found date into dateState, the same state the chips below write
                // to.
                OutlinedButton(
                    { dateState.value = found }, Modifier.heightIn(min = Metrics.touch),
                ) { Text("Here's the date") }
                // The label is whatever finderFlash currently holds. ctx, found and
                // showFinderFlash are handed to FactsScreenCopyClick.
                OutlinedButton(
                    { FactsScreenCopyClick(ctx, found, showFinderFlash)() },
                    Modifier.heightIn(min = Metrics.touch),
                ) { Text(finderFlash) }
            }
        }
    }

    // ── The next five dates of the chosen weekday. ──
    if (upcoming.isNotEmpty()) {
        // This section depends only on upcoming being non-empty, not on which answer branch above
        // was shown.
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
        // The heading and its button share one row.
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f lets the heading wrap while the button keeps its width; the plural is
            // formed by adding "s" to the long weekday name.
            Text(
                "Next five ${CalendarKit.weekdayLong(finderWeekday.value)}s after the date above",
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall,
            )
            // The whole upcoming list is passed on, and its length is not checked here.
            TextButton(
                CopyUpcomingAction(ctx, upcoming, showFinderFlash),
                Modifier.heightIn(min = Metrics.touch),
            ) { Text("Next five days") }
        }
        // Both modifiers are applied, so the row spans the full width and scrolls when the chips
        // overflow.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One chip per date, in list order; each tap writes that date into dateState.
            upcoming.forEach { d ->
                // Tapping a chip selects that date.
                FactsDateChip(d, tint) { dateState.value = d }
            }
        }
        // This hint shows whenever the chip row does.
        Text(
            "Tap one to read its facts above.", color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
