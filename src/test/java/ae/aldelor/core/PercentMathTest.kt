/*
 * Checks PercentMath's solvers and calculators on exact BigDecimal values, including the inputs
 * that yield null or a dash.
 */
package ae.aldelor.core

import ae.aldelor.core.PercentMath.SolveTarget
import ae.aldelor.core.PercentMath.SplitRounding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.math.BigDecimal

class PercentMathTest {
    private fun d(s: String) = BigDecimal(s)
    /**
     * Trailing zeros are stripped on both sides so 100 and 100.00 compare equal; BigDecimal.equals
     * would tell them apart by scale.
     */
    private fun eq(expected: String, actual: BigDecimal?) =
        assertEquals(d(expected).stripTrailingZeros(), actual?.stripTrailingZeros())

    @Test
    fun solveTakesTheTwoOtherPartsAndRefusesAZeroDivisor() {
        // Solving for the result uses only percent and value: 20% of 50 is 10, and the 999 given
        // for the result is ignored.
        eq("10", PercentMath.solve(SolveTarget.RESULT, d("20"), d("50"), d("999")))
        eq("20", PercentMath.solve(SolveTarget.PERCENT, null, d("50"), d("10")))
        eq("50", PercentMath.solve(SolveTarget.VALUE, d("20"), null, d("10")))
        // Solving for the percent divides by the value and solving for the value divides by the
        // percent, so a zero there gives null, as does a missing input.
        assertNull(PercentMath.solve(SolveTarget.PERCENT, null, d("0"), d("10")))
        assertNull(PercentMath.solve(SolveTarget.VALUE, d("0"), null, d("10")))
        assertNull(PercentMath.solve(SolveTarget.RESULT, d("20"), null, null))
    }

    @Test
    fun marginOfAHundredPercentOrMoreHasNoPrice() {
        // A 40% margin on a 60 cost needs a price of 100, since 60 is 60% of it; at 100% or more
        // no price exists.
        eq("100", PercentMath.priceForMargin(d("60"), d("40")))
        assertNull(PercentMath.priceForMargin(d("60"), d("100")))
        assertNull(PercentMath.priceForMargin(d("60"), d("150")))
        // Markup is on cost instead: 60 plus 50% is 90.
        eq("90", PercentMath.priceForMarkup(d("60"), d("50")))
        // With a second argument of 0 the second row shows an em dash instead of a number.
        assertEquals("\u2014", PercentMath.margin(d("60"), d("0")).rows[1].value)
    }

    @Test
    fun grossTaxIsDividedOutAndMinusAHundredHasNoNet() {
        // Tax is taken out of the gross: 105 divided by 1.05 leaves 100 net and 5 tax.
        val tax = PercentMath.taxFromGross(d("105"), d("5"))!!
        eq("100", tax.net)
        eq("5", tax.tax)
        assertEquals("Net, before tax", tax.rows[0].label)
        // A rate of -100 would divide by zero, so there is no result.
        assertNull(PercentMath.taxFromGross(d("105"), d("-100")))
    }

    @Test
    fun splitRoundingRaisesTheTotalOrEachShare() {
        // 101.3 plus 15% is 116.495, and a four-way split gives 29.12375 each.
        val exact = PercentMath.tip(d("101.3"), d("15"), 4, SplitRounding.EXACT)
        eq("116.495", exact.total)
        eq("29.12375", exact.share)
        // TOTAL_UP rounds the total up to a whole 117 and splits that, giving 29.25.
        val total = PercentMath.tip(d("101.3"), d("15"), 4, SplitRounding.TOTAL_UP)
        eq("117", total.total)
        eq("29.25", total.share)
        // SHARE_UP rounds each share up to 30, so the total becomes 120 and the tip 120 − 101.3 =
        // 18.7.
        val share = PercentMath.tip(d("101.3"), d("15"), 4, SplitRounding.SHARE_UP)
        eq("30", share.share)
        eq("120", share.total)
        eq("18.7", share.tip)
    }

    @Test
    fun chainCompoundsRatherThanAdds() {
        // Up 10% then down 10% gives 110 then 99, a 1% fall, though the steps sum to 0%.
        val chain = PercentMath.compound(d("100"), listOf(d("10"), d("-10")))
        eq("99", chain.end)
        assertEquals(ResultRow("Overall change", "-1%", "the steps add up to 0%"), chain.rows[1])
        // Discounts stack the same way: 20% off 100 is 80, then 10% off that is 72, not 70.
        eq("72", PercentMath.discount(d("100"), listOf(d("20"), d("10"))).final)
    }

    @Test
    fun ratesThatNeedAZeroOrASignChangeShowADash() {
        // A growth rate needs a non-zero start and no sign change between start and end.
        assertNull(PercentMath.growth(d("0"), d("10"), d("2")).rate)
        assertNull(PercentMath.growth(d("10"), d("-10"), d("2")).rate)
        assertNull(PercentMath.growth(d("1"), d("10"), d("0.001")).rate)
        assertNull(PercentMath.Relationship(d("0"), d("0")).change)
        val zero = PercentMath.tolerance(d("0"), d("1"), d("5"))
        // With a zero first argument, both the first and third rows show an em dash.
        assertEquals(listOf("\u2014", "\u2014"), listOf(zero.rows[0].value, zero.rows[2].value))
        // A tolerance given as -2 still passes 49 against 50, a 2% difference.
        assertEquals("Pass", PercentMath.tolerance(d("50"), d("49"), d("-2")).rows[2].value)
    }
}
