package ae.aldelor.core

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Parsing and locale-free formatting of the numbers that the screens show. */
object Num {
    /** Enough precision for every division in the app. */
    val MATH: MathContext = MathContext.DECIMAL128

    private val symbols = DecimalFormatSymbols(Locale.ROOT)

    /** A typed number, allowing grouping commas and spaces; null for what isn't a number. */
    fun parse(text: String?): BigDecimal? {
        val clean = text?.replace(",", "")?.replace(" ", "")?.trim().orEmpty()
        if (clean.isEmpty()) return null
        return runCatching { BigDecimal(clean) }.getOrNull()
    }

    /** Up to ten decimal places, trailing zeros dropped, grouped in thousands. */
    fun string(value: BigDecimal): String = string(value, 10)

    fun string(value: BigDecimal, places: Int): String {
        val rounded = value.setScale(places, RoundingMode.HALF_UP).stripTrailingZeros()
        val format = DecimalFormat("#,##0", symbols)
        format.maximumFractionDigits = places
        format.roundingMode = RoundingMode.HALF_UP
        return format.format(if (rounded.signum() == 0) BigDecimal.ZERO else rounded)
    }

    /** `12.5%`, with up to two decimal places. */
    fun percent(value: BigDecimal): String = percent(value, 2)

    fun percent(value: BigDecimal, places: Int): String = string(value, places) + "%"

    /** a ÷ b, or null when b is zero. */
    fun divide(a: BigDecimal, b: BigDecimal): BigDecimal? =
        if (b.signum() == 0) null else a.divide(b, MATH)

    /** Two decimal places, grouped: `1,234.50`. */
    fun money(value: BigDecimal): String =
        DecimalFormat("#,##0.00", symbols).apply { roundingMode = RoundingMode.HALF_UP }.format(value)

    /** A whole number, grouped: `12,345`. */
    fun int(n: Long): String = DecimalFormat("#,##0", symbols).format(n)

    fun int(n: Int): String = int(n.toLong())
}
