/*
 * Builds ViewModelAccionsDeTut from a run-time account plus five dependencies held as Dagger
 * providers. create stores the providers. get resolves each provider on every call and hands
 * everything to newInstance, which invokes the constructor.
 */
package cat.spla.tuts.funcionalitats.timeline;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.dades.GestorCache;
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments;
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI;
import cat.spla.tuts.sistema.xarxa.GestorConfiguracions;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ViewModelAccionsDeTut_Factory {
  // Holding providers defers fetching each dependency until get runs.
  private final Provider<FabricaClientsAPI> fabricaClientsProvider;

  private final Provider<GestorConfiguracions> configuracionsProvider;

  private final Provider<GestorCache> cacheProvider;

  private final Provider<BusEsdeveniments> busProvider;

  private final Provider<Context> contextProvider;

  // Private; construction goes only through create.
  private ViewModelAccionsDeTut_Factory(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorConfiguracions> configuracionsProvider, Provider<GestorCache> cacheProvider,
      Provider<BusEsdeveniments> busProvider, Provider<Context> contextProvider) {
    this.fabricaClientsProvider = fabricaClientsProvider;
    this.configuracionsProvider = configuracionsProvider;
    this.cacheProvider = cacheProvider;
    this.busProvider = busProvider;
    this.contextProvider = contextProvider;
  }

  // All five providers are queried on every call; whether view models share those objects depends
  // on the providers' scopes.
  public ViewModelAccionsDeTut get(Compte compte) {
    return newInstance(compte, fabricaClientsProvider.get(), configuracionsProvider.get(), cacheProvider.get(), busProvider.get(), contextProvider.get());
  }

  public static ViewModelAccionsDeTut_Factory create(
      Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorConfiguracions> configuracionsProvider, Provider<GestorCache> cacheProvider,
      Provider<BusEsdeveniments> busProvider, Provider<Context> contextProvider) {
    return new ViewModelAccionsDeTut_Factory(fabricaClientsProvider, configuracionsProvider, cacheProvider, busProvider, contextProvider);
  }

  public static ViewModelAccionsDeTut newInstance(Compte compte,
      FabricaClientsAPI fabricaClients, GestorConfiguracions configuracions, GestorCache cache,
      BusEsdeveniments bus, Context context) {
    // The argument order must match the ViewModelAccionsDeTut constructor. Adding a dependency
    // means updating the fields, the constructor, create, get and this call together.
    return new ViewModelAccionsDeTut(compte, fabricaClients, configuracions, cache, bus, context);
  }
}
