package ae.aldelor.core

import java.math.BigDecimal

/**
 * Exchange rates quoted against [base]: [rates] gives how many of each currency one [base] buys.
 * [updatedAt] is the provider's own time in epoch seconds, when it gives one; [fetchedAt] is when
 * this app got the table, in epoch milliseconds.
 */
data class RateTable(
    val base: String,
    val source: String,
    val rates: Map<String, BigDecimal>,
    val updatedAt: Long?,
    val fetchedAt: Long,
) {
    /** True once the table was fetched more than a day ago. */
    val isStale: Boolean get() = System.currentTimeMillis() - fetchedAt > DAY_MILLIS

    /** How long ago the table was fetched: `just now`, `5 minutes ago`, `2 days ago`. */
    val ageDescription: String
        get() {
            val minutes = (System.currentTimeMillis() - fetchedAt) / 60_000
            return when {
                minutes < 1 -> "just now"
                minutes < 60 -> ago(minutes, "minute")
                minutes < 24 * 60 -> ago(minutes / 60, "hour")
                else -> ago(minutes / (24 * 60), "day")
            }
        }

    /** [amount] of [from] in [to], crossed through [base]; null when either side has no rate. */
    fun convert(amount: BigDecimal, from: String, to: String): BigDecimal? {
        val fromRate = rate(from) ?: return null
        val toRate = rate(to) ?: return null
        return Num.divide(amount, fromRate)?.multiply(toRate, Num.MATH)
    }

    private fun rate(code: String): BigDecimal? = if (code == base) BigDecimal.ONE else rates[code]

    private fun ago(n: Long, unit: String) = "${Num.int(n)} $unit${if (n == 1L) "" else "s"} ago"

    private companion object {
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
