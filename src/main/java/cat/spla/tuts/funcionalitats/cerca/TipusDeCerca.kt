/*
 * Search kinds, each carrying a clau string; NOTICIES alone has none.
 */
package cat.spla.tuts.funcionalitats.cerca

enum class TipusDeCerca(val clau: String?) {
    TUTS("statuses"),
    ETIQUETES("hashtags"),
    PERSONES("accounts"),
    NOTICIES(null)
}
