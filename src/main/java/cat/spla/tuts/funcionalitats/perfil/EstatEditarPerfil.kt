package cat.spla.tuts.funcionalitats.perfil

/** Estat immutable de la pantalla d'edició del perfil propi. */
sealed interface EstatEditarPerfil {
    /** Carrega les dades actuals del perfil propi. */
    data object Carregant : EstatEditarPerfil

    /**
     * Formulari editable. [avatarTriat] / [banerTriat] són les imatges
     * triades en aquesta sessió, a part de [avatarActual] / [banerActual].
     * [desant] indica que s'està desant el perfil.
     */
    data class Editant(
        val nomVisible: String,
        val biografia: String,
        val camps: List<CampEditable>,
        val avatarActual: String?,
        val banerActual: String?,
        val avatarTriat: String? = null,
        val banerTriat: String? = null,
        val desant: Boolean = false,
        val errorTransitori: String? = null,
    ) : EstatEditarPerfil {
        /** Es poden tenir fins a 4 camps. */
        val potAfegirCamp: Boolean get() = camps.size < 4
    }

    /** Estat d'error amb el missatge a mostrar. */
    data class Error(val missatge: String) : EstatEditarPerfil
}
