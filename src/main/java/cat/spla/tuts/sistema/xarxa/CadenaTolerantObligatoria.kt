package cat.spla.tuts.sistema.xarxa

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Un [String] que no falla mai: el que no sigui un text es dóna com a buit.
 */
internal object CadenaTolerantObligatoria : KSerializer<String> {
    /**
     * Not nullable: a null is never written, since reading turns nulls and non-literals into the
     * empty string.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("CadenaTolerantObligatoria", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): String {
        // Outside JSON a plain string is read directly and anything else fails there.
        val entrada = decoder as? JsonDecoder ?: return decoder.decodeString()
        // Un literal nul o un valor que no és literal es dona com a text buit.
        return (entrada.decodeJsonElement() as? JsonPrimitive)?.contentOrNull ?: ""
    }

    override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value)
}
