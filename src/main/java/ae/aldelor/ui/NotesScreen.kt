/*
 * Shows the saved notes from the store as cards, each with its change time and any table text
 * drawn as a grid, and swaps the list for an editor when a note is created or changed. The list is
 * read from the store inside remember keyed on a counter, so every save and delete bumps the
 * counter to force a fresh read. The editing state picks the view: null shows the list, and a note
 * whose id is 0 counts as new, so saving it adds rather than updates. Each card splits its note's
 * text into text and table blocks, and each table can be copied.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.Note
import ae.aldelor.core.NoteBlock
import ae.aldelor.core.NoteTable
import ae.aldelor.core.Num
import ae.aldelor.core.Store
import ae.aldelor.core.TimeMath
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.Instant

/** The Notes screen: saved notes, last changed first, with any pasted table text shown as a table. */
@Composable
fun NotesScreen(store: Store, settings: AppSettings) {
    val tint = Screen.NOTES.tint
    var reloadToken by remember { mutableIntStateOf(0) }
    // Reading the store inside remember keeps the list fixed across recompositions; only a change
    // of reloadToken reads it again.
    val notes = remember(reloadToken) { store.notes() }
    // null: the list; a note with id 0: a new note; else the note being changed.
    var editing by remember { mutableStateOf<Note?>(null) }

    KhPage(Screen.NOTES.title, Screen.NOTES.subtitle, tint) {
        val open = editing
        // While a note is open, only the editor is drawn; the return leaves out the summary card
        // and the list.
        if (open != null) {
            NoteEditor(open, tint, onCancel = { editing = null }) { title, text ->
                if (open.id == 0L) store.addNote(title, text) else store.updateNote(open.id, title, text)
                editing = null
                // Without this bump, the list would still show what was read before the save.
                reloadToken++
            }
            return@KhPage
        }
        KhCard(tint = tint) {
            // Exactly one note reads in the singular. Every other count, zero included, is
            // formatted with Num.int and takes the plural.
            Text(
                if (notes.size == 1) "1 note" else "${Num.int(notes.size)} notes",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Button(
                onClick = { editing = Note(0, "", "", 0, 0) },
                colors = ButtonDefaults.buttonColors(containerColor = tint),
                modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch),
            ) { Text("New note") }
            Text(
                "Paste rows from a spreadsheet, or comma- or pipe-separated lines, and they show as a table.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        for (note in notes) {
            // Keying by id ties each card's remembered blocks and flash to its own note, so they
            // don't shift to another note when the list reorders or a note is deleted.
            key(note.id) {
                NoteCard(
                    note, stamp(note.changedAt, settings), tint,
                    onEdit = { editing = note },
                    onDelete = { store.deleteNote(note.id); reloadToken++ },
                )
            }
        }
    }
}

@Composable
private fun NoteEditor(note: Note, tint: Color, onCancel: () -> Unit, onSave: (String, String) -> Unit) {
    // The fields take their start values from the note once. Edits stay local until Save hands
    // them to the caller, and Cancel drops them.
    var title by remember { mutableStateOf(note.title) }
    var text by remember { mutableStateOf(note.text) }
    KhCard(title = if (note.id == 0L) "New note" else "Edit note", tint = tint) {
        OutlinedTextField(
            value = title,
            onValueChange = { title = it },
            label = { Text("Title") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            label = { Text("Text") },
            minLines = 4,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Save is enabled only when the title or the text has a non-blank character, so this
            // never produces an empty title. For example, a blank title with the text "\n
            // Q1\tsales\nmore" saves the title "Q1 sales". A non-blank title is saved trimmed, and
            // the text is saved as typed.
            Button(
                // A blank title takes the text's first line.
                onClick = {
                    val firstLine = text.lineSequence().firstOrNull { it.isNotBlank() }.orEmpty()
                    onSave(title.trim().ifEmpty { firstLine.replace('\t', ' ').trim() }, text)
                },
                enabled = title.isNotBlank() || text.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = tint),
                modifier = Modifier.heightIn(min = Metrics.touch),
            ) { Text("Save") }
            TextButton(onClick = onCancel, modifier = Modifier.heightIn(min = Metrics.touch)) {
                Text("Cancel", color = tint)
            }
        }
    }
}

@Composable
private fun NoteCard(note: Note, stamp: String, tint: Color, onEdit: () -> Unit, onDelete: () -> Unit) {
    val context = LocalContext.current
    val (flash, showFlash) = rememberFlash()
    // Parsing runs again only when the note's text changes, not on every recomposition.
    val blocks = remember(note.text) { NoteTable.blocks(note.text) }
    KhCard(tint = tint) {
        Column {
            Text(note.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(
                "Changed $stamp",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Blocks are drawn in the order NoteTable returns them: text as a paragraph, and each
        // table as a grid with its own copy button.
        for (block in blocks) when (block) {
            is NoteBlock.Text -> Text(block.text, style = MaterialTheme.typography.bodyMedium)
            is NoteBlock.Table -> {
                NoteTableGrid(block.rows, tint)
                TextButton(
                    onClick = { Clip.text(context, block.tsv); showFlash("Table copied") },
                    modifier = Modifier.heightIn(min = Metrics.touch),
                ) { Text("Copy table", color = tint) }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onEdit, modifier = Modifier.heightIn(min = Metrics.touch)) {
                Text("Edit", color = tint)
            }
            TextButton(
                onClick = onDelete,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                modifier = Modifier.heightIn(min = Metrics.touch),
            ) { Text("Delete") }
        }
        // The confirmation sits below the Edit and Delete buttons and clears itself after the
        // flash delay.
        if (flash != null) Text(flash, style = MaterialTheme.typography.labelSmall, color = tint)
    }
}

/** Column by column, so each column is as wide as its widest cell; the first row is the header. */
@Composable
private fun NoteTableGrid(rows: List<List<String>>, tint: Color) {
    // The same faint outline color draws the outer frame and each cell's edges.
    val line = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
    // Wide tables scroll sideways inside the card instead of squeezing their columns; the test tag
    // lets UI tests find the grid.
    Row(Modifier.horizontalScroll(rememberScrollState()).border(1.dp, line).testTag("noteTable")) {
        // The header row's cell count sets how many columns are drawn, and every row is read at
        // those positions.
        for (column in rows.first().indices) {
            // IntrinsicSize.Max makes the column as wide as its widest cell. fillMaxWidth on each
            // cell then stretches the narrower cells to that width, so the borders line up across
            // rows.
            Column(Modifier.width(IntrinsicSize.Max)) {
                // Row 0 is the header, bold on a light wash of the tint; later rows are plain on a
                // transparent background.
                rows.forEachIndexed { index, row ->
                    Text(
                        row[column],
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = if (index == 0) FontWeight.SemiBold else FontWeight.Normal,
                        modifier = Modifier.fillMaxWidth()
                            .background(if (index == 0) tint.copy(alpha = 0.12f) else Color.Transparent)
                            .border(0.5.dp, line)
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                    )
                }
            }
        }
    }
}

private fun stamp(millis: Long, settings: AppSettings): String {
    // The stored epoch milliseconds become a date-time in the zone chosen in the settings.
    val moment = CalendarKit.dateTimeIn(Instant.ofEpochMilli(millis), settings.zone)
    // Joins the full date and the clock time with a middle dot; the time is in 12- or 24-hour form
    // as the settings say.
    return "${CalendarKit.fullDate(moment)} · ${TimeMath.format(moment.toLocalTime(), settings.use24Hour)}"
}
