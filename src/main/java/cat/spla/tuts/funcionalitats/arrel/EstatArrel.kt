package cat.spla.tuts.funcionalitats.arrel

import cat.spla.tuts.sistema.comptes.Compte

/** Estat de la resolució de navegació a l'arrel. */
sealed interface EstatArrel {
    /** La restauració encara no ha decidit. */
    data object Carregant : EstatArrel

    /** Sessió resolta sense compte vàlid. */
    data object SenseCompte : EstatArrel

    /** Sessió resolta amb el compte indicat. */
    data class AmbCompte(val compte: Compte) : EstatArrel
}
