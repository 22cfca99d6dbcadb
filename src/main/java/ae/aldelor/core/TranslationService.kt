package ae.aldelor.core

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Translates through two keyless services: Google's translate endpoint first, MyMemory second.
 * Their base addresses are the system properties [GOOGLE] and [MYMEMORY], defaulting to the real hosts.
 */
class TranslationService {
    /** [text] from the language [from] ("auto" to detect it) into [to]; [TranslationResult.Failed] if neither answers. */
    suspend fun translate(text: String, from: String, to: String): TranslationResult = withContext(Dispatchers.IO) {
        runCatching { google(text, from, to) }.getOrNull()
            ?: runCatching { myMemory(text, from, to) }.getOrNull()
            ?: TranslationResult.Failed
    }

    private fun google(text: String, from: String, to: String): TranslationResult {
        val base = System.getProperty(GOOGLE, "https://translate.googleapis.com")
        val body = JSONArray(get("$base/translate_a/single?client=gtx&dt=t&sl=${enc(from)}&tl=${enc(to)}&q=${enc(text)}"))
        val segments = body.getJSONArray(0)
        val translated = (0 until segments.length()).joinToString("") { segments.getJSONArray(it).optString(0) }
        return TranslationResult.Translated(translated, if (from == "auto") body.getString(2) else from)
    }

    private fun myMemory(text: String, from: String, to: String): TranslationResult? {
        val base = System.getProperty(MYMEMORY, "https://api.mymemory.translated.net")
        val source = if (from == "auto") "Autodetect" else from
        val body = JSONObject(get("$base/get?q=${enc(text)}&langpair=${enc("$source|$to")}"))
        if (body.optInt("responseStatus") != 200) return null
        val data = body.getJSONObject("responseData")
        val found = data.optString("detectedLanguage").substringBefore('-')
        return TranslationResult.Translated(data.getString("translatedText"), if (from == "auto" && found.isNotEmpty()) found else from)
    }

    private fun get(address: String): String {
        val connection = URL(address).openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        try {
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    companion object {
        /** System property holding the base address of Google's translate endpoint. */
        const val GOOGLE = "aldelor.translate.google"
        /** System property holding the base address of MyMemory. */
        const val MYMEMORY = "aldelor.translate.mymemory"
    }
}
