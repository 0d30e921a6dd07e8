/*
 * Builds ViewModelEditarPerfil objects from a caller-supplied Compte plus three dependencies held
 * as providers. The constructor is private, so instances come only from create. get resolves each
 * provider at call time and passes everything to newInstance, which is the one place the view
 * model constructor is called.
 */
package cat.spla.tuts.funcionalitats.perfil;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.comptes.GestorComptes;
import cat.spla.tuts.sistema.xarxa.FabricaClientsAPI;

import dagger.internal.Provider;

public final class ViewModelEditarPerfil_Factory {
  private final Provider<FabricaClientsAPI> fabricaProvider;

  private final Provider<GestorComptes> gestorComptesProvider;

  private final Provider<Context> contextProvider;

  private ViewModelEditarPerfil_Factory(Provider<FabricaClientsAPI> fabricaProvider,
      Provider<GestorComptes> gestorComptesProvider, Provider<Context> contextProvider) {
    this.fabricaProvider = fabricaProvider;
    this.gestorComptesProvider = gestorComptesProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Every call asks each provider again, so whether the network factory, account manager and
   * Context are shared between view models depends on how those providers are scoped.
   */
  public ViewModelEditarPerfil get(Compte compte) {
    return newInstance(compte, fabricaProvider.get(), gestorComptesProvider.get(), contextProvider.get());
  }

  public static ViewModelEditarPerfil_Factory create(Provider<FabricaClientsAPI> fabricaProvider,
      Provider<GestorComptes> gestorComptesProvider, Provider<Context> contextProvider) {
    return new ViewModelEditarPerfil_Factory(fabricaProvider, gestorComptesProvider, contextProvider);
  }

  /**
   * Static, so a caller that already holds the four values can build the view model without any
   * providers.
   */
  public static ViewModelEditarPerfil newInstance(Compte compte, FabricaClientsAPI fabrica,
      GestorComptes gestorComptes, Context context) {
    return new ViewModelEditarPerfil(compte, fabrica, gestorComptes, context);
  }
}
