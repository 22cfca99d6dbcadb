package ae.aldelor.core

/** A part of a note: plain text, or table text read into rows of cells. */
sealed interface NoteBlock {
    data class Text(val text: String) : NoteBlock

    /** Rows of equal width; short rows are padded with empty cells. */
    data class Table(val rows: List<List<String>>) : NoteBlock {
        /** The table as tab-separated lines, as a spreadsheet takes a paste. */
        val tsv: String get() = rows.joinToString("\n") { it.joinToString("\t") }
    }
}

/**
 * Finds pasted table text in a note. A line is split by tabs if it has one, else by pipes
 * (outer pipes and `|---|` rule lines of a Markdown table are dropped), else by commas outside
 * double quotes (`""` inside quotes is one quote). Two or more lines in a row split by the same
 * mark, the widest into two or more cells, make a table; comma rows must all be as wide, since
 * prose has commas too. Every other line stays text.
 */
object NoteTable {
    private val rule = Regex("""\s*:?-+:?\s*""")

    fun blocks(text: String): List<NoteBlock> {
        val out = mutableListOf<NoteBlock>()
        val prose = mutableListOf<String>()
        fun flushProse() {
            val joined = prose.joinToString("\n").trim('\n', '\r')
            if (joined.isNotBlank()) out += NoteBlock.Text(joined)
            prose.clear()
        }
        val lines = text.split('\n').map { it.removeSuffix("\r") }
        var i = 0
        while (i < lines.size) {
            val mark = markOf(lines[i])
            var end = i + 1
            if (mark != null) while (end < lines.size && markOf(lines[end]) == mark) end++
            val table = mark?.let { table(lines.subList(i, end), it) }
            if (table != null) {
                flushProse()
                out += table
            } else {
                prose += lines.subList(i, end)
            }
            i = end
        }
        flushProse()
        return out
    }

    private fun markOf(line: String): Char? = when {
        '\t' in line -> '\t'
        '|' in line -> '|'
        csv(line).size > 1 -> ','
        else -> null
    }

    private fun table(lines: List<String>, mark: Char): NoteBlock.Table? {
        val rows = lines.map { cells(it, mark) }
            .filterNot { mark == '|' && it.all { cell -> rule.matches(cell) } }
        val width = rows.maxOfOrNull { it.size } ?: 0
        if (rows.size < 2 || width < 2) return null
        if (mark == ',' && rows.any { it.size != width }) return null
        return NoteBlock.Table(rows.map { it + List(width - it.size) { "" } })
    }

    private fun cells(line: String, mark: Char): List<String> = when (mark) {
        '\t' -> line.split('\t').map { it.trim() }
        '|' -> line.trim().removePrefix("|").removeSuffix("|").split('|').map { it.trim() }
        else -> csv(line)
    }

    private fun csv(line: String): List<String> {
        val cells = mutableListOf<String>()
        val cell = StringBuilder()
        var quoted = false
        var i = 0
        while (i < line.length) {
            val c = line[i]
            when {
                quoted && c == '"' && line.getOrNull(i + 1) == '"' -> { cell.append('"'); i++ }
                c == '"' && (quoted || cell.isBlank()) -> { quoted = !quoted; if (quoted) cell.clear() }
                !quoted && c == ',' -> { cells += cell.toString().trim(); cell.clear() }
                else -> cell.append(c)
            }
            i++
        }
        cells += cell.toString().trim()
        return cells
    }
}
