/*
 * Holds the app's navigation and frame. Navigator keeps the current screen as Compose state plus a
 * stack of earlier screens: open pushes, back pops, and canGoBack tells KhScaffold whether to take
 * the system back. KhScaffold draws the bottom bar from Screen.bottomBar and renders the current
 * screen through its content lambda. MoreScreen lists the screens behind More and passes a tap to
 * the caller's handler.
 */
package ae.aldelor.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The screen shown, and the screens opened before it, which the system back returns to. */
class Navigator(initial: Screen) {
    /**
     * Set only by open and back, which keeps the stack and the current screen in step.
     */
    var current by mutableStateOf(initial)
        private set
    /**
     * A snapshot state list, so reads of canGoBack during composition are recomposed when it
     * changes.
     */
    private val previous = mutableStateListOf<Screen>()

    val canGoBack: Boolean get() = previous.isNotEmpty()

    fun open(screen: Screen) {
        // Opening the screen already shown does nothing, so repeated taps on one tab never stack
        // duplicates.
        if (screen == current) return
        // Every other switch, bottom-bar tabs included, is pushed, so back retraces taps: opening
        // B then C from A, back gives B and back again gives A.
        previous.add(current)
        current = screen
    }

    fun back() {
        // With an empty stack the current screen stays as it is.
        if (previous.isNotEmpty()) current = previous.removeAt(previous.lastIndex)
    }
}

/**
 * remember has no keys, so initial is read only on the first composition.
 */
@Composable
fun rememberNavigator(initial: Screen): Navigator = remember { Navigator(initial) }

/** The app's frame: the current screen above the bottom bar, clear of the system bars. */
@Composable
fun KhScaffold(nav: Navigator, content: @Composable (Screen) -> Unit) {
    // Enabled only while there is history, so on the first screen the system back is left to its
    // default handling.
    BackHandler(enabled = nav.canGoBack) { nav.back() }
    Scaffold(
        bottomBar = {
            NavigationBar {
                for (screen in Screen.bottomBar) {
                    // More stays lit while one of the screens behind it is open.
                    val selected = screen == nav.current || (screen == Screen.MORE && !nav.current.inBottomBar)
                    NavigationBarItem(
                        selected = selected,
                        onClick = { nav.open(screen) },
                        icon = { Icon(screen.icon, contentDescription = null) },
                        label = { Text(screen.shortLabel) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = screen.tint,
                            selectedTextColor = screen.tint,
                            indicatorColor = screen.tint.copy(alpha = 0.16f),
                        ),
                    )
                }
            }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) { content(nav.current) }
    }
}

/** Every screen behind More, a row each; a tap opens it. */
@Composable
fun MoreScreen(onSelect: (Screen) -> Unit) {
    KhPage(title = Screen.MORE.title, subtitle = Screen.MORE.subtitle, tint = Screen.MORE.tint) {
        KhCard {
            // Dividers go between rows only, never above the first.
            Screen.moreList.forEachIndexed { index, screen ->
                if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Metrics.touch)
                        .clickable { onSelect(screen) }
                        .padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(Metrics.gap),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon has no description because the title beside it is read instead.
                    Icon(screen.icon, contentDescription = null, tint = screen.tint)
                    Column {
                        Text(screen.title, style = MaterialTheme.typography.bodyLarge)
                        Text(
                            screen.subtitle,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}
