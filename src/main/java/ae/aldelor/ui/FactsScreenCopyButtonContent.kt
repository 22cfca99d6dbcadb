/*
 * Draws the inside of the copy button as a row holding an icon, a 6 dp gap and a fixed "Copy"
 * label. Only the icon reacts to the flash: any non-null finderFlash text counts as visible, and
 * null restores the copy icon.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class FactsScreenCopyButtonContent(
    private val finderFlash: String?,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Shows a check mark while the "copied" flash is visible.
        Icon(
            if (finderFlash != null) Icons.Default.Check else Icons.Default.ContentCopy,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(6.dp))
        // The label never changes with the flash.
        Text("Copy")
    }
}
