package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.Relacio

// La relació entre l'usuari i el compte perfilat. És nul·la quan es mira el propi compte.
internal suspend fun ViewModelPerfil.laSevaRelacio(): Relacio? {
  // The own account skips the request, so callers get null.
  if (esComptePropi) return null
  return relacioOSilenci()
}
