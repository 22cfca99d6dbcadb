package ae.aldelor.core

/** An ISO-8601 week: its week-numbering [year] and [week] number (1..53). */
data class IsoWeek(val year: Int, val week: Int)
