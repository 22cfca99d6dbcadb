package ae.aldelor.core

import java.time.LocalDate

/** A saved holiday: [key] is the day as CalendarKit.dayKey gives it. */
data class Holiday(val key: String, val name: String) {
    /** The day itself, or null when the key can't be read. */
    fun date(): LocalDate? = CalendarKit.dateFromDayKey(key)
}
