/*
 * Builds the app-wide foundation objects in Hilt's singleton component. The single database
 * instance is the source of the three DAOs, and secrets, preferences, the active-account store and
 * the event bus each get one app-wide instance. FabricaClientsAPI and GestorConfiguracions are
 * contributed to a Set of NetejaDeCompte, which Hilt passes into GestorComptes along with the
 * other pieces.
 */
package cat.spla.tuts.sistema.injeccio

import android.content.Context
import cat.spla.tuts.sistema.comptes.ComptesDao
import cat.spla.tuts.sistema.comptes.GestorComptes
import cat.spla.tuts.sistema.comptes.MagatzemCompteActiu
import cat.spla.tuts.sistema.comptes.NetejaDeCompte
import cat.spla.tuts.sistema.dades.BaseDadesTuts
import cat.spla.tuts.sistema.dades.CacheDao
import cat.spla.tuts.sistema.dades.LlistesDEtiquetesDao
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments
import cat.spla.tuts.sistema.preferencies.GestorPreferencies
import cat.spla.tuts.sistema.secrets.GestorSecrets
import cat.spla.tuts.sistema.secrets.GestorSecretsXifrats
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI
import cat.spla.tuts.sistema.xarxa.GestorConfiguracions
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet
import javax.inject.Singleton

/**
 * Peces de fonament que serveixen a tota l'app.
 */
@Module
@InstallIn(SingletonComponent::class)
object ModulSistema {

    // Base de dades
    @Provides
    @Singleton
    fun baseDades(@ApplicationContext context: Context): BaseDadesTuts =
        BaseDadesTuts.obten(context)

    /**
     * DAO providers have no scope, so Hilt calls them on every injection, but each call draws from
     * the one singleton database.
     */
    @Provides
    fun comptesDao(baseDades: BaseDadesTuts): ComptesDao = baseDades.comptesDao()

    @Provides
    fun cacheDao(baseDades: BaseDadesTuts): CacheDao = baseDades.cacheDao()

    @Provides
    fun llistesDEtiquetesDao(baseDades: BaseDadesTuts): LlistesDEtiquetesDao =
        baseDades.llistesDEtiquetesDao()

    // Secrets i preferències per-dispositiu.
    @Provides
    @Singleton
    fun gestorSecrets(@ApplicationContext context: Context): GestorSecrets =
        GestorSecretsXifrats(context)

    /**
     * Built with the application context, which a singleton can hold for the app's whole lifetime.
     */
    @Provides
    @Singleton
    fun magatzemCompteActiu(@ApplicationContext context: Context): MagatzemCompteActiu =
        MagatzemCompteActiu(context)

    @Provides
    @Singleton
    fun gestorPreferencies(@ApplicationContext context: Context): GestorPreferencies =
        GestorPreferencies(context)

    /**
     * Singleton, so every class that injects the bus shares one instance.
     */
    @Provides
    @Singleton
    fun busEsdeveniments(): BusEsdeveniments = BusEsdeveniments()

    // Peces que es netegen en deixar anar un compte; s'afegeixen al conjunt
    // que rep GestorComptes.
    @Provides
    @IntoSet
    @Singleton
    fun netejaDelsClientsAPI(fabrica: FabricaClientsAPI): NetejaDeCompte = fabrica

    @Provides
    @IntoSet
    @Singleton
    fun netejaDeLesConfiguracions(gestor: GestorConfiguracions): NetejaDeCompte = gestor

    @Provides
    @Singleton
    fun gestorComptes(
        dao: ComptesDao,
        magatzemActiu: MagatzemCompteActiu,
        secrets: GestorSecrets,
        bus: BusEsdeveniments,
        neteges: Set<@JvmSuppressWildcards NetejaDeCompte>
    ): GestorComptes =
        GestorComptes(dao, magatzemActiu, secrets, bus, neteges)
}
