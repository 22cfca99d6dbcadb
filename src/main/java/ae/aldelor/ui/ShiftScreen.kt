/*
 * Builds a screen that moves a starting date by a mix of unit amounts, forwards or backwards, and
 * shows where it lands. ShiftScreen owns the state: the date, a direction flag and a map of
 * per-unit amounts. On every recomposition it turns the nonzero amounts into DateMath terms and
 * passes them to DateMath.shift. The date editor and each amount box keep their own text, report a
 * value upward only when it parses, and take new values back down through a LaunchedEffect keyed
 * on the value from outside. The landing date and its rows are drawn by ShiftScreenResultContent
 * and ResultList, which receive the shared state and the computed shift.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.DateMath
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * Add & Subtract — moves a starting date by any mix of units, forwards or
 * backwards.
 *
 * The starting date defaults to today and can be edited (day/month/year plus
 * quick skips).
 */
@Composable
fun ShiftScreen(settings: AppSettings) {
    val tint = Tints.shift
    // The MutableState object itself is kept, not only the delegate, because
    // ShiftScreenResultContent is handed dateState directly.
    val dateState = remember { mutableStateOf(settings.today) }
    var date by dateState
    var subtracting by remember { mutableStateOf(false) }
    // The map starts as DAYS to 30, so the screen opens already showing a 30-day move. Because it
    // is a snapshot state map, any write to it from the steppers recomposes this screen.
    val amounts = remember { mutableStateMapOf(DateMath.Unit.DAYS to 30) }

    val options = settings.options()
    // Units are walked in DateMath.Unit.entries order, and a missing or zero amount is dropped. So
    // a map of DAYS to 30 with every other unit at 0 yields a single Term(DAYS, 30).
    val terms = DateMath.Unit.entries.mapNotNull { unit ->
        val amount = amounts[unit] ?: 0
        if (amount != 0) DateMath.Term(unit, amount) else null
    }

    // DateMath.shift reruns only when date, terms, subtracting or options compares unequal to its
    // value in the last composition. The date enters as midnight via atStartOfDay and is cut back
    // to a LocalDate below.
    val shift = remember(date, terms, subtracting, options) {
        DateMath.shift(date.atStartOfDay(), terms, subtracting, options)
    }
    val result = shift.result.toLocalDate()

    KhPage(
        title = "Add & Subtract",
        subtitle = "Move a date by any span, including workdays",
        tint = tint,
    ) {
        // ---- Starting date --------------------------------------------------
        KhCard(title = "Starting date", tint = tint) {
            // Writing date here changes a key of the remembered shift, so the landing date is
            // recomputed on the next composition.
            ShiftDateField(date, settings.today, tint) { date = it }
        }

        // ---- Direction ------------------------------------------------------
        KhCard(title = "Direction", tint = tint) {
            // Each label is paired with the Boolean value that subtracting takes when that segment
            // is picked.
            KhSegmented(
                options = listOf(
                    "Add ${Glyph.PLUS}" to false,
                    "Subtract ${Glyph.MINUS}" to true,
                ),
                selected = subtracting,
                onSelect = { subtracting = it },
                tint = tint,
            )
            Text(
                if (subtracting)
                    "Counting backwards from the starting date."
                else
                    "Counting forwards from the starting date.",
                style = MaterialTheme.typography.labelSmall,
                color = tint,
            )
        }

        // ---- How much -------------------------------------------------------
        KhCard(title = "How much", tint = tint) {
            // The units content receives the live amounts map together with the terms already
            // derived from it.
            ShiftScreenUnitsContent(terms, settings, amounts, tint)
        }

        // ---- Landing date ---------------------------------------------------
        KhCard(title = "Lands on", tint = tint) {
            ShiftScreenResultContent(result, tint, shift, settings, terms, dateState)
        }

        ResultList(
            shift.rows,
            tint,
            "Choose an amount to move the date by.",
        )
    }
}

/**
 * The editable starting date: separate day/month/year boxes plus quick-skip
 * buttons.
 */
@Composable
private fun ShiftDateField(
    date: LocalDate,
    today: LocalDate,
    tint: Color,
    onDateChange: (LocalDate) -> Unit,
) {
    // Kept as text so a half-typed box isn't overwritten; a date is committed
    // only once all three boxes form a valid one.
    var day by remember { mutableStateOf(date.dayOfMonth.toString()) }
    // These remember calls have no key, so the text is set from date only once; later outside
    // changes reach it only through the LaunchedEffect below.
    var month by remember { mutableStateOf(date.monthValue.toString()) }
    var year by remember { mutableStateOf(date.year.toString()) }
    // typedDate is null whenever CalendarKit.makeLocalDate rejects the parsed numbers. An empty or
    // non-numeric box parses as 0. A null typedDate turns all three boxes red and shows the
    // warning text.
    val typedDate = CalendarKit.makeLocalDate(
        day.toIntOrNull() ?: 0,
        month.toIntOrNull() ?: 0,
        year.toIntOrNull() ?: 0,
    )

    // commit parses the boxes again instead of reading typedDate. typedDate was computed at the
    // start of this composition, so it does not yet include the value the change handler has just
    // written.
    fun commit() {
        val d = CalendarKit.makeLocalDate(
            day.toIntOrNull() ?: 0,
            month.toIntOrNull() ?: 0,
            year.toIntOrNull() ?: 0,
        )
        // Nothing is reported when the boxes are invalid or still equal the current date.
        if (d != null && d != date) onDateChange(d)
    }

    // Outside changes, such as the quick-skip buttons, rewrite the three boxes. When the change
    // came from typing, typedDate already equals date, so the user's own text is kept. For
    // example, a day typed as "05" stays "05" and is not rewritten to "5".
    LaunchedEffect(date) {
        if (typedDate != date) {
            day = date.dayOfMonth.toString()
            month = date.monthValue.toString()
            year = date.year.toString()
        }
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each box keeps only digits and caps their count: 2 for day and month, 4 for year.
        // Pasting "2024-03" into Year leaves "2024".
        ShiftDatePart(
            label = "Day", value = day, isError = typedDate == null,
            modifier = Modifier.weight(1f),
        ) { day = it.shiftDigits(2); commit() }
        ShiftDatePart(
            label = "Month", value = month, isError = typedDate == null,
            modifier = Modifier.weight(1f),
        ) { month = it.shiftDigits(2); commit() }
        ShiftDatePart(
            label = "Year", value = year, isError = typedDate == null,
            modifier = Modifier.weight(1.4f),
        ) { year = it.shiftDigits(4); commit() }
    }

    // Long form of the current date, with a warning while the boxes don't
    // form a valid date.
    Text(
        if (typedDate == null) "No such date — still counting from ${CalendarKit.longDate(date)}"
        else CalendarKit.longDate(date),
        style = MaterialTheme.typography.labelSmall,
        color = if (typedDate == null) MaterialTheme.colorScheme.error else tint,
    )

    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Today is disabled when the date is already today. All the skips go through onDateChange,
        // and the boxes then refresh through the LaunchedEffect. Month skips follow java.time
        // clamping, so one month before 31 March lands on the last day of February.
        ShiftQuickDate("Today", today != date) { onDateChange(today) }
        ShiftQuickDate("\u22121 day", true) { onDateChange(date.minusDays(1)) }
        ShiftQuickDate("+1 day", true) { onDateChange(date.plusDays(1)) }
        ShiftQuickDate("\u22121 month", true) { onDateChange(date.minusMonths(1)) }
        ShiftQuickDate("+1 month", true) { onDateChange(date.plusMonths(1)) }
    }
}

/** One numeric box (day, month or year). */
@Composable
private fun ShiftDatePart(
    label: String,
    value: String,
    isError: Boolean,
    modifier: Modifier,
    onValueChange: (String) -> Unit,
) {
    // The number keyboard is only a hint. Filtering happens in each caller's onValueChange.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = MaterialTheme.typography.titleMedium,
        label = { Text(label) },
        isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
}

/** A quick-skip button. */
@Composable
private fun ShiftQuickDate(label: String, enabled: Boolean, onClick: () -> Unit) {
    // The minimum height keeps each button at least Metrics.touch tall.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.heightIn(min = Metrics.touch),
        enabled = enabled,
    ) {
        Text(label, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * One unit of the "How much" stepper: minus and plus buttons around a number
 * that can also be typed, including negative amounts. A zero amount is shown
 * muted.
 */
@Composable
internal fun ShiftUnitStepper(
    unit: DateMath.Unit,
    amount: Int,
    tint: Color,
    modifier: Modifier = Modifier,
    onAmountChange: (Int) -> Unit,
) {
    Column(
        modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The unit label is muted while its amount is 0 and takes the tint otherwise.
        Text(
            unit.label.uppercase(),
            style = MaterialTheme.typography.labelMedium,
            color = if (amount == 0) MaterialTheme.colorScheme.onSurfaceVariant else tint,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // There is no lower bound here, so pressing minus at 0 reports -1. That negative
            // amount is then passed on as a term like any other.
            ShiftStepButton(Icons.Default.Remove, "One fewer ${unit.label.lowercase()}", tint) {
                onAmountChange(amount - 1)
            }
            ShiftAmountBox(
                amount = amount,
                tint = tint,
                modifier = Modifier.weight(1f),
                onAmountChange = onAmountChange,
            )
            ShiftStepButton(Icons.Default.Add, "One more ${unit.label.lowercase()}", tint) {
                onAmountChange(amount + 1)
            }
        }
    }
}

/**
 * A square button of Metrics.touch size with a centred icon. The label becomes the icon's content
 * description, so it is read aloud for the button.
 */
@Composable
private fun ShiftStepButton(
    icon: ImageVector,
    label: String,
    tint: Color,
    onClick: () -> Unit,
) {
    Box(
        Modifier
            .size(Metrics.touch)
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon, contentDescription = label,
            modifier = Modifier.size(20.dp), tint = tint,
        )
    }
}

/** The stepper's number, editable by typing. */
@Composable
private fun ShiftAmountBox(
    amount: Int,
    tint: Color,
    modifier: Modifier,
    onAmountChange: (Int) -> Unit,
) {
    // Kept as text so an empty box or a lone "-" survives while typing; it is
    // resynced whenever the amount changes from outside.
    var text by remember { mutableStateOf(if (amount == 0) "" else amount.toString()) }
    // The text is replaced only when it parses to a number other than amount. So a lone "-" or an
    // empty box, both read as 0, survives while amount is 0. A change to 0 from outside clears the
    // box so that the hint shows.
    LaunchedEffect(amount) {
        if ((text.toIntOrNull() ?: 0) != amount) text = if (amount == 0) "" else amount.toString()
    }
    val textColor = MaterialTheme.colorScheme.onSurface
    val hintColor = MaterialTheme.colorScheme.onSurfaceVariant
    Box(
        modifier
            .heightIn(min = Metrics.touch)
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
            .border(
                1.dp,
                if (amount == 0) MaterialTheme.colorScheme.outline else tint,
                RoundedCornerShape(14.dp),
            ),
        contentAlignment = Alignment.Center,
    ) {
        BasicTextField(
            value = text,
            onValueChange = { typed ->
                val clean = buildString {
                    // A leading ASCII hyphen or Unicode minus sign becomes "-", followed by at
                    // most 5 digits. Any minus sign elsewhere and every other character are
                    // dropped. For example, "-12a345678" becomes "-12345" and "12-" becomes "12".
                    // A lone "-" reports 0.
                    if (typed.startsWith("-") || typed.startsWith("\u2212")) append("-")
                    append(typed.shiftDigits(5))
                }
                text = clean
                onAmountChange(clean.toIntOrNull() ?: 0)
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 12.dp),
            textStyle = MaterialTheme.typography.titleMedium.copy(
                color = textColor,
                textAlign = TextAlign.Center,
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            cursorBrush = SolidColor(tint),
            decorationBox = { inner ->
                Box(contentAlignment = Alignment.Center) {
                    // The faded "0" is drawn only while the text is empty, behind the real field.
                    if (text.isEmpty()) {
                        Text(
                            "0",
                            style = MaterialTheme.typography.titleMedium,
                            color = hintColor.copy(alpha = 0.6f),
                            textAlign = TextAlign.Center,
                        )
                    }
                    // The text field appears and can be edited only because inner() is called
                    // inside the decoration box.
                    inner()
                }
            },
        )
    }
}

/** Keeps only the digits of this string, at most [max] of them. */
private fun String.shiftDigits(max: Int): String =
    filter { it.isDigit() }.take(max)
