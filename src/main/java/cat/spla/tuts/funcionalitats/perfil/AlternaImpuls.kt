package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.Status

// Impulsa o retira un impuls segons l'estat actual de l'entrada.
private suspend fun ViewModelPerfil.alternaImpuls(objectiu: Status): Status =
  if (objectiu.reblogged) {
    // The current flag picks the opposite request; the server's Status is returned.
    client.treuImpuls(objectiu.id)
  } else {
    client.impulsa(objectiu.id)
  }
