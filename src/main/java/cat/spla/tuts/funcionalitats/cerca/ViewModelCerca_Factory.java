/*
 * Builds ViewModelCerca instances from a Compte supplied by the caller plus four dependencies
 * pulled from Dagger providers. create only stores the providers, and nothing is fetched until get
 * runs. newInstance lets a caller pass every argument directly and skips the providers.
 */
package cat.spla.tuts.funcionalitats.cerca;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.dades.GestorCache;
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments;
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI;

import dagger.internal.Provider;

public final class ViewModelCerca_Factory {
  private final Provider<FabricaClientsAPI> fabricaClientsProvider;

  private final Provider<GestorCache> cacheProvider;

  private final Provider<BusEsdeveniments> busProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only from create.
   */
  private ViewModelCerca_Factory(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorCache> cacheProvider, Provider<BusEsdeveniments> busProvider,
      Provider<Context> contextProvider) {
    this.fabricaClientsProvider = fabricaClientsProvider;
    this.cacheProvider = cacheProvider;
    this.busProvider = busProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Asks each provider again on every call, so each call builds a new view model. Whether the
   * client factory, cache, bus and context are shared across view models depends on how those
   * providers are scoped, not on this class.
   */
  public ViewModelCerca get(Compte compte) {
    return newInstance(compte, fabricaClientsProvider.get(), cacheProvider.get(), busProvider.get(), contextProvider.get());
  }

  public static ViewModelCerca_Factory create(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorCache> cacheProvider, Provider<BusEsdeveniments> busProvider,
      Provider<Context> contextProvider) {
    return new ViewModelCerca_Factory(fabricaClientsProvider, cacheProvider, busProvider, contextProvider);
  }

  public static ViewModelCerca newInstance(Compte compte, FabricaClientsAPI fabricaClients,
      GestorCache cache, BusEsdeveniments bus, Context context) {
    return new ViewModelCerca(compte, fabricaClients, cache, bus, context);
  }
}
