package cat.spla.tuts.funcionalitats.publicar

import android.net.Uri
import cat.spla.tuts.R
import java.util.concurrent.CancellationException

/**
 * Puja una imatge adjunta al servidor.
 *
 * Es resolen el tipus MIME i la mida mitjançant el ContentResolver. Si la
 * imatge és massa gran, s'avisa d'immediat sense enviar res. Els errors es
 * guarden a la imatge.
 */
internal suspend fun ViewModelPublicar.executaPujaImatge(imatge: ImatgeAdjunta) {
    try {
        val uri = Uri.parse(imatge.uri)
        val resolver = context.contentResolver
        val tipus = resolver.getType(uri) ?: "application/octet-stream"
        // -1 when no descriptor can be opened; the descriptor's own length can also be -1 when the
        // provider doesn't know it.
        val mida = resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
        val limits = estatIntern.value.limitsMedia
        // Unknown or zero sizes skip this check and are sent anyway, leaving any limit to the
        // server.
        if (mida > 0 && mida > limits.limitMidaImatge) {
            canviaImatge(imatge.idLocal) {
                it.copy(pujant = false, error = context.getString(R.string.publicar_imatge_massa_gran))
            }
            return
        }
        val adjunt = client.pujaMedia(
            nomFitxer = nomPerAPujar(tipus),
            tipusMime = tipus,
            mida = mida,
            obreFluxe = {
                resolver.openInputStream(uri)
                    ?: error(context.getString(R.string.publicar_imatge_illegible))
            }
        )
        canviaImatge(imatge.idLocal) { it.copy(idRemot = adjunt.id, pujant = false, error = null) }
    } catch (e: CancellationException) {
        // Rethrown so a cancelled coroutine stops instead of being stored as an upload error.
        throw e
    } catch (e: Exception) {
        val missatge = e.message ?: context.getString(R.string.publicar_imatge_error)
        canviaImatge(imatge.idLocal) { it.copy(pujant = false, error = missatge) }
    }
}
