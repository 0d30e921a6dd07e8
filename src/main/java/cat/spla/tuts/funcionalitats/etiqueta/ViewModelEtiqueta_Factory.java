/*
 * Builds ViewModelEtiqueta objects that need both caller-supplied and injected values. The account
 * and tag source come in through get, while the API client factory, tag list manager, cache, event
 * bus and Android context are read from five stored providers. create stores the providers once;
 * get then combines them with the call's arguments through newInstance.
 */
package cat.spla.tuts.funcionalitats.etiqueta;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.dades.GestorCache;
import cat.spla.tuts.sistema.esdeveniments.BusEsdeveniments;
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI;

import dagger.internal.Provider;

public final class ViewModelEtiqueta_Factory {
  private final Provider<FabricaClientsAPI> fabricaClientsProvider;

  private final Provider<GestorLlistesDEtiquetes> gestorLlistesProvider;

  private final Provider<GestorCache> cacheProvider;

  private final Provider<BusEsdeveniments> busProvider;

  private final Provider<Context> contextProvider;

  private ViewModelEtiqueta_Factory(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorLlistesDEtiquetes> gestorLlistesProvider, Provider<GestorCache> cacheProvider,
      Provider<BusEsdeveniments> busProvider, Provider<Context> contextProvider) {
    this.fabricaClientsProvider = fabricaClientsProvider;
    this.gestorLlistesProvider = gestorLlistesProvider;
    this.cacheProvider = cacheProvider;
    this.busProvider = busProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Reads each provider afresh on every call, in constructor order, so a new view model is built
   * each time; compte and font are passed through unchanged.
   */
  public ViewModelEtiqueta get(Compte compte, FontDEtiqueta font) {
    return newInstance(compte, font, fabricaClientsProvider.get(), gestorLlistesProvider.get(), cacheProvider.get(), busProvider.get(), contextProvider.get());
  }

  public static ViewModelEtiqueta_Factory create(
      Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorLlistesDEtiquetes> gestorLlistesProvider,
      Provider<GestorCache> cacheProvider, Provider<BusEsdeveniments> busProvider,
      Provider<Context> contextProvider) {
    return new ViewModelEtiqueta_Factory(fabricaClientsProvider, gestorLlistesProvider, cacheProvider, busProvider, contextProvider);
  }

  /**
   * Calls the constructor directly, for callers that already hold every dependency, with no
   * providers involved.
   */
  public static ViewModelEtiqueta newInstance(Compte compte, FontDEtiqueta font,
      FabricaClientsAPI fabricaClients, GestorLlistesDEtiquetes gestorLlistes, GestorCache cache,
      BusEsdeveniments bus, Context context) {
    return new ViewModelEtiqueta(compte, font, fabricaClients, gestorLlistes, cache, bus, context);
  }
}
