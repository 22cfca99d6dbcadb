/*
 * Runs a translation screen that remembers the chosen source and target languages in the store,
 * sends the typed text to a translation service on a coroutine, and shows either the returned text
 * or a failure card. All screen state lives in remembered Compose state, and every change to the
 * text or to either language clears the last result. A text-to-speech engine is created once per
 * composition and shut down when the screen leaves; both the input and the result can be read
 * aloud through it. LanguagePicker and direction supply the dropdowns and the right-to-left
 * handling.
 */
package ae.aldelor.ui

import ae.aldelor.core.Store
import ae.aldelor.core.Translate
import ae.aldelor.core.TranslationLanguage
import ae.aldelor.core.TranslationResult
import ae.aldelor.core.TranslationService
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Type in one language, read it back in another, with the words spoken aloud.
 *
 * **Voice lives on the phone; translation does not.** Text-to-speech is the
 * platform's own, whereas translating needs the network. The
 * [TranslationService] asks two keyless services and uses whichever answers;
 * "could not translate" is an honest failure.
 *
 * **The phone's voice can be missing.** A few devices ship without any speech
 * engine, so the screen mutes the speaker button rather than failing when it is
 * pressed — the translated text is still readable.
 */

@Composable
fun TranslateScreen(store: Store) {
    // The scope belongs to this composition, so a translation still running when the screen leaves
    // is cancelled with it.
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // The first value is the current message, or null, and is drawn at the bottom of the page; the
    // second sets it.
    val (flash, showFlash) = rememberFlash()

    // One service instance is kept for the life of the composition instead of being built again on
    // each recomposition.
    val service = remember { TranslationService() }
    // Restores the saved source language. With nothing saved, the code "auto" is looked up. If the
    // lookup finds nothing, which includes a saved code that is no longer listed, the source falls
    // back to Translate.detect.
    var from by remember { mutableStateOf(Translate.language(store.setting("translateFrom") ?: "auto") ?: Translate.detect) }
    // Same pattern for the target: the default code is "ar", and if that lookup fails the second
    // entry of Translate.languages is used.
    var to by remember { mutableStateOf(Translate.language(store.setting("translateTo") ?: "ar") ?: Translate.languages[1]) }
    var input by remember { mutableStateOf("") }
    var result by remember { mutableStateOf<TranslationResult?>(null) }
    var working by remember { mutableStateOf(false) }

    val speaker = rememberSpeaker()

    // Writes both codes every time, so the store always holds the pair shown on screen. Callers
    // pass the state after changing it.
    fun keep(from: TranslationLanguage, to: TranslationLanguage) {
        store.setSetting("translateFrom", from.code)
        store.setSetting("translateTo", to.code)
    }

    // Trims first, so surrounding spaces never reach the service. Sets working before launching,
    // which disables the button, then stores whatever result the service returns and clears
    // working. A Failed result also flashes a short message.
    fun translate() {
        val text = input.trim()
        if (text.isEmpty()) {
            showFlash("Type something to translate")
            return
        }
        working = true
        scope.launch {
            val translated = service.translate(text, from.code, to.code)
            result = translated
            working = false
            if (translated is TranslationResult.Failed) showFlash("Could not translate")
        }
    }

    KhPage("Translate", "Between languages, with the words read aloud", Tints.converter) {
        KhCard("Languages", Tints.converter) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Picking a source saves the pair and drops the old result, because that result
                // came from a different language. This list still contains Translate.detect.
                LanguagePicker(
                    current = from,
                    choices = Translate.languages,
                    modifier = Modifier.weight(1f),
                ) { from = it; keep(from, to); result = null }
                IconButton(onClick = {
                    // Swapping "detect" into the target is meaningless, so the swap is skipped then.
                    if (from != Translate.detect) {
                        val previous = from
                        from = to
                        to = previous
                        keep(from, to)
                        // The previous translation becomes the new input, since it is written in
                        // what is now the source language. With no successful result, the input is
                        // emptied.
                        input = (result as? TranslationResult.Translated)?.text.orEmpty()
                        result = null
                    }
                }) {
                    Icon(Icons.Filled.SwapHoriz, contentDescription = "Swap languages")
                }
                // Leaving Translate.detect out of the target list means "detect" can only ever be
                // the source, which is what the swap guard relies on.
                LanguagePicker(
                    current = to,
                    choices = Translate.languages.filterNot { it == Translate.detect },
                    modifier = Modifier.weight(1f),
                ) { to = it; keep(from, to); result = null }
            }
        }

        // The input card is titled with the source language's name, so the title follows each
        // change of source.
        KhCard(from.name, Tints.converter) {
            // Each keystroke clears the result, so an older translation is never shown under text
            // that has since changed.
            OutlinedTextField(
                value = input,
                onValueChange = { input = it; result = null },
                modifier = Modifier.fillMaxWidth().heightIn(min = 132.dp),
                placeholder = { Text("Type or paste text") },
                shape = KhShapes.row,
                minLines = 3,
                // For a right-to-left language the field itself reads that way.
                textStyle = TextStyle(textDirection = direction(from)),
            )
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The button is off while a request runs, so a second request cannot start, and it
                // is off for blank input. translate() still checks the trimmed text on its own.
                Button(
                    onClick = { translate() },
                    enabled = !working && input.isNotBlank(),
                    modifier = Modifier.weight(1f),
                ) { Text(if (working) "Translating…" else "Translate") }
                Spacer(Modifier.width(8.dp))
                // The input is spoken with the source code. The button stays off while the text is
                // blank and until the speaker reports it is available.
                IconButton(onClick = { speaker.speak(input, from.code) }, enabled = speaker.available && input.isNotBlank()) {
                    Icon(Icons.Filled.VolumeUp, contentDescription = "Listen")
                }
                // Clear is enabled for any non-empty text, so input made only of spaces can be
                // cleared even though it cannot be translated or spoken.
                IconButton(onClick = { input = ""; result = null }, enabled = input.isNotEmpty()) {
                    Icon(Icons.Filled.Clear, contentDescription = "Clear")
                }
            }
        }

        // A null result shows no card at all. This is the state before the first request and after
        // any edit.
        when (val r = result) {
            is TranslationResult.Translated -> KhCard(to.name, Tints.converter) {
                // The translated text is in the target language, whatever the source was.
                Text(
                    r.text,
                    style = MaterialTheme.typography.titleMedium,
                    color = Tints.converter,
                    textAlign = if (to.rightToLeft) TextAlign.Right else TextAlign.Left,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.weight(1f))
                    // The result is spoken in the target language.
                    TextButton(onClick = { speaker.speak(r.text, to.code) }, enabled = speaker.available) {
                        Text("Listen")
                    }
                    // Copies only the translated text, not the language line beneath it, and
                    // confirms with a flash.
                    TextButton(onClick = { clipboard.setText(AnnotatedString(r.text)); showFlash("Copied") }) {
                        Text("Copy")
                    }
                }
                // Every language change clears the result, so the pair shown here is always the
                // pair the text was translated with.
                Text(
                    "${from.name} → ${to.name}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            is TranslationResult.Failed -> KhCard("Not translated", Tints.converter) {
                // The same text appears for every Failed result, whatever the cause.
                Text(
                    "The translation service did not answer. A connection is needed - " +
                        "every other part of the app works without one.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            null -> Unit
        }

        Text(
            "Translation needs a connection; speech does not. Google Translate is tried " +
                "first, MyMemory second — neither needs an account.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // When a message is set, it sits at the very end of the page, below the note.
        flash?.let {
            Text(it, color = Tints.converter, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun rememberSpeaker(): Speaker {
    val context = LocalContext.current
    // Held as Compose state, so when the engine's start-up callback flips it, anything reading it
    // is recomposed.
    var started by remember { mutableStateOf(false) }
    val speaker = remember {
        // The constructor starts the engine and reports later through the listener. started
        // becomes true only on SUCCESS. Because this runs inside remember, one engine exists per
        // composition.
        val engine = TextToSpeech(context) { status -> started = status == TextToSpeech.SUCCESS }
        // Speaker receives a lambda rather than the value, so it reads the flag as it stands when
        // asked, not as it was at creation.
        Speaker(engine) { started }
    }
    // Keyed on Unit, the effect is set up once. Leaving the composition shuts the engine down.
    DisposableEffect(Unit) { onDispose { speaker.shutdown() } }
    return speaker
}

@Composable
private fun LanguagePicker(
    current: TranslationLanguage,
    choices: List<TranslationLanguage>,
    modifier: Modifier = Modifier,
    onPick: (TranslationLanguage) -> Unit,
) {
    // Open state is local to each picker, so the two pickers open and close independently.
    var open by remember { mutableStateOf(false) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
            Text(current.name, maxLines = 1)
            Spacer(Modifier.width(4.dp))
            Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
        }
        // Caps the menu at 380 dp so a long list stays on screen; the menu content scrolls past
        // the cap.
        DropdownMenu(
            expanded = open,
            onDismissRequest = { open = false },
            modifier = Modifier.heightIn(max = 380.dp),
        ) {
            // Each item hands its language to the caller and then closes the menu. The caller
            // decides what else changes.
            choices.forEach { language ->
                DropdownMenuItem(
                    text = {
                        // Native script first, in its own direction.
                        Row {
                            Text(
                                language.nativeName,
                                style = TextStyle(textDirection = direction(language)),
                            )
                            Spacer(Modifier.width(8.dp))
                            // The English name follows the native one, in a muted colour.
                            Text(language.name, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    },
                    onClick = { onPick(language); open = false },
                )
            }
        }
    }
}

/** Right-to-left for languages written that way, otherwise taken from the content. */
internal fun direction(language: TranslationLanguage): TextDirection =
    if (language.rightToLeft) TextDirection.Rtl else TextDirection.Content
