/*
 * Renders the settings page as four cards in one KhPage: working week, time zone and clock,
 * holidays, and about. The first three cards read from and write straight to the AppSettings
 * passed in (weekend preset id, zone id, 24-hour flag, holiday list), so each change appears on
 * the next composition through the same properties that drew it. The about card reads counts and
 * an integrity verdict from the Store and runs the reload on Dispatchers.IO, re-reading the
 * figures when a counter is bumped. Below the cards sit shared pieces: a day/month/year date
 * field, a switch row, a label/value row, a caption and a zone-label formatter.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.Holiday
import ae.aldelor.core.Num
import ae.aldelor.core.Store
import ae.aldelor.core.TimeMath
import ae.aldelor.core.WeekendRule
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

// Settings screen: the working week, time zone and clock, holidays, and an about card.

internal val SETTINGS_ZONES = listOf(
    "Asia/Dubai", "Asia/Riyadh", "Asia/Qatar", "Asia/Kuwait", "Asia/Amman",
    "Africa/Cairo", "Europe/London", "Europe/Paris", "Asia/Kolkata",
    "Asia/Singapore", "Asia/Tokyo", "America/New_York", "America/Los_Angeles",
    "Australia/Sydney", "UTC"
)

// Colour for weekend days and for warnings about them.
private val WeekendAmber = Tints.calculator

@Composable
fun SettingsScreen(store: Store, settings: AppSettings) {
    // Every card is given the settings tint, so the whole page shares one accent colour.
    val tint = Screen.SETTINGS.tint
    KhPage(title = Screen.SETTINGS.title, subtitle = Screen.SETTINGS.subtitle, tint = tint) {
        WorkingWeekCard(settings, tint)
        ClockCard(settings, tint)
        HolidaysCard(settings, tint)
        AboutCard(store, tint)
    }
}

// --- Working week --------------------------------------------------------------------------

@Composable
private fun WorkingWeekCard(settings: AppSettings, tint: Color) {
    KhCard(title = "Working week", tint = tint) {
        // A preset counts as selected when its id equals settings.weekendPresetId. Tapping a row
        // stores only that id; the strip and caption below read settings.weekendRule instead of
        // the preset itself.
        for (preset in WeekendRule.presets) {
            val selected = preset.id == settings.weekendPresetId
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Metrics.touch)
                    .clip(RoundedCornerShape(12.dp))
                    // The radio is display-only; the row owns the tap.
                    .clickable { settings.weekendPresetId = preset.id },
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(
                    selected = selected,
                    onClick = null,
                    colors = RadioButtonDefaults.colors(selectedColor = tint)
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    preset.name,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
                )
            }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
        WeekStrip(settings)
        // The caption embeds the active rule's summary, so its text changes along with the
        // selection.
        SettingsCaption(
            "Green days count as workdays, amber days are your weekend. Every workday count " +
                "in the app follows this — currently ${settings.weekendRule.summary}."
        )
    }
}

@Composable
private fun WeekStrip(settings: AppSettings) {
    val rule = settings.weekendRule
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // One box per day in CalendarKit.weekdaysSundayFirst order, each with weight 1f so all
        // days share the width equally. A day is amber when the current rule calls it a weekend
        // and Tints.up otherwise, with the same colour at 16% alpha as the background.
        for (day in CalendarKit.weekdaysSundayFirst) {
            val weekend = rule.isWeekend(day)
            val colour = if (weekend) WeekendAmber else Tints.up
            Box(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 36.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(colour.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    CalendarKit.weekdayShort(day).uppercase(),
                    style = MaterialTheme.typography.labelMedium,
                    color = colour,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }
        }
    }
}

// --- Clock and date ------------------------------------------------------------------------

@Composable
private fun ClockCard(settings: AppSettings, tint: Color) {
    // Remembered with no key, so the device zone is read once while this card stays composed and
    // is not read again if the phone's zone changes meanwhile.
    val device = remember { ZoneId.systemDefault().id }
    // The device zone comes first, then the saved zone, then the fixed list. distinct keeps the
    // first occurrence, so with device and saved zone both Asia/Dubai the list opens with a single
    // Asia/Dubai and the later copy is dropped. Any id that ZoneId.of rejects is filtered out, so
    // the menu offers only zones that can be built.
    val zones = remember(settings.zoneId) {
        (listOf(device, settings.zoneId) + SETTINGS_ZONES).distinct().filter {
            runCatching { ZoneId.of(it) }.isSuccess
        }
    }
    // Recomputed only when the zone or the clock format changes, so it shows the time at that
    // moment and does not tick. The 12-hour branch maps hour 0 to 12 AM, hour 12 to 12 PM and hour
    // 13 to 1 PM, and pads the minutes, so 13:05 becomes 1:05 PM.
    val preview = remember(settings.zoneId, settings.use24Hour) {
        val dt = CalendarKit.now(settings.zone)
        val mm = dt.minute.toString().padStart(2, '0')
        if (settings.use24Hour) CalendarKit.clock(dt, false)
        else "${(dt.hour % 12).let { if (it == 0) 12 else it }}:$mm ${if (dt.hour >= 12) "PM" else "AM"}"
    }
    // The offset is taken at the current instant, so a zone with daylight saving reports whichever
    // offset is in force now. For Asia/Dubai the total is 14400 seconds before
    // TimeMath.signedOffset formats it.
    val offset = remember(settings.zoneId) {
        TimeMath.signedOffset(settings.zone.rules.getOffset(Instant.now()).totalSeconds)
    }
    KhCard(title = "Time zone and clock", tint = tint) {
        // Picking a zone writes its id into settings. That changes settings.zoneId, which re-keys
        // the zone list, the preview and the offset above.
        ZoneChooser(settings.zoneId, zones, device, tint) { settings.zoneId = it }
        SettingsCaption(
            "Now $preview there, UTC $offset. Today is ${CalendarKit.longDate(settings.today)}."
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
        SettingsSwitchRow(
            title = "Use a 24-hour clock",
            subtitle = if (settings.use24Hour) "Times are entered and shown as 14:05"
            else "Times are entered and shown as 2:05 PM",
            checked = settings.use24Hour,
            tint = tint,
            onCheckedChange = { settings.use24Hour = it }
        )
    }
}

/**
 * Time-zone picker: an outlined button showing the current zone, opening a dropdown of zone ids
 * anchored to it.
 */
@Composable
internal fun ZoneChooser(
    current: String,
    options: List<String>,
    device: String,
    tint: Color,
    onSelect: (String) -> Unit
) {
    // The open flag is local to the chooser. The button sets it, and both picking an item and
    // dismissing the menu clear it.
    var open by remember { mutableStateOf(false) }
    SettingsCaption("TIME ZONE")
    Box {
        OutlinedButton(
            onClick = { open = true },
            modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.onSurface
            )
        ) {
            Text(
                settingsZoneLabel(current),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Start,
                maxLines = 1
            )
            Icon(Icons.Default.KeyboardArrowDown, contentDescription = null)
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            for (zone in options) {
                // The device suffix and the check icon both compare raw ids. Only the shown text
                // goes through settingsZoneLabel.
                DropdownMenuItem(
                    text = {
                        Text(
                            if (zone == device) "${settingsZoneLabel(zone)} (device)"
                            else settingsZoneLabel(zone)
                        )
                    },
                    onClick = { onSelect(zone); open = false },
                    trailingIcon = {
                        if (zone == current) {
                            Icon(Icons.Default.Check, contentDescription = null, tint = tint)
                        }
                    }
                )
            }
        }
    }
}

// --- Holidays ------------------------------------------------------------------------------

@Composable
private fun HolidaysCard(settings: AppSettings, tint: Color) {
    // The draft date and name are remembered with no key. The date starts from settings.today at
    // first composition and does not move if today changes later.
    var date by remember { mutableStateOf(settings.today) }
    var name by remember { mutableStateOf("") }
    // Finds a saved holiday whose key equals CalendarKit.dayKey of the draft date. It is
    // recomputed on every composition, so the warning follows each edit of the date fields.
    val collision = settings.holidays.firstOrNull { it.key == CalendarKit.dayKey(date) }

    KhCard(title = "Holidays", tint = tint) {
        SettingsCaption(
            "Days listed here are removed from workday counts and skipped when moving a date " +
                "by workdays."
        )
        SettingsDateField(
            label = "Date",
            date = date,
            today = settings.today,
            tint = tint,
            onChange = { date = it }
        )
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = MaterialTheme.typography.titleMedium,
            label = { Text("Name") },
            placeholder = { Text("e.g. National Day") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences)
        )
        if (collision != null) {
            Text(
                "Replaces ${collision.name}, already saved on that day.",
                style = MaterialTheme.typography.labelSmall,
                color = WeekendAmber
            )
        }
        // Only the name is cleared after adding. The date is kept, so the next entry starts from
        // the same day.
        Button(
            onClick = {
                settings.addHoliday(date, name)
                name = ""
            },
            // Disabled until a name is entered.
            enabled = name.isNotBlank(),
            modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch),
            colors = ButtonDefaults.buttonColors(containerColor = tint, contentColor = Color.White)
        ) { Text("Add holiday") }

        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
        // With an empty list the card shows one caption and no rows or dividers.
        if (settings.holidays.isEmpty()) {
            SettingsCaption("No holidays saved yet.")
        } else {
            SettingsCaption("${settings.holidays.size} saved, in date order.")
            val saved = settings.holidays
            // Dividers go only between rows, never after the last one: three holidays give two
            // dividers.
            saved.forEachIndexed { index, holiday ->
                HolidayRow(holiday, settings)
                if (index < saved.size - 1) {
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)
                    )
                }
            }
        }
    }
}

@Composable
private fun HolidayRow(holiday: Holiday, settings: AppSettings) {
    // holiday.date() can be null. In that case the raw key is shown instead of the long date, and
    // the weekend note is not shown.
    val date = holiday.date()
    // Informational only: flags a holiday that falls on a weekend day.
    val weekend = date != null && settings.weekendRule.isWeekend(date)
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f).padding(vertical = 6.dp)) {
            Text(holiday.name, style = MaterialTheme.typography.bodyLarge)
            Text(
                date?.let { CalendarKit.longDate(it) } ?: holiday.key,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            if (weekend) {
                Text(
                    "Falls on a weekend — that day was not being counted anyway.",
                    style = MaterialTheme.typography.labelSmall,
                    color = WeekendAmber
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        // Removal goes by key, so the row does not need to know its position in the list.
        IconButton(
            onClick = { settings.removeHoliday(holiday.key) },
            modifier = Modifier.size(Metrics.touch)
        ) {
            Icon(
                Icons.Default.Delete,
                contentDescription = "Remove ${holiday.name}",
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

// --- About ---------------------------------------------------------------------------------

@Composable
private fun AboutCard(store: Store, tint: Color) {
    val scope = rememberCoroutineScope()
    val (note, flash) = rememberFlash()
    // Bumped to make the counts and the integrity check be read again after a reload.
    val bump = remember { mutableIntStateOf(0) }
    val reloading = remember { mutableStateOf(false) }
    val compacting = remember { mutableStateOf(false) }
    val integrity = remember { mutableStateOf<String?>(null) }
    // Counts are read during composition on the calling thread, and read again only when bump
    // changes. The integrity check runs on Dispatchers.IO instead.
    val notes = remember(bump.intValue) { store.noteCount() }
    val history = remember(bump.intValue) { store.historyCount() }

    // Runs again on every bump. The previous verdict stays in integrity until the new one arrives,
    // so after a reload the row keeps its old text instead of returning to "checking…".
    LaunchedEffect(bump.intValue) {
        integrity.value = withContext(Dispatchers.IO) { store.integrityCheck() }
    }

    // Version name from the installed package; blank if it cannot be read.
    val context = LocalContext.current
    // Remembered with no key, so it is read once. An exception from getPackageInfo becomes null
    // through runCatching, and orEmpty turns that null, or a null versionName, into an empty
    // string.
    val version = remember {
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull().orEmpty()
    }

    KhCard(title = "About", tint = tint) {
        Text("AldeLor", style = MaterialTheme.typography.titleLarge)
        Text(
            "Version $version — days, dates, time and percentages",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
        SettingRow("Notes saved", Num.int(notes))
        SettingRow("Calculations saved", Num.int(history))
        // The verdict is shown as text as well as colour.
        val verdict = integrity.value
        SettingRow(
            "Integrity check",
            verdict ?: "checking…",
            colour = when {
                verdict == null -> MaterialTheme.colorScheme.onSurfaceVariant
                verdict == "ok" -> Tints.up
                else -> MaterialTheme.colorScheme.error
            }
        )
        // Name and schema version come from constants on Store, not from a query.
        SettingRow("Database", Store.NAME)
        SettingRow("Schema version", Num.int(Store.VERSION))
        // The flag is checked as well as disabling the button, so a second tap that lands before
        // recomposition does not start a second reload.
        OutlinedButton(
            onClick = {
                if (reloading.value) return@OutlinedButton
                reloading.value = true
                scope.launch {
                    // runCatching sits inside the IO block, so an exception from store.reload
                    // comes back as a Result instead of escaping the coroutine. The flag is
                    // cleared before either branch runs. On success, bumping the counter re-reads
                    // the counts and reruns the integrity check.
                    val result = withContext(Dispatchers.IO) { runCatching { store.reload() } }
                    reloading.value = false
                    // A failed reload leaves what is on screen as it was.
                    result.fold(
                        onSuccess = {
                            bump.intValue += 1
                            flash("Database reloaded from disk")
                        },
                        onFailure = { flash("Reload failed — the previous data is still open") }
                    )
                }
            },
            enabled = !reloading.value,
            modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch)
        ) { Text(if (reloading.value) "Reloading…" else "Reload from disk") }
        // The click handler and the label are built by AboutCardCompactClick and
        // AboutCardButtonLabel from the shared scope, compacting flag, flash, store and bump. The
        // button is disabled while compacting is true.
        OutlinedButton(
            onClick = AboutCardCompactClick(scope, compacting, flash, store, bump),
            enabled = !compacting.value,
            modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch),
            content = AboutCardButtonLabel(compacting)
        )
        // Shows whatever message flash last set, below both buttons.
        if (note != null) {
            Text(note, style = MaterialTheme.typography.labelSmall, color = tint)
        }
        SettingsCaption(
            "Everything lives in this one file on the phone. Nothing is sent anywhere, and " +
                "the app asks for no network permission at all."
        )
    }
}

// --- Shared field components ---------------------------------------------------------------

/**
 * A date entered as separate day, month and year fields, with the stored date spelled out
 * below and a button that jumps to today.
 */
@Composable
fun SettingsDateField(
    label: String,
    date: LocalDate,
    today: LocalDate,
    tint: Color,
    onChange: (LocalDate) -> Unit
) {
    // Each field is kept as its own string while it is being typed into.
    var day by remember { mutableStateOf(date.dayOfMonth.toString()) }
    var month by remember { mutableStateOf(date.monthValue.toString()) }
    var year by remember { mutableStateOf(date.year.toString()) }

    // Keyed on date, so this runs on first composition and whenever the caller passes a different
    // date. If the typed fields already parse to that date, as they do right after push, they are
    // left alone, so a typed 05 stays 05 instead of being rewritten as 5.
    LaunchedEffect(date) {
        // A date changed from outside moves the fields.
        if (parseDate(day, month, year) != date) {
            day = date.dayOfMonth.toString()
            month = date.monthValue.toString()
            year = date.year.toString()
        }
    }

    // The year needs exactly four digits, so while 202 is on its way to 2024 nothing is parsed or
    // pushed.
    fun filled() = day.isNotBlank() && month.isNotBlank() && year.length == 4

    // Called after each keystroke. Nothing is sent while a field is blank or the year is short, or
    // when the parse gives null or the current date. onChange therefore fires only with a new
    // valid date.
    fun push() {
        if (!filled()) return
        val parsed = parseDate(day, month, year)
        // Write back only a complete, valid date.
        if (parsed != null && parsed != date) onChange(parsed)
    }

    // Shown only once every field is filled: a half-typed date is not an invalid date.
    val invalid = filled() && parseDate(day, month, year) == null

    SettingsCaption(label.uppercase())
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Each field keeps only digits and is cut to its length before push. Pasting 1a23 into Day
        // leaves 12.
        SettingsDigitBox("Day", day, Modifier.weight(1f)) { day = it.trimDigits(2); push() }
        SettingsDigitBox("Month", month, Modifier.weight(1f)) { month = it.trimDigits(2); push() }
        SettingsDigitBox("Year", year, Modifier.weight(1.3f)) { year = it.trimDigits(4); push() }
    }
    if (invalid) {
        Text(
            "No such date — check the day against that month.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.error
        )
    }
    // Spells out the date that is actually stored.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Built from date rather than from the fields, so while the fields hold an invalid or
        // half-typed date this line still shows the last valid one.
        Text(
            "${CalendarKit.weekdayLong(date)}, ${date.dayOfMonth} ${CalendarKit.monthLong(date.month)} ${date.year}",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            color = tint
        )
        // The fields are refilled here too: when the stored date is already today, the effect
        // does not run again.
        TextButton(
            onClick = {
                day = today.dayOfMonth.toString(); month = today.monthValue.toString(); year = today.year.toString()
                onChange(today)
            },
            modifier = Modifier.heightIn(min = Metrics.touch)
        ) { Text("Today") }
    }
}

// Missing or non-numeric parts become 0; CalendarKit decides whether the result is a date.
private fun parseDate(day: String, month: String, year: String): LocalDate? {
    // Day 31, month 4, year 2024 is passed to CalendarKit.makeLocalDate as (31, 4, 2024). A null
    // result is what shows the "No such date" line above.
    val d = day.toIntOrNull() ?: 0
    val m = month.toIntOrNull() ?: 0
    val y = year.toIntOrNull() ?: 0
    return CalendarKit.makeLocalDate(d, m, y)
}

@Composable
private fun SettingsDigitBox(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    onValue: (String) -> Unit
) {
    // The number keyboard only suggests digits. Each caller still passes the text through
    // trimDigits, because typed or pasted text can contain other characters.
    OutlinedTextField(
        value = value,
        onValueChange = onValue,
        modifier = modifier,
        textStyle = MaterialTheme.typography.titleMedium,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}

/**
 * Filtering happens before truncation, so 2,0x24 with max 4 gives 2024.
 */
private fun String.trimDigits(max: Int): String =
    filter { it.isDigit() }.take(max)

@Composable
private fun SettingsSwitchRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    tint: Color,
    onCheckedChange: (Boolean) -> Unit
) {
    // A tap on the row passes !checked, and the Switch passes its own new value. Both go to the
    // same callback, so the caller gets one boolean either way.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.touch)
            .clickable { onCheckedChange(!checked) }
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            Text(
                subtitle,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        Spacer(Modifier.width(12.dp))
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = tint, checkedBorderColor = tint)
        )
    }
}

@Composable
private fun SettingRow(label: String, value: String, colour: Color = MaterialTheme.colorScheme.onSurface) {
    // The label takes its natural width and the value fills the rest, right-aligned and wrapped to
    // at most two lines, so a long value such as an integrity message stays inside the row.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.width(16.dp))
        Text(
            value,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            color = colour,
            textAlign = TextAlign.End,
            maxLines = 2
        )
    }
}

@Composable
private fun SettingsCaption(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * A readable label for a zone id. The id itself is left unchanged; this is presentation only.
 */
internal fun settingsZoneLabel(id: String): String =
    if ('/' in id) id.replace('_', ' ').replace("/", " / ") else id
