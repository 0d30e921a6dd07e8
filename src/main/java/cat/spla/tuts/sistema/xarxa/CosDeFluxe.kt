package cat.spla.tuts.sistema.xarxa

import java.io.InputStream

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.source

/**
 * Un [RequestBody] que obre el seu [InputStream] just en el moment d'escriure’l, i el tanca en acabar.
 */
internal class CosDeFluxe(
    private val tipus: MediaType?,
    private val mida: Long,
    private val obreFluxe: () -> InputStream,
) : RequestBody() {

    override fun contentType(): MediaType? = tipus

    /**
     * Must equal the bytes the stream yields, or -1 when unknown.
     */
    override fun contentLength(): Long = mida

    override fun writeTo(sink: BufferedSink) {
        // A fresh stream per call lets the body be written more than once.
        obreFluxe().use { sink.writeAll(it.source()) }
    }
}
