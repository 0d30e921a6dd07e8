// Stand-in for the Mastodon-API server used by the app's tests and start command:
// writes the truststore (and the server key beside it) if they are not there yet.
// Run by the stubs build at process-classes with target/stub-truststore.p12.
package cat.spla.tuts.stubs

import java.io.File

fun main(args: Array<String>) {
    val magatzem = args.firstOrNull()?.let(::File) ?: Certificats.rutaDelMagatzem()
    Certificats.carregaOGenera(magatzem, Certificats.contrasenya())
    println("Magatzem de confiança: ${magatzem.absolutePath}")
}
