package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.DateOptions
import ae.aldelor.core.Holiday
import ae.aldelor.core.Store
import ae.aldelor.core.WeekendRule
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.LocalDate
import java.time.ZoneId

/**
 * The settings that nearly every screen reads, kept in [Store] and held as Compose state so that
 * a change recomposes whatever shows it.
 */
class AppSettings(private val store: Store) {
    private var presetState by mutableStateOf(store.setting("weekend") ?: WeekendRule.presets.first().id)
    private var zoneState by mutableStateOf(store.setting("timezone") ?: ZoneId.systemDefault().id)
    private var clockState by mutableStateOf(store.setting("clock24", false))
    private var holidayState by mutableStateOf(store.holidays())

    /** The id of a [WeekendRule.presets] entry. */
    var weekendPresetId: String
        get() = presetState
        set(value) { store.setSetting("weekend", value); presetState = value }

    val weekendRule: WeekendRule
        get() = (WeekendRule.preset(presetState) ?: WeekendRule.presets.first()).rule

    var zoneId: String
        get() = zoneState
        set(value) { store.setSetting("timezone", value); zoneState = value }

    /** The home zone; the device's when the saved id can't be read. */
    val zone: ZoneId
        get() = runCatching { ZoneId.of(zoneState) }.getOrElse { ZoneId.systemDefault() }

    var use24Hour: Boolean
        get() = clockState
        set(value) { store.setSetting("clock24", value); clockState = value }

    val today: LocalDate get() = CalendarKit.today(zone)

    /** Saved holidays in date order. */
    val holidays: List<Holiday> get() = holidayState

    /** Saves a holiday on [date]; one already saved on that day is replaced. */
    fun addHoliday(date: LocalDate, name: String) {
        store.putHoliday(Holiday(CalendarKit.dayKey(date), name.trim()))
        holidayState = store.holidays()
    }

    fun removeHoliday(key: String) {
        store.removeHoliday(key)
        holidayState = store.holidays()
    }

    /** The weekend rule and holidays, with the date tools' own switches. */
    fun options(includeEnd: Boolean = false, excludeHolidays: Boolean = true): DateOptions =
        DateOptions(weekendRule, holidays, includeEnd, excludeHolidays)
}
