/*
 * Creates ViewModelPerfil objects from the Compte and profile id given by the caller, plus four
 * dependencies held as providers. The private constructor forces use of create. On each get, the
 * providers are resolved and all six values go to newInstance, the only caller of the view model
 * constructor.
 */
package cat.spla.tuts.funcionalitats.perfil;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.dades.GestorCache;
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments;
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI;

import dagger.internal.Provider;

public final class ViewModelPerfil_Factory {
  private final Provider<FabricaClientsAPI> fabricaClientsProvider;

  private final Provider<GestorCache> cacheProvider;

  private final Provider<BusEsdeveniments> busProvider;

  private final Provider<Context> contextProvider;

  private ViewModelPerfil_Factory(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorCache> cacheProvider, Provider<BusEsdeveniments> busProvider,
      Provider<Context> contextProvider) {
    this.fabricaClientsProvider = fabricaClientsProvider;
    this.cacheProvider = cacheProvider;
    this.busProvider = busProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * For example, get(compte, "42") ends as new ViewModelPerfil(compte, "42", fabrica, cache, bus,
   * context). Each provider is asked afresh on every call, so sharing of the cache or bus between
   * profile screens comes from the providers' scoping.
   */
  public ViewModelPerfil get(Compte compte, String idPerfil) {
    return newInstance(compte, idPerfil, fabricaClientsProvider.get(), cacheProvider.get(), busProvider.get(), contextProvider.get());
  }

  public static ViewModelPerfil_Factory create(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorCache> cacheProvider, Provider<BusEsdeveniments> busProvider,
      Provider<Context> contextProvider) {
    return new ViewModelPerfil_Factory(fabricaClientsProvider, cacheProvider, busProvider, contextProvider);
  }

  /**
   * Static, so the view model can be built from already resolved values without any providers.
   */
  public static ViewModelPerfil newInstance(Compte compte, String idPerfil,
      FabricaClientsAPI fabricaClients, GestorCache cache, BusEsdeveniments bus, Context context) {
    return new ViewModelPerfil(compte, idPerfil, fabricaClients, cache, bus, context);
  }
}
