/*
 * Holds the Percentage screen's tool list, the margin tool's modes, one state holder for every
 * tool's raw inputs, and the composables that draw each tool's input fields. Every input function
 * reads and writes a shared PercentFields instance, so switching tools keeps what was typed in
 * each. The fields keep text exactly as typed. Nothing here parses or computes; the solve tool
 * receives its answer already computed as a BigDecimal.
 */
package ae.aldelor.ui

import ae.aldelor.core.Num
import ae.aldelor.core.PercentMath.SolveTarget
import ae.aldelor.core.PercentMath.SplitRounding
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.math.BigDecimal

/** The Percentage screen's tools, in the order of its pills. */
enum class PercentTool(val label: String) {
    COMPARE("Compare"),
    SOLVE("Solve"),
    CHANGE("Change"),
    DISCOUNT("Discount"),
    TAX("Tax"),
    TIP("Tip"),
    MARGIN("Margin"),
    GROWTH("Growth"),
    TOLERANCE("Tolerance"),
    ;

    companion object {
        /** The entry saved under [savedName], or the first one. */
        fun from(savedName: String?): PercentTool = entries.firstOrNull { it.name == savedName } ?: entries.first()
    }
}

/** What the margin tool is given besides the cost. */
enum class MarginMode(val label: String) {
    /**
     * The margin tool's pills list these in this order, showing each label.
     */
    BOTH("Cost and price"),
    TARGET_MARGIN("Target margin"),
    TARGET_MARKUP("Target markup"),
}

/** Every input of the Percentage screen's tools, as Compose state. */
class PercentFields {
    /**
     * Each property is snapshot state, so composables that read it recompose when it changes.
     * Number inputs are strings, which lets partial input such as "-" or "1." be held.
     */
    var compareA by mutableStateOf("")
    var compareB by mutableStateOf("")

    var solveTarget by mutableStateOf(SolveTarget.RESULT)
    var solvePercent by mutableStateOf("")
    var solveValue by mutableStateOf("")
    var solveResult by mutableStateOf("")

    var changeValue by mutableStateOf("")
    var changePercent by mutableStateOf("")
    var chain by mutableStateOf("")

    var listPrice by mutableStateOf("")
    var discounts by mutableStateOf("")

    var taxAmount by mutableStateOf("")
    var taxRate by mutableStateOf("")
    /**
     * true means the amount is net and tax is added; false means it is gross and tax is taken out,
     * matching the two tax pills.
     */
    var taxOnNet by mutableStateOf(true)

    var bill by mutableStateOf("")
    var tipRate by mutableStateOf("")
    /**
     * The party size starts at 1 and is held as an Int, not as text.
     */
    var people by mutableStateOf(1)
    var rounding by mutableStateOf(SplitRounding.EXACT)

    var marginMode by mutableStateOf(MarginMode.BOTH)
    var cost by mutableStateOf("")
    var sellingPrice by mutableStateOf("")
    /**
     * Both target modes of the margin tool edit this one field, so switching between margin and
     * markup keeps the typed number.
     */
    var marginTarget by mutableStateOf("")

    var growthStart by mutableStateOf("")
    var growthEnd by mutableStateOf("")
    var periods by mutableStateOf("")

    var expected by mutableStateOf("")
    var measured by mutableStateOf("")
    var useTolerance by mutableStateOf(false)
    var toleranceLimit by mutableStateOf("")
}

@Composable
internal fun compareInputs(f: PercentFields) {
    NumberField("First number", f.compareA, { f.compareA = it })
    NumberField("Second number", f.compareB, { f.compareB = it })
    // The first value is held in a temporary because the first assignment overwrites it.
    SwapButton("Swap the numbers") {
        val a = f.compareA
        f.compareA = f.compareB
        f.compareB = a
    }
}

/** The three parts of "r% of w is g"; the [target]'s field shows the [answer]. */
@Composable
internal fun solveInputs(target: SolveTarget, f: PercentFields, answer: BigDecimal?) {
    Pills(
        listOf(SolveTarget.RESULT to "Find the result", SolveTarget.PERCENT to "Find the percentage",
            SolveTarget.VALUE to "Find the whole"),
        selected = target,
        tint = Tints.percent,
        onSelect = { f.solveTarget = it },
    )
    // A percentage answer goes through Num.string with 6 as its second argument; other answers use
    // the one-argument form. A missing answer shows as an empty field.
    val shown = answer?.let { if (target == SolveTarget.PERCENT) Num.string(it, 6) else Num.string(it) }.orEmpty()
    // Whichever part is the target shows the answer through AnswerField, and the other two stay
    // editable inputs.
    if (target == SolveTarget.PERCENT) AnswerField("Percentage (%)", shown)
    else NumberField("Percentage", f.solvePercent, { f.solvePercent = it }, suffix = "%")
    if (target == SolveTarget.VALUE) AnswerField("Of the whole", shown)
    else NumberField("Of the whole", f.solveValue, { f.solveValue = it })
    if (target == SolveTarget.RESULT) AnswerField("Is", shown)
    else NumberField("Is", f.solveResult, { f.solveResult = it })
}

@Composable
internal fun changeInputs(f: PercentFields) {
    NumberField("Value", f.changeValue, { f.changeValue = it })
    NumberField("Percentage", f.changePercent, { f.changePercent = it }, suffix = "%")
    QuickPercents(listOf(5, 10, 15, 20, 25, 50)) { f.changePercent = it }
}

@Composable
internal fun chainInputs(f: PercentFields) {
    ListField("Changes", f.chain, "10, -5, 20",
        "Percentages applied in turn to the value above") { f.chain = it }
}

@Composable
internal fun discountInputs(f: PercentFields) {
    NumberField("Price", f.listPrice, { f.listPrice = it })
    ListField("Discounts", f.discounts, "20 + 10",
        "Several are taken one after another") { f.discounts = it }
}

@Composable
internal fun taxInputs(f: PercentFields) {
    Pills(
        listOf(true to "Add tax", false to "Take tax out"),
        selected = f.taxOnNet,
        tint = Tints.percent,
        onSelect = { f.taxOnNet = it },
    )
    // One amount field serves both directions, and only its label follows the pills, so the number
    // stays when the direction is flipped.
    NumberField(if (f.taxOnNet) "Net amount" else "Gross amount", f.taxAmount, { f.taxAmount = it })
    NumberField("Tax rate", f.taxRate, { f.taxRate = it }, suffix = "%")
    QuickPercents(listOf(5, 10, 15, 20)) { f.taxRate = it }
}

@Composable
internal fun ColumnScope.tipInputs(f: PercentFields) = TipToolContent(f)(this)

@Composable
internal fun marginInputs(f: PercentFields) {
    Pills(MarginMode.entries.map { it to it.label }, f.marginMode, Tints.percent) { f.marginMode = it }
    NumberField("Cost", f.cost, { f.cost = it })
    // Cost is always asked for; the third field follows the mode, and both target modes write
    // marginTarget.
    when (f.marginMode) {
        MarginMode.BOTH -> NumberField("Selling price", f.sellingPrice, { f.sellingPrice = it })
        MarginMode.TARGET_MARGIN -> NumberField("Target margin", f.marginTarget, { f.marginTarget = it }, suffix = "%")
        MarginMode.TARGET_MARKUP -> NumberField("Target markup", f.marginTarget, { f.marginTarget = it }, suffix = "%")
    }
}

@Composable
internal fun growthInputs(f: PercentFields) {
    NumberField("Start value", f.growthStart, { f.growthStart = it })
    NumberField("End value", f.growthEnd, { f.growthEnd = it })
    NumberField("Periods", f.periods, { f.periods = it }, supportingText = "Years, months or any even steps")
}

@Composable
internal fun ColumnScope.toleranceInputs(f: PercentFields) = ToleranceToolContent(f)(this)
