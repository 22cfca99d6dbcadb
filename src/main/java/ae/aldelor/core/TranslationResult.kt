package ae.aldelor.core

/** What a translation request gave. */
sealed class TranslationResult {
    /** [text] translated; [language] is the code of the language it came from, as found for "detect". */
    data class Translated(val text: String, val language: String) : TranslationResult()

    /** No service answered. */
    data object Failed : TranslationResult()
}
