package cat.spla.tuts.sistema.xarxa

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Construeix els clients HTTP amb els seus timeouts.
 *
 * Tots els clients comparteixen el mateix despatxador.
 */
object ConstructorClients {
    /**
     * One dispatcher for all clients, so their calls share its limits on concurrent requests, per
     * host and overall.
     */
    private val despatxadorCompartit = Dispatcher()

    /**
     * El client de les imatges.
     *
     * Quinze segons per obrir i trenta per rebre.
     */
    fun perAImatges(): OkHttpClient =
        OkHttpClient.Builder()
            .dispatcher(despatxadorCompartit)
            .connectionPool(ConnectionPool())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    /**
     * El client dels servidors aliens.
     *
     * Cinc segons per obrir i vuit per rebre: si la resposta no surt ràpida, ja no surt.
     */
    fun perALlocsExterns(): OkHttpClient =
        OkHttpClient.Builder()
            .dispatcher(despatxadorCompartit)
            .connectionPool(ConnectionPool())
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .build()

    /**
     * El client d'un sol host, amb timeouts de client normal i els interceptors donats.
     */
    fun perAUnSolHost(vararg interceptors: Interceptor): OkHttpClient {
        // Each client still gets its own ConnectionPool, so connections are never reused across
        // clients.
        val creador = OkHttpClient.Builder()
            .dispatcher(despatxadorCompartit)
            .connectionPool(ConnectionPool())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
        // Interceptors run in the order given, each wrapping the ones after it.
        for (i in interceptors) creador.addInterceptor(i)
        return creador.build()
    }
}
