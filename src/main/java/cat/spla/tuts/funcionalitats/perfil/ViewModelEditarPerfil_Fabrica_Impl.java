/*
 * Adapts the assisted factory interface ViewModelEditarPerfil.Fabrica onto
 * ViewModelEditarPerfil_Factory. crea takes the Compte for one screen and forwards it, and the
 * delegate adds the injected dependencies. The static methods wrap a single adapter in a constant
 * provider.
 */
package cat.spla.tuts.funcionalitats.perfil;

import cat.spla.tuts.sistema.comptes.Compte;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ViewModelEditarPerfil_Fabrica_Impl implements ViewModelEditarPerfil.Fabrica {
  private final ViewModelEditarPerfil_Factory delegateFactory;

  ViewModelEditarPerfil_Fabrica_Impl(ViewModelEditarPerfil_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelEditarPerfil crea(Compte compte) {
    return delegateFactory.get(compte);
  }

  public static Provider<ViewModelEditarPerfil.Fabrica> create(
      ViewModelEditarPerfil_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelEditarPerfil_Fabrica_Impl(delegateFactory));
  }

  /**
   * Builds the same adapter as create, but typed with Dagger's internal Provider rather than
   * javax.inject.Provider.
   */
  public static dagger.internal.Provider<ViewModelEditarPerfil.Fabrica> createFactoryProvider(
      ViewModelEditarPerfil_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelEditarPerfil_Fabrica_Impl(delegateFactory));
  }
}
