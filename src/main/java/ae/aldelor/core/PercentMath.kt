package ae.aldelor.core

import java.math.BigDecimal
import java.math.RoundingMode

/** The rules behind the Percentage screen's tools, all in BigDecimal. */
object PercentMath {
    private val HUNDRED = BigDecimal("100")
    private const val NONE = "\u2014"

    /** [part] as a percentage of [whole], or null when the whole is zero. */
    private fun pct(part: BigDecimal, whole: BigDecimal): BigDecimal? =
        Num.divide(part, whole)?.multiply(HUNDRED)

    /** 1 + p/100: the factor that a change of [p] percent multiplies by. */
    private fun factor(p: BigDecimal): BigDecimal = BigDecimal.ONE.add(p.divide(HUNDRED, Num.MATH))

    /** A percentage with its sign, `+12.5%` or `-3%`, or a dash for null. */
    private fun signed(p: BigDecimal?): String = when {
        p == null -> NONE
        p.signum() > 0 -> "+" + Num.percent(p)
        else -> Num.percent(p)
    }

    /** How two numbers stand to each other. */
    class Relationship(val a: BigDecimal, val b: BigDecimal) {
        val aOfB: BigDecimal? = pct(a, b)
        val bOfA: BigDecimal? = pct(b, a)
        /** The change going from a to b, relative to a. */
        val change: BigDecimal? = pct(b.subtract(a), a.abs())
        /** The gap as a share of the two numbers' mean. */
        val difference: BigDecimal? = pct(b.subtract(a).abs(), a.add(b).abs().divide(BigDecimal(2)))

        val rows: List<ResultRow>
            get() {
                val sa = Num.string(a)
                val sb = Num.string(b)
                return listOf(
                    ResultRow("Change from $sa to $sb", signed(change),
                        "a difference of " + Num.string(b.subtract(a)), ResultRow.Weight.HEADLINE),
                    ResultRow("$sa is this much of $sb", aOfB?.let { Num.percent(it) } ?: NONE),
                    ResultRow("$sb is this much of $sa", bOfA?.let { Num.percent(it) } ?: NONE),
                    ResultRow("Percentage difference", difference?.let { Num.percent(it) } ?: NONE,
                        "the gap as a share of their average", ResultRow.Weight.DETAIL),
                )
            }
    }

    /** Which part of "r% of w is g" is unknown. */
    enum class SolveTarget { PERCENT, VALUE, RESULT }

    /**
     * Solves r% of w = g for [target]; the target's own input is ignored. Null when an input is
     * missing or the answer needs a division by zero.
     */
    fun solve(target: SolveTarget, r: BigDecimal?, w: BigDecimal?, g: BigDecimal?): BigDecimal? = when (target) {
        SolveTarget.RESULT -> if (r == null || w == null) null else r.multiply(w).divide(HUNDRED, Num.MATH)
        SolveTarget.PERCENT -> if (g == null || w == null) null else pct(g, w)
        SolveTarget.VALUE -> if (g == null || r == null) null else pct(g, r)
    }

    /** A value raised and lowered by a percentage. */
    data class Change(val value: BigDecimal, val percent: BigDecimal) {
        val amount: BigDecimal = value.multiply(percent).divide(HUNDRED, Num.MATH)
        val rows: List<ResultRow>
            get() = listOf(
                ResultRow("${Num.string(value)} plus ${Num.percent(percent)}", Num.string(value.add(amount)),
                    weight = ResultRow.Weight.HEADLINE),
                ResultRow("${Num.string(value)} minus ${Num.percent(percent)}", Num.string(value.subtract(amount))),
                ResultRow("${Num.percent(percent)} of ${Num.string(value)}", Num.string(amount),
                    weight = ResultRow.Weight.DETAIL),
            )
    }

    fun change(value: BigDecimal, percent: BigDecimal): Change = Change(value, percent)

    /** Percentage changes applied one after another; [values] holds the value after each step. */
    data class Compound(val start: BigDecimal, val steps: List<BigDecimal>, val values: List<BigDecimal>) {
        val end: BigDecimal get() = values.lastOrNull() ?: start
        val overall: BigDecimal? get() = pct(end.subtract(start), start.abs())
        val rows: List<ResultRow>
            get() = listOf(
                ResultRow("After ${steps.size} changes", Num.string(end), weight = ResultRow.Weight.HEADLINE),
                ResultRow("Overall change", signed(overall),
                    "the steps add up to " + signed(steps.fold(BigDecimal.ZERO, BigDecimal::add))),
            ) + steps.mapIndexed { i, s ->
                ResultRow("Step ${i + 1}: ${signed(s)}", Num.string(values[i]), weight = ResultRow.Weight.DETAIL)
            }
    }

    fun compound(value: BigDecimal, steps: List<BigDecimal>): Compound =
        Compound(value, steps, steps.runningFold(value) { v, s -> v.multiply(factor(s), Num.MATH) }.drop(1))

    /** Discounts taken one after another from a price; [prices] holds the price after each. */
    data class Discount(val price: BigDecimal, val discounts: List<BigDecimal>, val prices: List<BigDecimal>) {
        val final: BigDecimal get() = prices.lastOrNull() ?: price
        val saved: BigDecimal get() = price.subtract(final)
        val rows: List<ResultRow>
            get() = listOf(
                ResultRow("Sale price", Num.money(final), weight = ResultRow.Weight.HEADLINE),
                ResultRow("You save", Num.money(saved), pct(saved, price)?.let { Num.percent(it) + " off in all" }),
            ) + if (discounts.size < 2) emptyList() else discounts.mapIndexed { i, d ->
                ResultRow("After ${Num.percent(d)} off", Num.money(prices[i]), weight = ResultRow.Weight.DETAIL)
            }
    }

    fun discount(price: BigDecimal, discounts: List<BigDecimal>): Discount =
        Discount(price, discounts, discounts.runningFold(price) { p, d -> p.multiply(factor(d.negate()), Num.MATH) }.drop(1))

    /** A net amount, the tax on it at [rate] percent, and the gross; [fromGross] says which was given. */
    data class Tax(val net: BigDecimal, val tax: BigDecimal, val gross: BigDecimal, val rate: BigDecimal, val fromGross: Boolean) {
        val rows: List<ResultRow>
            get() {
                val taxRow = ResultRow("Tax at ${Num.percent(rate)}", Num.money(tax))
                return if (fromGross) listOf(
                    ResultRow("Net, before tax", Num.money(net), weight = ResultRow.Weight.HEADLINE),
                    taxRow,
                    ResultRow("Gross, with tax", Num.money(gross), weight = ResultRow.Weight.DETAIL),
                ) else listOf(
                    ResultRow("Gross, with tax", Num.money(gross), weight = ResultRow.Weight.HEADLINE),
                    taxRow,
                    ResultRow("Net, before tax", Num.money(net), weight = ResultRow.Weight.DETAIL),
                )
            }
    }

    fun taxFromNet(amount: BigDecimal, rate: BigDecimal): Tax {
        val tax = amount.multiply(rate).divide(HUNDRED, Num.MATH)
        return Tax(amount, tax, amount.add(tax), rate, fromGross = false)
    }

    /** The tax inside a gross [amount]; null for a rate of -100%, which leaves nothing to divide by. */
    fun taxFromGross(amount: BigDecimal, rate: BigDecimal): Tax? {
        val net = Num.divide(amount, factor(rate)) ?: return null
        return Tax(net, amount.subtract(net), amount, rate, fromGross = true)
    }

    /** How a split bill is rounded. */
    enum class SplitRounding(val label: String) {
        EXACT("Exact"),
        SHARE_UP("Round each share up"),
        TOTAL_UP("Round the total up"),
    }

    /** A tip on a bill and the total, split between [people]. */
    data class Tip(val bill: BigDecimal, val tip: BigDecimal, val total: BigDecimal, val people: Int, val share: BigDecimal) {
        val rows: List<ResultRow>
            get() = listOfNotNull(
                ResultRow("Tip", Num.money(tip), pct(tip, bill)?.let { Num.percent(it) + " of the bill" }),
                ResultRow("Total", Num.money(total), weight = if (people == 1) ResultRow.Weight.HEADLINE else ResultRow.Weight.NORMAL),
                if (people == 1) null else
                    ResultRow("Each of ${Num.int(people)} pays", Num.money(share), weight = ResultRow.Weight.HEADLINE),
            )
    }

    fun tip(bill: BigDecimal, rate: BigDecimal, people: Int, rounding: SplitRounding): Tip {
        val n = BigDecimal(people)
        val exact = bill.add(bill.multiply(rate).divide(HUNDRED, Num.MATH))
        val total = when (rounding) {
            SplitRounding.EXACT -> exact
            SplitRounding.TOTAL_UP -> exact.setScale(0, RoundingMode.CEILING)
            SplitRounding.SHARE_UP -> exact.divide(n, Num.MATH).setScale(0, RoundingMode.CEILING).multiply(n)
        }
        return Tip(bill, total.subtract(bill), total, people, total.divide(n, Num.MATH))
    }

    /** What a sale at [price] earns over [cost]. */
    data class Margin(val cost: BigDecimal, val price: BigDecimal) {
        val profit: BigDecimal = price.subtract(cost)
        /** Profit as a share of the price. */
        val margin: BigDecimal? = pct(profit, price)
        /** Profit as a share of the cost. */
        val markup: BigDecimal? = pct(profit, cost)
        val rows: List<ResultRow>
            get() = listOf(
                ResultRow("Profit", Num.money(profit), weight = ResultRow.Weight.HEADLINE),
                ResultRow("Margin", margin?.let { Num.percent(it) } ?: NONE, "profit as a share of the price"),
                ResultRow("Markup", markup?.let { Num.percent(it) } ?: NONE, "profit as a share of the cost"),
            )
    }

    fun margin(cost: BigDecimal, price: BigDecimal): Margin = Margin(cost, price)

    /** The price that leaves a [target] percent margin; null for 100% or more. */
    fun priceForMargin(cost: BigDecimal, target: BigDecimal): BigDecimal? =
        if (target >= HUNDRED) null else cost.divide(factor(target.negate()), Num.MATH)

    fun priceForMarkup(cost: BigDecimal, target: BigDecimal): BigDecimal = cost.multiply(factor(target))

    /** The steady rate per period that takes [start] to [end]. */
    data class Growth(val start: BigDecimal, val end: BigDecimal, val periods: BigDecimal) {
        val total: BigDecimal? = pct(end.subtract(start), start.abs())
        /** Null when the ratio has no real root (a zero start, no periods, or a change of sign) or no finite one. */
        val rate: BigDecimal? = Num.divide(end, start)?.takeIf { it.signum() >= 0 && periods.signum() > 0 }?.let {
            Math.pow(it.toDouble(), 1.0 / periods.toDouble()).takeIf { p -> p.isFinite() }
                ?.let { p -> BigDecimal(p).subtract(BigDecimal.ONE).multiply(HUNDRED) }
        }
        val rows: List<ResultRow>
            get() = listOf(
                ResultRow("Growth per period", signed(rate), "compounded over ${Num.string(periods)} periods",
                    ResultRow.Weight.HEADLINE),
                ResultRow("Total change", signed(total), "a difference of " + Num.string(end.subtract(start))),
                ResultRow("Simple average per period", signed(total?.let { Num.divide(it, periods) }),
                    weight = ResultRow.Weight.DETAIL),
            )
    }

    fun growth(start: BigDecimal, end: BigDecimal, periods: BigDecimal): Growth = Growth(start, end, periods)

    /** How far [measured] is off [expected], and whether that is within ±[limit] percent. */
    data class Tolerance(val expected: BigDecimal, val measured: BigDecimal, val limit: BigDecimal?) {
        val error: BigDecimal? = pct(measured.subtract(expected), expected.abs())
        val passes: Boolean? = if (limit == null || error == null) null else error.abs() <= limit.abs()
        val rows: List<ResultRow>
            get() = listOfNotNull(
                ResultRow("Percent error", signed(error), weight = ResultRow.Weight.HEADLINE),
                ResultRow("Difference", Num.string(measured.subtract(expected)), "measured minus expected"),
                limit?.let {
                    ResultRow("Within \u00b1${Num.percent(it.abs())}", when (passes) {
                        true -> "Pass"
                        false -> "Fail"
                        null -> NONE
                    })
                },
            )
    }

    fun tolerance(expected: BigDecimal, measured: BigDecimal, limit: BigDecimal?): Tolerance =
        Tolerance(expected, measured, limit)
}
