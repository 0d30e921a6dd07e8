package cat.spla.tuts.sistema.xarxa

import java.time.Instant

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Allò que surt malament parlant amb una xarxa social.
 */
sealed class ErrorAPI(missatge: String) : Exception(missatge) {

    /** Les credencials del compte ja no serveixen i cal tornar a aportar-les. */
    class NoAutoritzat : ErrorAPI("Cal tornar a autenticar el compte")

    /**
     * S'han fet massa peticions seguides.
     *
     * @param reinici el moment a partir del qual es pot tornar a provar, si se sap.
     */
    class LimitSuperat(val reinici: Instant?) :
        ErrorAPI(
            "Has fet massa peticions" +
                (reinici?.let { " fins a $it" } ?: ""),
        )

    /** L'instància ha contestat amb un error del servidor. */
    class DelServidor(
        val codi: Int,
        val cos: String?,
    ) : ErrorAPI(missatgeDeServidor(codi, cos))

    /** No s'ha pogut parlar amb l'instància. */
    class SenseXarxa(causa: Throwable) : ErrorAPI("No s'ha pogut connectar amb el servidor") {
        // ErrorAPI passes only a message up, so the cause is attached here.
        init {
            initCause(causa)
        }
    }

    /** El servidor ha contestat, però el contingut no es pot llegir. */
    class RespostaIllegible(causa: Throwable) : ErrorAPI("No s'ha pogut llegir la resposta") {
        init {
            initCause(causa)
        }
    }
}

/**
 * Resumeix en un text curt el que el servidor ha contestat en una crida fallida.
 *
 * Del cos JSON se n'usen el camp `error` i el camp `error_description`, sense repetir-los,
 * seguits del codi. Si no se'n treu res, només es dóna el codi.
 */
private fun missatgeDeServidor(codi: Int, cos: String?): String {
    // A blank or unparsable body, non-object JSON, or a non-primitive field gives no explanation,
    // leaving only the code.
    val explicacio = if (cos.isNullOrBlank()) null else runCatching {
        val jo = jsonTuts.parseToJsonElement(cos) as? JsonObject
        val descripcio = jo?.get("error_description")?.jsonPrimitive?.contentOrNull
        val curt = jo?.get("error")?.jsonPrimitive?.contentOrNull
        // Identical fields collapse to one: error "x" with description "y" gives "x: y", and both
        // "x" give "x".
        listOfNotNull(curt, descripcio).distinct().joinToString(": ").takeIf { it.isNotBlank() }
    }.getOrNull()
    // For example "x: y (401)", or "El servidor ha respost 500" when nothing was found.
    return explicacio?.let { "$it ($codi)" } ?: "El servidor ha respost $codi"
}
