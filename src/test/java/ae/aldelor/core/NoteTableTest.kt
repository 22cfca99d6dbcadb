/*
 * Checks how NoteTable.blocks splits note text into Text and Table blocks, reading tab, pipe,
 * comma and Markdown rows as tables.
 */
package ae.aldelor.core

import ae.aldelor.core.NoteBlock.Table
import ae.aldelor.core.NoteBlock.Text
import org.junit.Assert.assertEquals
import org.junit.Test

class NoteTableTest {
    @Test
    fun raggedTabAndPipeRowsArePaddedButRaggedCommaLinesStayText() {
        // A short tab row is padded with empty cells up to the widest row's count.
        assertEquals(
            listOf(Table(listOf(listOf("A", "B", "C"), listOf("1", "2", "")))),
            NoteTable.blocks("A\tB\tC\n1\t2"),
        )
        assertEquals(
            listOf(Table(listOf(listOf("a", "b"), listOf("c", "")))),
            NoteTable.blocks("a|b\nc|"),
        )
        // Comma lines whose cell counts differ are left as prose, unlike tab and pipe rows.
        val prose = "Hello, world\nFine, thanks, and you?"
        assertEquals(listOf(Text(prose)), NoteTable.blocks(prose))
    }

    @Test
    fun aSingleColumnOrASingleRowIsNoTable() {
        // One column or one row is not enough for a table, whatever the separator.
        for (text in listOf("Tea\nRice", "| Tea |\n| Rice |", "Tea\t2")) {
            assertEquals(listOf(Text(text)), NoteTable.blocks(text))
        }
    }

    @Test
    fun quotedCommasStayInTheirCell() {
        // Quoted cells keep their commas, and a doubled quote inside becomes one quote.
        val table = NoteTable.blocks("Name,City\n\"Smith, John\",\"Dubai \"\"Marina\"\"\"").single() as Table
        assertEquals(listOf(listOf("Name", "City"), listOf("Smith, John", "Dubai \"Marina\"")), table.rows)
        // tsv joins cells with tabs and rows with newlines.
        assertEquals("Name\tCity\nSmith, John\tDubai \"Marina\"", table.tsv)
    }

    @Test
    fun markdownTableBetweenTextLosesItsRuleRow() {
        // CRLF line ends are accepted, the rule row under the header is dropped and the blank line
        // does not become a block.
        assertEquals(
            listOf(Text("Shopping"), Table(listOf(listOf("Item", "Qty"), listOf("Tea", "2"))), Text("Done")),
            NoteTable.blocks("Shopping\r\n| Item | Qty |\r\n|---|---:|\r\n| Tea | 2 |\r\n\r\nDone"),
        )
    }
}
