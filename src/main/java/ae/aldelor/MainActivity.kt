/*
 * Hosts the app's single activity, which draws edge to edge and renders the themed Compose tree.
 * AldeLorApp builds one Store and one AppSettings, restores the screen saved under the "module"
 * setting, and gives a navigator to KhScaffold. KhScaffold calls back with the current Screen, and
 * the callback saves that screen's name and shows its composable with the shared store or
 * settings.
 */
package ae.aldelor

import ae.aldelor.core.Store
import ae.aldelor.ui.AppSettings
import ae.aldelor.ui.CalculatorScreen
import ae.aldelor.ui.CalendarScreen
import ae.aldelor.ui.ConverterScreen
import ae.aldelor.ui.DurationScreen
import ae.aldelor.ui.FactsScreen
import ae.aldelor.ui.HistoryScreen
import ae.aldelor.ui.AldeLorTheme
import ae.aldelor.ui.KhScaffold
import ae.aldelor.ui.MoreScreen
import ae.aldelor.ui.NotesScreen
import ae.aldelor.ui.PercentScreen
import ae.aldelor.ui.Screen
import ae.aldelor.ui.SettingsScreen
import ae.aldelor.ui.ShiftScreen
import ae.aldelor.ui.TimeScreen
import ae.aldelor.ui.TranslateScreen
import ae.aldelor.ui.rememberNavigator
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            AldeLorTheme {
                AldeLorApp()
            }
        }
    }
}

@Composable
private fun AldeLorApp() {
    val ctx = LocalContext.current
    // remember keeps a single Store across recompositions, and AppSettings wraps that same
    // instance.
    val store = remember { Store(ctx) }
    val settings = remember { AppSettings(store) }
    // Restore the last opened module, falling back to the calculator.
    val restored = Screen.entries.firstOrNull { it.name == store.setting("module") }
    val nav = rememberNavigator(restored ?: Screen.CALCULATOR)

    KhScaffold(nav) { screen ->
        store.setSetting("module", screen.name)
        when (screen) {
            Screen.CALCULATOR -> CalculatorScreen(store)
            Screen.NOTES -> NotesScreen(store, settings)
            Screen.PERCENT -> PercentScreen(store)
            Screen.CALENDAR -> CalendarScreen(store, settings)
            // Opening a Screen picked here goes through the same navigator.
            Screen.MORE -> MoreScreen(onSelect = { nav.open(it) })
            Screen.CONVERTER -> ConverterScreen(store)
            Screen.TRANSLATE -> TranslateScreen(store)
            Screen.DURATION -> DurationScreen(settings)
            Screen.SHIFT -> ShiftScreen(settings)
            Screen.FACTS -> FactsScreen(settings)
            Screen.TIME -> TimeScreen(settings)
            Screen.HISTORY -> HistoryScreen(store)
            Screen.SETTINGS -> SettingsScreen(store, settings)
        }
    }
}
