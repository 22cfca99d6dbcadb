/*
 * Checks the time screen's shift length, timesheet and time zone tools. Each test opens the screen
 * on AppSettings set to a 24-hour clock and the Asia/Dubai zone, so the expected strings do not
 * depend on the device. Fields are found by label, plus an index where the timesheet repeats them
 * for each shift.
 */
package ae.aldelor.ui

import ae.aldelor.core.Store
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TimeScreenTest {
    @get:Rule val compose = createComposeRule()

    private fun open(): AppSettings {
        val settings = AppSettings(Store(ApplicationProvider.getApplicationContext()))
        // These are set before setContent, so the first composition already uses them.
        settings.use24Hour = true
        settings.zoneId = "Asia/Dubai"
        compose.setContent { AldeLorTheme { TimeScreen(settings) } }
        return settings
    }

    private fun type(label: String, text: String, index: Int = 0) {
        compose.onAllNodes(hasSetTextAction() and hasText(label))[index].performScrollTo().performTextReplacement(text)
    }

    @Test
    fun overnightShiftLessItsBreak() {
        open()
        // 22:00 to 06:30 crosses midnight and lasts 8 h 30 min, and taking off the 30 minute break
        // leaves 8 h.
        type("Start", "22:00"); type("End", "06:30"); type("Unpaid break", "30")
        compose.onNodeWithText("8 h").performScrollTo()
        compose.onNodeWithText("22:00 to 06:30 the next day").performScrollTo()
    }

    @Test
    fun timesheetAddsItsShifts() {
        open()
        compose.onNodeWithText("Timesheet").performClick()
        compose.onNodeWithText("Add shift").performClick()
        // With the row the sheet starts with, two taps give the three rows typed below; the button
        // is scrolled to because the added row pushes it down.
        compose.onNodeWithText("Add shift").performScrollTo().performClick()
        listOf("09:00" to "17:00", "08:30" to "12:45", "22:00" to "02:00").forEachIndexed { i, (start, end) ->
            type("Start", start, i); type("End", end, i)
        }
        // 8 h + 4 h 15 min + 4 h across midnight = 16 h 15 min.
        compose.onNodeWithText("16 h 15 min").performScrollTo()
    }

    @Test
    fun dubaiMorningInLondonSummerAndWinter() {
        open()
        compose.onNodeWithText("Time zones").performClick()
        // Opens the zone picker showing UTC and chooses London instead.
        compose.onNodeWithText("UTC").performScrollTo().performClick()
        compose.onNodeWithText("Europe / London").performClick()
        type("Day", "1"); type("Month", "7"); type("Year", "2026")
        // Dubai is UTC+4 all year, while London is UTC+1 in July and UTC+0 in January, so the same
        // Dubai time is shown three hours earlier here and four hours earlier below.
        compose.onNodeWithText("06:00").performScrollTo()
        type("Month", "1")
        compose.onNodeWithText("05:00").performScrollTo()
    }
}
