package cat.spla.tuts.funcionalitats.publicar

import cat.spla.tuts.sistema.comptes.Compte
import cat.spla.tuts.sistema.xarxa.models.Status

/**
 * Les mencions amb què ha de començar el cos d'una resposta a [tut], sense
 * el prefix `@`.
 *
 * El primer és l'autor; després, les altres mencions del tut, sense repetir
 * i ordenades. El compte de l'usuari es treu sempre.
 */
fun mencionsDeResposta(tut: Status, compte: Compte): List<String> {
    val propies = identitatsDe(compte)
    // Accounts are compared lowercased and without a leading '@', so "@Foo" and "foo" count as the
    // same.
    val autor = normalitzat(tut.account.acct)
    // Sorting makes the order independent of how the tut lists its mentions.
    val restants = tut.mentions
        .map { normalitzat(it.acct) }
        .filter { it != autor && it !in propies }
        .distinct()
        .sorted()
    // Si l'autor és l'usuari mateix, no s'hi afegeix.
    return if (autor in propies) restants else listOf(autor) + restants
}

/**
 * El text que precarregaria la caixa del compositor: les mencions, seguides
 * d'un espai perquè l'usuari pugui continuar escrivint just després.
 */
fun textInicialDeResposta(tut: Status, compte: Compte): String =
    mencionsDeResposta(tut, compte)
        .takeIf { it.isNotEmpty() }
        ?.joinToString(" ", postfix = " ") { "@$it" }
        .orEmpty()

/**
 * These cover the user written as a bare username or with the instance, whatever form compte.acct
 * takes.
 */
private fun identitatsDe(compte: Compte): Set<String> = setOf(
    normalitzat(compte.acct),
    normalitzat(compte.username),
    normalitzat("${compte.username}@${compte.instancia}"), // sempre amb instància
)

private fun normalitzat(acct: String): String = acct.removePrefix("@").lowercase()
