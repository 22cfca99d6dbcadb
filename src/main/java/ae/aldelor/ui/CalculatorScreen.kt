/*
 * Draws a calculator keypad and display over a Calculator and sends each key press to it. Keys are
 * rows of Key objects whose press lambdas run with the Calculator as receiver. The screen's press
 * helper runs one and bumps a tick counter, and every shown value is read again from the
 * Calculator when tick changes. The equals key asks the Calculator to finish, and when that gives
 * a sum it writes the sum to the Store's history before bumping tick. The tape card lists finished
 * lines and copies them to the clipboard.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator
import ae.aldelor.core.Calculator.Op
import ae.aldelor.core.Store
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** A key: its label, whether it is drawn in the tint, and what it does. */
private class Key(val label: String, val strong: Boolean, val press: Calculator.() -> Unit)

/**
 * Inside the lambda, digit(d) resolves to the Calculator member through the receiver, not to this
 * helper, so the call does not recurse; digit keys are drawn untinted.
 */
private fun digit(d: Int) = Key("$d", false) { digit(d) }
private fun op(op: Op) = Key(op.symbol, true) { operator(op) }

/**
 * Four rows of four keys; the bottom row of 0, point and equals is laid out in the screen, because
 * 0 spans two columns and equals must also write history.
 */
private val KEYS = listOf(
    listOf(Key("C", true) { clear() }, Key("⌫", true) { backspace() }, Key("±", true) { sign() }, op(Op.DIVIDE)),
    listOf(digit(7), digit(8), digit(9), op(Op.MULTIPLY)),
    listOf(digit(4), digit(5), digit(6), op(Op.SUBTRACT)),
    listOf(digit(1), digit(2), digit(3), op(Op.ADD)),
)

/** The keypad and display; each finished sum goes on the tape and into history as "calculator". */
@Composable
fun CalculatorScreen(store: Store) {
    val tint = Screen.CALCULATOR.tint
    val context = LocalContext.current
    // One Calculator is kept across recompositions by remember.
    val calc = remember { Calculator() }
    // Calculator is plain Kotlin, so every key bumps tick and what is shown is read again.
    var tick by remember { mutableIntStateOf(0) }
    // Each snapshot is keyed on tick, so it is worked out again only after a key bumps tick;
    // without the bump the display would keep its old text.
    val display = remember(tick) { calc.display }
    val pending = remember(tick) { calc.pending }
    val failed = remember(tick) { calc.error != null }
    val tape = remember(tick) { calc.tape.map { it.text } }
    val (flash, showFlash) = rememberFlash()
    // Runs the key's lambda with calc as receiver, then bumps tick so the snapshots above refresh.
    val press: (Calculator.() -> Unit) -> Unit = { key -> calc.key(); tick++ }
    // finish gives null when there is nothing to record, and then only the display refreshes;
    // otherwise the sum, result and text go into history.
    val equals: () -> Unit = {
        calc.finish()?.let { store.addHistory("calculator", it.sum, it.result, it.text) }
        tick++
    }

    KhPage(Screen.CALCULATOR.title, Screen.CALCULATOR.subtitle, tint) {
        KhCard(tint = tint) {
            Text(
                pending,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.End,
            )
            Text(
                display,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.displaySmall,
                color = if (failed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.End,
            )
        }
        KhCard(tint = tint) {
            for (row in KEYS) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (key in row) {
                        // Equal weights let the four keys share the row width evenly.
                        KeyButton(key.label, key.strong, tint, Modifier.weight(1f)) { press(key.press) }
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Weight 2 against 1 and 1 gives 0 half the row, the width of two keys.
                KeyButton("0", false, tint, Modifier.weight(2f)) { press { digit(0) } }
                KeyButton(".", false, tint, Modifier.weight(1f)) { press { point() } }
                // Equals does not go through press, because it bumps tick itself after recording.
                KeyButton("=", true, tint, Modifier.weight(1f), onClick = equals)
            }
        }
        KhCard(title = "Tape", tint = tint) {
            if (tape.isEmpty()) {
                Text(
                    "Finished sums appear here.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            for (line in tape) {
                Text(line, style = MaterialTheme.typography.bodyLarge, fontFamily = FontFamily.Monospace)
            }
            // The flash text takes the free width, which pushes the copy button to the row's end;
            // an empty string keeps that layout while no flash shows.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    flash.orEmpty(),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall,
                    color = tint,
                )
                // Tape lines are joined with newlines for the clipboard, and the button stays
                // disabled while the tape is empty.
                TextButton(
                    onClick = { Clip.text(context, tape.joinToString("\n")); showFlash("Tape copied") },
                    enabled = tape.isNotEmpty(),
                    colors = ButtonDefaults.textButtonColors(contentColor = tint),
                    modifier = Modifier.heightIn(min = Metrics.touch),
                ) { Text("Copy tape") }
            }
        }
    }
}

/**
 * Strong keys are filled with the tint and white text, and the others are tonal buttons; both drop
 * content padding so labels fit narrow keys, and both keep at least the touch height.
 */
@Composable
private fun KeyButton(label: String, strong: Boolean, tint: Color, modifier: Modifier, onClick: () -> Unit) {
    val sized = modifier.heightIn(min = Metrics.touch)
    val padding = PaddingValues(0.dp)
    if (strong) {
        Button(
            onClick = onClick,
            modifier = sized,
            contentPadding = padding,
            colors = ButtonDefaults.buttonColors(containerColor = tint, contentColor = Color.White),
        ) { Text(label, style = MaterialTheme.typography.titleLarge) }
    } else {
        FilledTonalButton(onClick = onClick, modifier = sized, contentPadding = padding) {
            Text(label, style = MaterialTheme.typography.titleLarge)
        }
    }
}
