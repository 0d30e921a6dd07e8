package cat.spla.tuts.interficie.tema

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

// Mida del text dels tuts; per defecte, 14 sp.
 val LocalMidaTextTuts = compositionLocalOf<TextUnit> { 14f.sp }

/**
 * This equals 20/14, so the default 14 sp text gets a 20 sp line height.
 */
private const val PROPORCIO_ALCADA_DE_LINIA = 1.4285715f

/**
 * Built once at file level rather than on every recomposition.
 */
private val EsquemaFosc = darkColorScheme(
    primary = LilaClar,
    secondary = LilaGrisClar,
    tertiary = RosaClar
)

private val EsquemaClar = lightColorScheme(
    primary = LilaFosc,
    secondary = LilaGrisFosc,
    tertiary = RosaFosc
)

/** Tipografia de l'aplicació: la de Material. La mida del text dels tuts va a part, a [LocalMidaTextTuts]. */
private val Tipografia = Typography()

/** Alçada de línia proporcional a aquesta mida de text. */
val TextUnit.alcadaDeLinia: TextUnit
    get() = (value * PROPORCIO_ALCADA_DE_LINIA).sp

/**
 * Tema de l'aplicació, en mode fosc o clar, amb el color primari triat o
 * amb la paleta dinàmica del sistema.
 *
 * @param fosc si s'ha d'usar el mode fosc; per defecte, el del sistema.
 * @param triat el color primari (d'entre [AccentTriat]). Si és
 * [AccentTriat.DINAMIC], s'usa la paleta dinàmica del sistema.
 * @param contingut el contingut de l'aplicació.
 */
@Composable
fun TemaTuts(
    fosc: Boolean = isSystemInDarkTheme(),
    triat: AccentTriat = AccentTriat.DINAMIC,
    contingut: @Composable () -> Unit,
) {
    val context = LocalContext.current
    val colorScheme = when {
        // DINAMIC with dark mode must be checked before plain DINAMIC, or dark mode would get the
        // light dynamic palette.
        triat == AccentTriat.DINAMIC && fosc -> dynamicDarkColorScheme(context)
        triat == AccentTriat.DINAMIC -> dynamicLightColorScheme(context)
        else -> {
            val base = if (fosc) EsquemaFosc else EsquemaClar
            // copy keeps the base secondary and tertiary and replaces only primary and onPrimary.
            // In dark mode onPrimary is always black.
            base.copy(primary = triat.color(fosc), onPrimary = triat.sobreElColor(fosc))
        }
    }
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Tipografia,
        content = contingut,
    )
}
