/*
 * Draws a rounded bar of equal-width segments for choosing one value, and defines the plus and
 * minus signs used in labels. The selected segment, found by equality with the selected value, is
 * filled with the tint and labelled in white. The others stay transparent over the bar's
 * surface-variant color.
 */
package ae.aldelor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/** Signs for labels, with the true minus sign rather than a hyphen. */
object Glyph {
    const val PLUS = "+"
    const val MINUS = "\u2212"
}

/** Equal-width segments, one selected, each a label paired with its value. */
@Composable
fun <T> KhSegmented(options: List<Pair<String, T>>, selected: T, onSelect: (T) -> Unit, tint: Color) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        for ((label, value) in options) {
            val on = value == selected
            // weight(1f) gives every segment the same width whatever its label. Clipping comes
            // before the background and the selectable modifier, so both the fill and the press
            // ripple get rounded corners. Role.Tab lets accessibility services announce the
            // segments as tabs.
            Box(
                Modifier.weight(1f).heightIn(min = Metrics.touch).clip(RoundedCornerShape(14.dp))
                    .background(if (on) tint else Color.Transparent)
                    .selectable(selected = on, role = Role.Tab, onClick = { onSelect(value) }),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label,
                    style = MaterialTheme.typography.labelLarge,
                    color = if (on) Color.White else MaterialTheme.colorScheme.onSurface,
                )
            }
        }
    }
}
