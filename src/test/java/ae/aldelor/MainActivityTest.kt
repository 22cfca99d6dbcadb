/*
 * Drives MainActivity through its bottom bar and the More list, checking each screen by its
 * subtitle text, and checks that a recreated activity reopens the screen chosen before it. [bar]
 * clicks the selectable bar item carrying a screen's short label, and [shows] only needs one node
 * with the subtitle to exist.
 */
package ae.aldelor

import ae.aldelor.ui.Screen
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Matching on selectability as well as the short label keeps the click on the bar item rather
     * than on a plain text node with the same words.
     */
    private fun bar(screen: Screen) = compose.onNode(hasText(screen.shortLabel) and isSelectable()).performClick()

    private fun shows(screen: Screen) {
        // Takes the first match, since the subtitle may appear on more than one node; assertExists
        // then fails when there is none.
        compose.onAllNodesWithText(screen.subtitle).onFirst().assertExists()
    }

    @Test
    fun opensOnCalculatorAndReachesEveryScreen() {
        shows(Screen.CALCULATOR)
        for (screen in listOf(Screen.NOTES, Screen.PERCENT, Screen.CALENDAR, Screen.MORE)) {
            bar(screen)
            shows(screen)
        }
        // Each More entry is reached by reopening More from the bar, then scrolling its title into
        // view before clicking, since the list may run past the screen.
        for (screen in Screen.moreList) {
            bar(Screen.MORE)
            compose.onNodeWithText(screen.title).performScrollTo().performClick()
            shows(screen)
        }
        // The system back returns to the screen before: More, opened last from the bar.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        shows(Screen.MORE)
    }

    @Test
    fun aRestartOpensTheLastScreenAgain() {
        bar(Screen.PERCENT)
        shows(Screen.PERCENT)
        // recreate destroys and rebuilds the activity, so Percent showing afterwards means the
        // last screen was restored rather than the Calculator start screen.
        compose.activityRule.scenario.recreate()
        shows(Screen.PERCENT)
    }
}
