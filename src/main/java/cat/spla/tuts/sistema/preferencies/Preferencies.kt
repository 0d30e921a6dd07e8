package cat.spla.tuts.sistema.preferencies

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Magatzem de preferències per-dispositiu. */
val Context.preferencies: DataStore<Preferences> by preferencesDataStore(name = "preferencies")

// Mida del text: valor per defecte i límits.
const val MIDA_TEXT_PER_DEFECTE = 14f
/**
 * Lower and upper bounds for text size; the default of 14 lies between them.
 */
const val MIDA_TEXT_MINIMA = 12f
const val MIDA_TEXT_MAXIMA = 22f
