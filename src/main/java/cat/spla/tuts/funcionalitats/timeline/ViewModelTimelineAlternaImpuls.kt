package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.xarxa.models.Status

/** Alterna l'impuls (repost) del [objectiu], amb la mateixa semàntica que [alternaFavorit]. */
internal fun ViewModelTimeline.alternaImpuls(objectiu: Status) =
  actua { if (objectiu.reblogged) client.treuImpuls(objectiu.id) else client.impulsa(objectiu.id) }
