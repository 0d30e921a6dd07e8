/*
 * Builds ViewModelEtiquetes objects from a caller-supplied account plus three injected
 * dependencies: the API client factory, the tag list manager and the Android context. Each
 * dependency is read from a provider that create stores once.
 */
package cat.spla.tuts.funcionalitats.etiqueta;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI;

import dagger.internal.Provider;

public final class ViewModelEtiquetes_Factory {
  private final Provider<FabricaClientsAPI> fabricaClientsProvider;

  private final Provider<GestorLlistesDEtiquetes> gestorLlistesProvider;

  private final Provider<Context> contextProvider;

  private ViewModelEtiquetes_Factory(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorLlistesDEtiquetes> gestorLlistesProvider, Provider<Context> contextProvider) {
    this.fabricaClientsProvider = fabricaClientsProvider;
    this.gestorLlistesProvider = gestorLlistesProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Reads every provider again on each call and builds a new view model; compte is passed through
   * unchanged.
   */
  public ViewModelEtiquetes get(Compte compte) {
    return newInstance(compte, fabricaClientsProvider.get(), gestorLlistesProvider.get(), contextProvider.get());
  }

  public static ViewModelEtiquetes_Factory create(
      Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorLlistesDEtiquetes> gestorLlistesProvider, Provider<Context> contextProvider) {
    return new ViewModelEtiquetes_Factory(fabricaClientsProvider, gestorLlistesProvider, contextProvider);
  }

  /**
   * Calls the constructor directly, for callers that already hold every dependency, with no
   * providers involved.
   */
  public static ViewModelEtiquetes newInstance(Compte compte, FabricaClientsAPI fabricaClients,
      GestorLlistesDEtiquetes gestorLlistes, Context context) {
    return new ViewModelEtiquetes(compte, fabricaClients, gestorLlistes, context);
  }
}
