package ae.aldelor.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The row label: the zone name plus ` · this device` when it is the device's own zone. */
internal fun ZoneChooserLabel(
    id: String,
    deviceZone: String,
): @Composable () -> Unit = {
    Text(settingsZoneLabel(id) + if (id == deviceZone) "  · this device" else "")
}
