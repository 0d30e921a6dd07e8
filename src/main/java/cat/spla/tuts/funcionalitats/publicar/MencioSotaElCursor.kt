package cat.spla.tuts.funcionalitats.publicar

import kotlin.text.Regex

private val FORMA_DUNA_MENCIO = Regex("^@[A-Za-z0-9_]{2,}(@[A-Za-z0-9.-]+)?$")

private val SEPARADORS = charArrayOf(' ', '\n', '\t', '\r')

/**
 * Torna la menció que encercla el [cursor] dins [text], o `null` si no n'hi
 * ha cap de completa: mínim dos caràcters després de l'@. Un `@` sol al
 * cursor no és encara una menció.
 */
fun mencioSotaElCursor(text: String, cursor: Int): MencioEnCurs? {
    if (cursor !in 0..text.length) return null
    // The search starts at the character before the cursor, so a cursor right after a word still
    // belongs to it. For example, "hola @an" with cursor 8 gives inici 5, fi 8 and consulta "an".
    val inici = text.lastIndexOfAny(SEPARADORS, cursor - 1).let { if (it < 0) 0 else it + 1 }
    val fi = text.indexOfAny(SEPARADORS, cursor).let { if (it < 0) text.length else it }
    // This happens when the cursor sits between two separators.
    if (inici >= fi) return null
    val paraula = text.substring(inici, fi)
    if (!FORMA_DUNA_MENCIO.matches(paraula)) return null
    return MencioEnCurs(inici, fi, paraula.removePrefix("@"))
}

/**
 * Reescriu [text] substituint el rang de [mencio] per `@acct `, i col·loca
 * el cursor just després de l'espai — a punt per continuar escrivint. Si la
 * menció ja anava seguida d'un blanc, no se n'afegeix un altre.
 */
fun textAmbMencio(text: String, mencio: MencioEnCurs, acct: String): TextAmbCursor {
    // At the end of the text, getOrNull gives null, so a space is added.
    val seguitDEspai = text.getOrNull(mencio.fi)?.isWhitespace() == true
    val inserit = "@$acct" + if (seguitDEspai) "" else " "
    return TextAmbCursor(
        text = text.replaceRange(mencio.inici, mencio.fi, inserit),
        cursor = mencio.inici + inserit.length,
    )
}
