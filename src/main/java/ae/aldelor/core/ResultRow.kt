package ae.aldelor.core

/**
 * One line of a result: a label, its value, and an optional note under it. [weight] sets how
 * loudly the row is shown.
 */
data class ResultRow(
    val label: String,
    val value: String,
    val detail: String? = null,
    val weight: Weight = Weight.NORMAL,
) {
    enum class Weight { HEADLINE, NORMAL, DETAIL }
}

/** The rows as plain text, one `label: value` line each, with the detail in brackets. */
fun plainText(rows: List<ResultRow>): String = rows.joinToString("\n") { row ->
    "${row.label}: ${row.value}" + (row.detail?.let { " ($it)" } ?: "")
}
