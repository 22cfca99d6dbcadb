/*
 * Checks TranslationService's fallback between two endpoints, pointed at the stub server by system
 * properties, by recording which paths the server is asked for.
 */
package ae.aldelor.core

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.TranslateServer

class TranslationServiceTest {
    /**
     * Port 0 takes any free port; JUnit makes a new instance per test, so each test gets its own
     * server, stopped in stop.
     */
    private val server = TranslateServer.start(0)

    /**
     * Clearing the properties keeps the overrides from leaking into other tests in the same JVM.
     */
    @After fun stop() {
        System.clearProperty(TranslationService.GOOGLE)
        System.clearProperty(TranslationService.MYMEMORY)
        server.stop()
    }

    private fun ask(google: String): TranslationResult {
        System.setProperty(TranslationService.GOOGLE, google)
        System.setProperty(TranslationService.MYMEMORY, server.base())
        // Requests are cleared before each call so only that call's paths are compared.
        server.requests.clear()
        return runBlocking { TranslationService().translate("bonjour mon ami", "auto", "en") }
    }

    @Test
    fun firstServiceWinsAndSecondIsAskedOnlyWhenItFails() {
        val found = TranslationResult.Translated("hello my friend", "fr")
        assertEquals(found, ask(server.base()))
        assertEquals(listOf("/translate_a/single"), server.requests.toList())
        // With the /off prefix the first service fails, so the second is asked at /get and its
        // answer, detected language included, must equal the first's.
        assertEquals(found, ask("${server.base()}/off"))
        assertEquals(listOf("/off/translate_a/single", "/get"), server.requests.toList())
    }
}
