package ae.aldelor.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** Shapes shared by the screens. */
object KhShapes {
    /** A row or a text field inside a card. */
    val row = RoundedCornerShape(12.dp)
}
