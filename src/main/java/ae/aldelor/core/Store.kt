/*
 * Store keeps one SQLiteOpenHelper and offers typed reads and writes over five tables: settings,
 * holidays, notes, history and events. Every call reaches the database through the db getter,
 * which asks whichever helper is current, so reload can swap the helper and later calls use the
 * new connection. Reads run a raw query and copy cursor rows into lists or maps, closing the
 * cursor with use. Writes use insert, update and delete, with CONFLICT_REPLACE wherever a primary
 * key allows one row per key. compactDatabase and integrityCheck turn failures into a return value
 * instead of throwing.
 */
package ae.aldelor.core

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** One saved calculation, as the History screen lists it. [createdAt] is in epoch milliseconds. */
data class HistoryEntry(
    val id: Long,
    val module: String,
    val title: String,
    val summary: String,
    val detail: String,
    val createdAt: Long,
    val pinned: Boolean,
)

/** One note. Times are epoch milliseconds. */
data class Note(
    val id: Long,
    val title: String,
    val text: String,
    val createdAt: Long,
    val changedAt: Long,
)

/**
 * The app's one SQLite database, `aldelor.db`: settings as key and value, holidays, notes,
 * saved calculations and calendar events.
 */
class Store(private val context: Context) {
    private class Helper(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            // key is the primary key, so there is one row per setting and setSetting overwrites in
            // place.
            db.execSQL("CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS holidays (day TEXT PRIMARY KEY, name TEXT NOT NULL)")
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS notes (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "title TEXT NOT NULL, body TEXT NOT NULL, created INTEGER NOT NULL, changed INTEGER NOT NULL)"
            )
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS history (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "module TEXT NOT NULL, title TEXT NOT NULL, summary TEXT NOT NULL, detail TEXT NOT NULL, " +
                    "created INTEGER NOT NULL, pinned INTEGER NOT NULL DEFAULT 0)"
            )
            // day is the primary key, so a day holds at most one event.
            db.execSQL("CREATE TABLE IF NOT EXISTS events (day TEXT PRIMARY KEY, text TEXT NOT NULL)")
        }

        /**
         * Every statement in onCreate is CREATE TABLE IF NOT EXISTS, so an upgrade only adds
         * tables that are missing and leaves existing tables and their columns as they are.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = onCreate(db)
    }

    private var helper = Helper(context)
    /**
     * Evaluated on each access; SQLiteOpenHelper hands back its already open database until it is
     * closed, so repeated calls reuse one connection.
     */
    private val db: SQLiteDatabase get() = helper.writableDatabase

    /** Why the last [compactDatabase] failed, or null. */
    var lastError: String? = null
        private set

    // ---- Settings -----------------------------------------------------------------------

    fun setting(key: String): String? =
        db.rawQuery("SELECT value FROM settings WHERE key = ?", arrayOf(key)).use {
            // No row for the key gives null, which the overloads below and callers use to fall
            // back to a default.
            if (it.moveToFirst()) it.getString(0) else null
        }

    /**
     * toBooleanStrictOrNull accepts only "true" or "false" exactly; a stored "TRUE" or "yes" reads
     * as null and so returns default.
     */
    fun setting(key: String, default: Boolean): Boolean = setting(key)?.toBooleanStrictOrNull() ?: default

    fun setSetting(key: String, value: String) {
        // Writing the same key twice leaves a single row holding the later value.
        db.insertWithOnConflict(
            "settings", null,
            ContentValues().apply { put("key", key); put("value", value) },
            SQLiteDatabase.CONFLICT_REPLACE,
        )
    }

    fun setSetting(key: String, value: Boolean) = setSetting(key, value.toString())

    // ---- Holidays -----------------------------------------------------------------------

    /** Saved holidays in date order. */
    fun holidays(): List<Holiday> =
        db.rawQuery("SELECT day, name FROM holidays ORDER BY day", null).use {
            buildList { while (it.moveToNext()) add(Holiday(it.getString(0), it.getString(1))) }
        }

    /** Saves a holiday; one already on that day is replaced. */
    fun putHoliday(holiday: Holiday) {
        db.insertWithOnConflict(
            "holidays", null,
            ContentValues().apply { put("day", holiday.key); put("name", holiday.name) },
            SQLiteDatabase.CONFLICT_REPLACE,
        )
    }

    fun removeHoliday(key: String) {
        db.delete("holidays", "day = ?", arrayOf(key))
    }

    // ---- Notes --------------------------------------------------------------------------

    /** Every note, the last changed first. */
    fun notes(): List<Note> =
        db.rawQuery("SELECT id, title, body, created, changed FROM notes ORDER BY changed DESC, id DESC", null).use {
            buildList {
                // Notes changed in the same millisecond are ordered by id, so the later insert
                // comes first.
                while (it.moveToNext()) add(Note(it.getLong(0), it.getString(1), it.getString(2), it.getLong(3), it.getLong(4)))
            }
        }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 if the insert fails.
     */
    fun addNote(title: String, text: String, now: Long = System.currentTimeMillis()): Long =
        db.insert("notes", null, ContentValues().apply {
            put("title", title); put("body", text); put("created", now); put("changed", now)
        })

    /**
     * created is not written, so it keeps the first save time; an unknown id updates no row.
     */
    fun updateNote(id: Long, title: String, text: String, now: Long = System.currentTimeMillis()) {
        db.update("notes", ContentValues().apply {
            put("title", title); put("body", text); put("changed", now)
        }, "id = ?", arrayOf(id.toString()))
    }

    fun deleteNote(id: Long) {
        db.delete("notes", "id = ?", arrayOf(id.toString()))
    }

    fun noteCount(): Int = count("notes")

    // ---- History ------------------------------------------------------------------------

    /** Saves one finished calculation and returns its id. */
    fun addHistory(module: String, title: String, summary: String, detail: String, now: Long = System.currentTimeMillis()): Long =
        db.insert("history", null, ContentValues().apply {
            put("module", module); put("title", title); put("summary", summary); put("detail", detail)
            // New entries start unpinned; pinned is an integer because SQLite has no boolean type.
            put("created", now); put("pinned", 0)
        })

    /**
     * Saved calculations of [module] (all when null) whose title, summary or detail holds
     * [search]: pinned ones first, then the newest.
     */
    fun history(module: String?, search: String): List<HistoryEntry> {
        // where and args grow in step so each placeholder lines up with its argument in order.
        val where = mutableListOf<String>()
        val args = mutableListOf<String>()
        if (module != null) { where += "module = ?"; args += module }
        if (search.isNotBlank()) {
            where += "(title LIKE ? ESCAPE '\\' OR summary LIKE ? ESCAPE '\\' OR detail LIKE ? ESCAPE '\\')"
            // Backslashes are escaped first so the escapes added for % and _ are not doubled; with
            // ESCAPE '\' the user's own % and _ match literally. For example, " 50% " becomes
            // %50\%%.
            val pattern = "%" + search.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
            // One copy of the pattern for each of the three LIKE placeholders.
            repeat(3) { args += pattern }
        }
        // With no module and a blank search, no WHERE clause is added and every entry is returned;
        // conditions otherwise join with AND.
        val sql = "SELECT id, module, title, summary, detail, created, pinned FROM history" +
            (if (where.isEmpty()) "" else " WHERE " + where.joinToString(" AND ")) +
            " ORDER BY pinned DESC, created DESC, id DESC"
        return db.rawQuery(sql, args.toTypedArray()).use {
            buildList {
                while (it.moveToNext()) add(
                    HistoryEntry(
                        it.getLong(0), it.getString(1), it.getString(2), it.getString(3),
                        it.getString(4), it.getLong(5), it.getInt(6) != 0,
                    )
                )
            }
        }
    }

    fun historyCount(): Int = count("history")

    fun togglePin(entry: HistoryEntry) {
        // The new value comes from the pinned flag the caller holds, not from the row, so passing
        // an outdated entry writes the opposite of that stale value.
        db.update("history", ContentValues().apply { put("pinned", if (entry.pinned) 0 else 1) },
            "id = ?", arrayOf(entry.id.toString()))
    }

    fun delete(entry: HistoryEntry) {
        db.delete("history", "id = ?", arrayOf(entry.id.toString()))
    }

    fun clearHistory() {
        // A null where clause deletes every row; with AUTOINCREMENT, later ids keep rising past
        // the deleted ones.
        db.delete("history", null, null)
    }

    // ---- Calendar events ----------------------------------------------------------------

    /** Every event, by CalendarKit day key. */
    fun events(): Map<String, String> =
        db.rawQuery("SELECT day, text FROM events", null).use {
            // The query has no ORDER BY, so the map has no date order.
            buildMap { while (it.moveToNext()) put(it.getString(0), it.getString(1)) }
        }

    /** Sets the event of a day; a blank text removes it. */
    fun setEvent(dayKey: String, text: String) {
        // Blank text deletes the day's row; other text is trimmed and replaces any event already
        // on that day.
        if (text.isBlank()) db.delete("events", "day = ?", arrayOf(dayKey))
        else db.insertWithOnConflict("events", null,
            ContentValues().apply { put("day", dayKey); put("text", text.trim()) },
            SQLiteDatabase.CONFLICT_REPLACE)
    }

    // ---- Maintenance --------------------------------------------------------------------

    /** "ok" when SQLite's integrity check passes, else its first message. */
    fun integrityCheck(): String =
        runCatching {
            // SQLite answers a single row "ok" when the check passes; any exception is returned as
            // its message instead.
            db.rawQuery("PRAGMA integrity_check", null).use { if (it.moveToFirst()) it.getString(0) else "no answer" }
        }.getOrElse { it.message ?: it.toString() }

    /** Closes the database and opens it again from the file. */
    fun reload() {
        // The old helper is closed before the new one opens, and reading writableDatabase opens
        // the file now, so an open error surfaces here rather than on the next call.
        helper.close()
        helper = Helper(context)
        helper.writableDatabase
    }

    fun close() = helper.close()

    /** Rebuilds the file without its free pages; false with [lastError] set on failure. */
    fun compactDatabase(): Boolean =
        runCatching { db.execSQL("VACUUM") }.fold(
            onSuccess = { lastError = null; true },
            onFailure = { lastError = it.message ?: it.toString(); false },
        )

    /**
     * The table name is put straight into the SQL; it is only called with the literals notes and
     * history.
     */
    private fun count(table: String): Int =
        db.rawQuery("SELECT COUNT(*) FROM $table", null).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    companion object {
        const val NAME = "aldelor.db"
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade, which only creates missing tables.
         */
        const val VERSION = 3
    }
}
