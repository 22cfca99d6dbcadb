/*
 * Checks the converter screen. Length and temperature results are read off label-and-value rows.
 * Currency is checked first against a local rates server on a free port, then with that server
 * stopped. Settings written to Store before setContent choose the mode, the target currency and
 * the rates URL, so they must be in place before the screen is composed. Recomposing under a new
 * key acts as a later visit, which must fall back on the rate table saved during the first one.
 */
package ae.aldelor.ui

import ae.aldelor.core.RateService
import ae.aldelor.core.Store
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.ServerSocket
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.RatesServer

@RunWith(AndroidJUnit4::class)
class ConverterScreenTest {
    @get:Rule val compose = createComposeRule()
    private val store = Store(ApplicationProvider.getApplicationContext())

    private fun amount(text: String) =
        compose.onNode(hasSetTextAction() and hasText("Amount")).performTextReplacement(text)

    /**
     * Matches a node whose merged text holds both strings, so a row passes only when the label and
     * the value sit together.
     */
    private fun row(label: String, value: String) =
        compose.onNode(hasText(label) and hasText(value)).performScrollTo().assertIsDisplayed()

    /**
     * Rates load asynchronously, so this polls for up to 15 seconds; a substring match lets a
     * status line carry extra words.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun pick(current: String, choice: String) {
        compose.onNodeWithText(current).performScrollTo().performClick()
        compose.onNodeWithText(choice).performClick()
    }

    @Test
    fun convertsKilometresToMilesAndShiftsTemperatures() {
        compose.setContent { AldeLorTheme { ConverterScreen(store) } }
        pick("Metre (m)", "Kilometre (km)")
        pick("Foot (ft)", "Mile (mi)")
        amount("10")
        // 10 km is 10000 m, and at 1609.344 m to the mile that gives 6.213712 mi to six places.
        row("10 km", "6.213712 mi")

        compose.onNodeWithText("Temperature").performSemanticsAction(SemanticsActions.OnClick)
        amount("100")
        // 100 × 9/5 + 32 = 212.
        row("100 °C", "212 °F")
        // (100 − 32) × 5/9 = 37.777778 to six places.
        row("100 °F read the other way", "37.777778 °C")
    }

    @Test
    fun currencyFromTheLocalServerThenTheSavedTableWhenNothingAnswers() {
        // Port 0 lets the system pick a free port, which is read back through server.address.
        val server = RatesServer.start(0)
        store.setSetting(RateService.URL_KEY, "http://127.0.0.1:${server.address.port}")
        store.setSetting("converter.mode", "CURRENCY")
        store.setSetting("converter.payTo", "EUR")
        val visit = mutableStateOf(1)
        compose.setContent { key(visit.value) { AldeLorTheme { ConverterScreen(store) } } }
        try {
            amount("100")
            waitFor("16 currencies against AED")
        } finally {
            // Stopping the server in finally shuts it down even when the wait times out, and it
            // leaves nothing answering for the second visit.
            server.stop(0)
        }
        // 92.00 EUR for 100 USD means one USD is 0.92 EUR, the same ratio checked after the failed
        // update below.
        row("100.00 USD", "92.00 EUR")
        compose.onNodeWithText("16 currencies against AED").performScrollTo().assertIsDisplayed()

        visit.value = 2 // a later visit, with nothing answering: the saved table, then the fallback
        waitFor("1.00 USD")
        // With nothing answering, an update is expected to keep the table saved before and to say
        // so.
        compose.onNodeWithText("Update rates").performScrollTo().performClick()
        waitFor("Showing the rates saved just now")
        row("1.00 USD", "0.92 EUR")
    }

    @Test
    fun firstVisitWithNothingAnsweringShowsTheFailure() {
        // Opening and closing a socket yields a port that was free a moment ago, so requests to it
        // are expected to fail.
        val port = ServerSocket(0).use { it.localPort }
        store.setSetting(RateService.URL_KEY, "http://127.0.0.1:$port")
        store.setSetting("converter.mode", "CURRENCY")
        compose.setContent { AldeLorTheme { ConverterScreen(store) } }
        waitFor("Could not reach the rates service")
        // No table was ever saved, so the screen is expected to say nothing has been downloaded.
        compose.onNodeWithText("Nothing has been downloaded yet.").performScrollTo().assertIsDisplayed()
    }
}
