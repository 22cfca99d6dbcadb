/*
 * Checks the notes screen. Text with tabs and newlines is saved and drawn as a table tagged
 * noteTable, while plain text stays plain. Edits and deletes must reach Store, and the
 * changed-time line follows the zone and clock settings. store and settings are shared fields, so
 * a note added through them before show() is what the screen lists first. Setting changes made
 * after composition must redraw the screen.
 */
package ae.aldelor.ui

import ae.aldelor.core.Store
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NotesScreenTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The first test reads its result through a second Store, so a save must be written out, not
     * only held here.
     */
    private val store = Store(context)
    private val settings = AppSettings(store)

    private fun show() = compose.setContent { AldeLorTheme { NotesScreen(store, settings) } }

    @Test
    fun pastedTableShowsAsTableIsKeptAndCopiesAsTable() {
        show()
        compose.onNodeWithText("New note").performClick()
        // Tabs split cells and newlines split rows, which makes a table of three rows and two
        // columns.
        compose.onNode(hasSetTextAction() and hasText("Text")).performTextInput("Name\tQty\nTea\t2\nRice\t5")
        compose.onNodeWithText("Save").performClick()

        for (cell in listOf("Name", "Qty", "Tea", "2", "Rice", "5")) {
            // The ancestor tag checks that each cell is drawn inside the table rather than as
            // loose text.
            compose.onNode(hasText(cell) and hasAnyAncestor(hasTestTag("noteTable"))).performScrollTo()
        }
        compose.onNodeWithText("Copy table").performScrollTo().performClick()
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertEquals("Name\tQty\nTea\t2\nRice\t5", clip.toString())

        val reopened = Store(context)
        assertEquals(1, reopened.noteCount())
        // The expected title is the first line with its tab turned into a space, while the stored
        // text keeps every tab and newline.
        assertEquals("Name Qty" to "Name\tQty\nTea\t2\nRice\t5", reopened.notes().single().let { it.title to it.text })
    }

    @Test
    fun plainNoteStaysTextAndIsEditedThenDeleted() {
        store.addNote("Shopping", "Buy tea, milk and rice\nCall home")
        show()
        compose.onNodeWithText("Buy tea, milk and rice\nCall home").performScrollTo()
        // A note without tabs is not drawn as a table.
        compose.onAllNodesWithTag("noteTable").assertCountEquals(0)

        compose.onNodeWithText("Edit").performScrollTo().performClick()
        // Each edit field is found by its current value.
        compose.onNode(hasSetTextAction() and hasText("Shopping")).performTextReplacement("Errands")
        compose.onNode(hasSetTextAction() and hasText("Buy tea, milk and rice\nCall home")).performTextReplacement("Post office")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Post office").performScrollTo()
        assertEquals("Errands" to "Post office", store.notes().single().let { it.title to it.text })

        compose.onNodeWithText("Delete").performScrollTo().performClick()
        compose.onNodeWithText("0 notes").assertExists()
        compose.onNodeWithText("Post office").assertDoesNotExist()
        // The count reaches zero in Store as well as in the label.
        assertEquals(0, store.noteCount())
    }

    @Test
    fun changedTimeFollowsZoneAndClockSettings() {
        settings.zoneId = "Asia/Dubai"
        settings.use24Hour = false
        // 12:05 UTC is 16:05 in Dubai, which is UTC+4 with no daylight saving.
        store.addNote("Rates", "x", Instant.parse("2026-05-01T12:05:00Z").toEpochMilli())
        show()
        compose.onNodeWithText("Changed Fri, 01 May 2026 · 4:05 PM").assertExists()
        // The setting changes after composition, so the line must update without calling show()
        // again.
        settings.use24Hour = true
        compose.onNodeWithText("Changed Fri, 01 May 2026 · 16:05").assertExists()
    }
}
