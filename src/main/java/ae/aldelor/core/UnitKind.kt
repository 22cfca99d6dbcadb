package ae.aldelor.core

import java.math.BigDecimal

/** The ten categories of convertible units, each with its units from UnitConvert.kt. */
enum class UnitKind(val title: String, val units: List<UnitDef>) {
    LENGTH("Length", LENGTH_UNITS),
    MASS("Mass", MASS_UNITS),
    AREA("Area", AREA_UNITS),
    VOLUME("Volume", VOLUME_UNITS),
    TEMPERATURE("Temperature", TEMPERATURE_UNITS),
    SPEED("Speed", SPEED_UNITS),
    DATA("Data", DATA_UNITS),
    ENERGY("Energy", ENERGY_UNITS),
    PRESSURE("Pressure", PRESSURE_UNITS),
    ANGLE("Angle", ANGLE_UNITS),
}

object UnitConvert {
    /**
     * [amount] of [from] in [to], through the kind's base unit: base = (amount + offset) × factor.
     * Null when either unit is not one of [kind]'s.
     */
    fun convert(amount: BigDecimal, from: UnitDef, to: UnitDef, kind: UnitKind): BigDecimal? {
        if (from !in kind.units || to !in kind.units) return null
        val base = amount.add(from.offset).multiply(from.factor, Num.MATH)
        return Num.divide(base, to.factor)?.subtract(to.offset, Num.MATH)
    }
}
