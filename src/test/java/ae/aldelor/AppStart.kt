package ae.aldelor

import ae.aldelor.core.RateService
import ae.aldelor.core.Store
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.RatesServer
import stubs.TranslateServer

/**
 * The app's start command (see README): MainActivity launched under Robolectric, this app's host
 * here, with the stubs/ servers started and the app pointed at them; prints what the screen shows.
 * Its name doesn't end in Test, so the test run leaves it out.
 */
@RunWith(AndroidJUnit4::class)
class AppStart {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val rates = RatesServer.start(0)
        val translate = TranslateServer.start(0)
        Store(compose.activity).setSetting(RateService.URL_KEY, "http://127.0.0.1:${rates.address.port}")
        System.setProperty("aldelor.translate.google", translate.base())
        System.setProperty("aldelor.translate.mymemory", translate.base())
        compose.waitForIdle()
        println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        rates.stop(0)
        translate.stop()
    }
}
