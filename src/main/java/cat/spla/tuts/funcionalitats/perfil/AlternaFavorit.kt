package cat.spla.tuts.funcionalitats.perfil

import cat.spla.tuts.sistema.xarxa.models.Status

// Marca o desmarca una entrada com a preferida segons l'estat actual.
private suspend fun ViewModelPerfil.alternaFavorit(objectiu: Status): Status =
  if (objectiu.favourited) {
    // The current flag picks the opposite request; the server's Status is returned.
    client.treuFavorit(objectiu.id)
  } else {
    client.marcaFavorit(objectiu.id)
  }
