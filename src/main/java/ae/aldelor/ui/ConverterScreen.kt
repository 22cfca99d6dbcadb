/*
 * Builds the converter screen, which switches between a measurement tool and a currency tool that
 * share one remembered ConverterFields holding the typed amounts and chosen units and currencies.
 * On each recomposition the typed text is parsed, run through UnitConvert or the current
 * RateTable, and turned into ResultRow lists for ResultList. Mode, kind and currency picks are
 * written to Store with setSetting as they happen. The currency side starts from the cached rate
 * table, fetches once on entry when there is none or it is stale, and otherwise refreshes only
 * from the button, with a flag that turns away a second fetch while one runs.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.CurrencyCatalogue
import ae.aldelor.core.Num
import ae.aldelor.core.RateResult
import ae.aldelor.core.RateService
import ae.aldelor.core.RateTable
import ae.aldelor.core.ResultRow
import ae.aldelor.core.Store
import ae.aldelor.core.UnitConvert
import ae.aldelor.core.UnitDef
import ae.aldelor.core.UnitKind
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.math.BigDecimal
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.launch

// Default from/to unit ids per kind.
internal val DEFAULT_PAIRS = mapOf(
    UnitKind.LENGTH to ("m" to "ft"),
    UnitKind.MASS to ("kg" to "lb"),
    UnitKind.AREA to ("sq_m" to "sq_ft"),
    UnitKind.VOLUME to ("l" to "us_gal"),
    UnitKind.TEMPERATURE to ("celsius" to "fahrenheit"),
    UnitKind.SPEED to ("km_h" to "mph"),
    UnitKind.DATA to ("MB" to "MiB"),
    UnitKind.ENERGY to ("kcal" to "kj"),
    UnitKind.PRESSURE to ("bar" to "psi"),
    UnitKind.ANGLE to ("deg" to "rad"),
)

// The base currency the rates are fetched and cached against.
private const val RATE_BASE = "AED"

// Popular currencies first, then the rest by code.
private val CURRENCY_ORDER: List<String> =
    CurrencyCatalogue.popular +
        (CurrencyCatalogue.names.keys.sorted() - CurrencyCatalogue.popular.toSet())

/**
 * Pairs each code with its picker text in CURRENCY_ORDER order, so the first
 * CurrencyCatalogue.popular.size entries are the popular codes; both currency pickers rely on that
 * for divideAfter. Popular codes are subtracted from the sorted rest, so none appears twice unless
 * popular itself repeats one.
 */
private val CURRENCY_OPTIONS = CURRENCY_ORDER.map { it to "$it — ${CurrencyCatalogue.name(it)}" }

/**
 * Draws the page header and a row of mode pills, then composes exactly one of the two tools for
 * the current mode.
 */
@Composable
fun ConverterScreen(store: Store) {
    // Remembered without a key, so one ConverterFields is built from store on first composition
    // and then survives recomposition; both tools read and write it.
    val fields = remember { ConverterFields(store) }
    val root = Screen.CONVERTER
    KhPage(root.title, root.subtitle, Tints.converter) {
        Pills(ConverterMode.entries.map { it to it.label }, fields.mode, Tints.converter) {
            fields.mode = it
            // The enum name is written, not the label, so the stored value can be matched back
            // against entry names.
            store.setSetting("converter.mode", it.name)
        }

        // Switching mode takes the other tool out of composition, so the currency tool's
        // remembered rate state and coroutine scope are dropped and rebuilt, with a fresh entry
        // check, when it comes back.
        when (fields.mode) {
            ConverterMode.UNITS -> UnitsTool(store, fields)
            ConverterMode.CURRENCY -> CurrencyTool(store, fields)
        }
    }
}

// region Measurements

@Composable
private fun UnitsTool(store: Store, fields: ConverterFields) {
    val kind = fields.kind
    val from = fields.fromUnit(kind)
    val to = fields.toUnit(kind)
    // A blank or unparseable amount gives null, which builds no rows and hides the reference card
    // below.
    val amount = Num.parse(fields.amount)
    // UnitConvert.convert may return null; then no rows are built even though the amount parsed.
    val result = amount?.let { UnitConvert.convert(it, from, to, kind) }

    val rows = buildList {
        if (amount != null && result != null) {
            add(
                ResultRow(
                    label = "${Num.string(amount)} ${from.symbol}",
                    value = "${readable(result)} ${to.symbol}",
                    detail = "${from.name} → ${to.name}",
                    weight = ResultRow.Weight.HEADLINE,
                ),
            )
            // Example: converting 100 from Celsius to Fahrenheit gives a headline of 212 °F, and
            // this extra row reads 100 °F back as about 37.78 °C.
            if (kind == UnitKind.TEMPERATURE) {
                // Temperature scales are offset, so reading the same number in the other unit
                // gives a different answer rather than a simple inverse.
                UnitConvert.convert(amount, to, from, kind)?.let { back ->
                    add(
                        ResultRow(
                            label = "${Num.string(amount)} ${to.symbol} read the other way",
                            value = "${readable(back)} ${from.symbol}",
                        ),
                    )
                }
            } else {
                // Two rows that ignore the typed amount: one from-unit expressed in the to-unit,
                // then one to-unit in the from-unit, the second marked DETAIL. Either is left out
                // when its conversion returns null.
                UnitConvert.convert(BigDecimal.ONE, from, to, kind)?.let { unitToUnit ->
                    add(
                        ResultRow(
                            label = "One ${from.symbol}",
                            value = "${readable(unitToUnit)} ${to.symbol}",
                        ),
                    )
                }
                UnitConvert.convert(BigDecimal.ONE, to, from, kind)?.let { back ->
                    add(
                        ResultRow(
                            label = "One ${to.symbol}",
                            value = "${readable(back)} ${from.symbol}",
                            weight = ResultRow.Weight.DETAIL,
                        ),
                    )
                }
            }
        }
    }

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Metrics.gap)) {
        // Picking a kind also stores its enum name under converter.kind, the form unitKind maps
        // back to an entry.
        Pills(UnitKind.entries.map { Pair(it, it.title) }, kind, Tints.converter) {
            fields.kind = it
            store.setSetting("converter.kind", it.name)
        }

        KhCard(title = kind.title, tint = Tints.converter) {
            NumberField(
                label = "Amount",
                value = fields.amount,
                onValueChange = { fields.amount = it },
                suffix = from.symbol,
            )

            // Options are keyed by unit id and labelled by unitLabel; the picked id goes to
            // fields.setFrom for the current kind.
            PickerField(
                label = "From",
                display = unitLabel(from),
                options = kind.units.map { Pair(it.id, unitLabel(it)) },
                selected = from.id,
                tint = Tints.converter,
                onSelect = { fields.setFrom(kind, it) },
            )

            // Mirrors the From picker but hands the picked id to fields.setTo.
            PickerField(
                label = "To",
                display = unitLabel(to),
                options = kind.units.map { Pair(it.id, unitLabel(it)) },
                selected = to.id,
                tint = Tints.converter,
                onSelect = { fields.setTo(kind, it) },
            )

            VerticalSwapButton(label = "Swap ${from.symbol} and ${to.symbol}") {
                // from and to are values captured during this composition, so setting from to the
                // old to and then to to the old from swaps them with no temporary.
                fields.setFrom(kind, to.id)
                fields.setTo(kind, from.id)
            }

            // Shown for temperature whether or not an amount is entered, since it explains the
            // extra read-the-other-way row.
            if (kind == UnitKind.TEMPERATURE) {
                Caption(
                    "Temperature scales do not share an origin, so these are shifted as well as " +
                        "scaled — which is why −40 °C really is −40 °F.",
                )
            }
        }

        // The third argument is the text used when rows is empty, which happens for a missing
        // amount or a failed conversion.
        ResultList(rows, Tints.converter, "Enter an amount to convert.")

        // Needs only a parsed amount, not a headline result, because it converts into each unit
        // separately.
        if (amount != null) {
            ReferenceCard(kind, from, to, amount)
        }
    }
}

/**
 * Lists the amount in every unit of the kind, dropping any unit UnitConvert cannot reach; both the
 * from and the to unit count as picked and are tinted.
 */
@Composable
private fun ReferenceCard(kind: UnitKind, from: UnitDef, to: UnitDef, amount: BigDecimal) {
    KhCard(title = "Every ${kind.title.lowercase()} unit", tint = Tints.converter) {
        Caption("${Num.string(amount)} ${from.symbol} in each of them")

        kind.units.forEach { unit ->
            val value = UnitConvert.convert(amount, from, unit, kind) ?: return@forEach
            val picked = unit.id == to.id || unit.id == from.id
            // The picked pair is tinted; the name takes the free width and the value sits at the end.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    unit.name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (picked) Tints.converter else MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    "${readable(value)} ${unit.symbol}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (picked) Tints.converter else MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}

// endregion

// region Currency

@Composable
private fun CurrencyTool(store: Store, fields: ConverterFields) {
    // One RateService per visit to the currency tool; the table state below begins from its cached
    // table for RATE_BASE, which may be null.
    val rates = remember { RateService(store) }
    // Coroutines launched in this scope are cancelled when the tool leaves composition, so a fetch
    // in flight does not outlive it.
    val scope = rememberCoroutineScope()

    // Starts from the cached table.
    val table = remember { mutableStateOf(rates.cached(RATE_BASE)) }
    val status = remember { mutableStateOf<String?>(null) }
    val refreshing = remember { mutableStateOf(false) }

    fun refresh() {
        // The early return is the guard against overlapping fetches: the entry check or a tap
        // while refreshing is true does nothing.
        if (refreshing.value) return
        refreshing.value = true
        // Cleared before each attempt so an old failure message does not sit beside a new result.
        status.value = null

        scope.launch {
            // Fetched replaces the table and clears the message; Cached swaps in the saved table
            // and shows why; Failed leaves the current table in place and only sets the message.
            when (val result = rates.refresh(RATE_BASE)) {
                is RateResult.Fetched -> {
                    table.value = result.table
                    status.value = null
                }

                // The fetch failed but a saved table is available: keep it and show the message.
                is RateResult.Cached -> {
                    table.value = result.table
                    status.value = result.message
                }

                is RateResult.Failed -> status.value = result.message
            }
            // Reset after every branch, which re-enables the button in RatesCard.
            refreshing.value = false
        }
    }

    // Fetch once on entry when there is no table or it is stale; after that only the button refreshes.
    LaunchedEffect(Unit) {
        // The safe call means a null table is caught by the first test alone; a non-null table
        // refreshes only when isStale is true.
        if (table.value == null || table.value?.isStale == true) {
            refresh()
        }
    }

    val t = table.value
    // Both result and the rows need a table and a parsed amount; a missing table, or a pair the
    // table cannot convert, leaves result null.
    val amount = Num.parse(fields.money)
    val result = t?.let { table ->
        amount?.let { table.convert(it, fields.payFrom, fields.payTo) }
    }

    // Besides the conversion itself: what one unit of each currency is worth in the other.
    val rows = buildList {
        if (amount != null && result != null && t != null) {
            add(
                ResultRow(
                    label = "${Num.money(amount)} ${fields.payFrom}",
                    value = "${Num.money(result)} ${fields.payTo}",
                    detail = CurrencyCatalogue.name(fields.payTo),
                    weight = ResultRow.Weight.HEADLINE,
                ),
            )

            // Converts exactly one unit each way through the same table, so these rows show the
            // rate itself, independent of the typed amount.
            t.convert(BigDecimal.ONE, fields.payFrom, fields.payTo)?.let { perUnit ->
                add(
                    ResultRow(
                        label = "1 ${fields.payFrom} buys",
                        value = "${readable(perUnit)} ${fields.payTo}",
                    ),
                )
            }

            t.convert(BigDecimal.ONE, fields.payTo, fields.payFrom)?.let { perUnit ->
                add(
                    ResultRow(
                        label = "1 ${fields.payTo} costs",
                        value = "${readable(perUnit)} ${fields.payFrom}",
                    ),
                )
            }

            // Closes the list with the table's source, base and age so any figure above is read
            // next to where its rates came from.
            add(
                ResultRow(
                    label = "Rates from",
                    value = t.source,
                    detail = "quoted against ${t.base}, fetched ${t.ageDescription}",
                    weight = ResultRow.Weight.DETAIL,
                ),
            )
        }
    }

    // Chooses the empty-list text by priority: no table at all, then a parsed amount the table
    // cannot convert, else the plain prompt for an amount.
    val honest = when {
        t == null -> "No rates saved yet. Tap Update rates once you have a connection — after " +
            "that the converter keeps working without one."
        amount != null && result == null ->
            "The saved rates carry no figure for ${fields.payFrom} or ${fields.payTo}. " +
                "Update them, or choose another pair."
        else -> "Enter an amount to convert."
    }

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Metrics.gap)) {
        KhCard(title = "Amount", tint = Tints.converter) {
            NumberField(
                label = "Amount",
                value = fields.money,
                onValueChange = { fields.money = it },
                suffix = fields.payFrom,
            )

            // divideAfter equals the number of popular codes, so the divider falls just before the
            // first code of the sorted rest.
            PickerField(
                label = "From",
                display = currencyLabel(fields.payFrom),
                options = CURRENCY_OPTIONS,
                selected = fields.payFrom,
                tint = Tints.converter,
                divideAfter = CurrencyCatalogue.popular.size,
                onSelect = {
                    fields.payFrom = it
                    store.setSetting("converter.payFrom", it)
                },
            )

            PickerField(
                label = "To",
                display = currencyLabel(fields.payTo),
                options = CURRENCY_OPTIONS,
                selected = fields.payTo,
                tint = Tints.converter,
                divideAfter = CurrencyCatalogue.popular.size,
                onSelect = {
                    fields.payTo = it
                    store.setSetting("converter.payTo", it)
                },
            )

            VerticalSwapButton(label = "Swap ${fields.payFrom} and ${fields.payTo}") {
                // also runs before the assignment: it reads payTo, sets payTo to the old payFrom,
                // and yields the old payTo for payFrom. Example: AED to USD becomes USD to AED,
                // and both new values are then saved.
                fields.payFrom = fields.payTo.also { fields.payTo = fields.payFrom }
                store.setSetting("converter.payFrom", fields.payFrom)
                store.setSetting("converter.payTo", fields.payTo)
            }
        }

        ResultList(rows, Tints.converter, honest)

        // Receives plain values and a callback rather than the state objects, so the card only
        // reflects state owned by CurrencyTool.
        RatesCard(
            table = t,
            status = status.value,
            refreshing = refreshing.value,
            onRefresh = { refresh() },
        )
    }
}

/**
 * Shows where the table came from and its age, the provider's quote date when given, the currency
 * count, a warning when isStale is set, the last refresh message and the update button.
 */
@Composable
private fun RatesCard(
    table: RateTable?,
    status: String?,
    refreshing: Boolean,
    onRefresh: () -> Unit,
) {
    KhCard(title = "Rates", tint = Tints.converter) {
        if (table == null) {
            Text("Nothing has been downloaded yet.", style = MaterialTheme.typography.bodyMedium)
        } else {
            Text("${table.source} · fetched ${table.ageDescription}", style = MaterialTheme.typography.bodyMedium)

            // updatedAt is optional epoch seconds; with none, the quote-date caption is skipped.
            table.updatedAt?.let { Caption("The provider quotes them as of ${quotedOn(it)}") }

            Caption("${Num.int(table.rates.size)} currencies against ${table.base}")

            // Only isStale decides whether the warning shows; the age text above is displayed
            // either way.
            if (table.isStale) {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Icon(Icons.Default.Warning, null, Modifier.size(16.dp), tint = Tints.down)
                    Text(
                        "These are more than a day old. Update them before quoting a figure.",
                        style = MaterialTheme.typography.labelSmall,
                        color = Tints.down,
                    )
                }
            }
        }

        // Drawn even when table is null, which is how a failed first fetch shows its message.
        status?.let {
            Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

        // Disabled while refreshing, alongside the early return in refresh.
        OutlinedButton(
            onClick = onRefresh,
            enabled = !refreshing,
            modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch),
        ) { Text(if (refreshing) "Updating…" else "Update rates") }
    }
}

// endregion

// region Shared parts

/**
 * A labelled button showing the current selection that opens a menu of [options]. A divider is
 * drawn before the entry at [divideAfter]; -1 draws none.
 */
@Composable
private fun <T> PickerField(
    label: String,
    display: String,
    options: List<Pair<T, String>>,
    selected: T,
    tint: Color,
    divideAfter: Int = -1,
    onSelect: (T) -> Unit,
) {
    // Local open flag: a tap on the button sets it, and both dismissal and a pick clear it.
    val open = remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Caption(label)

        // The Box lets the DropdownMenu anchor to the button it drops from.
        Box {
            OutlinedButton(
                onClick = { open.value = true },
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.onSurface,
                ),
                modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch),
            ) {
                Text(
                    display,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Start,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Icon(Icons.Default.KeyboardArrowDown, null)
            }

            DropdownMenu(
                expanded = open.value,
                onDismissRequest = { open.value = false },
                // Capped so a long list scrolls inside the menu.
                modifier = Modifier.heightIn(max = 420.dp),
            ) {
                // With the default -1, or an index at or past the list's end, no divider is drawn.
                options.forEachIndexed { index, (value, text) ->
                    // Seam between the popular few and the rest.
                    if (index == divideAfter) HorizontalDivider(color = MaterialTheme.colorScheme.outline)

                    DropdownMenuItem(
                        text = {
                            Text(
                                text,
                                style = MaterialTheme.typography.bodyLarge,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        },
                        onClick = {
                            onSelect(value)
                            open.value = false
                        },
                        trailingIcon = {
                            // A tick marks the current value.
                            if (value == selected) {
                                // Matched by equality against selected, so exactly the entries
                                // equal to the current value get the tick.
                                Icon(Icons.Default.Check, null, Modifier.size(18.dp), tint = tint)
                            }
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun VerticalSwapButton(label: String, onSwap: () -> Unit) {
    // Full width with the shared minimum touch height, like the picker buttons above it.
    OutlinedButton(
        onClick = onSwap,
        modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch),
    ) {
        Icon(Icons.Default.SwapVert, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(label)
    }
}

@Composable
private fun Caption(text: String) {
    Text(text, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

private fun unitLabel(unit: UnitDef) = "${unit.name} (${unit.symbol})"

private fun currencyLabel(code: String) =
    "$code — ${CurrencyCatalogue.name(code)}"

/** A stored enum name mapped back to an entry, or [UnitKind.LENGTH] if none matches. */
internal fun unitKind(id: String?) = UnitKind.entries.firstOrNull { it.name == id } ?: UnitKind.LENGTH

/** The chosen code, or `fallback` if it is not one this build knows. */
internal fun currencyOr(code: String?, fallback: String): String {
    // Trimming and upper-casing let a stored value with stray spaces or lower case match a known
    // code; a null code goes through the same membership test.
    val clean = code?.trim()?.uppercase().orEmpty()
    return if (clean in CurrencyCatalogue.names) clean else fallback
}

/** Epoch seconds as day, short month and year in the device's time zone. */
private fun quotedOn(epochSeconds: Long): String {
    val instant = Instant.ofEpochSecond(epochSeconds)
    // The device's default zone is used, so one timestamp can show a different day on devices set
    // to different zones.
    val zone = ZoneId.systemDefault()
    val date = CalendarKit.dateIn(instant, zone)
    return "${date.dayOfMonth} ${CalendarKit.monthShort(date)} ${date.year}"
}

/**
 * A value with decimal places that follow its magnitude: six for values of one or more, and
 * enough for small fractions to keep their leading digits, up to twenty.
 */
private fun readable(value: BigDecimal): String {
    // Zero returns early, since its precision and scale give no useful order and it needs no
    // places.
    if (value.signum() == 0) return "0"

    val magnitude = value.abs()
    // order is the power of ten of the leading digit: 12.5 has precision 3 and scale 1, so order
    // 1; 0.00123 has precision 3 and scale 5, so order -3.
    val order = magnitude.precision() - magnitude.scale() - 1
    // Fractions get places reaching five digits past their leading digit's position: 0.00123 gets
    // 5 - (-3) = 8; 0.5 has order -1 and gets 6, like whole values; from order -15 down the cap of
    // 20 holds.
    val places = if (order >= 0) 6 else (5 - order).coerceAtMost(20)

    return Num.string(value, places)
}

// endregion
