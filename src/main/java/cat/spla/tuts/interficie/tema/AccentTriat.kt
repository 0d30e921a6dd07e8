package cat.spla.tuts.interficie.tema

import androidx.compose.ui.graphics.Color

/**
 * El color d'èmfasi de l'aplicació. [DINAMIC] no és un color: fa servir
 * la paleta dinàmica del sistema.
 *
 * @param clar el color primari en mode clar.
 * @param fosc el color primari en mode fosc.
 * @param sobre el color del text sobre el primari en mode clar.
 * @param mostra el color de mostra del triat; per defecte, [clar].
 */
enum class AccentTriat(
    val clar: Color,
    val fosc: Color,
    val sobre: Color,
    val mostra: Color = clar,
) {
    /** Paleta dinàmica del sistema. */
    DINAMIC(Color.Unspecified, Color.Unspecified, Color.Unspecified),
    /**
     * Fields are light primary, dark primary, and text on the light primary. The swatch falls back
     * to the light primary. DINAMIC's Unspecified values are never read, because TemaTuts branches
     * on DINAMIC first.
     */
    TUTS(Color(0xFF6B3FD4), Color(0xFFC7B0FF), Color.White),
    BLAU(Color(0xFF1160C4), Color(0xFFA8C8FF), Color.White),
    VERD(Color(0xFF217A3D), Color(0xFF8FD99F), Color.White),
    TARONJA(Color(0xFFCC5C0D), Color(0xFFFFB68A), Color.White),
    /**
     * GROC and MARRO give their own swatch instead of the light primary. GROC puts black text on
     * its light primary.
     */
    GROC(Color(0xFF8A6A00), Color(0xFFFFD54A), Color.Black, Color(0xFFFFCC00)),
    MARRO(Color(0xFF7A5320), Color(0xFFE5C08D), Color.White, Color(0xFF8B5A2B)),
    /**
     * This semicolon must close the entries before members can follow.
     */
    ;

    /**
     * El color primari d'aquest triat en el mode indicat.
     *
     * @param fosc si el mode actiu és el fosc; si no, el clar.
     */
    fun color(fosc: Boolean): Color = if (fosc) this.fosc else clar

    /**
     * El color del text sobre el primari: negre en mode fosc, [sobre] en
     * mode clar.
     *
     * @param fosc si el mode actiu és el fosc; si no, el clar.
     */
    fun sobreElColor(fosc: Boolean): Color = if (fosc) Color.Black else sobre
}
