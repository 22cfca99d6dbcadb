/*
 * Drives CalculatorScreen and then HistoryScreen over one Store in a single test: key presses
 * build tape lines, the tape is copied to the clipboard, and the saved history is searched,
 * filtered by module, pinned, deleted and cleared. A state flag swaps the content from calculator
 * to history, so the history checks see the entries the calculator saved.
 */
package ae.aldelor.ui

import ae.aldelor.core.Store
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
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
class CalculatorScreenTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store = Store(context)

    private fun keys(labels: String) {
        // Each key is found by its label among clickable nodes, scrolled into view and clicked, so
        // a text label alone would not match.
        for (k in labels.split(" ")) compose.onNode(hasText(k) and hasClickAction()).performScrollTo().performClick()
    }

    @Test
    fun sumsGoOnTheTapeAndIntoHistory() {
        // Compose state, so setting it later recomposes into HistoryScreen without a new
        // setContent.
        var onHistory by mutableStateOf(false)
        compose.setContent { AldeLorTheme { if (onHistory) HistoryScreen(store) else CalculatorScreen(store) } }
        keys("1 2 + 3 0 × 2 =")
        compose.onNodeWithText("72").assertIsDisplayed()
        keys("7 − 5 =")
        // Dividing by zero shows an error and adds no line, so the tape holds two lines and the
        // history two calculator entries.
        keys("1 ÷ 0 =")
        compose.onNodeWithText("Can't divide by zero").assertIsDisplayed()
        compose.onNodeWithText("Copy tape").performScrollTo().performClick()
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        // The copied tape is the two finished lines joined by a newline.
        assertEquals("12 + 30 × 2 = 72\n7 − 5 = 2", clip)

        // A percent entry added straight to the store gives the module filter something to hide.
        store.addHistory("percent", "20% of 50", "10", "20% of 50 = 10")
        onHistory = true
        compose.onNodeWithText("3 shown · 3 saved in total").assertIsDisplayed()
        // Searching "30 ×" leaves only the first sum.
        compose.onNode(hasSetTextAction()).performTextReplacement("30 ×")
        compose.onNodeWithText("1 shown · 3 saved in total").assertIsDisplayed()
        compose.onNodeWithText("12 + 30 × 2").assertIsDisplayed()
        compose.onNodeWithContentDescription("Clear search").performClick()
        // After clearing the search, choosing Calculator hides the percent entry: 2 of 3 shown.
        compose.onNodeWithText("Calculator").performClick()
        compose.onNodeWithText("2 shown · 3 saved in total").assertIsDisplayed()
        compose.onAllNodesWithText("20% of 50").assertCountEquals(0)

        // The second Pin belongs to the older sum, 12 + 30 × 2, shown below the newer one; pinning
        // lifts it to the front of the store's order.
        compose.onAllNodesWithContentDescription("Pin")[1].performScrollTo().performClick()
        assertEquals(listOf("12 + 30 × 2", "7 − 5"), store.history("calculator", "").map { it.title })
        compose.onNodeWithContentDescription("Unpin").assertIsDisplayed()
        // Opening an entry offers Delete, which leaves one shown out of two saved.
        compose.onNodeWithText("7 − 5").performClick()
        compose.onNodeWithText("Delete").performScrollTo().performClick()
        compose.onNodeWithText("1 shown · 2 saved in total").assertIsDisplayed()

        // Clear history asks for confirmation; after Clear, nothing matches.
        compose.onNodeWithText("Clear history").performClick()
        compose.onNodeWithText("Clear").performClick()
        compose.onNodeWithText("No matches").assertIsDisplayed()
        // historyCount reads the store itself, confirming the screen cleared the saved rows and
        // not just the list.
        assertEquals(0, store.historyCount())
    }
}
