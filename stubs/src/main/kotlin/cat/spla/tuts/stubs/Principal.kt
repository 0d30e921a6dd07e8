// Stand-in for the Mastodon-API server used by the app's tests and start command:
// standalone entry point. `java -jar stubs/target/tuts-stubs-1.0.jar [port]` (default 8443)
// or `mvn -q -pl stubs exec:java -Dexec.args=8443`; runs until killed.
package cat.spla.tuts.stubs

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("tuts.stub.port")?.toIntOrNull() ?: 8443
    val servidor = ServidorDeProva(port)
    servidor.start()
    Runtime.getRuntime().addShutdownHook(Thread { servidor.close() })
    println("Servidor de prova a ${servidor.url} (instància ${servidor.instancia})")
    println("Magatzem de confiança: ${servidor.magatzemDeConfianca.absolutePath} (contrasenya: ${Certificats.contrasenya()})")
    println("Usuari que aprova /oauth/authorize: ${servidor.estat.usuariQueAprova}")
    System.out.flush()
    Thread.currentThread().join()
}
