package ae.aldelor.core

import java.math.BigDecimal

/**
 * One convertible unit. [factor] scales the unit to its category's base unit;
 * [offset] is only non-zero for affine units like temperature.
 */
data class UnitDef(
    val id: String,
    val name: String,
    val symbol: String,
    val factor: BigDecimal,
    val offset: BigDecimal = BigDecimal.ZERO,
)
