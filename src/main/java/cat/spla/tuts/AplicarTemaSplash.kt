package cat.spla.tuts

import androidx.compose.runtime.State
import cat.spla.tuts.sistema.preferencies.TemaTriat

/**
 * Aplica al setSplashScreenTheme l'estil del tema triat per l'usuari.
 * Amb SISTEMA es passa 0, és a dir, l'estil per defecte.
 */
internal fun ActivitatPrincipal.aplicarTemaSplash(temaTriat: State<TemaTriat>) {
    val tema = temaTriat.value
    // The when is exhaustive over TemaTriat, so a new theme value won't compile until it is mapped
    // here.
    val estil = when (tema) {
        TemaTriat.SISTEMA -> 0
        TemaTriat.CLAR -> R.style.Theme_Tuts_Clar
        TemaTriat.FOSC -> R.style.Theme_Tuts_Fosc
    }
    splashScreen.setSplashScreenTheme(estil)
}
