/*
 * Supplies the building blocks the screens compose: a vertically scrolling page with a tinted
 * header, a card with an optional title, number fields, single-choice chips, and a card that lists
 * result rows. Sizes come from Metrics, so tap targets stay at least 48 dp tall and spacing
 * matches across cards. ResultList ties these together with rememberFlash and the clipboard
 * helper. A row tap goes through CopyRowAction with a shared copied state, and Copy all goes
 * through CopyAllAction with the flash setter. The status line under the rows shows the flash
 * message first and otherwise the last copied value.
 */
package ae.aldelor.ui

import ae.aldelor.core.ResultRow
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

// The page kit that every screen is built from.

object Metrics {
    /** The smallest height or width of anything that takes a tap. */
    val touch = 48.dp
    /** Space between the parts of a card or a page. */
    val gap = 12.dp
}

/** A scrolling page with its header: the title in the screen's tint and a one-line purpose. */
@Composable
fun KhPage(title: String, subtitle: String, tint: Color, content: @Composable ColumnScope.() -> Unit) {
    // The whole page scrolls as one column, so a screen can stack any number of cards. The padding
    // comes after the scroll modifier, so it sits inside the scrolled content and moves with it.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(Metrics.gap),
    ) {
        // The title and subtitle get their own column, so the page's 12 dp gap separates the
        // header from the content but not the two header lines from each other.
        Column {
            Text(title, style = MaterialTheme.typography.headlineMedium, color = tint)
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        content()
    }
}

/** A card with an optional title in [tint]. */
@Composable
fun KhCard(
    title: String? = null,
    tint: Color = MaterialTheme.colorScheme.primary,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first and full width is always added after it, so every card
    // spans the page.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(Metrics.gap)) {
            // Without a title, the first content item starts right at the card's top padding.
            if (title != null) Text(title, style = MaterialTheme.typography.titleMedium, color = tint)
            content()
        }
    }
}

/** A message shown for a moment, and the function that shows one. */
@Composable
fun rememberFlash(): Pair<String?, (String) -> Unit> {
    // message is the text the caller shows; null means nothing is shown.
    var message by remember { mutableStateOf<String?>(null) }
    // shown counts calls to the setter and is the key of the effect below, so each call restarts
    // the timer even when the new text equals the old one.
    var shown by remember { mutableStateOf(0) }
    // A change of key cancels the running effect, so a message set during the 2.5 s wait gets its
    // own full 2.5 s. On first composition message is null, so the effect does nothing.
    LaunchedEffect(shown) {
        if (message != null) {
            delay(2500)
            message = null
        }
    }
    // The setter writes both states. The counter change restarts the effect, which then finds the
    // new message and clears it after the delay.
    return message to { text: String -> message = text; shown++ }
}

object Clip {
    /** Puts [text] on the clipboard. */
    fun text(context: Context, text: String) {
        // getSystemService may return null, so the cast is nullable, and a missing service leaves
        // the clipboard untouched without an error.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        clipboard?.setPrimaryClip(ClipData.newPlainText("AldeLor", text))
    }
}

/**
 * Result rows in a card, or [placeholder] when there are none. A tap on a row copies its value;
 * "Copy all" copies every row.
 */
@Composable
fun ResultList(rows: List<ResultRow>, tint: Color, placeholder: String? = null) {
    val context = LocalContext.current
    // copied lives here and is handed to every row's CopyRowAction; the status line reads it as
    // its fallback text.
    val copied = remember { mutableStateOf<String?>(null) }
    // Copy all reports through this short-lived flash, which takes precedence over the copied text
    // while it shows.
    val (flash, showFlash) = rememberFlash()
    KhCard(tint = tint) {
        // With no rows, only the placeholder shows, or an empty text when none was given. The
        // early return also leaves out the Copy all button.
        if (rows.isEmpty()) {
            Text(placeholder.orEmpty(), style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
            return@KhCard
        }
        // A divider goes before every row except the first, so n rows get n − 1 dividers.
        rows.forEachIndexed { index, row ->
            if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
            ResultLine(row, tint, Modifier.clickable(onClick = CopyRowAction(context, row, copied)))
        }
        Row(Modifier.fillMaxWidth()) {
            // The status text takes all the width the button doesn't need, which keeps the button
            // at the right. The text is empty when there is neither a flash nor a copied value.
            Text(
                flash ?: copied.value?.let { "Copied: $it" }.orEmpty(),
                modifier = Modifier.weight(1f).padding(top = 12.dp),
                style = MaterialTheme.typography.labelSmall,
                color = tint,
            )
            TextButton(onClick = CopyAllAction(context, rows, showFlash), modifier = Modifier.heightIn(min = Metrics.touch)) {
                Text("Copy all", color = tint)
            }
        }
    }
}

@Composable
private fun ResultLine(row: ResultRow, tint: Color, modifier: Modifier) {
    // HEADLINE rows get a large tinted value and DETAIL rows a smaller, plain one. Any other
    // weight gets body-large semibold in the normal text color.
    val headline = row.weight == ResultRow.Weight.HEADLINE
    val quiet = row.weight == ResultRow.Weight.DETAIL
    // The minimum height keeps each row a full tap target, even when it is a single line of text.
    Column(modifier.fillMaxWidth().heightIn(min = Metrics.touch).padding(vertical = 4.dp)) {
        Row {
            // The label takes all the width the value doesn't need, so the value stays
            // right-aligned at its natural width.
            Text(
                row.label,
                modifier = Modifier.weight(1f).padding(end = 12.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                row.value,
                style = when {
                    headline -> MaterialTheme.typography.titleLarge
                    quiet -> MaterialTheme.typography.bodyMedium
                    else -> MaterialTheme.typography.bodyLarge
                },
                fontWeight = if (quiet) FontWeight.Normal else FontWeight.SemiBold,
                color = if (headline) tint else MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.End,
            )
        }
        // The detail line appears under the label and value only when the row has one.
        if (row.detail != null) {
            Text(row.detail, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** A one-line field for a number, with an optional unit after it and a note under it. */
@Composable
fun NumberField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    suffix: String? = null,
    supportingText: String? = null,
) {
    // Every keystroke reaches the caller unchanged. The decimal keyboard only chooses the
    // on-screen keys and does not filter typed or pasted text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        textStyle = MaterialTheme.typography.titleMedium,
        label = { Text(label) },
        suffix = suffix?.let { { Text(it) } },
        supportingText = supportingText?.let { { Text(it) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}

/** A row of chips, one selected, that scrolls sideways when it doesn't fit. */
@Composable
fun <T> Pills(options: List<Pair<T, String>>, selected: T, tint: Color, onSelect: (T) -> Unit) {
    // The chips keep their natural width and scroll sideways instead of wrapping.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        for ((value, label) in options) {
            // Selection is by equality with selected, so if no option matches, no chip shows as
            // selected. A tap reports its value even when that chip is already selected.
            FilterChip(
                selected = value == selected,
                onClick = { onSelect(value) },
                label = { Text(label) },
                modifier = Modifier.heightIn(min = Metrics.touch),
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = tint,
                    selectedLabelColor = Color.White,
                ),
            )
        }
    }
}
