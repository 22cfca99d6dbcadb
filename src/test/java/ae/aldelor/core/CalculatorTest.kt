/*
 * Feeds key sequences to Calculator through a small key parser and checks its display, pending
 * expression, tape lines and error state. Each test builds one Calculator and keeps pressing keys
 * on it, so later assertions depend on the state left by earlier ones.
 */
package ae.aldelor.core

import ae.aldelor.core.Calculator.Op
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CalculatorTest {
    /** Feeds [keys]: digits, ".", "±", "⌫", "C", the operator symbols and "=". */
    private fun Calculator.keys(keys: String): Calculator = apply {
        // Tokens are split on single spaces; a token matching no key or operator symbol is fed
        // digit by digit, so "12" presses 1 then 2.
        for (k in keys.split(" ")) when (k) {
            "." -> point()
            "±" -> sign()
            "⌫" -> backspace()
            "C" -> clear()
            "=" -> finish()
            else -> Op.entries.firstOrNull { it.symbol == k }?.let { operator(it) } ?: k.forEach { digit(it - '0') }
        }
    }

    @Test
    fun timesAndDivideBindFirstThenLeftToRight() {
        // Precedence worked through: 12 + 30 × 2 is 12 + 60 = 72, not 84; 8 ÷ 4 × 2 is 2 × 2 = 4;
        // and 1 ÷ 3 × 3 ends on exactly 1.
        val calc = Calculator().keys("12 + 30 × 2 = 8 − 2 − 1 = 8 ÷ 4 × 2 = 1 ÷ 3 × 3 =")
        assertEquals(
            listOf("12 + 30 × 2 = 72", "8 − 2 − 1 = 5", "8 ÷ 4 × 2 = 4", "1 ÷ 3 × 3 = 1"),
            calc.tape.map { it.text },
        )
    }

    @Test
    fun decimalsAreExact() {
        // 0.1 + 0.2 must give 0.3, which binary floating point would not.
        assertEquals("0.3", Calculator().keys(". 1 + 0 . 2 =").display)
    }

    @Test
    fun operatorReplacesOperatorAndEqualsRepeatsTheShownNumber() {
        // The × pressed right after + replaces it, so the tape holds 12 × 2.
        val calc = Calculator().keys("12 + × 2 =")
        assertEquals("12 × 2 = 24", calc.tape.last().text)
        // + then = with no new entry reuses the shown 24 as the second operand.
        assertEquals("24 + 24 = 48", calc.keys("+ =").tape.last().text)
        // After = nothing is pending, and a second finish with no new input returns null.
        assertEquals("", calc.pending)
        assertNull(calc.finish())
    }

    @Test
    fun signBackspaceAndClearEditTheEntry() {
        // 1 2 5 then backspace leaves 12, and ± makes it -12; two more backspaces empty the entry
        // to 0.
        val calc = Calculator().keys("1 2 5 ⌫ ±")
        assertEquals("-12", calc.display)
        assertEquals("0", calc.keys("⌫ ⌫").display)
        assertEquals("-7", calc.keys("± 7").display)
        calc.keys("+ 3 C")
        assertEquals("0" to "", calc.display to calc.pending)
        assertEquals("-5", calc.keys("5 = ±").display)
        // 10 ÷ 3 gives a repeating result; negating it and multiplying by 3 must come back to
        // exactly -10.
        assertEquals("-10", calc.keys("C 1 0 ÷ 3 = ± × 3 =").display)
    }

    @Test
    fun divisionByZeroShowsAnErrorUntilTheNextKey() {
        // Division by zero is only caught at finish, which returns null, shows the message and
        // writes no tape line; the next digit clears the error.
        val calc = Calculator().keys("1 + 1 ÷ 0")
        assertNull(calc.finish())
        assertEquals("Can't divide by zero", calc.display)
        assertEquals(emptyList<Calculator.TapeLine>(), calc.tape)
        assertEquals("4", calc.keys("4").display)
        assertNull(calc.error)
    }
}
