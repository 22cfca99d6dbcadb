/*
 * Renders the percentage calculator: a pill row picks one of nine tools, and the matching
 * composable draws its input card and result list. Every tool reads raw text from one shared
 * PercentFields holder and parses it with Num.parse. It calls PercentMath only when every number
 * it needs has parsed; otherwise it passes an empty row list so ResultList shows its placeholder.
 * Results are rebuilt from the field text on each recomposition and are not cached. The tool
 * choice is written to the store, so it survives leaving the screen. The small helper composables
 * at the end are internal, so other files in the module can use them too.
 */
package ae.aldelor.ui

import ae.aldelor.R
import ae.aldelor.core.Num
import ae.aldelor.core.PercentMath
import ae.aldelor.core.PercentMath.SolveTarget
import ae.aldelor.core.ResultRow
import ae.aldelor.core.Store
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.math.BigDecimal

/**
 * Used for complementary shares: a rate r is reported alongside 100 − r, so 30% gets a remainder
 * of 70%.
 */
private val HUNDRED: BigDecimal = BigDecimal("100")

@Composable
fun PercentScreen(store: Store) {
    // One holder is passed to every tool, so text typed in one tool is kept while another tool is
    // shown. It lives only as long as this screen stays in composition, because only the tool
    // choice is written to the store.
    val fields = remember { PercentFields() }
    // Reads back the enum name that onSelect stores. Because of remember, the stored setting is
    // read once, when the screen enters composition.
    var tool by remember { mutableStateOf(PercentTool.from(store.setting("tab.percent"))) }

    KhPage(title = Screen.PERCENT.title, subtitle = Screen.PERCENT.subtitle, tint = Tints.percent) {
        // Selecting a pill updates the local state, which redraws the tool below, and also
        // persists the choice under the same key that is read at startup.
        Pills(
            options = PercentTool.entries.map { it to it.label },
            selected = tool,
            tint = Tints.percent,
            onSelect = {
                tool = it
                store.setSetting("tab.percent", it.name)
            },
        )

        // Each PercentTool entry needs its own branch here, or that tool would never be drawn.
        when (tool) {
            PercentTool.COMPARE -> CompareTool(fields)
            PercentTool.SOLVE -> SolveTool(fields)
            PercentTool.CHANGE -> ChangeTool(fields)
            PercentTool.DISCOUNT -> DiscountTool(fields)
            PercentTool.TAX -> TaxTool(fields)
            PercentTool.TIP -> TipTool(fields)
            PercentTool.MARGIN -> MarginTool(fields)
            PercentTool.GROWTH -> GrowthTool(fields)
            PercentTool.TOLERANCE -> ToleranceTool(fields)
        }
    }
}

// ---------------------------------------------------------------------------
// Compare
// ---------------------------------------------------------------------------

@Composable
private fun CompareTool(f: PercentFields) {
    val a = Num.parse(f.compareA)
    val b = Num.parse(f.compareB)
    // Relationship is only built when both inputs parse, so any unparsable text simply leaves the
    // result list on its placeholder.
    val rows = if (a != null && b != null) PercentMath.Relationship(a, b).rows else emptyList()

    Section {
        KhCard("The two numbers", tint = Tints.percent) { compareInputs(f) }
        ResultList(rows, Tints.percent, placeholder = "Type two numbers to compare them.")
    }
}

// ---------------------------------------------------------------------------
// Solve an equation
// ---------------------------------------------------------------------------

@Composable
private fun SolveTool(f: PercentFields) {
    // The field being solved for is never parsed, so any stale text in it is ignored. Only the two
    // other fields reach PercentMath.solve, and the target's slot is passed as null.
    val target = f.solveTarget
    val r = if (target != SolveTarget.PERCENT) Num.parse(f.solvePercent) else null
    val w = if (target != SolveTarget.VALUE) Num.parse(f.solveValue) else null
    val g = if (target != SolveTarget.RESULT) Num.parse(f.solveResult) else null
    val answer = PercentMath.solve(target, r, w, g)

    // A null answer means solve could not produce a result, so no rows are shown. Each branch
    // below checks its two inputs again so that they smart-cast to non-null for the arithmetic.
    val rows: List<ResultRow> = if (answer == null) {
        emptyList()
    } else when (target) {
        // Suppose r = 20 and w = 50, and solve returns 10. The rows then read: headline 10, the
        // rest 40 (labelled 80% of 50), plus 60, and minus 40. The last detail row repeats the
        // "rest" figure.
        SolveTarget.RESULT -> if (r != null && w != null) {
            listOf(
                ResultRow(Num.string(r) + "% of " + Num.string(w), Num.string(answer),
                    weight = ResultRow.Weight.HEADLINE),
                ResultRow("The rest", Num.string(w.subtract(answer)),
                    Num.percent(HUNDRED.subtract(r)) + " of " + Num.string(w)),
                ResultRow("Value plus that percentage", Num.string(w.add(answer)),
                    weight = ResultRow.Weight.DETAIL),
                ResultRow("Value minus that percentage", Num.string(w.subtract(answer)),
                    weight = ResultRow.Weight.DETAIL),
            )
        } else emptyList()

        // The remaining share is 100 minus the answer, so an answer above 100% produces a negative
        // share. The fraction row uses Num.divide; when that returns null, the row shows an em
        // dash instead.
        SolveTarget.PERCENT -> if (w != null && g != null) {
            listOf(
                ResultRow("${Num.string(g)} is this much of ${Num.string(w)}",
                    Num.percent(answer, 6), weight = ResultRow.Weight.HEADLINE),
                ResultRow("The remaining share", Num.percent(HUNDRED.subtract(answer), 6)),
                ResultRow("As a fraction", Num.divide(g, w)?.let { Num.string(it, 8) } ?: "\u2014",
                    weight = ResultRow.Weight.DETAIL),
            )
        } else emptyList()

        // Suppose g = 30 and r = 25, and solve returns 120. The remainder is then 120 − 30 = 90,
        // described as 75% of the whole.
        SolveTarget.VALUE -> if (r != null && g != null) {
            listOf(
                ResultRow(Num.string(g) + " is " + Num.string(r) + "% of",
                    Num.string(answer), weight = ResultRow.Weight.HEADLINE),
                ResultRow("The remainder", Num.string(answer.subtract(g)),
                    Num.percent(HUNDRED.subtract(r)) + " of the whole"),
            )
        } else emptyList()
    }

    Section {
        KhCard("Fill in any two", tint = Tints.percent) {
            solveInputs(target, f, answer)
        }
        ResultList(rows, Tints.percent,
            placeholder = "Fill the two active fields to solve for the third.")
    }
}

// ---------------------------------------------------------------------------
// Change
// ---------------------------------------------------------------------------

@Composable
private fun ChangeTool(f: PercentFields) {
    val value = Num.parse(f.changeValue)
    val percent = Num.parse(f.changePercent)
    val rows = if (value != null && percent != null) PercentMath.change(value, percent).rows else emptyList()
    // Chain steps are split on commas or semicolons. Any piece that Num.parse rejects, such as the
    // empty piece in "10,,5", is silently dropped, leaving two steps. The chain starts from the
    // same value as the single change above it.
    val stepValues = f.chain.split(',', ';').mapNotNull { Num.parse(it) }
    val chainRows = if (value != null && stepValues.isNotEmpty()) PercentMath.compound(value, stepValues).rows else emptyList()

    Section {
        KhCard("Apply a percentage", tint = Tints.percent) { changeInputs(f) }
        ResultList(rows, Tints.percent, placeholder = "Enter a value and a percentage.")

        KhCard("Chain several changes", tint = Tints.percent) { chainInputs(f) }
        // The chain card always appears, but its results only appear once there is at least one
        // step. There is no placeholder for this list.
        if (chainRows.isNotEmpty()) ResultList(chainRows, Tints.percent)
    }
}

// ---------------------------------------------------------------------------
// Discount
// ---------------------------------------------------------------------------

@Composable
private fun DiscountTool(f: PercentFields) {
    val price = Num.parse(f.listPrice)
    // '+' also counts as a separator, so "10+5" is read as two discounts, 10 and 5, which are
    // passed to discount in the order typed.
    val offs = f.discounts.split(',', ';', '+').mapNotNull { Num.parse(it) }
    val rows = if (price != null && offs.isNotEmpty()) PercentMath.discount(price, offs).rows else emptyList()

    Section {
        KhCard("Discount", tint = Tints.percent) { discountInputs(f) }
        ResultList(rows, Tints.percent, placeholder = "Enter a price and a discount.")
    }
}

// ---------------------------------------------------------------------------
// Tax
// ---------------------------------------------------------------------------

@Composable
private fun TaxTool(f: PercentFields) {
    val amount = Num.parse(f.taxAmount)
    val rate = Num.parse(f.taxRate)
    // The taxOnNet switch decides whether the amount is treated as net or gross. Only the gross
    // path can return null, and in that case the list falls back to its placeholder.
    val rows: List<ResultRow> = if (amount == null || rate == null) emptyList()
    else if (f.taxOnNet) PercentMath.taxFromNet(amount, rate).rows
    else PercentMath.taxFromGross(amount, rate)?.rows ?: emptyList()

    Section {
        KhCard("Tax", tint = Tints.percent) { taxInputs(f) }
        ResultList(rows, Tints.percent, placeholder = "Enter an amount and a rate.")
    }
}

// ---------------------------------------------------------------------------
// Tip
// ---------------------------------------------------------------------------

@Composable
private fun TipTool(f: PercentFields) {
    val bill = Num.parse(f.bill)
    val rate = Num.parse(f.tipRate)
    // Only the bill and the rate come from text. The people count and rounding choice are passed
    // straight from the holder without parsing.
    val rows = if (bill != null && rate != null)
        PercentMath.tip(bill, rate, f.people, f.rounding).rows else emptyList()

    Section {
        KhCard("Bill", tint = Tints.percent) { tipInputs(f) }
        ResultList(rows, Tints.percent, placeholder = "Enter a bill amount.")
    }
}

// ---------------------------------------------------------------------------
// Margin and markup
// ---------------------------------------------------------------------------

@Composable
private fun MarginTool(f: PercentFields) {
    val cost = Num.parse(f.cost)
    // Every mode needs a cost, so an unparsable cost empties the list whatever the mode is.
    val rows: List<ResultRow> = if (cost == null) emptyList() else when (f.marginMode) {
        MarginMode.BOTH -> {
            val price = Num.parse(f.sellingPrice)
            if (price == null) emptyList() else PercentMath.margin(cost, price).rows
        }
        MarginMode.TARGET_MARGIN -> {
            val target = Num.parse(f.marginTarget)
            // Price is null either when the target is missing or when priceForMargin rejects the
            // target. Because the target is checked first, a null price in the else branch always
            // means the target was rejected.
            val price = target?.let { PercentMath.priceForMargin(cost, it) }
            if (target == null) emptyList() else if (price == null)
                // The rejection is reported as a headline row with a dash, not as an empty list,
                // so the user sees why no price appears.
                listOf(ResultRow("Price", "\u2014", "a margin of 100% or more is impossible", ResultRow.Weight.HEADLINE))
            else listOf(
                ResultRow("Price to hit a ${Num.percent(target)} margin", Num.money(price), weight = ResultRow.Weight.HEADLINE),
            ) + PercentMath.margin(cost, price).rows
        }
        MarginMode.TARGET_MARKUP -> {
            // This mode shares the marginTarget text with TARGET_MARGIN. Switching mode keeps the
            // typed number but reads it as a markup instead.
            val target = Num.parse(f.marginTarget)
            if (target == null) emptyList() else {
                val price = PercentMath.priceForMarkup(cost, target)
                listOf(
                    ResultRow("Price at a ${Num.percent(target)} markup", Num.money(price), weight = ResultRow.Weight.HEADLINE),
                ) + PercentMath.margin(cost, price).rows
            }
        }
    }

    Section {
        KhCard("Cost and price", tint = Tints.percent) { marginInputs(f) }
        ResultList(rows, Tints.percent, placeholder = "Enter a cost to begin.")
    }
}

// ---------------------------------------------------------------------------
// Growth over periods
// ---------------------------------------------------------------------------

@Composable
private fun GrowthTool(f: PercentFields) {
    val start = Num.parse(f.growthStart)
    val end = Num.parse(f.growthEnd)
    // Periods are parsed like any other number, so a fractional count is passed to growth as it
    // stands.
    val periods = Num.parse(f.periods)
    val rows = if (start != null && end != null && periods != null)
        PercentMath.growth(start, end, periods).rows else emptyList()

    Section {
        KhCard("Growth over time", tint = Tints.percent) { growthInputs(f) }
        ResultList(rows, Tints.percent,
            placeholder = "Enter a start, an end and a number of periods.")
    }
}

// ---------------------------------------------------------------------------
// Tolerance and variance
// ---------------------------------------------------------------------------

@Composable
private fun ToleranceTool(f: PercentFields) {
    val expected = Num.parse(f.expected)
    val measured = Num.parse(f.measured)
    // The limit only counts while the switch is on; otherwise null is passed even if limit text is
    // present. A limit that does not parse behaves the same as the switch being off.
    val tol = if (f.useTolerance) Num.parse(f.toleranceLimit) else null
    val rows = if (expected != null && measured != null)
        PercentMath.tolerance(expected, measured, tol).rows else emptyList()

    Section {
        KhCard("Expected against measured", tint = Tints.percent) { toleranceInputs(f) }
        ResultList(rows, Tints.percent,
            placeholder = "Enter an expected and a measured value.")
    }
}

// ---------------------------------------------------------------------------
// Layout and small inputs.
// ---------------------------------------------------------------------------

@Composable
private fun Section(content: @Composable ColumnScope.() -> Unit) {
    // Gives every tool the same full-width column with uniform spacing between its cards and
    // lists.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Metrics.gap),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

@Composable
internal fun InfoNote(text: String) {
    Text(text, style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun SwapButton(label: String, onSwap: () -> Unit) {
    // The icon has no content description, because the text label beside it already names the
    // action.
    OutlinedButton(onClick = onSwap, modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch)) {
        Icon(Icons.Default.SwapHoriz, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(label)
    }
}

/** A big single-line field used for the comma-separated lists. */
@Composable
internal fun ListField(
    label: String,
    value: String,
    placeholder: String,
    supporting: String,
    onValueChange: (String) -> Unit,
) {
    // A text keyboard is used rather than a numeric one, so that the list separators ',', ';' and
    // '+' can be typed.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        supportingText = { Text(supporting) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
        singleLine = true,
        textStyle = MaterialTheme.typography.titleMedium,
    )
}

/** A read-only answer field, echoing the neighbouring inputs in size and weight. */
@Composable
internal fun AnswerField(label: String, value: String) {
    // Setting enabled to false greys the field out and blocks editing, so the empty onValueChange
    // is never relied on to reject input.
    OutlinedTextField(
        value = value,
        onValueChange = {},
        modifier = Modifier.fillMaxWidth(),
        enabled = false,
        label = { Text(label) },
        supportingText = { Text("Calculated") },
        singleLine = true,
        textStyle = MaterialTheme.typography.titleMedium,
    )
}

/** One-tap percentage buttons. */
@Composable
internal fun QuickPercents(values: List<Int>, onPick: (String) -> Unit) {
    // The row scrolls sideways so a long list of buttons is not squeezed or clipped. onPick
    // receives the plain number as text, so 15 becomes "15", without the percent sign shown on the
    // button.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        values.forEach { v ->
            OutlinedButton(
                onClick = { onPick(v.toString()) },
                modifier = Modifier.heightIn(min = Metrics.touch),
                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp),
            ) { Text("$v%") }
        }
    }
}

/** A minus / count / plus stepper for the number of people splitting a bill. */
@Composable
internal fun PeopleStepper(people: Int, onChange: (Int) -> Unit) {
    // The count is kept between 1 and 200: minus at 1 still calls onChange(1), and plus at 200
    // calls onChange(200). The shown number comes from the parameter, so the caller must store the
    // value for the display to change.
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the label take the spare width, which pushes the stepper controls to the
        // end of the row.
        Text("Split between", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        IconButton(onClick = { onChange((people - 1).coerceAtLeast(1)) }, modifier = Modifier.size(Metrics.touch)) {
            Icon(painterResource(R.drawable.ic_minus), "one fewer", Modifier.size(18.dp))
        }
        Text(people.toString(), modifier = Modifier.widthIn(min = 44.dp), textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium)
        IconButton(onClick = { onChange((people + 1).coerceAtMost(200)) }, modifier = Modifier.size(Metrics.touch)) {
            Icon(painterResource(R.drawable.ic_plus), "one more", Modifier.size(18.dp))
        }
    }
}
