package cat.spla.tuts.funcionalitats.notificacions

import cat.spla.tuts.sistema.xarxa.models.Notificacio

/**
 * Dades de la notificació pendent d'esborrat.
 */
data class EsborratPendent(val notificacio: Notificacio, val posicio: Int)
