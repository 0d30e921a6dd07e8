package cat.spla.tuts.funcionalitats.adjunts

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.toBitmap
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Carpeta dins del cache on es desen les imatges temporals. */
private const val CARPETA_TEMPORAL = "imatges"
private const val QUALITAT_JPEG = 95

/**
 * This must match the authority of the declared FileProvider, or getUriForFile throws and
 * uriTemporalDe returns null.
 */
private fun autoritat(context: Context): String {
    return "${context.packageName}.fitxers"
}

/** Baixa el bitmap de [url] amb Coil, o `null` si la càrrega falla. */
private suspend fun bitmapDe(context: Context, url: String): Bitmap? {
    val peticio = ImageRequest.Builder(context).data(url).build()
    return (SingletonImageLoader.get(context).execute(peticio) as? SuccessResult)?.image?.toBitmap()
}

/**
 * Baixa [url] i el desa com a JPEG al `cacheDir/imatges` (la carpeta que exposa el
 * [FileProvider]). Torna un URI `content://` compartible, o `null` si la baixada o el
 * desat fallen. Les accions el necessiten abans d'obrir el full del sistema.
 */
private suspend fun uriTemporalDe(context: Context, url: String): Uri? = withContext(Dispatchers.IO) {
    val bitmap = bitmapDe(context, url) ?: return@withContext null
    val carpeta = File(context.cacheDir, CARPETA_TEMPORAL).apply { mkdirs() }
    // Sempre el mateix fitxer: cada crida sobreescriu l'anterior.
    val fitxer = File(carpeta, "imatge.jpg")
    return@withContext runCatching {
        FileOutputStream(fitxer).use { sortida ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITAT_JPEG, sortida)
        }
        FileProvider.getUriForFile(context, autoritat(context), fitxer)
    }.getOrNull()
}

/**
 * Obre el full de compartició del sistema amb la imatge de [url]. Torna `true` si s'ha
 * pogut llançar, `false` si falla la baixada o no s'ha pogut obrir el full.
 */
suspend fun comparteixImatge(context: Context, url: String): Boolean {
    val uri = uriTemporalDe(context, url) ?: return false
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/jpeg"
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    return runCatching {
        // NEW_TASK is needed when context is not an Activity; a missing handler or other launch
        // error turns into false.
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.isSuccess
}

/**
 * Comparteix l'adreça de la imatge (el propi [url]) per text. Sense baixada ni
 * [FileProvider]: `true` si s'ha pogut llançar.
 */
fun comparteixAdreca(context: Context, url: String): Boolean {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, url)
    }
    return runCatching {
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.isSuccess
}

/**
 * Copia la imatge de [url] al porta-retalls (clip que apunta al seu [FileProvider]).
 * Torna `true` si s'ha pogut baixar i copiar.
 */
suspend fun copiaImatge(context: Context, url: String): Boolean {
    // The clip points at the shared cache file, so a later share or copy replaces the image this
    // clip shows.
    val uri = uriTemporalDe(context, url) ?: return false
    val portapapers = context.getSystemService(ClipboardManager::class.java) ?: return false
    val clip = ClipData.newUri(context.contentResolver, "imatge", uri)
    portapapers.setPrimaryClip(clip)
    return true
}

/**
 * Desa la imatge de [url] a la galeria del dispositiu (`Pictures/Tuts`), via
 * [MediaStore]. Torna `true` si s'ha desat.
 */
suspend fun desaImatgeAGaleria(context: Context, url: String): Boolean = withContext(Dispatchers.IO) {
    val bitmap = bitmapDe(context, url) ?: return@withContext false
    // The millisecond timestamp gives each save its own name, so earlier saves are not
    // overwritten.
    val nom = "tuts_${System.currentTimeMillis()}.jpg"
    val valors = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, nom)
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Tuts")
        // IS_PENDING = 1 keeps the new entry hidden from other apps while the bytes are written;
        // it is cleared to 0 only after a successful write.
        put(MediaStore.Images.Media.IS_PENDING, 1)
    }
    val resolver = context.contentResolver
    val uri = runCatching {
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valors)
    }.getOrNull() ?: return@withContext false

    val desada = runCatching {
        // A null stream or a false result from compress both count as failure.
        resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITAT_JPEG, it) } ?: false
    }.getOrDefault(false)

    if (!desada) {
        // A failed or partial write would otherwise leave an empty, still-pending row in
        // MediaStore, so it is removed before returning false.
        runCatching { resolver.delete(uri, null, null) } // descarta l'entrada buida
        return@withContext false
    }
    runCatching {
        resolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
    }
    true
}
