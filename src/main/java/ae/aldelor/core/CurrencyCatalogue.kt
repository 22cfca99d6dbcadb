package ae.aldelor.core

/** The currencies the converter offers, by ISO 4217 code, with English names. */
object CurrencyCatalogue {
    /** The codes listed first in the pickers. */
    val popular: List<String> = listOf(
        "AED", "USD", "EUR", "GBP", "SAR", "QAR", "KWD", "BHD", "OMR", "INR", "PKR", "PHP", "EGP",
    )

    /** Code to English name. */
    val names: Map<String, String> = mapOf(
        "AED" to "UAE dirham", "AFN" to "Afghan afghani", "ALL" to "Albanian lek",
        "AMD" to "Armenian dram", "AOA" to "Angolan kwanza", "ARS" to "Argentine peso",
        "AUD" to "Australian dollar", "AZN" to "Azerbaijani manat", "BAM" to "Bosnia-Herzegovina convertible mark",
        "BDT" to "Bangladeshi taka", "BGN" to "Bulgarian lev", "BHD" to "Bahraini dinar",
        "BND" to "Brunei dollar", "BOB" to "Bolivian boliviano", "BRL" to "Brazilian real",
        "BWP" to "Botswana pula", "BYN" to "Belarusian ruble", "CAD" to "Canadian dollar",
        "CHF" to "Swiss franc", "CLP" to "Chilean peso", "CNY" to "Chinese yuan",
        "COP" to "Colombian peso", "CRC" to "Costa Rican colón", "CZK" to "Czech koruna",
        "DKK" to "Danish krone", "DOP" to "Dominican peso", "DZD" to "Algerian dinar",
        "EGP" to "Egyptian pound", "ETB" to "Ethiopian birr", "EUR" to "Euro",
        "GBP" to "British pound", "GEL" to "Georgian lari", "GHS" to "Ghanaian cedi",
        "HKD" to "Hong Kong dollar", "HUF" to "Hungarian forint", "IDR" to "Indonesian rupiah",
        "ILS" to "Israeli new shekel", "INR" to "Indian rupee", "IQD" to "Iraqi dinar",
        "IRR" to "Iranian rial", "ISK" to "Icelandic króna", "JOD" to "Jordanian dinar",
        "JPY" to "Japanese yen", "KES" to "Kenyan shilling", "KRW" to "South Korean won",
        "KWD" to "Kuwaiti dinar", "KZT" to "Kazakhstani tenge", "LBP" to "Lebanese pound",
        "LKR" to "Sri Lankan rupee", "LYD" to "Libyan dinar", "MAD" to "Moroccan dirham",
        "MXN" to "Mexican peso", "MYR" to "Malaysian ringgit", "NGN" to "Nigerian naira",
        "NOK" to "Norwegian krone", "NPR" to "Nepalese rupee", "NZD" to "New Zealand dollar",
        "OMR" to "Omani rial", "PEN" to "Peruvian sol", "PHP" to "Philippine peso",
        "PKR" to "Pakistani rupee", "PLN" to "Polish złoty", "QAR" to "Qatari riyal",
        "RON" to "Romanian leu", "RSD" to "Serbian dinar", "RUB" to "Russian ruble",
        "SAR" to "Saudi riyal", "SDG" to "Sudanese pound", "SEK" to "Swedish krona",
        "SGD" to "Singapore dollar", "SYP" to "Syrian pound", "THB" to "Thai baht",
        "TND" to "Tunisian dinar", "TRY" to "Turkish lira", "TWD" to "New Taiwan dollar",
        "TZS" to "Tanzanian shilling", "UAH" to "Ukrainian hryvnia", "UGX" to "Ugandan shilling",
        "USD" to "US dollar", "UYU" to "Uruguayan peso", "UZS" to "Uzbekistani som",
        "VND" to "Vietnamese đồng", "XAF" to "Central African CFA franc", "XOF" to "West African CFA franc",
        "YER" to "Yemeni rial", "ZAR" to "South African rand", "ZMW" to "Zambian kwacha",
    )

    /** The English name of [code], or the code itself when it is not listed. */
    fun name(code: String): String = names[code] ?: code
}
