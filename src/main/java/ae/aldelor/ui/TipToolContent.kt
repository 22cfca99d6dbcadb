package ae.aldelor.ui

import ae.aldelor.core.PercentMath.SplitRounding
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.util.Locale

/** What a tip is worth, and which way the rounding goes. */
internal fun TipToolContent(fields: PercentFields): @Composable ColumnScope.() -> Unit =
    {
        NumberField("Bill amount", fields.bill, remember(fields) { { value: String -> fields.bill = value } })
        NumberField(
            "Tip",
            fields.tipRate,
            remember(fields) { { value: String -> fields.tipRate = value } },
            suffix = "%",
        )
        QuickPercents(
            listOf(5, 10, 12, 15, 20),
            remember(fields) { { percent: String -> fields.tipRate = percent } },
        )
        PeopleStepper(fields.people, remember(fields) { { count: Int -> fields.people = count } })
        Text(
            "Rounding".uppercase(Locale.ROOT),
            color = Tints.percent,
            style = MaterialTheme.typography.labelMedium,
        )
        Pills(
            SplitRounding.entries.map { it to it.label },
            selected = fields.rounding,
            tint = Tints.percent,
            onSelect = remember(fields) { { rounding: SplitRounding -> fields.rounding = rounding } },
        )
    }
