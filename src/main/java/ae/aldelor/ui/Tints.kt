package ae.aldelor.ui

import androidx.compose.ui.graphics.Color

/** Accent colour for each tool, plus the up and down tints. */
object Tints {
    val calculator = Color(0xFFF29917)
    val notes = Color(0xFFC770DB)
    val calendar = Color(0xFFD94055)
    /**
     * This tint also serves as primary in both theme colour schemes.
     */
    val percent = Color(0xFF1F9E59)
    val duration = Color(0xFF2970F0)
    val shift = Color(0xFF5952E0)
    val facts = Color(0xFF0099A8)
    val time = Color(0xFF0F8CCC)
    val converter = Color(0xFF19A69E)
    val library = Color(0xFF6B7280)
    val up = Color(0xFF22AD5C)
    val down = Color(0xFFE64340)
}
