/*
 * Builds ViewModelHistoric objects from a Compte and a tut id given at call time, plus a
 * FabricaClientsAPI and a Context taken from providers. create stores the two providers, and get
 * resolves them and passes all four values to newInstance, which calls the constructor directly.
 */
package cat.spla.tuts.funcionalitats.historic;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI;

import dagger.internal.Provider;

public final class ViewModelHistoric_Factory {
  private final Provider<FabricaClientsAPI> fabricaClientsProvider;

  private final Provider<Context> contextProvider;

  private ViewModelHistoric_Factory(Provider<FabricaClientsAPI> fabricaClientsProvider,
      Provider<Context> contextProvider) {
    this.fabricaClientsProvider = fabricaClientsProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Both providers are resolved again on every call, API factory first, so whether two view models
   * share a client factory or context depends on what the providers return.
   */
  public ViewModelHistoric get(Compte compte, String idTut) {
    return newInstance(compte, idTut, fabricaClientsProvider.get(), contextProvider.get());
  }

  public static ViewModelHistoric_Factory create(
      Provider<FabricaClientsAPI> fabricaClientsProvider, Provider<Context> contextProvider) {
    return new ViewModelHistoric_Factory(fabricaClientsProvider, contextProvider);
  }

  public static ViewModelHistoric newInstance(Compte compte, String idTut,
      FabricaClientsAPI fabricaClients, Context context) {
    return new ViewModelHistoric(compte, idTut, fabricaClients, context);
  }
}
