/*
 * Builds the Day Facts screen: a picker card, the facts DateMath gives for the picked date, and a
 * weekday finder. The picked date lives in dateState, which the picker card, the facts list and
 * the finder card all receive. The finder combines an ordinal, a weekday, a month and a typed year
 * into one date. It also lists the next five dates of that weekday after the picked date. Helpers
 * here supply the ordinal pills and words, a Monday-to-Sunday strip and a chip for one upcoming
 * date.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.DateMath
import ae.aldelor.core.DateOptions
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

/** The finder's ordinals as pills; -1 is the last of the month. */
internal val FACTS_ORDINALS = listOf(1 to "1st", 2 to "2nd", 3 to "3rd", 4 to "4th", 5 to "5th", -1 to "Last")

/** Month numbers for the finder's month menu. */
internal val MONTHS = 1..12

/** An ordinal of [FACTS_ORDINALS] in words: "second", "last". */
internal fun factsOrdinalLabel(ordinal: Int): String =
    if (ordinal == -1) "last" else listOf("first", "second", "third", "fourth", "fifth")[ordinal - 1]

/** Day Facts: everything about one date, and a finder for a month's nth weekday. */
@Composable
fun FactsScreen(settings: AppSettings) {
    val ctx = LocalContext.current
    val tint = Tints.facts
    val today = settings.today
    val options = settings.options()
    val dateState = remember { mutableStateOf(today) }
    val ordinal = remember { mutableIntStateOf(1) }
    val finderWeekday = remember { mutableStateOf(today.dayOfWeek) }
    val monthMenuOpen = remember { mutableStateOf(false) }
    val finderMonth = remember { mutableIntStateOf(today.monthValue) }
    val finderYear = remember { mutableStateOf(today.year.toString()) }
    val (flash, showFlash) = rememberFlash()

    // A year that is not a number becomes 0; makeLocalDate can give null, and then the finder has
    // no answer.
    val yearValue = finderYear.value.toIntOrNull() ?: 0
    // In a 28-day month starting on a Monday, the fifth Monday falls on the 1st of the next month
    // and the month check drops it; ordinal -1 asks for the month's last such weekday.
    val first = CalendarKit.makeLocalDate(1, finderMonth.intValue, yearValue)
    // A fifth weekday that runs into the next month is no answer.
    val found = first?.with(TemporalAdjusters.dayOfWeekInMonth(ordinal.intValue, finderWeekday.value))
        ?.takeIf { it.month == first.month }
    // next is strictly after the picked date, so a picked Tuesday with Tuesday chosen gives the
    // following week's Tuesday; upcoming holds it and the four weeks after.
    val next = dateState.value.with(TemporalAdjusters.next(finderWeekday.value))
    val upcoming = (0L..4L).map { next.plusWeeks(it) }

    KhPage(Screen.FACTS.title, Screen.FACTS.subtitle, tint) {
        // The picker card's content object is invoked with this card's scope as receiver.
        KhCard(tint = tint) { with(FactsScreenKhCardContent(today, tint, options, dateState)) { invoke() } }
        ResultList(DateMath.facts(dateState.value, options, today).rows, tint)
        // The copy label reads Copy whenever no flash is showing.
        KhCard(
            "Weekday finder", tint,
            content = factsScreenContent(
                ctx, tint, yearValue, found, upcoming, ordinal, finderWeekday, monthMenuOpen,
                finderMonth, finderYear, dateState, showFlash, flash ?: "Copy",
            ),
        )
    }
}

/** The Monday-to-Sunday week around [date], weekend days muted by the rule; a tap picks a day. */
@Composable
internal fun FactsWeekStrip(
    date: LocalDate,
    options: DateOptions,
    today: LocalDate,
    tint: Color,
    onPick: (LocalDate) -> Unit,
) {
    // Seven days counted from the ISO week start of the date, so the strip always contains the
    // date itself.
    val monday = CalendarKit.startOfIsoWeek(date)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        for (day in (0L..6L).map(monday::plusDays)) {
            // The picked day is white on a tint fill, and that test comes before the weekend rule
            // so a picked weekend day is not muted; today is bold whatever its colour.
            val colour = when {
                day == date -> Color.White
                options.weekend.isWeekend(day) -> MaterialTheme.colorScheme.onSurfaceVariant
                else -> MaterialTheme.colorScheme.onSurface
            }
            Column(
                Modifier.weight(1f).heightIn(min = Metrics.touch).clip(RoundedCornerShape(10.dp))
                    .background(if (day == date) tint else Color.Transparent)
                    .clickable { onPick(day) }.padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(CalendarKit.weekdayShort(day), style = MaterialTheme.typography.labelSmall, color = colour)
                Text(
                    day.dayOfMonth.toString(), style = MaterialTheme.typography.titleMedium, color = colour,
                    fontWeight = if (day == today) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}

/** A chip for one of the finder's upcoming dates. */
@Composable
internal fun FactsDateChip(date: LocalDate, tint: Color, onClick: () -> Unit) {
    // The label is the string form of FactsScreenDateText for the date.
    SuggestionChip(
        onClick = onClick,
        label = { Text(FactsScreenDateText(date).toString()) },
        modifier = Modifier.heightIn(min = Metrics.touch),
        colors = SuggestionChipDefaults.suggestionChipColors(labelColor = tint),
    )
}
