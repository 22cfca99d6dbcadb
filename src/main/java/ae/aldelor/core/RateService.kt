package ae.aldelor.core

import java.io.IOException
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** What [RateService.refresh] ended with. */
sealed class RateResult {
    data class Fetched(val table: RateTable) : RateResult()

    /** The fetch failed; [table] is the one saved before, and [message] says why it is not fresh. */
    data class Cached(val table: RateTable, val message: String) : RateResult()

    data class Failed(val message: String) : RateResult()
}

/**
 * Latest exchange rates from a keyless provider (the ExchangeRate-API open endpoint form:
 * `GET <address>/latest/<BASE>`), with the last table of each base kept in [Store] so the
 * converter works offline. The address is the setting [URL_KEY], or [DEFAULT_URL].
 */
class RateService(private val store: Store) {
    /** The last table fetched against [base], or null. */
    fun cached(base: String): RateTable? =
        store.setting(TABLE_KEY + base)?.let { runCatching { decode(it) }.getOrNull() }

    /** Fetches the rates against [base] off the main thread and keeps them. */
    suspend fun refresh(base: String): RateResult {
        val address = store.setting(URL_KEY) ?: DEFAULT_URL
        val fetched = runCatching { withContext(Dispatchers.IO) { fetch(address, base) } }
            .onFailure { if (it is CancellationException) throw it }
        fetched.getOrNull()?.let {
            store.setSetting(TABLE_KEY + base, encode(it))
            return RateResult.Fetched(it)
        }
        val why = fetched.exceptionOrNull()?.let { it.message ?: it.javaClass.simpleName }
        val saved = cached(base)
            ?: return RateResult.Failed("Could not reach the rates service ($why).")
        return RateResult.Cached(
            saved,
            "Could not reach the rates service ($why). Showing the rates saved ${saved.ageDescription}.",
        )
    }

    private fun fetch(address: String, base: String): RateTable {
        val url = URL("${address.trimEnd('/')}/latest/$base")
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP ${connection.responseCode}")
            }
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            if (json.optString("result") != "success") throw IOException(json.optString("error-type", "no rates"))
            return RateTable(
                base = json.optString("base_code", base),
                source = url.host,
                rates = readRates(json.getJSONObject("rates")),
                updatedAt = if (json.has("time_last_update_unix")) json.getLong("time_last_update_unix") else null,
                fetchedAt = System.currentTimeMillis(),
            )
        } finally {
            connection.disconnect()
        }
    }

    private fun readRates(rates: JSONObject): Map<String, BigDecimal> =
        rates.keys().asSequence().associateWith { BigDecimal(rates.getString(it)) }

    private fun encode(table: RateTable): String = JSONObject().apply {
        put("base", table.base)
        put("source", table.source)
        table.updatedAt?.let { put("updatedAt", it) }
        put("fetchedAt", table.fetchedAt)
        put("rates", JSONObject().apply { table.rates.forEach { (code, rate) -> put(code, rate.toPlainString()) } })
    }.toString()

    private fun decode(text: String): RateTable {
        val json = JSONObject(text)
        return RateTable(
            base = json.getString("base"),
            source = json.getString("source"),
            rates = readRates(json.getJSONObject("rates")),
            updatedAt = if (json.has("updatedAt")) json.getLong("updatedAt") else null,
            fetchedAt = json.getLong("fetchedAt"),
        )
    }

    companion object {
        /** The setting that holds the provider's address. */
        const val URL_KEY = "converter.ratesUrl"
        const val DEFAULT_URL = "https://open.er-api.com/v6"
        private const val TABLE_KEY = "converter.rates."
        private const val TIMEOUT_MILLIS = 15_000
    }
}
