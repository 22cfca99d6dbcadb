/*
 * Checks the duration screen. Two dates, each typed into Day, Month and Year fields, give a count
 * of calendar days and a count of workdays. The workday count leaves out saved holidays until the
 * user switches that option off. The holiday is added through AppSettings before the screen is
 * composed, so it is there when the screen first counts.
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
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
class DurationScreenTest {
    @get:Rule val compose = createComposeRule()

    /**
     * Index 0 is the start date's field with that label, and index 1 is the end date's.
     */
    private fun type(label: String, index: Int, text: String) =
        compose.onAllNodes(hasSetTextAction() and hasText(label))[index].performTextReplacement(text)

    private fun row(label: String, value: String) =
        compose.onNode(hasText(label) and hasText(value)).performScrollTo().assertExists()

    @Test
    fun typedDatesGiveDaysAndWorkdaysLessASavedHoliday() {
        val settings = AppSettings(Store(ApplicationProvider.getApplicationContext()))
        settings.addHoliday(LocalDate.of(2026, 12, 2), "Founders' Day")
        compose.setContent { AldeLorTheme { DurationScreen(settings) } }
        // Each value is paired with its field label, so this types 1, 12 and 2026 into the start
        // date.
        listOf("1", "12", "2026").zip(listOf("Day", "Month", "Year")).forEach { (v, l) -> type(l, 0, v) }
        listOf("15", "12", "2026").zip(listOf("Day", "Month", "Year")).forEach { (v, l) -> type(l, 1, v) }
        // Tuesday 1 to Monday 15 December: ten weekdays, one of them the holiday.
        row("Calendar days", "14")
        row("Workdays", "9")
        compose.onNodeWithText("Exclude my holidays from the workday count").performScrollTo().performClick()
        // Switching the option off counts the holiday again, which restores all ten weekdays.
        row("Workdays", "10")
    }
}
