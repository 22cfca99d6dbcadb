/*
 * Checks each tool of the percent screen through one worked case: open the tool's tab, type into
 * fields found by label, then match label-and-value result rows. The tip test also checks that the
 * chosen tool is stored under tab.percent.
 */
package ae.aldelor.ui

import ae.aldelor.core.Store
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PercentScreenTest {
    @get:Rule val compose = createComposeRule()
    private val store = Store(ApplicationProvider.getApplicationContext())

    private fun open(tool: String) {
        compose.setContent { AldeLorTheme { PercentScreen(store) } }
        // The tool tabs may sit off screen, so each one is scrolled to before it is clicked.
        compose.onNodeWithText(tool).performScrollTo().performClick()
    }

    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(text)

    /** Each result row shown, as label to value. */
    private fun shows(vararg rows: Pair<String, String>) = rows.forEach { (label, value) ->
        compose.onNode(hasText(label) and hasText(value)).performScrollTo().assertIsDisplayed()
    }

    @Test
    fun compare() {
        open("Compare")
        type("First number", "40")
        type("Second number", "50")
        // (50 − 40) / 40 = +25%, 40 / 50 = 80%, and 50 / 40 = 125%.
        shows("Change from 40 to 50" to "+25%", "40 is this much of 50" to "80%", "50 is this much of 40" to "125%")
    }

    @Test
    fun solveForTheResult() {
        open("Solve")
        type("Percentage", "20")
        type("Of the whole", "50")
        // 20% of 50 is 10, the rest is 80%, and 50 + 10 = 60.
        shows("20% of 50" to "10", "The rest" to "80% of 50", "Value plus that percentage" to "60")
    }

    @Test
    fun changeAndAChainThatSkipsAnUnparsableStep() {
        open("Change")
        type("Value", "200")
        type("Percentage", "10")
        // Of the three entries, x does not parse and is skipped, so two changes apply: 200 × 1.10
        // = 220, then × 0.95 = 209.
        type("Changes", "10, x; -5")
        shows("200 plus 10%" to "220", "After 2 changes" to "209")
    }

    @Test
    fun successiveDiscounts() {
        open("Discount")
        type("Price", "100")
        type("Discounts", "20+10")
        // Discounts compound: 100 × 0.8 × 0.9 = 72, which saves 28% rather than 30%.
        shows("Sale price" to "72.00", "You save" to "28% off in all")
    }

    @Test
    fun taxTakenOutOfAGrossAmount() {
        open("Tax")
        // Switches the tax tool to taking tax out of a gross amount.
        compose.onNodeWithText("Take tax out").performClick()
        type("Gross amount", "105")
        type("Tax rate", "5")
        // 105 / 1.05 = 100 net, which leaves 5 as tax.
        shows("Net, before tax" to "100.00", "Tax at 5%" to "5.00")
    }

    @Test
    fun tipSplitBetweenTwoAndTheToolIsKept() {
        open("Tip")
        type("Bill amount", "100")
        compose.onNodeWithText("15%").performScrollTo().performClick()
        // A single tap makes it two payers, so the count starts at one.
        compose.onNodeWithContentDescription("one more").performScrollTo().performClick()
        // 100 × 1.15 = 115 in total, split two ways as 57.50 each.
        shows("Each of 2 pays" to "57.50", "Total" to "115.00")
        assertEquals("TIP", store.setting("tab.percent"))
    }

    @Test
    fun priceForATargetMargin() {
        open("Margin")
        // Switches the margin tool to working from a target margin.
        compose.onNodeWithText("Target margin").performClick()
        type("Cost", "60")
        type("Target margin", "40")
        // 60 / (1 − 0.40) = 100, and the markup is 40 / 60 = 66.67%.
        shows("Price to hit a 40% margin" to "100.00", "Markup" to "66.67%")
    }

    @Test
    fun growthPerPeriod() {
        open("Growth")
        type("Start value", "100")
        type("End value", "121")
        type("Periods", "2")
        // The square root of 121 / 100 is 1.1, which is +10% per period and +21% overall.
        shows("Growth per period" to "+10%", "Total change" to "+21%")
    }

    @Test
    fun toleranceFails() {
        open("Tolerance")
        type("Expected value", "50")
        type("Measured value", "51")
        // onNode needs exactly one toggleable node on this tool, and clicking it turns the
        // tolerance check on.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        type("Tolerance", "1")
        // (51 − 50) / 50 = +2%, which is outside ±1%.
        shows("Percent error" to "+2%", "Within \u00b11%" to "Fail")
    }
}
