/*
 * Checks the date-shift screen. A start date is typed in and the offsets are reset, then the One
 * more buttons step the date by workdays or by months, and the result is checked as text. settings
 * is built before composition, so a holiday added to it counts when workdays are skipped.
 */
package ae.aldelor.ui

import ae.aldelor.core.Store
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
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
class ShiftScreenTest {
    @get:Rule val compose = createComposeRule()
    private val settings = AppSettings(Store(ApplicationProvider.getApplicationContext()))

    /** Opens the screen on [day]/[month]/[year] and resets the seeded 30 days. */
    private fun open(day: String, month: String, year: String) {
        compose.setContent { AldeLorTheme { ShiftScreen(settings) } }
        compose.onNode(hasSetTextAction() and hasText("Day")).performTextReplacement(day)
        compose.onNode(hasSetTextAction() and hasText("Month")).performTextReplacement(month)
        compose.onNode(hasSetTextAction() and hasText("Year")).performTextReplacement(year)
        compose.onNodeWithText("Reset").performScrollTo().performClick()
        // Reset is expected to clear every offset, and this status line confirms it before any
        // step is taken.
        compose.onNodeWithText("Nothing to move by yet", substring = true).performScrollTo().assertExists()
    }

    private fun more(unit: String, times: Int) =
        repeat(times) { compose.onNodeWithContentDescription("One more $unit").performScrollTo().performClick() }

    @Test
    fun workdaysStepOverTheWeekendAndAHoliday() {
        settings.addHoliday(LocalDate.of(2026, 12, 7), "Holiday")
        open("4", "12", "2026")
        // From Friday 4 December the steps skip the weekend and the Monday 7 holiday, landing on
        // Tuesday 8 and then Wednesday 9.
        more("workday", 2)
        compose.onNodeWithText("Wednesday, 9 December 2026").performScrollTo().assertExists()
        // Wednesday 9 is five calendar days after Friday 4.
        compose.onNodeWithText("5 days on from Fri, 04 Dec 2026").performScrollTo().assertExists()
    }

    @Test
    fun aMonthFrom31JanuaryLandsOnTheLastOfFebruary() {
        open("31", "1", "2025")
        // February 2025 has 28 days, so the expected date clamps to the 28th, as
        // LocalDate.plusMonths does.
        more("month", 1)
        compose.onNodeWithText("Friday, 28 February 2025").performScrollTo().assertExists()
    }
}
