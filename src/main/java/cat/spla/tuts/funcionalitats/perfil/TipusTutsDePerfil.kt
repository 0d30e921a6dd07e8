/*
 * Lists the three kinds of profile status list that CanviaTipusPerfil can pass to the view model.
 */
package cat.spla.tuts.funcionalitats.perfil

enum class TipusTutsDePerfil { TUTS, TUTS_I_RESPOSTES, IMPULSOS }
