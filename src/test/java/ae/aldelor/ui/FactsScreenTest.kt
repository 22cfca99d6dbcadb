/*
 * Checks the date facts panel and the finder for ordinal weekdays. The first Year field feeds the
 * facts date and the second feeds the finder. find sets the finder by typing the year, picking the
 * month from its list, then tapping the weekday chip and the ordinal, in that order. A found date
 * can be pushed into the facts panel, listed as chips or copied, and the tests read the results
 * back from visible text or the clipboard.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.Store
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollAction
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
class FactsScreenTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The finder's month picker is expected to start on the current month, so find opens it by
     * this label unless it is given another.
     */
    private val thisMonth = CalendarKit.monthLong(LocalDate.now().month)

    @Before
    fun open() {
        val store = Store(context)
        compose.setContent { AldeLorTheme { FactsScreen(AppSettings(store)) } }
    }

    private fun yearField(index: Int) = compose.onAllNodes(hasSetTextAction() and hasText("Year"))[index]

    private fun find(ordinal: String, weekday: String, month: String, year: String, shown: String = thisMonth) {
        yearField(1).performTextReplacement(year)
        // Index 0 opens the picker. onLast then takes the last node bearing the month name, so
        // copies of the name shown elsewhere do not make the match ambiguous.
        compose.onAllNodesWithText(shown)[0].performScrollTo().performClick()
        compose.onAllNodesWithText(month).onLast().performClick()
        // isSelectable keeps the weekday chip apart from any other text containing the same short
        // name.
        compose.onNode(hasText(weekday) and isSelectable()).performScrollTo().performClick()
        compose.onNodeWithText(ordinal).performScrollTo().performClick()
    }

    /** performScrollTo moves only the closest scroller, here the sideways row around the button. */
    private fun tapInRow(text: String) {
        compose.onNode(hasScrollAction() and hasAnyChild(hasText(text))).performScrollTo()
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    private fun shows(text: String) = compose.onNodeWithText(text).performScrollTo().assertIsDisplayed()

    private fun clip() = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun typedOrStripPickedDateShowsItsFactsWithTheIsoWeekOfTheYearBefore() {
        compose.onNode(hasSetTextAction() and hasText("Day")).performTextReplacement("1")
        compose.onNode(hasSetTextAction() and hasText("Month")).performTextReplacement("1")
        yearField(0).performTextReplacement("2021")
        // 1 January 2021 is a Friday.
        shows("Friday")
        // By ISO rules a week belongs to the year holding its Thursday, so Friday 1 January 2021
        // falls in week 53 of 2020.
        shows("Week 53 of 2020")
        // 2021 has 365 days, so 364 remain after the first.
        shows("364 days left in 2021")
        // The strip shows Monday 28 December 2020 to Sunday 3 January 2021, and picking the 28th
        // leaves 31 − 28 = 3 days.
        compose.onNode(hasText("Mon") and hasText("28")).performScrollTo().performClick()
        shows("3 days left in 2020")
    }

    @Test
    fun finderFindsOrdinalWeekdaysAndSaysWhenThereIsNone() {
        find("2nd", "Tue", "March", "2026")
        // 1 March 2026 is a Sunday, so the Tuesdays are 3, 10, 17, 24 and 31.
        shows("Tuesday, 10 March 2026")
        compose.onNodeWithText("5th").performScrollTo().performClick()
        compose.onNode(hasText("Sun") and isSelectable()).performScrollTo().performClick()
        // The Sundays are 1, 8, 15, 22 and 29, so the fifth is the 29th.
        shows("Sunday, 29 March 2026")
        // The picker now reads March, so that label opens it.
        find("5th", "Mon", "February", "2026", shown = "March")
        // February 2026 starts on a Sunday, so its Mondays are 2, 9, 16 and 23 and there is no
        // fifth.
        shows("There is no fifth Monday in February 2026.")
        compose.onNodeWithText("Last").performScrollTo().performClick()
        shows("Monday, 23 February 2026")
    }

    @Test
    fun foundDateAndChipMoveTheFacts() {
        find("2nd", "Tue", "March", "2026")
        tapInRow("Here's the date")
        // ISO week 1 of 2026 starts on Monday 29 December 2025, and 10 March is 71 days later,
        // which puts it in week 11.
        shows("Week 11 of 2026")
        // The chip for the fourth Tuesday, two weeks later and so in week 13.
        tapInRow("Tue, 24 Mar 2026")
        shows("Week 13 of 2026")
    }

    @Test
    fun copyButtonsCopyTheFoundDateAndTheNextFive() {
        find("2nd", "Tue", "March", "2026")
        tapInRow("Copy")
        assertEquals("Tuesday, 10 March 2026", clip())
        tapInRow("Here's the date")
        // The list begins a week after the found date, steps one week at a time, and zero-pads the
        // day.
        compose.onNodeWithText("Next five days").performScrollTo().performClick()
        assertEquals(
            "Tue, 17 Mar 2026\nTue, 24 Mar 2026\nTue, 31 Mar 2026\nTue, 07 Apr 2026\nTue, 14 Apr 2026",
            clip(),
        )
    }
}
