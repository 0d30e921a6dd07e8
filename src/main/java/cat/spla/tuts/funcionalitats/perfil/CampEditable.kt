package cat.spla.tuts.funcionalitats.perfil

/** Un camp editable del perfil (nom + valor). */
data class CampEditable(
    val nom: String = "",
    val valor: String = "",
)
