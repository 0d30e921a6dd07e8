/*
 * Copies all six fields unchanged between the database row CompteEntitat and the model Compte, in
 * both directions, so adding a field means editing both functions.
 */
@file:JvmName("CompteEntitatKt")

package cat.spla.tuts.sistema.comptes

fun CompteEntitat.aCompte() = Compte(
    id = id,
    instancia = instancia,
    accountId = accountId,
    username = username,
    acct = acct,
    avatarURL = avatarURL
)

fun Compte.aEntitat() = CompteEntitat(
    id = id,
    instancia = instancia,
    accountId = accountId,
    username = username,
    acct = acct,
    avatarURL = avatarURL
)
