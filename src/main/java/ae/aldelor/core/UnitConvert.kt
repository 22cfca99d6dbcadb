/*
 * Defines the unit tables the converter draws on: each list holds one category, and each entry's
 * factor gives how many base units one of that unit equals. Most entries go through def, which
 * parses the factor string into a BigDecimal and leaves the offset at zero. Only the temperature
 * entries set an offset. Every entry must carry the same base as the others in its list.
 */
package ae.aldelor.core

import java.math.BigDecimal

/**
 * Unit definitions for conversion: ten categories, BigDecimal precision.
 */
private const val FIVE_NINTHS = "0.5555555555555555555555555556"

/**
 * The base is the metre (factor 1). For example, one mile is 1609.344 m.
 */
internal val LENGTH_UNITS = listOf(
    def("km", "Kilometre", "km", "1000"),
    def("m", "Metre", "m", "1"),
    def("cm", "Centimetre", "cm", "0.01"),
    def("mm", "Millimetre", "mm", "0.001"),
    def("um", "Micrometre", "µm", "0.000001"),
    def("nm", "Nanometre", "nm", "0.000000001"),
    def("mi", "Mile", "mi", "1609.344"),
    def("yd", "Yard", "yd", "0.9144"),
    def("ft", "Foot", "ft", "0.3048"),
    def("in", "Inch", "in", "0.0254"),
    def("nmi", "Nautical mile", "nmi", "1852"),
)

/**
 * The base is the kilogram. The tonne is 1000 kg and the carat is 0.0002 kg.
 */
internal val MASS_UNITS = listOf(
    def("t", "Tonne", "t", "1000"),
    def("kg", "Kilogram", "kg", "1"),
    def("g", "Gram", "g", "0.001"),
    def("mg", "Milligram", "mg", "0.000001"),
    def("lb", "Pound", "lb", "0.45359237"),
    def("oz", "Ounce", "oz", "0.028349523125"),
    def("st", "Stone", "st", "6.35029318"),
    def("ton_us", "Short ton (US)", "ton (US)", "907.18474"),
    def("ton_uk", "Long ton (UK)", "ton (UK)", "1016.0469088"),
    def("ct", "Carat", "ct", "0.0002"),
)

/**
 * The base is the square metre. Each squared imperial factor is the square of its length factor,
 * for example a square foot is 0.3048² = 0.09290304.
 */
internal val AREA_UNITS = listOf(
    def("sq_km", "Square kilometre", "km²", "1000000"),
    def("sq_m", "Square metre", "m²", "1"),
    def("sq_cm", "Square centimetre", "cm²", "0.0001"),
    def("sq_mm", "Square millimetre", "mm²", "0.000001"),
    def("ha", "Hectare", "ha", "10000"),
    def("acre", "Acre", "ac", "4046.8564224"),
    def("dunam", "Dunam", "dunam", "1000"),
    def("sq_mi", "Square mile", "mi²", "2589988.110336"),
    def("sq_yd", "Square yard", "yd²", "0.83612736"),
    def("sq_ft", "Square foot", "ft²", "0.09290304"),
    def("sq_in", "Square inch", "in²", "0.00064516"),
)

/**
 * The base is the litre, not the cubic metre, so cu_m is 1000. US and UK units share the symbols
 * gal, pt and fl oz, so only the id tells them apart.
 */
internal val VOLUME_UNITS = listOf(
    def("cu_m", "Cubic metre", "m³", "1000"),
    def("l", "Litre", "L", "1"),
    def("ml", "Millilitre", "mL", "0.001"),
    def("cu_cm", "Cubic centimetre", "cm³", "0.001"),
    def("us_gal", "Gallon (US)", "gal", "3.785411784"),
    def("us_qt", "Quart (US)", "qt", "0.946352946"),
    def("us_pt", "Pint (US)", "pt", "0.473176473"),
    def("us_cup", "Cup (US)", "cup", "0.2365882365"),
    def("us_floz", "Fluid ounce (US)", "fl oz", "0.0295735295625"),
    def("tbsp", "Tablespoon", "tbsp", "0.01478676478125"),
    def("tsp", "Teaspoon", "tsp", "0.00492892159375"),
    def("uk_gal", "Gallon (UK)", "gal", "4.54609"),
    def("uk_pt", "Pint (UK)", "pt", "0.56826125"),
    def("uk_floz", "Fluid ounce (UK)", "fl oz", "0.0284130625"),
    def("bbl", "Barrel (oil)", "bbl", "158.987294928"),
    def("cu_ft", "Cubic foot", "ft³", "28.316846592"),
    def("cu_in", "Cubic inch", "in³", "0.016387064"),
)

/**
 * The base is the kelvin. The values fit kelvin = (value + offset) × factor. For example, 32 °F
 * gives (32 + 459.67) × 5/9 = 273.15 K, and 0 °C gives (0 + 273.15) × 1 = 273.15 K.
 */
internal val TEMPERATURE_UNITS = listOf(
    UnitDef("celsius", "Celsius", "°C", BigDecimal("1"), BigDecimal("273.15")),
    UnitDef("kelvin", "Kelvin", "K", BigDecimal("1"), BigDecimal("0")),
    UnitDef("fahrenheit", "Fahrenheit", "°F", BigDecimal(FIVE_NINTHS), BigDecimal("459.67")),
    UnitDef("rankine", "Rankine", "°R", BigDecimal(FIVE_NINTHS), BigDecimal("0")),
)

/**
 * The base is m/s. km_h is 1000/3600 and kn is 1852/3600, each written as a rounded decimal.
 */
internal val SPEED_UNITS = listOf(
    def("m_s", "Metre per second", "m/s", "1"),
    def("km_h", "Kilometre per hour", "km/h", "0.2777777777777777777777777778"),
    def("mph", "Mile per hour", "mph", "0.44704"),
    def("kn", "Knot", "kn", "0.5144444444444444444444444444"),
    def("ft_s", "Foot per second", "ft/s", "0.3048"),
)

/**
 * The base is the byte, so a bit is 1/8 = 0.125. Decimal prefixes step by 1000 and binary ones by
 * 1024.
 */
internal val DATA_UNITS = listOf(
    def("bit", "Bit", "bit", "0.125"),
    def("B", "Byte", "B", "1"),
    def("kB", "Kilobyte", "kB", "1000"),
    def("MB", "Megabyte", "MB", "1000000"),
    def("GB", "Gigabyte", "GB", "1000000000"),
    def("TB", "Terabyte", "TB", "1000000000000"),
    def("KiB", "Kibibyte", "KiB", "1024"),
    def("MiB", "Mebibyte", "MiB", "1048576"),
    def("GiB", "Gibibyte", "GiB", "1073741824"),
    def("TiB", "Tebibyte", "TiB", "1099511627776"),
)

/**
 * The base is the joule. A watt-hour is 3600 J because it is one watt over 3600 seconds.
 */
internal val ENERGY_UNITS = listOf(
    def("j", "Joule", "J", "1"),
    def("kj", "Kilojoule", "kJ", "1000"),
    def("cal", "Calorie", "cal", "4.184"),
    def("kcal", "Kilocalorie", "kcal", "4184"),
    def("wh", "Watt-hour", "Wh", "3600"),
    def("kwh", "Kilowatt-hour", "kWh", "3600000"),
    def("btu", "British thermal unit", "BTU", "1055.05585262"),
    def("ftlb", "Foot-pound", "ft·lb", "1.3558179483314004"),
)

/**
 * The base is the pascal. A bar is 100000 Pa and a millibar is 100 Pa.
 */
internal val PRESSURE_UNITS = listOf(
    def("pa", "Pascal", "Pa", "1"),
    def("kpa", "Kilopascal", "kPa", "1000"),
    def("bar", "Bar", "bar", "100000"),
    def("mbar", "Millibar", "mbar", "100"),
    def("atm", "Atmosphere", "atm", "101325"),
    def("psi", "Pound per square inch", "psi", "6894.757293168361"),
    def("mmhg", "Millimetre of mercury", "mmHg", "133.322387415"),
    def("inhg", "Inch of mercury", "inHg", "3386.388640341"),
)

/**
 * The base is the degree. A radian is 180/π degrees, an arcminute is 1/60 of a degree and an
 * arcsecond is 1/3600.
 */
internal val ANGLE_UNITS = listOf(
    def("deg", "Degree", "°", "1"),
    def("rad", "Radian", "rad", "57.29577951308232087679815481"),
    def("grad", "Gradian", "grad", "0.9"),
    def("arcmin", "Arcminute", "′", "0.0166666666666666666666666667"),
    def("arcsec", "Arcsecond", "″", "0.0002777777777777777777777778"),
    def("turn", "Turn", "turn", "360"),
)

/**
 * The factor is passed as a string so the BigDecimal holds the exact decimal digits written, not a
 * binary double approximation. A malformed string would throw NumberFormatException while the
 * tables are being initialised.
 */
private fun def(
    id: String, name: String, symbol: String, factor: String,
) = UnitDef(id, name, symbol, BigDecimal(factor))
