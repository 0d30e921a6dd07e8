package cat.spla.tuts.funcionalitats.publicar

import android.content.Context
import android.media.MediaRecorder
import java.io.File
import java.util.UUID

/**
 * Gravador de notes de veu amb el [MediaRecorder] de fàbrica: OGG/Opus a 48 kHz mono, 64 kbps,
 * a `cacheDir/veu`.
 */
class GravadorDeVeu(private val context: Context) {

    val gravant: Boolean get() = gravador != null

    private var gravador: MediaRecorder? = null
    private var fitxerActual: File? = null

    /** Comença a gravar a un fitxer nou. Torna `null` si no es pot. */
    fun comenca(): File? {
        // A second call while recording returns the file already in progress instead of opening
        // another recorder on the microphone.
        if (gravador != null) return fitxerActual
        val carpeta = File(context.cacheDir, CARPETA).apply { mkdirs() }
        val fitxer = File(carpeta, "veu-${UUID.randomUUID()}.ogg")
        return try {
            MediaRecorder(context).also { gravador = it }.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.OGG)
                setAudioEncoder(MediaRecorder.AudioEncoder.OPUS)
                setAudioSamplingRate(FREQUENCIA)
                setAudioChannels(CANALS)
                setAudioEncodingBitRate(BITS_PER_SEGON)
                setOutputFile(fitxer.absolutePath)
                prepare()
                start()
            }
            fitxerActual = fitxer
            fitxer
        } catch (_: Exception) {
            // A failed prepare or start deletes the partial file, so a failed start leaves nothing
            // in the cache folder.
            allibera()
            fitxer.delete()
            null
        }
    }

    /** Acaba la gravació i torna el fitxer, o `null` si no hi havia res o ha fallat. */
    fun atura(): File? {
        val r = gravador ?: return null
        val fitxer = fitxerActual
        val ok = try {
            r.stop()
            true
        } catch (_: Exception) {
            false
        }
        // The recorder is released whether or not stop succeeded, so `gravant` is false afterwards
        // either way.
        allibera()
        // An empty output counts as a failure, and the file is deleted like a failed stop.
        return if (ok && fitxer != null && fitxer.length() > 0) {
            fitxer
        } else {
            fitxer?.delete()
            fitxerActual = null
            null
        }
    }

    /** Atura la gravació i descarta el que s'hagi enregistrat. */
    fun cancella() {
        atura()?.delete()
        fitxerActual = null
    }

    private fun allibera() {
        // runCatching lets a throwing release still clear the field.
        runCatching { gravador?.release() }
        gravador = null
    }

    private companion object {
        const val CARPETA = "veu"
        const val FREQUENCIA = 48_000
        const val CANALS = 1
        const val BITS_PER_SEGON = 64_000
    }
}
