/*
 * Adapts ViewModelPerfil.Fabrica onto ViewModelPerfil_Factory. crea forwards the Compte and the
 * profile id string as given, and the delegate adds the network factory, cache, event bus and
 * Context.
 */
package cat.spla.tuts.funcionalitats.perfil;

import cat.spla.tuts.sistema.comptes.Compte;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ViewModelPerfil_Fabrica_Impl implements ViewModelPerfil.Fabrica {
  private final ViewModelPerfil_Factory delegateFactory;

  ViewModelPerfil_Fabrica_Impl(ViewModelPerfil_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelPerfil crea(Compte compte, String idPerfil) {
    return delegateFactory.get(compte, idPerfil);
  }

  /**
   * Wraps a single adapter in a constant provider, so every get yields the same Fabrica.
   */
  public static Provider<ViewModelPerfil.Fabrica> create(ViewModelPerfil_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelPerfil_Fabrica_Impl(delegateFactory));
  }

  /**
   * Same as create but typed with Dagger's internal Provider.
   */
  public static dagger.internal.Provider<ViewModelPerfil.Fabrica> createFactoryProvider(
      ViewModelPerfil_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelPerfil_Fabrica_Impl(delegateFactory));
  }
}
