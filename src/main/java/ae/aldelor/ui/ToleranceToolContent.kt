/*
 * Builds the content lambda for the tolerance tool. It holds no state of its own and reads and
 * writes expected, measured, useTolerance and toleranceLimit on the PercentFields it is given.
 * Each callback is remembered keyed on fields, so the same PercentFields reuses its callbacks and
 * a new one gets fresh ones. Switching the check off only hides the limit field and leaves
 * toleranceLimit as it was.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Whether a measurement is off — within a size the user sets. */
internal fun ToleranceToolContent(fields: PercentFields): @Composable ColumnScope.() -> Unit =
    {
            NumberField(
                "Expected value",
                fields.expected,
                remember(fields) { { value: String -> fields.expected = value } },
            )
            NumberField(
                "Measured value",
                fields.measured,
                remember(fields) { { value: String -> fields.measured = value } },
            )
            SwapButton(
                "Swap expected and measured",
                remember(fields) {
                    {
                        // The old expected value goes into a local first, because after the next
                        // line fields.expected already holds the measured value. Without the
                        // local, both fields would end up equal.
                        val expected = fields.expected
                        fields.expected = fields.measured
                        // Completes the swap: with expected "10" and measured "12", the fields
                        // become expected "12" and measured "10".
                        fields.measured = expected
                    }
                },
            )

            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = Metrics.touch),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the label all the width the Switch does not use, which pushes
                // the Switch to the row's end.
                Text(
                    "Check against a tolerance",
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyLarge,
                )
                // Toggling writes useTolerance straight to fields, and that value decides whether
                // the limit field below is shown.
                Switch(
                    fields.useTolerance,
                    remember(fields) { { checked: Boolean -> fields.useTolerance = checked } },
                )
            }

            // The limit field only shows while the tolerance check is switched on.
            if (fields.useTolerance) {
                // The limit is entered as a percent, as its suffix and supporting text show, and
                // is stored as the raw string in toleranceLimit.
                NumberField(
                    "Tolerance",
                    fields.toleranceLimit,
                    remember(fields) { { value: String -> fields.toleranceLimit = value } },
                    suffix = "%",
                    supportingText = "Passes when the percent error is within \u00b1 this",
                )
            }
        }
