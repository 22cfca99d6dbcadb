/*
 * Exercises the calendar screen end to end. Each test renders it over a new Store and AppSettings,
 * then taps or long-presses day cells found by their full-date content description. It then checks
 * the visible text, or what Store and the system clipboard hold afterwards. The helpers build the
 * expected month title, day node and storage key from the same CalendarKit formatters the screen
 * uses, so expectations follow the date captured when the screen opened. Saves go through the
 * single text field on screen, and panel buttons are reached by first scrolling their sideways
 * row.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.Store
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
class CalendarScreenTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Taken from settings during setup rather than from the clock, so every day number and month
     * title agrees with the date the screen opened on.
     */
    private lateinit var today: LocalDate

    @Before
    fun open() {
        // The tests build further Store instances on the same context and expect them to see what
        // the screen saved, so a save must reach storage rather than stay in this instance.
        val store = Store(context)
        val settings = AppSettings(store)
        today = settings.today
        compose.setContent { AldeLorTheme { CalendarScreen(store, settings) } }
    }

    private fun month(date: LocalDate) = "${CalendarKit.monthLong(date)} ${date.year}"
    /**
     * withDayOfMonth throws for a day the month lacks, so callers stay at 28 or below.
     */
    private fun day(n: Int) = compose.onNodeWithContentDescription(CalendarKit.fullDate(today.withDayOfMonth(n))).performScrollTo()
    /**
     * The key under which Store.events() is expected to hold that day's event.
     */
    private fun key(n: Int) = CalendarKit.dayKey(today.withDayOfMonth(n))
    /**
     * The !! makes the test fail at once if nothing was copied.
     */
    private fun clip() = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
    private fun save(text: String, button: String) {
        // onNode fails if no field, or more than one field, accepts text, so the panel must show
        // exactly one.
        compose.onNode(hasSetTextAction()).performScrollTo().performTextReplacement(text)
        click(button)
    }

    /** The panel's buttons sit in rows that scroll sideways, so the row is scrolled into view. */
    private fun click(button: String) {
        compose.onNodeWithText(button).onParent().performScrollTo()
        compose.onNodeWithText(button).performClick()
    }

    @Test
    fun monthMovesAndWeekAndYearViewsShow() {
        compose.onNodeWithText(month(today)).assertIsDisplayed()
        compose.onNodeWithContentDescription("Next month").performClick()
        compose.onNodeWithText(month(today.plusMonths(1))).assertIsDisplayed()
        // Two steps back from next month land one month before today.
        compose.onNodeWithContentDescription("Previous month").performClick().performClick()
        compose.onNodeWithText(month(today.minusMonths(1))).assertIsDisplayed()
        compose.onNodeWithText("Week").performClick()
        // The chained steps match the clicks taken, and they can differ from minusMonths(1) at
        // month ends: from 31 January, plusMonths(1) gives 28 February, then 28 January, then 28
        // December. The week view is expected to open on the ISO week of that date.
        compose.onNodeWithText("Week ${CalendarKit.isoWeek(today.plusMonths(1).minusMonths(1).minusMonths(1))} ·", substring = true).assertIsDisplayed()
        compose.onNodeWithText("Year").performClick()
        compose.onNodeWithText("${today.year}").assertIsDisplayed()
        // December is the last month of the year grid and may sit below the fold, so it is
        // scrolled to.
        compose.onNodeWithText("December").performScrollTo().assertIsDisplayed()
    }

    @Test
    fun savedEventIsKeptAndABlankSaveRemovesIt() {
        day(10).performClick()
        save("Dentist", "Save event")
        assertEquals("Dentist", Store(context).events()[key(10)])
        // With the field blank, Remove event must delete the key outright, not map it to an empty
        // string.
        save("", "Remove event")
        assertNull(Store(context).events()[key(10)])
    }

    @Test
    fun dayViewShowsThePickedDay() {
        // Gives a day in 1..28 that is never today's: 5 gives 6, 28 gives 1, 31 gives 4.
        val other = today.dayOfMonth % 28 + 1
        day(other).performClick()
        compose.onNodeWithText("Day").performClick()
        compose.onNodeWithContentDescription(CalendarKit.fullDate(today.withDayOfMonth(other))).assertExists()
    }

    @Test
    fun twoMarkedDaysBothGetTheEvent() {
        day(10).performClick()
        // A long press marks day 12 alongside the tapped day 10, so one save writes both.
        day(12).performTouchInput { longClick() }
        save("Trip", "Save event")
        compose.onNodeWithText("Event saved on 2 days").performScrollTo().assertIsDisplayed()
        val events = Store(context).events()
        assertEquals(listOf("Trip", "Trip"), listOf(events[key(10)], events[key(12)]))
    }

    @Test
    fun copyGivesTheMonthAsATable() {
        compose.onNodeWithText("Copy table").performScrollTo().performClick()
        val lines = clip().lines()
        assertEquals("Week\tMon\tTue\tWed\tThu\tFri\tSat\tSun", lines[0])
        // Each later row needs the week column plus seven day cells, which makes eight
        // tab-separated fields.
        assertTrue(lines.drop(1).all { it.split('\t').size == 8 })
    }

    @Test
    fun giveThisToAiCopiesTheSelectedDay() {
        // No day has been tapped, so the selected day is today.
        click("Give this to AI")
        val text = clip()
        assertTrue(text, CalendarKit.longDate(today) in text)
        assertTrue(text, "ISO week: Week ${CalendarKit.isoWeek(today)} of" in text)
        assertTrue(text, "Event: none" in text)
    }
}
