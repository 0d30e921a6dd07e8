package cat.spla.tuts.funcionalitats.conversa;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.dades.GestorCache;
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments;
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI;

import dagger.internal.Provider;

/**
 * Builds ViewModelConversa instances from a Compte and an idTut supplied by the caller plus four
 * dependencies pulled from Dagger providers. create only stores the providers and fetches nothing
 * until get runs. newInstance takes every argument directly and bypasses the providers.
 */
public final class ViewModelConversa_Factory {
  private final Provider<FabricaClientsAPI> fabricaClientsProvider;

  private final Provider<GestorCache> cacheProvider;

  private final Provider<BusEsdeveniments> busProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only from create.
   */
  private ViewModelConversa_Factory(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorCache> cacheProvider, Provider<BusEsdeveniments> busProvider,
      Provider<Context> contextProvider) {
    this.fabricaClientsProvider = fabricaClientsProvider;
    this.cacheProvider = cacheProvider;
    this.busProvider = busProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Calls each provider anew per invocation and builds a new view model each time. Whether the
   * client factory, cache, bus and context are shared between conversations depends on those
   * providers' scoping, not on this class.
   */
  public ViewModelConversa get(Compte compte, String idTut) {
    return newInstance(compte, idTut, fabricaClientsProvider.get(), cacheProvider.get(), busProvider.get(), contextProvider.get());
  }

  public static ViewModelConversa_Factory create(
      Provider<FabricaClientsAPI> fabricaClientsProvider, Provider<GestorCache> cacheProvider,
      Provider<BusEsdeveniments> busProvider, Provider<Context> contextProvider) {
    return new ViewModelConversa_Factory(fabricaClientsProvider, cacheProvider, busProvider, contextProvider);
  }

  public static ViewModelConversa newInstance(Compte compte, String idTut,
      FabricaClientsAPI fabricaClients, GestorCache cache, BusEsdeveniments bus, Context context) {
    return new ViewModelConversa(compte, idTut, fabricaClients, cache, bus, context);
  }
}
