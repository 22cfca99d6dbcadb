/*
 * Holds the converter's Compose state in one object. Mode is restored from the store by enum name,
 * falling back to UNITS, and both amounts start as the text "1". A kind's from/to unit ids enter
 * pairs only once changed; lookups fall back to DEFAULT_PAIRS and then to the kind's first unit.
 */
package ae.aldelor.ui

import ae.aldelor.core.Store
import ae.aldelor.core.UnitDef
import ae.aldelor.core.UnitKind
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The converter's two tools. */
enum class ConverterMode(val label: String) {
    UNITS("Units"),
    CURRENCY("Currency"),
}

/**
 * What the converter shows, as Compose state: the mode, kind and currency pair restored from
 * [store], the amounts, and a from/to unit per kind starting at [DEFAULT_PAIRS].
 */
class ConverterFields(store: Store) {
    var mode by mutableStateOf(
        ConverterMode.entries.firstOrNull { it.name == store.setting("converter.mode") } ?: ConverterMode.UNITS,
    )
    var kind by mutableStateOf(unitKind(store.setting("converter.kind")))
    var amount by mutableStateOf("1")
    var money by mutableStateOf("1")
    var payFrom by mutableStateOf(currencyOr(store.setting("converter.payFrom"), "USD"))
    var payTo by mutableStateOf(currencyOr(store.setting("converter.payTo"), "AED"))

    private val pairs = mutableStateMapOf<UnitKind, Pair<String, String>>()

    private fun pair(kind: UnitKind) = pairs[kind] ?: DEFAULT_PAIRS.getValue(kind)

    /**
     * An id the kind does not list resolves to its first unit.
     */
    private fun unit(kind: UnitKind, id: String): UnitDef = kind.units.firstOrNull { it.id == id } ?: kind.units.first()

    fun fromUnit(kind: UnitKind): UnitDef = unit(kind, pair(kind).first)

    fun toUnit(kind: UnitKind): UnitDef = unit(kind, pair(kind).second)

    fun setFrom(kind: UnitKind, id: String) {
        // Replaces only the from side and keeps the current to id, so the first change also copies
        // the default to id into pairs.
        pairs[kind] = id to pair(kind).second
    }

    fun setTo(kind: UnitKind, id: String) {
        pairs[kind] = pair(kind).first to id
    }
}
