/*
 * Builds ViewModelTimeline from two run-time arguments, an account and a TipusTimeline, plus five
 * dependencies held as Dagger providers. create stores the providers. get resolves every provider
 * on each call and passes the results to newInstance, which calls the constructor.
 */
package cat.spla.tuts.funcionalitats.timeline;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.dades.GestorCache;
import cat.spla.tuts.sistema.dades.TipusTimeline;
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments;
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI;
import cat.spla.tuts.sistema.xarxa.GestorIncidencies;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ViewModelTimeline_Factory {
  // Holding providers defers fetching each dependency until get runs.
  private final Provider<FabricaClientsAPI> fabricaClientsProvider;

  private final Provider<GestorIncidencies> incidenciesProvider;

  private final Provider<GestorCache> cacheProvider;

  private final Provider<BusEsdeveniments> busProvider;

  private final Provider<Context> contextProvider;

  // Private; instances come only from create.
  private ViewModelTimeline_Factory(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorIncidencies> incidenciesProvider, Provider<GestorCache> cacheProvider,
      Provider<BusEsdeveniments> busProvider, Provider<Context> contextProvider) {
    this.fabricaClientsProvider = fabricaClientsProvider;
    this.incidenciesProvider = incidenciesProvider;
    this.cacheProvider = cacheProvider;
    this.busProvider = busProvider;
    this.contextProvider = contextProvider;
  }

  public ViewModelTimeline get(Compte compte, TipusTimeline tipusTimeline) {
    // All five providers are resolved on every call, so sharing of these objects between view
    // models depends on the providers' scopes.
    return newInstance(compte, tipusTimeline, fabricaClientsProvider.get(), incidenciesProvider.get(), cacheProvider.get(), busProvider.get(), contextProvider.get());
  }

  public static ViewModelTimeline_Factory create(
      Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorIncidencies> incidenciesProvider, Provider<GestorCache> cacheProvider,
      Provider<BusEsdeveniments> busProvider, Provider<Context> contextProvider) {
    return new ViewModelTimeline_Factory(fabricaClientsProvider, incidenciesProvider, cacheProvider, busProvider, contextProvider);
  }

  public static ViewModelTimeline newInstance(Compte compte, TipusTimeline tipusTimeline,
      FabricaClientsAPI fabricaClients, GestorIncidencies incidencies, GestorCache cache,
      BusEsdeveniments bus, Context context) {
    // The argument order must match the ViewModelTimeline constructor. Adding a dependency means
    // updating the fields, the constructor, create, get and this call together.
    return new ViewModelTimeline(compte, tipusTimeline, fabricaClients, incidencies, cache, bus, context);
  }
}
