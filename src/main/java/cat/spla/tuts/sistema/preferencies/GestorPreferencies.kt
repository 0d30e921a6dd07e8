package cat.spla.tuts.sistema.preferencies

import android.content.Context

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import cat.spla.tuts.interficie.tema.AccentTriat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Preferències d’app de l’usuari, desades al magatzem [preferencies]. */
class GestorPreferencies(private val context: Context) {

    /** Si els enllaços s’obren dins de l’app. Per defecte, sí. */
    val enllacosDinsDeLApp: Flow<Boolean> =
        context.preferencies.data.map { it[CLAU_ENLLACOS_DINS_DE_L_APP] ?: true }

    /** Reproducció automàtica dels vídeos. Per defecte, desactivada. */
    val autoReproduccio: Flow<Boolean> =
        context.preferencies.data.map { it[CLAU_AUTO_REPRODUCCIO] ?: false }

    /** Tema triat; un valor desat desconegut torna a [TemaTriat.SISTEMA]. */
    val tema: Flow<TemaTriat> =
        context.preferencies.data.map { preferencies ->
            TemaTriat.entries.firstOrNull { it.name == preferencies[CLAU_TEMA] } ?: TemaTriat.SISTEMA
        }

    /** Accent triat; un valor desat desconegut torna a [AccentTriat.DINAMIC]. */
    val accent: Flow<AccentTriat> =
        context.preferencies.data.map { preferencies ->
            AccentTriat.entries.firstOrNull { it.name == preferencies[CLAU_ACCENT] } ?: AccentTriat.DINAMIC
        }

    /** Mida del text dels tuts. Per defecte, [MIDA_TEXT_PER_DEFECTE]. */
    val midaTextTuts: Flow<Float> =
        context.preferencies.data.map { it[CLAU_MIDA_TEXT_TUTS] ?: MIDA_TEXT_PER_DEFECTE }

    /** Darrer idioma triat en publicar un tut, o `null` si no se n’ha triat cap. */
    val idiomaDeTut: Flow<String?> =
        context.preferencies.data.map { it[CLAU_IDIOMA_DE_TUT] }

    suspend fun fixaEnllacosDinsDeLApp(dins: Boolean) {
        context.preferencies.edit { it[CLAU_ENLLACOS_DINS_DE_L_APP] = dins }
    }

    suspend fun fixaAutoReproduccio(activa: Boolean) {
        context.preferencies.edit { it[CLAU_AUTO_REPRODUCCIO] = activa }
    }

    suspend fun fixaTema(tema: TemaTriat) {
        context.preferencies.edit { it[CLAU_TEMA] = tema.name }
    }

    suspend fun fixaAccent(accent: AccentTriat) {
        context.preferencies.edit { it[CLAU_ACCENT] = accent.name }
    }

    /** Desa la mida dins dels límits [MIDA_TEXT_MINIMA]..[MIDA_TEXT_MAXIMA]. */
    suspend fun fixaMidaTextTuts(mida: Float) {
        context.preferencies.edit {
            it[CLAU_MIDA_TEXT_TUTS] = mida.coerceIn(MIDA_TEXT_MINIMA, MIDA_TEXT_MAXIMA)
        }
    }

    suspend fun fixaIdiomaDeTut(idioma: String) {
        context.preferencies.edit { it[CLAU_IDIOMA_DE_TUT] = idioma }
    }

    private companion object {
        /**
         * Stored key names; renaming one drops every user's saved value for it.
         */
        val CLAU_ENLLACOS_DINS_DE_L_APP = booleanPreferencesKey("enllacosDinsDeLApp")
        val CLAU_AUTO_REPRODUCCIO = booleanPreferencesKey("autoReproduccio")
        val CLAU_TEMA = stringPreferencesKey("tema")
        val CLAU_ACCENT = stringPreferencesKey("accent")
        val CLAU_MIDA_TEXT_TUTS = floatPreferencesKey("midaTextTuts")
        val CLAU_IDIOMA_DE_TUT = stringPreferencesKey("idiomaDeTut")
    }
}
