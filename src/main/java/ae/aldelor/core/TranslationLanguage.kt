package ae.aldelor.core

/**
 * One language offered for translation.
 */
data class TranslationLanguage(
    val code: String,
    val name: String,
    /** The language written in its own script (empty if n/a). */
    val nativeName: String,
    val rightToLeft: Boolean = false,
) {
    /** `"English"` or `"English — العربية"`. */
    val label: String
        get() = if (nativeName.isEmpty() || nativeName == name) name else "$name — $nativeName"
}
