/*
 * Describes each calculator screen by its title, one-line subtitle, tint, icon, and whether it
 * sits in the bottom bar with a shorter label there. The companion's two lists split the constants
 * by inBottomBar, keeping declaration order, so moving a constant moves it in the bar or in the
 * More list. Five constants set inBottomBar to true: CALCULATOR, NOTES, PERCENT, CALENDAR and
 * MORE. Every constant after MORE keeps the defaults, false and an empty shortLabel, so it shows
 * only in the More list.
 */
package ae.aldelor.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.EditCalendar
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Translate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The calculators, as flat values — a name, a one-line purpose, where it sits, and the
 * mark it goes by.
 */
enum class Screen(
    val title: String,
    val subtitle: String,
    val tint: Color,
    val icon: ImageVector,
    val inBottomBar: Boolean = false,
    /** A shorter label for the bottom bar. */
    val shortLabel: String = "",
) {
    // ─── The bottom bar ───────────────────────────────────────────────────────────
    CALCULATOR(
        "Calculator", "A four-function calculator with a running tape", Tints.calculator,
        Icons.Default.Calculate, inBottomBar = true, shortLabel = "Calc",
    ),
    /**
     * Its shortLabel is the same as its title, so the bar and the full title read alike.
     */
    NOTES(
        "Notes", "Notes that turn pasted text into real tables", Tints.notes,
        Icons.AutoMirrored.Filled.List, inBottomBar = true, shortLabel = "Notes",
    ),
    PERCENT(
        "Percentage", "Compare, solve, discount, tax, tip, margin, growth", Tints.percent,
        Icons.Default.Percent, inBottomBar = true, shortLabel = "Percent",
    ),
    /**
     * The last tool in the bottom bar; MORE follows it, so the bar ends with the entry that opens
     * the rest.
     */
    CALENDAR(
        "Calendar", "Day, week, month and year — every one copies as a table", Tints.calendar,
        Icons.Default.CalendarMonth, inBottomBar = true, shortLabel = "Calendar",
    ),
    /** Not a tool — somewhere to get to the rest from. */
    MORE(
        "More", "Dates, time and everything else", Tints.library,
        Icons.Default.MoreHoriz, inBottomBar = true, shortLabel = "More",
    ),

    // ─── Everything else, behind More ─────────────────────────────────────────────
    CONVERTER(
        "Converter", "Units and live currency, with the rate's age always shown",
        Tints.converter, Icons.Default.SwapHoriz,
    ),
    /**
     * Shares Tints.converter with CONVERTER, so the two show in the same colour.
     */
    TRANSLATE(
        "Translate", "Between languages, with the words read aloud",
        Tints.converter, Icons.Default.Translate,
    ),
    DURATION(
        "Days Between", "Days, workdays and the calendar breakdown between two dates",
        Tints.duration, Icons.Default.DateRange,
    ),
    SHIFT(
        "Add & Subtract", "Move a date by any span, including workdays",
        Tints.shift, Icons.Default.EditCalendar,
    ),
    /**
     * FACTS, like every constant after MORE, has no shortLabel because it never shows in the
     * bottom bar.
     */
    FACTS(
        "Day Facts", "Everything about one date, plus a weekday finder",
        Tints.facts, Icons.Default.Info,
    ),
    TIME(
        "Time & Zones", "Shift lengths, timesheets and time zones",
        Tints.time, Icons.Default.Schedule,
    ),

    // ─── The library ──────────────────────────────────────────────────────────────
    HISTORY(
        "History", "Everything you have calculated, saved and searchable",
        Tints.library, Icons.Default.History,
    ),
    /**
     * Despite the separate library heading, HISTORY and SETTINGS still have inBottomBar false, so
     * moreList holds them too, after TIME. They share Tints.library with MORE.
     */
    SETTINGS(
        "Settings", "Weekend rule, holidays, time zone and display",
        Tints.library, Icons.Default.Settings,
    );

    /**
     * Both lists are getters, so each read filters entries again. Together they cover every
     * constant exactly once, since inBottomBar is either true or false. In declaration order,
     * bottomBar is CALCULATOR, NOTES, PERCENT, CALENDAR, MORE, and moreList starts with CONVERTER,
     * TRANSLATE.
     */
    companion object {
        /** The screens shown in the bottom bar. */
        val bottomBar: List<Screen> get() = entries.filter { it.inBottomBar }

        /** Everything that sits behind More. */
        val moreList: List<Screen> get() = entries.filter { !it.inBottomBar }
    }
}
