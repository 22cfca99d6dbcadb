/*
 * Shows the saved calculation history from Store, narrowed by a module pill and a search box, and
 * lets the user expand, pin, copy, delete or clear entries. HistoryScreen holds all UI state:
 * search text, module filter, the set of expanded entry ids, the id just copied, the clear-dialog
 * flag and a reload counter. Store reads are wrapped in remember, so every action that changes the
 * store also bumps reloadToken to make those reads run again. HistoryCard is stateless and reports
 * taps back through callbacks. stamp and clockText turn an entry's epoch-millis creation time into
 * the date and time text shown on each card.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.HistoryEntry
import ae.aldelor.core.Store
import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Module keys paired with their pill labels; the screen puts an "All" option with an empty key in
 * front of these.
 */
private val HISTORY_MODULES = listOf(
    "calculator" to "Calculator",
    "percent" to "Percentage",
    "calendar" to "Calendar",
    "notes" to "Notes",
    "duration" to "Days Between",
    "shift" to "Add & Subtract",
    "facts" to "Day Facts",
    "time" to "Time & Zones",
)

/**
 * Any key not listed here, including the empty "All" filter, gets the library tint.
 */
private fun tintFor(module: String): Color = when (module) {
    "calculator" -> Tints.calculator
    "percent" -> Tints.percent
    "duration" -> Tints.duration
    "time" -> Tints.time
    "calendar" -> Tints.calendar
    "notes" -> Tints.notes
    "facts" -> Tints.facts
    "shift" -> Tints.shift
    else -> Tints.library
}

@Composable
fun HistoryScreen(store: Store) {
    val tint = Screen.HISTORY.tint
    val context = LocalContext.current
    var search by remember { mutableStateOf("") }
    var moduleFilter by remember { mutableStateOf("") }
    var expanded by remember { mutableStateOf(setOf<Long>()) }
    var copiedId by remember { mutableStateOf<Long?>(null) }
    var confirmingClear by remember { mutableStateOf(false) }
    // Store reads below are remembered, so incrementing this counter is what forces them to run
    // again after a pin, delete or clear.
    var reloadToken by remember { mutableIntStateOf(0) }

    // Reruns when the filter, the search text or reloadToken changes; an empty filter is passed as
    // null so "All" queries every module.
    val entries = remember(moduleFilter, search, reloadToken) {
        store.history(moduleFilter.ifEmpty { null }, search)
    }
    // Keyed only on reloadToken, so changing the filter or search does not recompute it, and the
    // label can read, for example, "3 shown · 40 saved in total".
    val total = remember(reloadToken) { store.historyCount() }
    // Read once per composition of this screen; a missing or unparsable timezone setting makes
    // ZoneId.of throw, and runCatching falls back to the system zone.
    val zone = remember {
        runCatching { ZoneId.of(store.setting("timezone") ?: "") }
            .getOrElse { ZoneId.systemDefault() }
    }
    // Read once, like the zone, so a setting change shows only after the screen is composed again.
    val use24Hour = remember { store.setting("clock24", false) }

    // Keyed on copiedId, so each new copy restarts the 900 ms timer and cancels the previous one;
    // copying entry A and then B within that time moves the "Copied" mark straight to B.
    LaunchedEffect(copiedId) {
        if (copiedId != null) {
            delay(900)
            copiedId = null
        }
    }

    KhPage(Screen.HISTORY.title, Screen.HISTORY.subtitle, tint) {
        KhCard(title = "Find", tint = tint) {
            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                label = { Text("Search") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                trailingIcon = {
                    if (search.isNotEmpty()) {
                        IconButton(onClick = { search = "" }) {
                            Icon(Icons.Filled.Close, contentDescription = "Clear search")
                        }
                    }
                },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // The pill row takes the colour of the selected module, or the library tint for "All".
            Pills(
                options = listOf("" to "All") + HISTORY_MODULES,
                selected = moduleFilter,
                onSelect = { moduleFilter = it },
                tint = tintFor(moduleFilter),
            )
            Text(
                "${entries.size} shown · $total saved in total",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Clearing everything asks for confirmation first.
            OutlinedButton(
                onClick = { confirmingClear = true },
                enabled = total > 0,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.error
                ),
                modifier = Modifier.heightIn(min = Metrics.touch),
            ) { Text("Clear history") }
        }

        // fresh tells an empty store apart from a filter with no hits: with no search text and
        // "All" selected it reads "Nothing saved yet", otherwise "No matches".
        if (entries.isEmpty()) {
            val fresh = search.isEmpty() && moduleFilter.isEmpty()
            KhCard {
                Text(
                    if (fresh) "Nothing saved yet" else "No matches",
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    if (fresh) "Calculations are saved automatically. You can turn that off in Settings."
                    else "Try a shorter search, or clear the module filter.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            for (entry in entries) {
                // Ties each card's composition to its entry id, so it stays attached to the right
                // entry when the list shrinks or changes order after a reload.
                key(entry.id) {
                    val isOpen = entry.id in expanded
                    val wasCopied = copiedId == entry.id
                    // Formatted again on every recomposition with the zone and clock style read
                    // above.
                    val stamped = stamp(entry.createdAt, zone, use24Hour)
                    // The toggle checks expanded at tap time; delete also drops the id from
                    // expanded so the set holds no stale ids; the clipboard service may be null,
                    // and then the copy is skipped but the "Copied" mark still shows.
                    HistoryCard(
                        entry = entry,
                        open = isOpen,
                        copied = wasCopied,
                        stamp = stamped,
                        onToggle = {
                            expanded = if (entry.id in expanded) expanded - entry.id
                            else expanded + entry.id
                        },
                        onPin = { store.togglePin(entry); reloadToken++ },
                        onCopy = {
                            val clipboard = context.getSystemService(ClipboardManager::class.java)
                            clipboard?.setPrimaryClip(ClipData.newPlainText(entry.title, entry.detail))
                            copiedId = entry.id
                        },
                        onDelete = { store.delete(entry); expanded = expanded - entry.id; reloadToken++ },
                    )
                }
            }
        }
    }

    // Drawn outside the page content. Confirming clears the store, empties the expanded set, bumps
    // reloadToken and closes the dialog; a dismiss or Cancel only closes it.
    if (confirmingClear) {
        AlertDialog(
            onDismissRequest = { confirmingClear = false },
            title = { Text("Clear history?") },
            text = { Text("Every saved entry will be removed.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        store.clearHistory(); expanded = emptySet(); reloadToken++; confirmingClear = false
                    },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.error
                    ),
                ) { Text("Clear") }
            },
            dismissButton = {
                TextButton(onClick = { confirmingClear = false }) { Text("Cancel") }
            },
        )
    }
}

/**
 * Stateless: open and copied come from HistoryScreen, and every action goes back through its
 * callbacks.
 */
@Composable
private fun HistoryCard(
    entry: HistoryEntry,
    open: Boolean,
    copied: Boolean,
    stamp: String,
    onToggle: () -> Unit,
    onPin: () -> Unit,
    onCopy: () -> Unit,
    onDelete: () -> Unit,
) {
    val tint = tintFor(entry.module)
    KhCard(tint = tint) {
        // Tapping anywhere on the header toggles the card; the pin button handles its own tap, so
        // pinning does not also expand the card.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Metrics.touch)
                .clickable(onClick = onToggle),
        ) {
            // Takes the remaining width so the pin button and arrow stay at the right edge; title
            // and summary are capped at two lines each.
            Column(Modifier.weight(1f)) {
                Text(
                    entry.title,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    entry.summary,
                    style = MaterialTheme.typography.titleMedium,
                    color = tint,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    stamp,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(modifier = Modifier.width(4.dp))
            // A pinned entry shows its module tint, an unpinned one the muted colour, and the
            // spoken label flips between Pin and Unpin.
            IconButton(onClick = onPin) {
                Icon(
                    Icons.Filled.PushPin,
                    contentDescription = if (entry.pinned) "Unpin" else "Pin",
                    tint = if (entry.pinned) tint else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The arrow only reflects the state; the header row receives the tap.
            Icon(
                if (open) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // The full detail is shown in monospace only while the card is expanded; this is the same
        // text that copy places on the clipboard.
        if (open) {
            HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
            Text(
                entry.detail,
                style = MaterialTheme.typography.bodyMedium,
                fontFamily = FontFamily.Monospace,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(
                    onClick = onCopy,
                    colors = ButtonDefaults.textButtonColors(contentColor = tint),
                    modifier = Modifier.heightIn(min = Metrics.touch),
                ) {
                    // While copied is true, about 900 ms after a tap, the icon becomes a check and
                    // the label reads "Copied".
                    Icon(
                        if (copied) Icons.Filled.Check else Icons.Filled.ContentCopy,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(if (copied) "Copied" else "Copy detail")
                }
                TextButton(
                    onClick = onDelete,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.error
                    ),
                    modifier = Modifier.heightIn(min = Metrics.touch),
                ) { Text("Delete") }
            }
        }
    }
}

/**
 * Converts epoch millis to a local date-time in the given zone and joins the full date and the
 * clock text with a middle dot.
 */
private fun stamp(millis: Long, zone: ZoneId, use24Hour: Boolean): String {
    val moment = CalendarKit.dateTimeIn(Instant.ofEpochMilli(millis), zone)
    return "${CalendarKit.fullDate(moment)} · ${clockText(moment, use24Hour)}"
}

/**
 * In 24-hour mode CalendarKit formats hours and minutes without seconds; otherwise the hour is
 * mapped to 1–12 with an AM/PM suffix.
 */
private fun clockText(moment: LocalDateTime, use24Hour: Boolean): String {
    if (use24Hour) return CalendarKit.clock(moment, seconds = false)
    val hour = moment.hour
    // hour % 12 gives 0 for both midnight and noon, so 0 becomes 12: 00:15 gives 12:15 AM, 12:30
    // gives 12:30 PM and 13:05 gives 1:05 PM.
    val h12 = (hour % 12).let { if (it == 0) 12 else it }
    // Locale.ROOT keeps the digits and the AM/PM text the same whatever the device locale is.
    return "%d:%02d %s".format(Locale.ROOT, h12, moment.minute, if (hour < 12) "AM" else "PM")
}
