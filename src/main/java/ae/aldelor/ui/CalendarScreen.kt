/*
 * Shows a calendar in day, week, month or year scope around an anchor date, and lets the user pick
 * days, mark several and edit their events. CalendarScreen holds the state (scope, anchor,
 * selected day, marked set, events map and event text) and builds a GridMarks from it on each
 * composition. Every view reads colours, highlights and click handlers from that one object. A tap
 * selects a single day, a long press adds or removes a day from the marked set, and the arrows
 * move the anchor by one unit of the current scope. The Today and Copy table buttons and the lower
 * card act on the same state.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.CalendarScope
import ae.aldelor.core.DateMath
import ae.aldelor.core.DateOptions
import ae.aldelor.core.Store
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.DayOfWeek
import java.time.LocalDate

/** What the grid marks on each day, and what a tap and a long press do. */
private class GridMarks(
    val today: LocalDate,
    val options: DateOptions,
    val events: Map<String, String>,
    val marked: Set<LocalDate>,
    val tint: Color,
    val select: (LocalDate) -> Unit,
    val toggle: (LocalDate) -> Unit,
) {
    /**
     * Holidays take the tint ahead of the weekend colour; days outside the shown month drop to 0.4
     * alpha, so a plain weekday from the previous month's tail is drawn faded.
     */
    fun color(day: LocalDate, inView: Boolean, plain: Color): Color = when {
        options.holidayName(day) != null -> tint
        options.weekend.isWeekend(day) -> Tints.calculator
        else -> plain
    }.copy(alpha = if (inView) 1f else 0.4f)

    /**
     * Looks the day up by its CalendarKit key, the same key the events map is read with elsewhere
     * here.
     */
    fun hasEvent(day: LocalDate) = events.containsKey(CalendarKit.dayKey(day))
}

/** Day, week, month and year views around an anchor date, with events kept per day. */
@Composable
fun CalendarScreen(store: Store, settings: AppSettings) {
    val tint = Screen.CALENDAR.tint
    val context = LocalContext.current
    val today = settings.today
    // The saved scope is matched by enum name; an unknown or absent value opens in MONTH.
    val scope = remember {
        mutableStateOf(CalendarScope.entries.firstOrNull { it.name == store.setting(CALENDAR_SCOPE_KEY) } ?: CalendarScope.MONTH)
    }
    // anchor decides which span is drawn, while selected and marked decide the highlights and the
    // lower card, so they can differ after paging.
    val anchor = remember { mutableStateOf(today) }
    val selected = remember { mutableStateOf(today) }
    val marked = remember { mutableStateOf(setOf(today)) }
    val events = remember { mutableStateOf(store.events()) }
    val eventText = remember { mutableStateOf(events.value[CalendarKit.dayKey(today)].orEmpty()) }
    val (flash, showFlash) = rememberFlash()
    val options = settings.options()
    // A tap makes the day the only marked one and loads its saved event into the field, or an
    // empty field when it has none.
    val select = { day: LocalDate ->
        selected.value = day
        marked.value = setOf(day)
        eventText.value = events.value[CalendarKit.dayKey(day)].orEmpty()
    }
    // A long press flips the day's membership; a flip that would empty the set is ignored, so at
    // least one day stays marked.
    val toggle = { day: LocalDate ->
        val next = if (day in marked.value) marked.value - day else marked.value + day
        if (next.isNotEmpty()) {
            marked.value = next
            // An added day becomes the selected one; if the selected day was removed, selection
            // moves to the latest marked date, e.g. removing the 12th from {5th, 9th, 12th}
            // selects the 9th.
            if (day in next) selected.value = day else if (selected.value !in next) selected.value = next.max()
        }
    }
    // Moves the anchor by steps units of the current scope; in day scope the new day is also
    // selected, so the lower card follows the view.
    val move = { steps: Long ->
        anchor.value = scope.value.move(anchor.value, steps)
        if (scope.value == CalendarScope.DAY) select(anchor.value)
    }
    // Rebuilt on every composition from the current state values, so the grid shows the latest
    // marks and events.
    val marks = GridMarks(today, options, events.value, marked.value, tint, select, toggle)
    KhPage(title = Screen.CALENDAR.title, subtitle = Screen.CALENDAR.subtitle, tint = tint) {
        Pills(CalendarScope.entries.map { it to it.title }, scope.value, tint) {
            scope.value = it
            // Switching to day scope moves the anchor to the selected day, so the day view opens
            // on the picked date.
            if (it == CalendarScope.DAY) anchor.value = selected.value
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton({ move(-1) }, Modifier.heightIn(min = Metrics.touch)) { PreviousIconContent(scope)(this) }
            Text(
                scope.value.label(anchor.value),
                Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center,
            )
            TextButton({ move(1) }, Modifier.heightIn(min = Metrics.touch)) { NextIconContent(scope)(this) }
        }
        KhCard(tint = tint) {
            when (scope.value) {
                CalendarScope.DAY -> DayView(anchor.value, marks)
                CalendarScope.WEEK -> WeekView(anchor.value, marks)
                CalendarScope.MONTH -> MonthGrid(anchor.value, marks, small = false)
                CalendarScope.YEAR -> YearView(anchor.value, marks)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Resets both the view and the selection to today.
                OutlinedButton({ anchor.value = today; select(today) }, Modifier.heightIn(min = Metrics.touch)) {
                    Text("Today")
                }
                OutlinedButton(
                    {
                        // The table is built from the anchor and the current scope, not from the
                        // marked days.
                        Clip.text(context, scope.value.table(anchor.value, options, events.value))
                        showFlash("Copied the ${scope.value.title.lowercase()} as a table")
                    },
                    Modifier.heightIn(min = Metrics.touch),
                ) { Text("Copy table") }
            }
        }
        KhCard(tint = tint) {
            // The holiday passed on is the one whose key matches the selected day, or null when
            // none does.
            CalendarScreenColumnContent(
                DateMath.facts(selected.value, options, today),
                options.holidays.firstOrNull { it.key == CalendarKit.dayKey(selected.value) },
                tint, marked, selected, events, eventText, store, showFlash, context, anchor, scope,
            )(this)
            if (flash != null) Text(flash, style = MaterialTheme.typography.labelSmall, color = tint)
        }
    }
}

/** Marks a day (picked, today) and makes it take a tap and a long press; it is read out by its date. */
private fun Modifier.day(day: LocalDate, marks: GridMarks): Modifier {
    // Clipping comes first so the marked fill follows the rounded corners; today gets a 2 dp tint
    // border and a marked day a 22% tint fill.
    val shape = RoundedCornerShape(8.dp)
    return clip(shape)
        .background(if (day in marks.marked) marks.tint.copy(alpha = 0.22f) else Color.Transparent)
        .then(if (day == marks.today) Modifier.border(2.dp, marks.tint, shape) else Modifier)
        .combinedClickable(onLongClick = { marks.toggle(day) }, onClick = { marks.select(day) })
        .semantics { contentDescription = CalendarKit.fullDate(day) }
}

@Composable
private fun DayView(day: LocalDate, marks: GridMarks) {
    // The whole column is one day cell, so tap and long press work anywhere in it.
    Column(Modifier.fillMaxWidth().day(day, marks).padding(12.dp)) {
        Text(
            day.dayOfMonth.toString(),
            style = MaterialTheme.typography.displayMedium,
            color = marks.color(day, true, MaterialTheme.colorScheme.onSurface),
        )
        Text(CalendarKit.weekdayLong(day), style = MaterialTheme.typography.titleMedium)
        marks.options.holidays.firstOrNull { it.key == CalendarKit.dayKey(day) }
            ?.let { HolidayNameContent(it, marks.tint)(this) }
        // A saved event shows below the weekday and any holiday name.
        marks.events[CalendarKit.dayKey(day)]?.let { Text(it, style = MaterialTheme.typography.bodyLarge) }
    }
}

@Composable
private fun WeekView(anchor: LocalDate, marks: GridMarks) {
    // Each day of the anchor's week is a full-width row at least the touch height.
    for (day in CalendarScope.WEEK.days(anchor)) {
        Row(
            Modifier.fillMaxWidth().heightIn(min = Metrics.touch).day(day, marks).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "${CalendarKit.weekdayShort(day)} ${day.dayOfMonth} ${CalendarKit.monthShort(day)}",
                Modifier.weight(1f),
                color = marks.color(day, true, MaterialTheme.colorScheme.onSurface),
            )
            // Holiday name and event are joined with a middle dot and missing ones are dropped, so
            // no note shows only when the day has neither.
            val note = listOfNotNull(marks.options.holidayName(day), marks.events[CalendarKit.dayKey(day)])
            if (note.isNotEmpty()) Text(note.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** The weeks of [anchor]'s month; [small] is the year view's form, which leaves other months' days empty. */
@Composable
private fun MonthGrid(anchor: LocalDate, marks: GridMarks, small: Boolean) {
    val style = if (small) MaterialTheme.typography.labelSmall else MaterialTheme.typography.bodyLarge
    val height = if (small) 22.dp else Metrics.touch
    Column {
        Row {
            // Headers follow DayOfWeek order, Monday first; the small form shows one letter, the
            // large form three.
            for (weekday in DayOfWeek.entries) {
                Text(
                    CalendarKit.weekdayShort(weekday).take(if (small) 1 else 3),
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                )
            }
        }
        for (week in CalendarScope.monthWeeks(anchor)) {
            Row {
                for (day in week) {
                    // Days from neighbouring months are faded in the large grid and left blank in
                    // the small one.
                    val inView = day.month == anchor.month
                    if (small && !inView) {
                        // An empty box of the same weight keeps the remaining days under their
                        // weekday columns.
                        Box(Modifier.weight(1f).heightIn(min = height))
                        continue
                    }
                    Column(
                        Modifier.weight(1f).heightIn(min = height).day(day, marks),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Text(day.dayOfMonth.toString(), style = style,
                            color = marks.color(day, inView, MaterialTheme.colorScheme.onSurface))
                        // A 4 dp dot in the tint marks any day with a saved event.
                        if (marks.hasEvent(day)) {
                            Box(Modifier.padding(top = 2.dp).size(4.dp).clip(CircleShape).background(marks.tint))
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun YearView(anchor: LocalDate, marks: GridMarks) {
    // The twelve months of the anchor's year, each as its first day, taken in pairs, give six rows
    // of two.
    for (pair in (1..12).map { anchor.withMonth(it).withDayOfMonth(1) }.chunked(2)) {
        Row(horizontalArrangement = Arrangement.spacedBy(Metrics.gap)) {
            for (month in pair) {
                Column(Modifier.weight(1f)) {
                    Text(CalendarKit.monthLong(month), style = MaterialTheme.typography.titleSmall, color = marks.tint)
                    MonthGrid(month, marks, small = true)
                }
            }
        }
    }
}
