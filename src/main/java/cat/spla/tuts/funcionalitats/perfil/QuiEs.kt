package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.CompteRemot

// Demana al servidor el compte que es perfila.
internal suspend fun ViewModelPerfil.quiEs(): CompteRemot = client.compte(idCompte)
