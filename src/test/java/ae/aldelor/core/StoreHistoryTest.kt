/*
 * Checks Store's history list on a Robolectric context: its order, pinning, filtering by module
 * and text search over title, summary and detail.
 */
package ae.aldelor.core

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StoreHistoryTest {
    private val store = Store(ApplicationProvider.getApplicationContext())

    private fun titles(module: String?, search: String) = store.history(module, search).map { it.title }

    @Test
    fun pinnedFirstThenNewest() {
        // now sets each entry's time, so order can be tested without waiting.
        store.addHistory("calculator", "old", "1", "1", now = 1_000)
        store.addHistory("calculator", "new", "2", "2", now = 3_000)
        store.addHistory("percent", "middle", "3", "3", now = 2_000)
        // Newest first across modules when the module is null; a blank search matches everything.
        assertEquals(listOf("new", "middle", "old"), titles(null, "  "))
        // The last calculator entry is the oldest; pinning it lifts it above newer unpinned ones,
        // also within the module.
        store.togglePin(store.history("calculator", "").last())
        assertEquals(listOf("old", "new", "middle"), titles(null, ""))
        assertEquals(listOf("old", "new"), titles("calculator", ""))
    }

    @Test
    fun searchCoversTitleSummaryAndDetailLiterally() {
        store.addHistory("calculator", "12 + 30", "42", "12 + 30 = 42", now = 1)
        store.addHistory("percent", "20% of 50", "10", "rest 40", now = 2)
        store.addHistory("percent", "2 of 50", "4_0", "x", now = 3)
        assertEquals(listOf("12 + 30"), titles(null, "12 +"))
        assertEquals(listOf("12 + 30"), titles(null, "42"))
        assertEquals(listOf("20% of 50"), titles(null, "rest"))
        // Searches are literal substrings: "0%" matches the title "20% of 50" and "_" matches only
        // the summary holding an underscore, so neither acts as a wildcard.
        assertEquals(listOf("20% of 50"), titles(null, "0%"))
        assertEquals(listOf("2 of 50"), titles(null, "_"))
        // A module filter and a search combine, so text found only in a percent entry gives
        // nothing under calculator.
        assertEquals(emptyList<String>(), titles("calculator", "rest"))
    }
}
