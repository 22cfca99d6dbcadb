/*
 * Builds the app's Material 3 theme from fixed dark and light colour schemes and one shared
 * typography set. Both schemes use the percent tint as primary and set background, surface,
 * variant and outline roles. Any role or style left unset keeps the Material default. AldeLorTheme
 * chooses the scheme from its dark flag and wraps the given content in MaterialTheme.
 */
package ae.aldelor.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Only the listed roles change here; every other dark role comes from darkColorScheme.
 */
private val DarkColours: ColorScheme = darkColorScheme(
    primary = Tints.percent,
    background = Color(0xFF0E0E11),
    onBackground = Color(0xFFF2F3F5),
    surface = Color(0xFF17181C),
    onSurface = Color(0xFFF2F3F5),
    surfaceVariant = Color(0xFF23252B),
    onSurfaceVariant = Color(0xFFB6BAC2),
    outline = Color(0xFF3A3D45),
)

/**
 * Sets the same roles as the dark scheme, with light values, so both modes override an identical
 * set.
 */
private val LightColours: ColorScheme = lightColorScheme(
    primary = Tints.percent,
    background = Color(0xFFF4F6F9),
    onBackground = Color(0xFF15171A),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF15171A),
    surfaceVariant = Color(0xFFECEFF3),
    onSurfaceVariant = Color(0xFF5A6069),
    outline = Color(0xFFD3D8DE),
)

/**
 * Overrides nine text styles, and the result panel's weekday heading uses displayLarge at 44 sp.
 */
private val KhTypography = Typography(
    displayLarge = TextStyle(fontSize = 44.sp, fontWeight = FontWeight.Light),
    headlineMedium = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.SemiBold),
    titleLarge = TextStyle(fontSize = 21.sp, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.SemiBold),
    bodyLarge = TextStyle(fontSize = 16.sp),
    bodyMedium = TextStyle(fontSize = 15.sp),
    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
    labelMedium = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold),
    labelSmall = TextStyle(fontSize = 12.sp, fontFamily = FontFamily.Default),
)

/** Follows the system dark mode unless [dark] is given. */
@Composable
fun AldeLorTheme(dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // Passing dark explicitly overrides the system mode, while the default reads
    // isSystemInDarkTheme during composition.
    MaterialTheme(
        colorScheme = if (dark) DarkColours else LightColours,
        typography = KhTypography,
        content = content,
    )
}
