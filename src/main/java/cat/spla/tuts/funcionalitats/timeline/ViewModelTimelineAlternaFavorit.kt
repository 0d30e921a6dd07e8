package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.xarxa.models.Status

/**
 * Alterna el favorit del [objectiu] i n'aplica el resultat amb [actua].
 */
internal fun ViewModelTimeline.alternaFavorit(objectiu: Status) =
  actua { if (objectiu.favourited) client.treuFavorit(objectiu.id) else client.marcaFavorit(objectiu.id) }
