package cat.spla.tuts.sistema.secrets

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.crypto.tink.Aead
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.RegistryConfiguration
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// DataStore de preferències "secrets", a nivell de fitxer.
private val Context.magatzemSecrets by preferencesDataStore(name = "secrets")

/**
 * Implementació del port de secrets amb Jetpack DataStore (persistència) i Tink (xifratge previ).
 * Cada valor s'encripta amb el nom de la seva clau com a dades associades i s'emmagatzema com a text en base64.
 */
class GestorSecretsXifrats(private val context: Context) : GestorSecrets {

    override suspend fun obten(compteID: String, secret: SecretDeCompte): String? {
        val clau = clauDe(compteID, secret)
        // Null means the secret was never stored or was erased.
        val xifratBase64 = context.magatzemSecrets.data.first()[stringPreferencesKey(clau)]
            ?: return null
        return withContext(Dispatchers.IO) {
            val xifrat = Base64.getDecoder().decode(xifratBase64)
            // The key name is the associated data, so a value copied under another key fails to
            // decrypt and throws instead of returning another entry's secret.
            String(aead().decrypt(xifrat, clau.toByteArray()), Charsets.UTF_8)
        }
    }

    override suspend fun guarda(compteID: String, secret: SecretDeCompte, valor: String) {
        val clau = clauDe(compteID, secret)
        val xifratBase64 = withContext(Dispatchers.IO) {
            val xifrat = aead().encrypt(valor.toByteArray(Charsets.UTF_8), clau.toByteArray())
            Base64.getEncoder().encodeToString(xifrat)
        }
        context.magatzemSecrets.edit { it[stringPreferencesKey(clau)] = xifratBase64 }
    }

    override suspend fun esborra(compteID: String, secret: SecretDeCompte) {
        context.magatzemSecrets.edit { it.remove(stringPreferencesKey(clauDe(compteID, secret))) }
    }

    override suspend fun esborraTotDelCompte(compteID: String) {
        // One edit removes every secret of the account together, and absent keys are ignored.
        context.magatzemSecrets.edit { preferencies ->
            for (secretDeCompte in SecretDeCompte.entries) {
                preferencies.remove(stringPreferencesKey(clauDe(compteID, secretDeCompte)))
            }
        }
    }

    private fun clauDe(compteID: String, secret: SecretDeCompte): String =
        "compte_${compteID}_${secret.sufix}"

    private var aeadEnCache: Aead? = null
    private val panyAead = Mutex()

    // Crea l'AEAD la primera vegada, sota el pany, i el reutilitza després.
    private suspend fun aead(): Aead = aeadEnCache ?: panyAead.withLock {
        // Checked again under the lock so that callers racing on first use build the keyset only
        // once.
        aeadEnCache ?: creaAead().also { aeadEnCache = it }
    }

    // Tink: conjunt de claus AEAD protegit amb una clau mestra de l'Android Keystore.
    private fun creaAead(): Aead {
        // Registering AEAD is required before getPrimitive can resolve an Aead from the keyset.
        AeadConfig.register()
        // The first build generates and stores a new AES256_GCM keyset, and later builds load it.
        return AndroidKeysetManager.Builder()
            .withSharedPref(context, NOM_CONJUNT_CLAUS, FITXER_CONJUNT_CLAUS)
            .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
            .withMasterKeyUri(URI_CLAU_MESTRA)
            .build()
            .keysetHandle
            .getPrimitive(RegistryConfiguration.get(), Aead::class.java)
    }

    private companion object {
        /**
         * Renaming these constants orphans every stored value, because it can no longer be
         * decrypted.
         */
        const val FITXER_CONJUNT_CLAUS = "tuts_claus"
        const val NOM_CONJUNT_CLAUS = "tuts_conjunt_claus"
        const val URI_CLAU_MESTRA = "android-keystore://tuts_clau_mestra"
    }
}
