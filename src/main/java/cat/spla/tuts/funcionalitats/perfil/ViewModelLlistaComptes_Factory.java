/*
 * Creates ViewModelLlistaComptes by joining two caller values, the Compte and the FontDeComptes,
 * with two injected dependencies. Instances come from create because the constructor is private.
 * get resolves the providers and hands everything to newInstance.
 */
package cat.spla.tuts.funcionalitats.perfil;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI;

import dagger.internal.Provider;

public final class ViewModelLlistaComptes_Factory {
  private final Provider<FabricaClientsAPI> fabricaClientsProvider;

  private final Provider<Context> contextProvider;

  private ViewModelLlistaComptes_Factory(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<Context> contextProvider) {
    this.fabricaClientsProvider = fabricaClientsProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * The providers are read on every call, not once at construction, so scoping them decides
   * whether view models share a network factory or Context.
   */
  public ViewModelLlistaComptes get(Compte compte, FontDeComptes fontComptes) {
    return newInstance(compte, fontComptes, fabricaClientsProvider.get(), contextProvider.get());
  }

  public static ViewModelLlistaComptes_Factory create(
      Provider<FabricaClientsAPI> fabricaClientsProvider, Provider<Context> contextProvider) {
    return new ViewModelLlistaComptes_Factory(fabricaClientsProvider, contextProvider);
  }

  /**
   * Parameter order matches the view model constructor: caller values first, then injected ones.
   */
  public static ViewModelLlistaComptes newInstance(Compte compte, FontDeComptes fontComptes,
      FabricaClientsAPI fabricaClients, Context context) {
    return new ViewModelLlistaComptes(compte, fontComptes, fabricaClients, context);
  }
}
