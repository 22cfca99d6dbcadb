/*
 * Checks UnitConvert on scaled units and on temperatures, and that it gives null when a unit does
 * not belong to the given kind.
 */
package ae.aldelor.core

import java.math.BigDecimal
import java.math.RoundingMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UnitConvertTest {
    /**
     * Units are looked up by id inside their kind; an unknown id throws.
     */
    private fun unit(kind: UnitKind, id: String) = kind.units.first { it.id == id }

    /**
     * Results are rounded to 10 places and stripped so exact and repeating values compare as plain
     * strings.
     */
    private fun convert(amount: String, from: String, to: String, kind: UnitKind): String =
        UnitConvert.convert(BigDecimal(amount), unit(kind, from), unit(kind, to), kind)!!
            .setScale(10, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    @Test
    fun scaledUnitsGoThroughTheBaseUnit() {
        // A mile is 1609.344 m by definition; each conversion goes through the kind's base unit.
        assertEquals("1609.344", convert("1", "mi", "m", UnitKind.LENGTH))
        assertEquals("0.9144", convert("1", "yd", "m", UnitKind.LENGTH))
        assertEquals("1.852", convert("1", "nmi", "km", UnitKind.LENGTH))
    }

    @Test
    fun temperatureIsShiftedAsWellAsScaled() {
        // Temperature needs an offset too: -40 is the same in Celsius and Fahrenheit, 100 °C is
        // 212 °F, and 0 K is -273.15 °C.
        assertEquals("-40", convert("-40", "celsius", "fahrenheit", UnitKind.TEMPERATURE))
        assertEquals("212", convert("100", "celsius", "fahrenheit", UnitKind.TEMPERATURE))
        assertEquals("0", convert("32", "fahrenheit", "celsius", UnitKind.TEMPERATURE))
        assertEquals("-273.15", convert("0", "kelvin", "celsius", UnitKind.TEMPERATURE))
        // Rankine puts 0 °C at 491.67.
        assertEquals("491.67", convert("0", "celsius", "rankine", UnitKind.TEMPERATURE))
    }

    @Test
    fun aUnitOfAnotherKindGivesNoValue() {
        val metre = unit(UnitKind.LENGTH, "m")
        // Both units and the kind must match; a mass unit in a length conversion, or two length
        // units under MASS, give null.
        assertNull(UnitConvert.convert(BigDecimal.ONE, metre, unit(UnitKind.MASS, "kg"), UnitKind.LENGTH))
        assertNull(UnitConvert.convert(BigDecimal.ONE, metre, metre, UnitKind.MASS))
    }
}
