package ae.aldelor.ui

import ae.aldelor.core.DateMath
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Units panel: one stepper per unit, two to a row; a lone unit on a row gets a
 * spacer so it keeps the same width as the rest. Reset clears every amount and
 * is only enabled once there is at least one term.
 *
 * `Modifier.heightIn(min = Metrics.touch)` sets a minimum height, not a fixed one.
 */
@Composable
internal fun ColumnScope.ShiftScreenUnitsContent(
    terms: List<DateMath.Term>,
    settings: AppSettings,
    amounts: SnapshotStateMap<DateMath.Unit, Int>,
    tint: Color,
) {
    // chunked(2) pairs the units in declaration order, so an odd unit count leaves a final row
    // holding one unit.
    for (row in DateMath.Unit.entries.chunked(2)) {
        Row(horizontalArrangement = Arrangement.spacedBy(Metrics.gap), verticalAlignment = Alignment.Top) {
            // Units with no entry in amounts show as 0. remember(unit) keeps one callback per unit
            // across recompositions instead of a new lambda each time.
            row.forEach { unit ->
                ShiftUnitStepper(
                    unit = unit,
                    amount = amounts[unit] ?: 0,
                    tint = tint,
                    modifier = Modifier.weight(1f),
                    onAmountChange = remember(unit) { { value: Int -> amounts[unit] = value } },
                )
            }
            // Taking the empty half with the same weight keeps a lone stepper at half the row
            // width, matching the paired ones.
            if (row.size == 1) Spacer(Modifier.weight(1f))
        }
    }
    // Clearing removes every entry, so each stepper falls back to 0. The enabled state follows
    // terms, not amounts.
    OutlinedButton(
        onClick = remember { { amounts.clear() } },
        enabled = terms.isNotEmpty(),
        modifier = Modifier.heightIn(min = Metrics.touch),
    ) { Text("Reset", style = MaterialTheme.typography.titleMedium) }
    Text(
        "Years and months land before the smaller units, and a day that does not exist in the " +
            "target month is pulled back to the month end rather than rolling into the next one. " +
            "Workdays skip your weekend (${settings.weekendRule.summary}) and any saved holidays.",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
