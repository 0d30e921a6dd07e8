package cat.spla.tuts.sistema.xarxa

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Un [String]? que accepta qualsevol valor JSON sense fallar.
 *
 * Un literal es llegeix com a text; el que no és un literal es dóna com si no hi fos.
 */
internal object CadenaTolerant : KSerializer<String?> {
    /**
     * Marked nullable so the descriptor matches the String? this serializer reads and writes.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("CadenaTolerant", PrimitiveKind.STRING).nullable

    /**
     * A number or boolean literal comes back as its text, so 42 reads as "42".
     */
    override fun deserialize(decoder: Decoder): String? {
        // Outside JSON there is no tolerance: a string must be there, and null never comes back.
        val entrada = decoder as? JsonDecoder ?: return decoder.decodeString()
        // Un literal nul i un valor que no és literal es llegeixen igual, com a nul.
        return (entrada.decodeJsonElement() as? JsonPrimitive)?.contentOrNull
    }

    override fun serialize(encoder: Encoder, value: String?) {
        if (value == null) encoder.encodeNull() else encoder.encodeString(value)
    }
}
