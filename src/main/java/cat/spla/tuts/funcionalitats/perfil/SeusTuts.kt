package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.Status

// Demana els tuts del compte perfilat.
internal suspend fun ViewModelPerfil.seusTuts(): List<Status> =
  demanaTuts(TipusTutsDePerfil.TUTS)
