package cat.spla.tuts.funcionalitats.configuracio

/** Estat de la pantalla de configuració: encara en calcular-la o amb les dades ja pintables. */
sealed interface EstatConfiguracio {
    /** Calculant la mida de la memòria cau. */
    data object Calculant : EstatConfiguracio
    /** Configuració llesta de mostrar. [esborrant] indica que s'està netejant la memòria cau. */
    data class Mostrant(val mida: MidaDeLaCache, val esborrant: Boolean = false) : EstatConfiguracio
}
