// Stand-in for the Mastodon-API server used by the app's tests and start command:
// the self-signed "localhost" certificate and the files that carry it.
package cat.spla.tuts.stubs

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.KeyPair
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * Certificat del servidor i magatzem de confiança.
 *
 * - Magatzem de confiança (PKCS12, només el certificat): propietat `tuts.stub.truststore`,
 *   si no `javax.net.ssl.trustStore`, si no `stub-truststore.p12` al costat de les classes
 *   (target/ del mòdul stubs).
 * - Clau i certificat del servidor: `<nom>-clau.p12` al mateix directori.
 * - Contrasenya dels dos fitxers: `tuts.stub.truststorePassword`, si no [CONTRASENYA_PER_DEFECTE]. El
 *   magatzem de confiança no té MAC ni xifratge: es llegeix amb qualsevol contrasenya o sense.
 * Si no hi ha cap dels dos fitxers es generen; si n'hi ha un de sol no es toca res (error).
 */
object Certificats {
    const val CONTRASENYA_PER_DEFECTE = "tuts-stub"
    private const val ALIES = "tuts-stub"

    fun rutaDelMagatzem(): File {
        System.getProperty("tuts.stub.truststore")?.takeIf { it.isNotBlank() }?.let { return File(it) }
        System.getProperty("javax.net.ssl.trustStore")?.takeIf { it.isNotBlank() }?.let { return File(it) }
        // target/classes o target/tuts-stubs-*.jar: en tots dos casos, target/.
        val origen = File(Certificats::class.java.protectionDomain.codeSource.location.toURI())
        return File(origen.absoluteFile.parentFile, "stub-truststore.p12")
    }

    fun contrasenya(): String =
        System.getProperty("tuts.stub.truststorePassword")?.takeIf { it.isNotEmpty() } ?: CONTRASENYA_PER_DEFECTE

    fun rutaDeLaClau(magatzem: File): File =
        File(magatzem.absoluteFile.parentFile, magatzem.name.substringBeforeLast('.') + "-clau.p12")

    /** Carrega el certificat del servidor o el genera (amb els dos fitxers) si no n'hi ha. */
    @Synchronized
    fun carregaOGenera(magatzem: File = rutaDelMagatzem(), contrasenya: String = contrasenya()): HeldCertificate {
        val clau = rutaDeLaClau(magatzem)
        val pw = contrasenya.toCharArray()
        if (magatzem.exists() != clau.exists()) {
            error("Hi ha ${if (magatzem.exists()) magatzem else clau} però no ${if (magatzem.exists()) clau else magatzem}: no es genera res per no trepitjar-lo")
        }
        if (magatzem.exists()) {
            val ks = KeyStore.getInstance("PKCS12").apply { clau.inputStream().use { load(it, pw) } }
            val privada = ks.getKey(ALIES, pw) as PrivateKey
            val cert = ks.getCertificate(ALIES) as X509Certificate
            val confianca = KeyStore.getInstance("PKCS12").apply { magatzem.inputStream().use { load(it, pw) } }
            check(confianca.getCertificateAlias(cert) != null) { "$magatzem no conté el certificat de $clau" }
            return HeldCertificate(KeyPair(cert.publicKey, privada), cert)
        }
        val held = HeldCertificate.Builder()
            .commonName("localhost")
            .addSubjectAlternativeName("localhost")
            .addSubjectAlternativeName("127.0.0.1")
            .duration(3650, TimeUnit.DAYS)
            .build()
        magatzem.absoluteFile.parentFile.mkdirs()
        val ks = KeyStore.getInstance("PKCS12").apply {
            load(null, pw)
            setKeyEntry(ALIES, held.keyPair.private, pw, arrayOf(held.certificate))
        }
        val confianca = KeyStore.getInstance("PKCS12").apply {
            load(null, pw)
            setCertificateEntry(ALIES, held.certificate)
        }
        escriuAtomicament(clau) { f -> f.outputStream().use { ks.store(it, pw) } }
        senseProteccio { escriuAtomicament(magatzem) { f -> f.outputStream().use { confianca.store(it, pw) } } }
        return held
    }

    /**
     * El magatzem de confiança es desa sense xifrar el certificat ni MAC: així es llegeix amb
     * qualsevol contrasenya o sense (-Djavax.net.ssl.trustStorePassword és opcional).
     */
    private fun senseProteccio(bloc: () -> Unit) {
        val claus = listOf("keystore.pkcs12.certProtectionAlgorithm", "keystore.pkcs12.macAlgorithm")
        val abans = claus.map { System.getProperty(it) }
        claus.forEach { System.setProperty(it, "NONE") }
        try {
            bloc()
        } finally {
            claus.zip(abans).forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
        }
    }

    fun certificatsDeServidor(held: HeldCertificate): HandshakeCertificates =
        HandshakeCertificates.Builder().heldCertificate(held).build()

    private fun escriuAtomicament(desti: File, escriu: (File) -> Unit) {
        val tmp = File.createTempFile(desti.name, ".tmp", desti.absoluteFile.parentFile)
        escriu(tmp)
        Files.move(tmp.toPath(), desti.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
    }
}
