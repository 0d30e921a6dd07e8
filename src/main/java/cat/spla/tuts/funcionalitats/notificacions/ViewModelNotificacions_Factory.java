/*
 * Builds ViewModelNotificacions objects from a Compte given at call time, plus a
 * FabricaClientsAPI, a GestorIncidencies and a Context taken from providers. create stores the
 * three providers, and get resolves them and passes all four values to newInstance, which calls
 * the constructor directly.
 */
package cat.spla.tuts.funcionalitats.notificacions;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI;
import cat.spla.tuts.sistema.xarxa.GestorIncidencies;

import dagger.internal.Provider;

public final class ViewModelNotificacions_Factory {
  private final Provider<FabricaClientsAPI> fabricaClientsProvider;

  private final Provider<GestorIncidencies> incidenciesProvider;

  private final Provider<Context> contextProvider;

  private ViewModelNotificacions_Factory(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorIncidencies> incidenciesProvider, Provider<Context> contextProvider) {
    this.fabricaClientsProvider = fabricaClientsProvider;
    this.incidenciesProvider = incidenciesProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * The three providers are resolved again on each call, in argument order, so whether view models
   * share an incidencies manager depends on what that provider returns.
   */
  public ViewModelNotificacions get(Compte compte) {
    return newInstance(compte, fabricaClientsProvider.get(), incidenciesProvider.get(), contextProvider.get());
  }

  public static ViewModelNotificacions_Factory create(
      Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<GestorIncidencies> incidenciesProvider, Provider<Context> contextProvider) {
    return new ViewModelNotificacions_Factory(fabricaClientsProvider, incidenciesProvider, contextProvider);
  }

  /**
   * Static, so code that already holds the three dependencies can build a view model without
   * providers.
   */
  public static ViewModelNotificacions newInstance(Compte compte,
      FabricaClientsAPI fabricaClients, GestorIncidencies incidencies, Context context) {
    return new ViewModelNotificacions(compte, fabricaClients, incidencies, context);
  }
}
