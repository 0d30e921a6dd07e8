package cat.spla.tuts.sistema.xarxa

import kotlinx.serialization.json.Json

/**
 * El [Json] amb què es llegeixen les respostes de les instàncies i es desen els models. Les claus
 * que els models no coneixen s'ignoren, i les que falten prenen el valor per defecte del model.
 */
internal val jsonTuts = Json { ignoreUnknownKeys = true }
