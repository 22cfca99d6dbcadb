package ae.aldelor.core

/** The languages offered for translation. */
object Translate {
    /** Let the service find the source language. */
    val detect = TranslationLanguage("auto", "Detect language", "")

    /** Every offered language, [detect] first. */
    val languages: List<TranslationLanguage> = listOf(
        detect,
        TranslationLanguage("en", "English", "English"),
        TranslationLanguage("ar", "Arabic", "العربية", rightToLeft = true),
        TranslationLanguage("fr", "French", "Français"),
        TranslationLanguage("de", "German", "Deutsch"),
        TranslationLanguage("es", "Spanish", "Español"),
        TranslationLanguage("it", "Italian", "Italiano"),
        TranslationLanguage("pt", "Portuguese", "Português"),
        TranslationLanguage("ru", "Russian", "Русский"),
        TranslationLanguage("tr", "Turkish", "Türkçe"),
        TranslationLanguage("fa", "Persian", "فارسی", rightToLeft = true),
        TranslationLanguage("ur", "Urdu", "اردو", rightToLeft = true),
        TranslationLanguage("he", "Hebrew", "עברית", rightToLeft = true),
        TranslationLanguage("hi", "Hindi", "हिन्दी"),
        TranslationLanguage("bn", "Bengali", "বাংলা"),
        TranslationLanguage("ml", "Malayalam", "മലയാളം"),
        TranslationLanguage("tl", "Filipino", "Filipino"),
        TranslationLanguage("id", "Indonesian", "Bahasa Indonesia"),
        TranslationLanguage("zh-CN", "Chinese", "中文"),
        TranslationLanguage("ja", "Japanese", "日本語"),
        TranslationLanguage("ko", "Korean", "한국어"),
    )

    /** The language with [code], or null if none is offered. */
    fun language(code: String): TranslationLanguage? = languages.firstOrNull { it.code == code }
}
