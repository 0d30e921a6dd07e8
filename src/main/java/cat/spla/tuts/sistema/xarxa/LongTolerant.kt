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
 * Serialitzador tolerant a formats *numèrics* fluixos en el JSON.
 *
 * Accepta un *number* o bé la seva versió *string* (`42` i `"42"`), i cau a `null` quan el
 * valor no és numèric.
 */
object LongTolerant : KSerializer<Long?> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("LongTolerant", PrimitiveKind.LONG).nullable

    override fun deserialize(decoder: Decoder): Long? {
        // Amb un JsonDecoder es mira el *content* sense distingir-ne el tipus; altres
        // decoders decoden directament com a número.
        val jsonDecoder = decoder as? JsonDecoder ?: return decoder.decodeLong()
        val element = jsonDecoder.decodeJsonElement()
        // Both 42 and "42" give 42. "4.2", true, JSON null, arrays and objects give null.
        return (element as? JsonPrimitive)?.contentOrNull?.toLongOrNull()
    }

    override fun serialize(encoder: Encoder, value: Long?) {
        // Null is written as JSON null, never as 0.
        if (value == null) encoder.encodeNull() else encoder.encodeLong(value)
    }
}
