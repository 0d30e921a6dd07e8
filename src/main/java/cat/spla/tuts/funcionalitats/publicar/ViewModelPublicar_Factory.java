/*
 * Builds ViewModelPublicar instances by joining two run-time arguments, an account and a
 * Compositor, with seven dependencies held as Dagger providers. create stores the providers once.
 * get then resolves every provider and passes the results, with the run-time arguments, to
 * newInstance, which calls the constructor. newInstance can also be called directly when all
 * dependencies are already in hand.
 */
package cat.spla.tuts.funcionalitats.publicar;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.dades.GestorCache;
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments;
import cat.spla.tuts.sistema.preferencies.GestorPreferencies;
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI;
import cat.spla.tuts.sistema.xarxa.GestorConfiguracions;
import cat.spla.tuts.sistema.xarxa.LectorDOpenGraph;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ViewModelPublicar_Factory {
  // Providers are stored instead of resolved objects, so no dependency is fetched until get runs.
  private final Provider<FabricaClientsAPI> fabricaClientsProvider;

  private final Provider<GestorConfiguracions> configuracionsProvider;

  private final Provider<GestorPreferencies> preferenciesProvider;

  private final Provider<GestorCache> cacheProvider;

  private final Provider<BusEsdeveniments> busProvider;

  private final Provider<LectorDOpenGraph> lectorDEnllacosProvider;

  private final Provider<Context> contextProvider;

  // Private; instances come only from the static create method.
  private ViewModelPublicar_Factory(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorConfiguracions> configuracionsProvider,
      Provider<GestorPreferencies> preferenciesProvider, Provider<GestorCache> cacheProvider,
      Provider<BusEsdeveniments> busProvider, Provider<LectorDOpenGraph> lectorDEnllacosProvider,
      Provider<Context> contextProvider) {
    this.fabricaClientsProvider = fabricaClientsProvider;
    this.configuracionsProvider = configuracionsProvider;
    this.preferenciesProvider = preferenciesProvider;
    this.cacheProvider = cacheProvider;
    this.busProvider = busProvider;
    this.lectorDEnllacosProvider = lectorDEnllacosProvider;
    this.contextProvider = contextProvider;
  }

  // Each call invokes get on all seven providers, so whether view models share these objects or
  // get fresh ones depends on how each provider is scoped. The arguments must line up with
  // newInstance's parameter order.
  public ViewModelPublicar get(Compte compte, Compositor obert) {
    return newInstance(compte, obert, fabricaClientsProvider.get(), configuracionsProvider.get(), preferenciesProvider.get(), cacheProvider.get(), busProvider.get(), lectorDEnllacosProvider.get(), contextProvider.get());
  }

  public static ViewModelPublicar_Factory create(
      Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorConfiguracions> configuracionsProvider,
      Provider<GestorPreferencies> preferenciesProvider, Provider<GestorCache> cacheProvider,
      Provider<BusEsdeveniments> busProvider, Provider<LectorDOpenGraph> lectorDEnllacosProvider,
      Provider<Context> contextProvider) {
    // Only stores the providers; nothing is resolved at this point.
    return new ViewModelPublicar_Factory(fabricaClientsProvider, configuracionsProvider, preferenciesProvider, cacheProvider, busProvider, lectorDEnllacosProvider, contextProvider);
  }

  public static ViewModelPublicar newInstance(Compte compte, Compositor obert,
      FabricaClientsAPI fabricaClients, GestorConfiguracions configuracions,
      GestorPreferencies preferencies, GestorCache cache, BusEsdeveniments bus,
      LectorDOpenGraph lectorDEnllacos, Context context) {
    // The argument order must follow the ViewModelPublicar constructor exactly. Adding or removing
    // a dependency means changing the fields, the constructor, create, get and this call together.
    return new ViewModelPublicar(compte, obert, fabricaClients, configuracions, preferencies, cache, bus, lectorDEnllacos, context);
  }
}
