/*
 * Offers three time tools, chosen by pills: the length of one shift, the total of several shifts,
 * and a clock time read in another zone. Each tool keeps its typed text in remembered state, turns
 * it into values through TimeMath, and hands ResultRows to ResultList, which shows a placeholder
 * while nothing parses. Shift inputs live in ShiftEntry, whose fields are snapshot state. Calling
 * shift() during composition therefore updates the results as the user types.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.Num
import ae.aldelor.core.ResultRow
import ae.aldelor.core.TimeMath
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.math.BigDecimal
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneId

// Time & Zones: a shift's length, a timesheet's total, and a time read in another zone.

private enum class TimeTool(val label: String) { SHIFT("Shift length"), TIMESHEET("Timesheet"), ZONES("Time zones") }

/** One shift as typed: start, end and the unpaid break in minutes. */
private class ShiftEntry(start: String = "", end: String = "", breakMinutes: String = "") {
    /**
     * The constructor values only set the starting state; after that, ShiftFields edits the fields
     * in place.
     */
    var start by mutableStateOf(start)
    var end by mutableStateOf(end)
    var breakMinutes by mutableStateOf(breakMinutes)

    /**
     * Returns null when either time fails TimeMath.parse. A blank break counts as 0 minutes, but
     * any other break text must parse or the whole shift is null.
     */
    fun shift(): TimeMath.Shift? {
        val from = TimeMath.parse(start) ?: return null
        val to = TimeMath.parse(end) ?: return null
        val pause = if (breakMinutes.isBlank()) 0L else Num.parse(breakMinutes)?.toLong() ?: return null
        return TimeMath.Shift(from, to, pause)
    }
}

@Composable
fun TimeScreen(settings: AppSettings) {
    val tint = Screen.TIME.tint
    // Switching tools removes the previous tool from composition, so its remembered inputs are
    // dropped and it starts empty when picked again.
    var tool by remember { mutableStateOf(TimeTool.SHIFT) }
    KhPage(title = Screen.TIME.title, subtitle = Screen.TIME.subtitle, tint = tint) {
        Pills(TimeTool.entries.map { it to it.label }, tool, tint) { tool = it }
        when (tool) {
            TimeTool.SHIFT -> ShiftLengthTool(settings, tint)
            TimeTool.TIMESHEET -> TimesheetTool(settings, tint)
            TimeTool.ZONES -> ZonesTool(settings, tint)
        }
    }
}

@Composable
private fun ShiftLengthTool(settings: AppSettings, tint: Color) {
    val entry = remember { ShiftEntry() }
    KhCard(title = "The shift", tint = tint) { ShiftFields(entry, settings.use24Hour) }
    val shift = entry.shift()
    // When the shift doesn't parse, the empty list makes ResultList show its placeholder.
    val rows = if (shift == null) emptyList() else {
        val worked = shift.worked
        listOf(
            if (worked == null) ResultRow("Worked", "\u2014", "the break is as long as the shift or longer", ResultRow.Weight.HEADLINE)
            else ResultRow("Worked", TimeMath.hours(worked), "${decimalHours(worked)} hours", ResultRow.Weight.HEADLINE),
            ResultRow(
                "From start to end", TimeMath.hours(shift.span),
                "${TimeMath.format(shift.start, settings.use24Hour)} to ${TimeMath.format(shift.end, settings.use24Hour)}" +
                    if (shift.overnight) " the next day" else "",
            ),
            ResultRow("Unpaid break", TimeMath.hours(Duration.ofMinutes(shift.breakMinutes)), weight = ResultRow.Weight.DETAIL),
        )
    }
    ResultList(rows, tint, placeholder = "Enter a start and an end time.")
}

@Composable
private fun TimesheetTool(settings: AppSettings, tint: Color) {
    // The timesheet starts with one empty shift. Add shift appends another, and each entry keeps
    // its own state.
    val entries = remember { mutableStateListOf(ShiftEntry()) }
    KhCard(title = "Shifts", tint = tint) {
        entries.forEachIndexed { index, entry ->
            Text("Shift ${index + 1}", style = MaterialTheme.typography.labelMedium, color = tint)
            ShiftFields(entry, settings.use24Hour)
        }
        OutlinedButton(onClick = { entries.add(ShiftEntry()) }, modifier = Modifier.heightIn(min = Metrics.touch)) {
            Text("Add shift")
        }
    }
    val shifts = entries.map { it.shift() }
    // Until at least one shift parses, the list stays empty and shows its placeholder.
    val rows = if (shifts.all { it == null }) emptyList() else {
        // The total counts only the shifts that parse, so a half-typed shift is left out rather
        // than blocking the sum.
        val total = TimeMath.total(shifts.filterNotNull())
        // Rows keep each shift's position: if shifts 1 and 3 parse and 2 doesn't, the rows read
        // Total, Shift 1, Shift 3. A parsed shift with no worked time shows a dash.
        listOf(ResultRow("Total", TimeMath.hours(total), "${decimalHours(total)} hours", ResultRow.Weight.HEADLINE)) +
            shifts.mapIndexedNotNull { index, shift ->
                shift?.let { ResultRow("Shift ${index + 1}", it.worked?.let(TimeMath::hours) ?: "\u2014") }
            }
    }
    ResultList(rows, tint, placeholder = "Enter the start and end of each shift.")
}

@Composable
private fun ZonesTool(settings: AppSettings, tint: Color) {
    // The default time is 9:00, written in the clock style the settings ask for, so it parses the
    // same way as typed input.
    var time by remember { mutableStateOf(TimeMath.format(LocalTime.of(9, 0), settings.use24Hour)) }
    var date by remember { mutableStateOf(settings.today) }
    var from by remember { mutableStateOf(settings.zoneId) }
    var to by remember { mutableStateOf("UTC") }
    // The device zone is read once, when the tool first appears.
    val device = remember { ZoneId.systemDefault().id }
    // The settings zone comes first, then the device zone, then the shared list. distinct keeps
    // the first of any repeat, so each zone appears once even when it is also in SETTINGS_ZONES.
    val zones = remember(settings.zoneId) { (listOf(settings.zoneId, device) + SETTINGS_ZONES).distinct() }
    KhCard(title = "Time and place", tint = tint) {
        TimeField("Time", time, settings.use24Hour, Modifier) { time = it }
        SettingsDateField(label = "Date", date = date, today = settings.today, tint = tint, onChange = { date = it })
        Text("From", style = MaterialTheme.typography.labelMedium, color = tint)
        ZoneChooser(from, zones, device, tint) { from = it }
        Text("To", style = MaterialTheme.typography.labelMedium, color = tint)
        ZoneChooser(to, zones, device, tint) { to = it }
    }
    val parsed = TimeMath.parse(time)
    val rows = if (parsed == null) emptyList() else {
        // The typed date and time are read in the from zone and converted to the to zone. here is
        // the same instant read back in the from zone.
        val there = TimeMath.convert(date, parsed, ZoneId.of(from), ZoneId.of(to))
        val here = there.withZoneSameInstant(ZoneId.of(from))
        // The target zone's time is the headline, and the offsets row gives each zone's UTC offset
        // at that instant.
        listOf(
            ResultRow("In ${settingsZoneLabel(to)}", TimeMath.format(there.toLocalTime(), settings.use24Hour),
                CalendarKit.longDate(there.toLocalDate()), ResultRow.Weight.HEADLINE),
            ResultRow("In ${settingsZoneLabel(from)}", TimeMath.format(here.toLocalTime(), settings.use24Hour),
                CalendarKit.longDate(here.toLocalDate())),
            ResultRow("Offsets", "UTC ${TimeMath.signedOffset(here.offset.totalSeconds)} \u2192 " +
                "UTC ${TimeMath.signedOffset(there.offset.totalSeconds)}", weight = ResultRow.Weight.DETAIL),
        )
    }
    ResultList(rows, tint, placeholder = "Enter a time.")
}

@Composable
private fun ShiftFields(entry: ShiftEntry, use24Hour: Boolean) {
    // Start and end split the row's width equally.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TimeField("Start", entry.start, use24Hour, Modifier.weight(1f)) { entry.start = it }
        TimeField("End", entry.end, use24Hour, Modifier.weight(1f)) { entry.end = it }
    }
    NumberField("Unpaid break", entry.breakMinutes, { entry.breakMinutes = it }, suffix = "min")
}

@Composable
private fun TimeField(label: String, value: String, use24Hour: Boolean, modifier: Modifier, onChange: (String) -> Unit) {
    // A blank field is not marked as an error; only text that fails to parse is. In 12-hour mode a
    // text keyboard opens, because times such as "2:05 PM" need letters.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier,
        label = { Text(label) },
        placeholder = { Text(if (use24Hour) "14:05" else "2:05 PM") },
        isError = value.isNotBlank() && TimeMath.parse(value) == null,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = if (use24Hour) KeyboardType.Number else KeyboardType.Text),
    )
}

/** Hours as a decimal, `8.5` for 8 h 30 min. */
private fun decimalHours(duration: Duration): String =
    Num.string(BigDecimal(duration.toMinutes()).divide(BigDecimal(60), Num.MATH), 2)
