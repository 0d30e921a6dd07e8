package cat.spla.tuts.funcionalitats.publicar

import android.net.Uri
import cat.spla.tuts.R
import java.util.concurrent.CancellationException

/**
 * Puja un fitxer d'àudio adjunt al servidor.
 *
 * La mida es resol amb el ContentResolver. Si és massa gran o d'un tipus no
 * admès, es marca l'error sense enviar res. L'identificador assignat pel
 * servidor queda guardat a l'àudio.
 */
internal suspend fun ViewModelPublicar.executaPujaAudio(audio: AudioAdjunt) {
    try {
        val uri = Uri.parse(audio.uri)
        val resolver = context.contentResolver
        // -1 when the size can't be resolved; such sizes bypass the limit below.
        val mida = resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
        val limits = estatIntern.value.limitsMedia
        // L'àudio es compara amb el límit de mida dels vídeos.
        if (mida > 0 && mida > limits.limitMidaVideo) {
            canviaAudio {
                it.copy(pujant = false, error = context.getString(R.string.publicar_audio_massa_gran))
            }
            return
        }
        // An empty list admits every type. This runs after the size check, so an oversized file
        // reports its size first. It uses the attachment's own MIME type, not the resolver's.
        if (limits.tipusAdmesos.isNotEmpty() && audio.tipusMime !in limits.tipusAdmesos) {
            canviaAudio {
                it.copy(pujant = false, error = context.getString(R.string.publicar_audio_no_admes))
            }
            return
        }
        val adjunt = client.pujaMedia(
            nomFitxer = nomPerAPujar(audio.tipusMime, audio.nomDeFitxer),
            tipusMime = audio.tipusMime,
            mida = mida,
            obreFluxe = {
                resolver.openInputStream(uri)
                    ?: error(context.getString(R.string.publicar_audio_illegible))
            }
        )
        canviaAudio { it.copy(idRemot = adjunt.id, pujant = false, error = null) }
    } catch (e: CancellationException) {
        // Rethrown so cancellation propagates instead of becoming a stored error.
        throw e
    } catch (e: Exception) {
        val missatge = e.message ?: context.getString(R.string.publicar_audio_error)
        canviaAudio { it.copy(pujant = false, error = missatge) }
    }
}
