/*
 * Supplies the app-wide Coil image loader, since the Application acts as Coil's
 * SingletonImageLoader.Factory. Image URIs are fetched through OkHttp calls from
 * ConstructorClients.perAImatges(), and results are cached on disk inside the app's cache
 * directory.
 */
package cat.spla.tuts

import android.app.Application
import android.content.Context
import cat.spla.tuts.sistema.xarxa.ConstructorClients
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.Uri
import coil3.disk.DiskCache
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import dagger.hilt.android.HiltAndroidApp
import okio.Path.Companion.toOkioPath

private const val CARPETA_DE_CACHE = "coil3_disk_cache"

// 128 MiB
private const val SOSTRE_DE_CACHE_DIMATGES = 128L * 1024 * 1024

/**
 * The base class Hilt_AplicacioTuts is generated by Hilt from this annotation.
 */
@HiltAndroidApp(Application::class)
class AplicacioTuts : Hilt_AplicacioTuts(), SingletonImageLoader.Factory {

    /**
     * The 128 MiB constant is an upper bound on the disk cache size, not a fixed size.
     */
    override fun newImageLoader(context: Context): ImageLoader =
        ImageLoader.Builder(context)
            .components {
                // Registered for coil3.Uri, so image loads by URI use the call factory from
                // perAImatges().
                add(
                    OkHttpNetworkFetcherFactory(callFactory = { ConstructorClients.perAImatges() }),
                    Uri::class,
                )
            }
            .diskCache {
                // Cache de disc de les imatges dins del directori de cache intern.
                DiskCache.Builder()
                    .directory(
                        context.cacheDir
                            .resolve(CARPETA_DE_CACHE)
                            .toOkioPath(),
                    )
                    .maximumMaxSizeBytes(SOSTRE_DE_CACHE_DIMATGES)
                    .build()
            }
            .build()
}
