package ae.aldelor.core

import java.math.BigDecimal

/**
 * A four-function calculator fed one key at a time, working in [BigDecimal].
 *
 * Order of operations: × and ÷ bind before + and −, and equal ranks go left to right, so
 * `12 + 30 × 2 = 72`. An operator pressed straight after another replaces it; = with no
 * second number typed repeats the shown one (`12 + =` is 24). Each finished sum adds a line to
 * [tape]. Division by zero leaves no line and shows [error]; the next key starts afresh.
 */
class Calculator {
    enum class Op(val symbol: String) { ADD("+"), SUBTRACT("−"), MULTIPLY("×"), DIVIDE("÷") }

    /** One finished sum: [sum] as typed (`12 + 30 × 2`) and its [result] (`72`). */
    data class TapeLine(val sum: String, val result: String) {
        val text: String get() = "$sum = $result"
    }

    private val numbers = mutableListOf<BigDecimal>()
    private val ops = mutableListOf<Op>()
    /** The number being typed, as typed; empty when the display shows [shown]. */
    private var typed = ""
    private var shown = BigDecimal.ZERO
    private val lines = mutableListOf<TapeLine>()

    /** Why the last sum failed, or null. */
    var error: String? = null
        private set

    /** Finished sums, oldest first. */
    val tape: List<TapeLine> get() = lines

    /** The number on the display, or [error]. */
    val display: String get() = error ?: typed.ifEmpty { Num.string(shown) }

    /** The sum so far, waiting for its next number: `12 + 30 ×`. */
    val pending: String
        get() = numbers.indices.joinToString(" ") { "${Num.string(numbers[it])} ${ops[it].symbol}" }

    fun digit(d: Int) {
        if (error != null) clear()
        typed = when (typed) {
            "", "0" -> "$d"
            "-0" -> "-$d"
            else -> typed + d
        }
    }

    fun point() {
        if (error != null) clear()
        if (typed.isEmpty()) typed = "0"
        if ('.' !in typed) typed += "."
    }

    /** Changes the sign of the number on the display; a shown result keeps its full value. */
    fun sign() {
        if (error != null) clear()
        if (typed.isEmpty() && ops.isEmpty() && shown.signum() != 0) { shown = shown.negate(); return }
        if (typed.isEmpty()) typed = Num.string(shown).replace(",", "")
        typed = if (typed.startsWith("-")) typed.drop(1) else "-$typed"
    }

    /** Drops the last typed character; a shown result stays whole. */
    fun backspace() {
        if (error != null) return clear()
        if (typed.isEmpty()) return
        typed = typed.dropLast(1)
        if (typed == "" || typed == "-") typed = "0"
    }

    /** Clears the display and the sum so far; the tape stays. */
    fun clear() {
        numbers.clear(); ops.clear()
        typed = ""; shown = BigDecimal.ZERO; error = null
    }

    fun operator(op: Op) {
        if (error != null) clear()
        if (typed.isEmpty() && ops.isNotEmpty()) {
            ops[ops.lastIndex] = op
            return
        }
        shown = current()
        numbers += shown; ops += op
        typed = ""
    }

    /** Finishes the sum: returns its tape line, or null when there was nothing to finish or it failed. */
    fun finish(): TapeLine? {
        if (error != null || ops.isEmpty()) return null
        numbers += current()
        val sum = numbers.indices.joinToString(" ") { i ->
            Num.string(numbers[i]) + (ops.getOrNull(i)?.let { " ${it.symbol}" } ?: "")
        }
        val result = evaluate()
        numbers.clear(); ops.clear(); typed = ""
        if (result == null) {
            shown = BigDecimal.ZERO
            error = "Can't divide by zero"
            return null
        }
        shown = result
        return TapeLine(sum, Num.string(result)).also { lines += it }
    }

    private fun current(): BigDecimal = if (typed.isEmpty()) shown else BigDecimal(typed)

    /** × and ÷ fold into the running term; + and − close it. Null on division by zero. */
    private fun evaluate(): BigDecimal? {
        var total = BigDecimal.ZERO
        var sign = Op.ADD
        var term = numbers[0]
        for ((i, op) in ops.withIndex()) {
            val next = numbers[i + 1]
            when (op) {
                Op.MULTIPLY -> term = term.multiply(next, Num.MATH)
                Op.DIVIDE -> term = Num.divide(term, next) ?: return null
                else -> { total = add(total, sign, term); sign = op; term = next }
            }
        }
        return add(total, sign, term)
    }

    private fun add(total: BigDecimal, sign: Op, term: BigDecimal): BigDecimal =
        if (sign == Op.SUBTRACT) total.subtract(term, Num.MATH) else total.add(term, Num.MATH)
}
