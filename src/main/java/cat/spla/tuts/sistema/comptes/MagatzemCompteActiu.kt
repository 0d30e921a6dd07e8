package cat.spla.tuts.sistema.comptes

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import cat.spla.tuts.sistema.preferencies.preferencies

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Desa l’ID del compte que l’usuari té seleccionat (o cap, si no n’hi ha cap). */
class MagatzemCompteActiu(private val context: Context) {

    /** El compte seleccionat ara, o `null` si no n’hi ha cap. */
    val compteActiuID: Flow<String?> =
        context.preferencies.data.map { it[CLAU_COMPTE_ACTIU] }

    /** Desa (o esborra, amb `null`) el compte seleccionat. */
    suspend fun fixa(compteID: String?) {
        // Runs as one atomic write; removing the key makes compteActiuID emit null.
        context.preferencies.edit { preferencies ->
            if (compteID == null) preferencies.remove(CLAU_COMPTE_ACTIU)
            else preferencies[CLAU_COMPTE_ACTIU] = compteID
        }
    }

    private companion object {
        /**
         * Stored key name; renaming it drops every user's saved selection.
         */
        val CLAU_COMPTE_ACTIU = stringPreferencesKey("compteActiuID")
    }
}
