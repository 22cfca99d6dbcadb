/*
 * Checks RateTable's conversions through its base currency and its staleness and age text, using a
 * table of rates against AED stamped at a chosen age.
 */
package ae.aldelor.core

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RateTableTest {
    private val hour = 60 * 60 * 1000L

    /**
     * The timestamp is now minus age, so age sets how old the table looks.
     */
    private fun table(age: Long = 0) = RateTable(
        "AED", "test", mapOf("USD" to BigDecimal("0.25"), "EUR" to BigDecimal("0.2")), null,
        System.currentTimeMillis() - age,
    )

    private fun convert(amount: String, from: String, to: String) =
        table().convert(BigDecimal(amount), from, to)?.stripTrailingZeros()?.toPlainString()

    @Test
    fun crossRatesGoThroughTheBase() {
        // Rates are units per one AED: 100 USD is 400 AED, which is 80 EUR; 100 EUR is 500 AED.
        assertEquals("80", convert("100", "USD", "EUR"))
        assertEquals("25", convert("100", "AED", "USD"))
        assertEquals("500", convert("100", "EUR", "AED"))
    }

    @Test
    fun aSideWithoutARateGivesNull() {
        // The base currency needs no entry, but a currency on either side missing from the map
        // gives null.
        assertNull(convert("1", "USD", "JPY"))
        assertNull(convert("1", "JPY", "AED"))
    }

    @Test
    fun staleOnlyPastADay() {
        assertFalse(table().isStale)
        assertEquals("just now", table().ageDescription)
        assertFalse(table(23 * hour).isStale)
        assertEquals("23 hours ago", table(23 * hour).ageDescription)
        // The stale line is a day: 23 hours is fresh, 25 hours is stale and is described in whole
        // days.
        assertTrue(table(25 * hour).isStale)
        assertEquals("1 day ago", table(25 * hour).ageDescription)
    }
}
