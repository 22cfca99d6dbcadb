/*
 * Adds a holiday through the settings screen's date and name fields, then checks that it shows in
 * the list. A new Store and AppSettings must then read the holiday back, which proves it was
 * persisted rather than held in screen state.
 */
package ae.aldelor.ui

import ae.aldelor.core.Store
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    @get:Rule val compose = createComposeRule()

    @Test
    fun addedHolidayIsListedAndKeptInTheFile() {
        val store = Store(ApplicationProvider.getApplicationContext())
        compose.setContent { AldeLorTheme { SettingsScreen(store, AppSettings(store)) } }
        // onNode fails if a label matches more than one text field, so each field on the screen
        // needs its own label.
        compose.onNode(hasSetTextAction() and hasText("Day")).performTextReplacement("2")
        compose.onNode(hasSetTextAction() and hasText("Month")).performTextReplacement("12")
        compose.onNode(hasSetTextAction() and hasText("Year")).performTextReplacement("2026")
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextReplacement("National Day")
        // The button may sit below the fields, so it is scrolled to first.
        compose.onNodeWithText("Add holiday").performScrollTo().performClick()
        compose.onNodeWithText("National Day").performScrollTo().assertIsDisplayed()

        val reopened = Store(ApplicationProvider.getApplicationContext())
        // single() fails if any other holiday is stored, so this needs the store to start with
        // none.
        assertEquals("National Day", AppSettings(reopened).holidays.single().name)
    }
}
