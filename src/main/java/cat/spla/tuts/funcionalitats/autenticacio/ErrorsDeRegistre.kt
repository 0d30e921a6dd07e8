package cat.spla.tuts.funcionalitats.autenticacio

import cat.spla.tuts.sistema.xarxa.jsonTuts
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Extreu els errors de camp del cos JSON d'una resposta de registre.
 *
 * L'entrada és el text de la resposta, o `null` si no n'hi ha. Si el cos és buit o no té el
 * format esperat, no falla: retorna una llista buida.
 */
fun errorsDeRegistre(cos: String?): List<ErrorDeCamp> {
    if (cos.isNullOrBlank()) return emptyList()
    return runCatching {
        // A root that isn't an object yields an empty list; malformed JSON throws and is caught
        // below.
        val arrel = jsonTuts.parseToJsonElement(cos) as? JsonObject ?: return emptyList()
        val details = arrel["details"] as? JsonObject ?: return emptyList()
        buildList {
            for ((camp, valor) in details) {
                val errors = (valor as? JsonArray).orEmpty()
                for (element in errors) {
                    // A non-object entry throws here; runCatching then drops every error already
                    // collected and returns an empty list.
                    val objecte = element.jsonObject
                    val codi = objecte["error"]?.jsonPrimitive?.contentOrNull
                    // Entries without an error code are skipped, and a missing description becomes
                    // empty.
                    if (codi != null) {
                        val descripcio = objecte["description"]?.jsonPrimitive?.contentOrNull.orEmpty()
                        add(ErrorDeCamp(camp, codi, descripcio))
                    }
                }
            }
        }
    }.getOrDefault(emptyList())
}

private fun JsonArray?.orEmpty(): List<JsonElement> = this ?: emptyList()
