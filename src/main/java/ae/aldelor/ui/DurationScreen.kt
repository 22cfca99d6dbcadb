/*
 * Shows a screen that measures the span between two dates and lists the results from
 * DateMath.duration. The screen owns the start and end dates and two option switches in remembered
 * state. Each DurationDateField edits its own day, month and year text and reports a valid date
 * upward through onChange. Quick-span pills and the swap button write the two dates directly, and
 * each date field then re-syncs its text through its LaunchedEffect. The result is recomputed only
 * when the start date, end date or options change.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.DateMath
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.time.LocalDate

// ── Duration ─────────────────────────────────────────────────────────────────

@Composable
internal fun DurationScreen(settings: AppSettings) {
    val tint = Screen.DURATION.tint
    val today = settings.today
    // Both dates start from settings.today, so the first view shows a 30-day span from today. The
    // state is remembered and is not saved across process death.
    var start by remember { mutableStateOf(today) }
    var end by remember { mutableStateOf(today.plusDays(30)) }
    var inclEnd by remember { mutableStateOf(false) }
    var workdays by remember { mutableStateOf(true) }

    // The options are rebuilt from the settings on every recomposition. The result on the next
    // line is recomputed only when they, or either date, differ by equality.
    val options = settings.options(inclEnd, workdays)
    val result = remember(start, end, options) { DateMath.duration(start, end, options) }

    val presets = listOf(0 to "Today", 7 to "7 days", 30 to "30 days", 90 to "90 days", 365 to "1 year")
    // Picks the first preset whose span from today matches the current dates, or -1 when none
    // does. For example, start = today and end = today + 90 gives 90. Moving the start off today
    // clears every pill, even for a 30-day span.
    val activePreset = presets.firstOrNull { start == today && end == today.plusDays(it.first.toLong()) }?.first ?: -1

    KhPage(title = Screen.DURATION.title, subtitle = Screen.DURATION.subtitle, tint = tint) {
        DurationDateField("Start date", start, tint, today, onChange = { d -> start = d })
        DurationDateField("End date", end, tint, today, onChange = { d -> end = d })

        KhCard(title = "Options", tint = tint) {
            SwitchRow(
                title = "Include the end date",
                subtitle = "Adds one day — use this for stays, leave and rentals",
                checked = inclEnd,
                tint = tint,
                onCheckedChange = { inclEnd = it },
            )
            // Holidays can only be excluded when some are saved. With none saved, the switch is
            // disabled and shown off, but the workdays state keeps its last value and is still
            // passed to settings.options.
            SwitchRow(
                title = "Exclude my holidays from the workday count",
                subtitle = if (settings.holidays.isEmpty()) {
                    "No holidays saved yet — add them in Settings"
                } else {
                    "${settings.holidays.size} holiday${if (settings.holidays.size == 1) "" else "s"} saved"
                },
                checked = workdays && settings.holidays.isNotEmpty(),
                tint = tint,
                enabled = settings.holidays.isNotEmpty(),
                onCheckedChange = { workdays = it },
            )
            HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
            Text(
                "Quick spans",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // A pill sets both dates at once, always counting forward from today. "Today" (0)
            // makes start and end equal.
            Pills(
                options = presets,
                selected = activePreset,
                tint = tint,
                onSelect = { days ->
                    start = today
                    end = today.plusDays(days.toLong())
                },
            )
            // The temporary variable keeps the old start. Without it, both dates would end up as
            // the old end.
            OutlinedButton(
                onClick = {
                    val previous = start
                    start = end
                    end = previous
                },
                modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch),
            ) {
                Text("Swap dates")
            }
        }

        ResultList(rows = result.rows, tint = tint)

        // The weekend rule summary is read from the settings on each recomposition, so it reflects
        // the current rule.
        Text(
            "Day counts follow calendar boundaries, so leap days and daylight-saving " +
                "changes never shift the answer by a day. Weekends follow the rule set in " +
                "Settings — currently ${settings.weekendRule.summary}.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** A day/month/year triple with live validation. */
@Composable
private fun DurationDateField(
    label: String,
    date: LocalDate,
    tint: Color,
    today: LocalDate,
    onChange: (LocalDate) -> Unit,
) {
    // The text state is seeded from the date only on the first composition. Later outside changes
    // reach these fields only through the LaunchedEffect below.
    var day by remember { mutableStateOf(date.dayOfMonth.toString()) }
    var month by remember { mutableStateOf(date.monthValue.toString()) }
    var year by remember { mutableStateOf(date.year.toString()) }

    // Text that is empty or not a number becomes 0. A null result from makeLocalDate means the
    // three numbers form no date.
    fun parsed(d: String, m: String, y: String): LocalDate? =
        CalendarKit.makeLocalDate(
            d.toIntOrNull() ?: 0,
            m.toIntOrNull() ?: 0,
            y.toIntOrNull() ?: 0,
        )

    // A year must have all four digits before anything is parsed. While the user types "202", no
    // half-finished year is pushed.
    fun filled(d: String, m: String, y: String): Boolean =
        d.isNotBlank() && m.isNotBlank() && y.length == 4

    // A change is pushed only when the text is complete and forms a date. Equal dates are skipped,
    // so onChange fires only on a real change.
    fun push(d: String, m: String, y: String) {
        if (!filled(d, m, y)) return
        val next = parsed(d, m, y) ?: return
        if (next != date) onChange(next)
    }

    // Re-sync the text fields when the date is changed from outside.
    LaunchedEffect(date) {
        // The text is left alone when it already parses to the new date. For example, typed "05"
        // stays "05" instead of being rewritten to "5" after its own push comes back.
        if (parsed(day, month, year) != date) {
            day = date.dayOfMonth.toString()
            month = date.monthValue.toString()
            year = date.year.toString()
        }
    }

    // The error shows only for complete text with no date. Incomplete text stays quiet, and the
    // last valid date remains in use.
    val invalid = filled(day, month, year) && parsed(day, month, year) == null

    KhCard(title = label, tint = tint) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The state is written before push reads it, so push sees the new digits. Non-digits
            // are dropped and the length is capped, so pasting "12-3" into Day gives "12".
            DatePart("Day", day, Modifier.weight(1f)) { day = it.filter(Char::isDigit).take(2); push(day, month, year) }
            DatePart("Month", month, Modifier.weight(1f)) { month = it.filter(Char::isDigit).take(2); push(day, month, year) }
            DatePart("Year", year, Modifier.weight(1.3f)) { year = it.filter(Char::isDigit).take(4); push(day, month, year) }
        }
        if (invalid) {
            Text(
                "No such date — check the day against that month.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .background(
                        tint.copy(alpha = 0.12f),
                        RoundedCornerShape(12.dp),
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                Text(
                    CalendarKit.weekdayLong(date),
                    style = MaterialTheme.typography.titleMedium,
                    color = tint,
                    fontWeight = FontWeight.SemiBold,
                )
                // The card shows the last valid date, not the typed text. While the input is
                // invalid, it keeps the date that was last pushed.
                Text(
                    "${date.dayOfMonth} ${CalendarKit.monthLong(date.month)} ${date.year}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // This sets the date directly, even over invalid text, and refills the three fields,
            // which the effect would not do when the date is already today.
            OutlinedButton(
                onClick = {
                    day = today.dayOfMonth.toString(); month = today.monthValue.toString(); year = today.year.toString()
                    onChange(today)
                },
                modifier = Modifier.heightIn(min = Metrics.touch),
            ) { Text("Today", style = MaterialTheme.typography.labelLarge) }
        }
    }
}

/**
 * A single numeric text field for one part of the date. It only requests a number keyboard and
 * does no filtering itself, so the caller must strip non-digits and cap the length.
 */
@Composable
private fun DatePart(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        singleLine = true,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
        ),
        textStyle = MaterialTheme.typography.titleMedium,
    )
}

/** A touch-target-sized switch row. */
@Composable
private fun SwitchRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    tint: Color,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit,
) {
    // The whole row acts as a tap target that flips the switch, but only when enabled. A disabled
    // row gets no clickable, so taps on its text do nothing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.touch)
            .let {
                if (enabled) {
                    it.clickable { onCheckedChange(!checked) }
                } else it
            }
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                style = MaterialTheme.typography.bodyLarge,
                color = if (enabled) {
                    MaterialTheme.colorScheme.onSurface
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
            Text(
                subtitle,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.width(12.dp))
        // The Switch gets the same callback as the row, so a tap on either gives the same toggle.
        // Only the checked state is tinted, and the thumb is white.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = tint,
                checkedBorderColor = tint,
            ),
        )
    }
}
