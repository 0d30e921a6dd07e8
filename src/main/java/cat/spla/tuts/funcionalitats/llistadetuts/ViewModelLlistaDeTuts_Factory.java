/*
 * Builds ViewModelLlistaDeTuts objects from a Compte and a FontDeTuts given at call time, plus
 * four injected collaborators: a FabricaClientsAPI, a GestorCache, a BusEsdeveniments and a
 * Context. create stores the four providers, and get resolves them and hands all six values to
 * newInstance, which calls the constructor directly.
 */
package cat.spla.tuts.funcionalitats.llistadetuts;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.dades.GestorCache;
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments;
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI;

import dagger.internal.Provider;

public final class ViewModelLlistaDeTuts_Factory {
  private final Provider<FabricaClientsAPI> fabricaClientsProvider;

  private final Provider<GestorCache> cacheProvider;

  private final Provider<BusEsdeveniments> busProvider;

  private final Provider<Context> contextProvider;

  private ViewModelLlistaDeTuts_Factory(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorCache> cacheProvider, Provider<BusEsdeveniments> busProvider,
      Provider<Context> contextProvider) {
    this.fabricaClientsProvider = fabricaClientsProvider;
    this.cacheProvider = cacheProvider;
    this.busProvider = busProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * All four providers are resolved again on each call, in argument order, so two view models
   * share a cache or bus only when those providers return the same object.
   */
  public ViewModelLlistaDeTuts get(Compte compte, FontDeTuts font) {
    return newInstance(compte, font, fabricaClientsProvider.get(), cacheProvider.get(), busProvider.get(), contextProvider.get());
  }

  public static ViewModelLlistaDeTuts_Factory create(
      Provider<FabricaClientsAPI> fabricaClientsProvider, Provider<GestorCache> cacheProvider,
      Provider<BusEsdeveniments> busProvider, Provider<Context> contextProvider) {
    return new ViewModelLlistaDeTuts_Factory(fabricaClientsProvider, cacheProvider, busProvider, contextProvider);
  }

  /**
   * Static, so code that already holds the dependencies can build a view model without any
   * providers.
   */
  public static ViewModelLlistaDeTuts newInstance(Compte compte, FontDeTuts font,
      FabricaClientsAPI fabricaClients, GestorCache cache, BusEsdeveniments bus, Context context) {
    return new ViewModelLlistaDeTuts(compte, font, fabricaClients, cache, bus, context);
  }
}
