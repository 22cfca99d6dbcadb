/*
 * Checks AppSettings and Store against a Robolectric database: holidays keyed by date, settings
 * surviving a reload, the fallback to defaults and the integrity and compaction calls.
 */
package ae.aldelor.core

import ae.aldelor.ui.AppSettings
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
class StoreTest {
    private val store = Store(ApplicationProvider.getApplicationContext())

    @Test
    fun aHolidayOnADayThatHasOneReplacesIt() {
        val settings = AppSettings(store)
        // Added out of date order, holidays come back sorted by date.
        settings.addHoliday(LocalDate.of(2026, 12, 3), "Second")
        settings.addHoliday(LocalDate.of(2026, 12, 2), "First")
        // A second holiday on the same day replaces the first, and its name is trimmed.
        settings.addHoliday(LocalDate.of(2026, 12, 2), "  National Day ")
        assertEquals(listOf("National Day", "Second"), settings.holidays.map { it.name })
        // Removal takes the date key; a fresh AppSettings sees the change, so it is saved, not
        // just held in memory.
        settings.removeHoliday("2026-12-03")
        assertEquals(listOf("2026-12-02"), AppSettings(store).holidays.map { it.key })
    }

    @Test
    fun settingsOutliveAReloadAndFallBackToTheirDefaults() {
        val settings = AppSettings(store)
        assertEquals("sat-sun", settings.weekendPresetId)
        settings.weekendPresetId = "fri-sat"
        settings.use24Hour = true
        settings.zoneId = "Asia/Kolkata"
        // After reload, a new AppSettings must still find the saved weekend, clock and time zone.
        store.reload()
        val again = AppSettings(store)
        assertEquals(WeekendRule.FRI_SAT, again.weekendRule)
        assertTrue(again.use24Hour)
        assertEquals("Asia/Kolkata", store.setting("timezone"))
        // An invalid zone ID makes zone fall back to the system default.
        settings.zoneId = "Nowhere/Invalid"
        assertEquals(java.time.ZoneId.systemDefault(), settings.zone)
    }

    @Test
    fun integrityAndCompaction() {
        store.setSetting("module", "NOTES")
        // integrityCheck returns the text ok on a sound database, and compaction keeps stored
        // settings.
        assertEquals("ok", store.integrityCheck())
        assertTrue(store.compactDatabase())
        assertEquals("NOTES", store.setting("module"))
    }
}
