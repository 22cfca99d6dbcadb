package ae.aldelor.ui

import ae.aldelor.core.Translate
import android.speech.tts.TextToSpeech
import java.util.Locale

/** Reads text aloud through [engine]; [started] tells whether the engine has started. */
class Speaker(private val engine: TextToSpeech, private val started: () -> Boolean) {
    /** True once the engine has started. */
    val available: Boolean
        get() = started()

    /** Speaks [text] in the language [languageCode]; for "detect" the engine keeps its language. */
    fun speak(text: String, languageCode: String) {
        if (languageCode != Translate.detect.code) engine.setLanguage(Locale.forLanguageTag(languageCode))
        engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "aldelor")
    }

    /** Releases the engine. */
    fun shutdown() = engine.shutdown()
}
