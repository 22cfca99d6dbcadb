package ae.aldelor.core

import java.util.Locale
import kotlin.math.abs

/** Time arithmetic: shift lengths, timesheets and zone offsets. */
object TimeMath {
    /** A UTC offset as `+04:00` or `-03:30`. */
    fun signedOffset(totalSeconds: Int): String {
        val minutes = abs(totalSeconds) / 60
        return "%s%02d:%02d".format(Locale.ROOT, if (totalSeconds < 0) "-" else "+", minutes / 60, minutes % 60)
    }
}
