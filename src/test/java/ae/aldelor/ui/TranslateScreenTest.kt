/*
 * Checks the translate screen against a local server, with both service URLs pointed at it through
 * system properties named by TranslationService constants. Each test composes the screen with a
 * chosen source language, types the text, presses Translate and waits for the expected output.
 * Pointing a service at the /off path is expected to make it fail, which exercises the fallback to
 * the second service and the Not translated message. After each test the properties are cleared
 * and the server stopped, so nothing carries into the next.
 */
package ae.aldelor.ui

import ae.aldelor.core.Store
import ae.aldelor.core.TranslationService
import android.content.ClipboardManager
import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.TranslateServer
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(AndroidJUnit4::class)
class TranslateScreenTest {
    @get:Rule val compose = createComposeRule()
    /**
     * It starts when the class is constructed, so each test instance gets its own server on a free
     * port.
     */
    private val server = TranslateServer.start(0)
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Runs before each test, so by default both services reach the working server.
     */
    @Before fun pointAtStub() = point(server.base(), server.base())

    @After fun stop() {
        // The properties are global to the JVM, so leaving them set would redirect later tests.
        System.clearProperty(TranslationService.GOOGLE)
        System.clearProperty(TranslationService.MYMEMORY)
        server.stop()
    }

    private fun point(google: String, myMemory: String) {
        System.setProperty(TranslationService.GOOGLE, google)
        System.setProperty(TranslationService.MYMEMORY, myMemory)
    }

    private fun translate(text: String, expect: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        // hasClickAction keeps the button apart from other text reading Translate.
        compose.onNode(hasText("Translate") and hasClickAction()).performScrollTo().performClick()
        // Translation finishes asynchronously, so the helper polls for up to five seconds until
        // the expected text appears.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(expect).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun open(from: String = "auto") {
        val store = Store(context)
        // Written before composing, so the screen starts with this source language.
        store.setSetting("translateFrom", from)
        compose.setContent { AldeLorTheme { TranslateScreen(store) } }
    }

    @Test
    fun translatedTextShowsAndCopies() {
        open()
        translate("Hello, my friend!", "مرحبا, لي صديق!")
        compose.onNodeWithText("Copy").performScrollTo().performClick()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("مرحبا, لي صديق!", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun secondServiceAnswersWhenFirstFailsAndNeitherGivesNotTranslated() {
        // The first service fails and the second answers.
        point("${server.base()}/off", server.base())
        open()
        translate("good morning", "جيد صباح")
        // With both services failing, the screen is expected to show Not translated.
        point("${server.base()}/off", "${server.base()}/off")
        translate("good evening", "Not translated")
    }

    @Test
    fun swapPutsTheTranslationIntoTheInput() {
        open(from = "en")
        translate("peace today", "سلام اليوم")
        compose.onNodeWithContentDescription("Swap languages").performScrollTo().performClick()
        // After the swap, the input field holds the earlier translation and is found by that text.
        compose.onNode(hasSetTextAction() and hasText("سلام اليوم")).assertExists()
        translate("سلام اليوم", "peace today")
    }

    @Test
    fun listenSpeaksTheInputAndTheTranslation() {
        open(from = "en")
        // Composing the screen created a TextToSpeech instance, and the Robolectric shadow exposes
        // the most recent one.
        val engine = ShadowTextToSpeech.getLastTextToSpeechInstance()
        val shadow = Shadow.extract<ShadowTextToSpeech>(engine)
        // Reporting SUCCESS to the screen's init listener on the UI thread lets the screen treat
        // speech as ready.
        compose.runOnIdle { shadow.onInitListener.onInit(TextToSpeech.SUCCESS) }
        translate("big house", "كبير بيت")
        compose.onNodeWithContentDescription("Listen").performScrollTo().performClick()
        // The control described as Listen speaks the input in English.
        assertEquals("big house" to Locale.ENGLISH, shadow.lastSpokenText to shadow.currentLanguage)
        compose.onNodeWithText("Listen").performScrollTo().performClick()
        // The button labelled Listen speaks the translation, with the Arabic locale.
        assertEquals("كبير بيت" to Locale("ar"), shadow.lastSpokenText to shadow.currentLanguage)
    }
}
