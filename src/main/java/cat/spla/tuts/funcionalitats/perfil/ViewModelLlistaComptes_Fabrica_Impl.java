/*
 * Adapts ViewModelLlistaComptes.Fabrica onto ViewModelLlistaComptes_Factory. crea receives the
 * Compte and the FontDeComptes chosen by the caller and forwards both unchanged, while the
 * delegate supplies the network factory and Context.
 */
package cat.spla.tuts.funcionalitats.perfil;

import cat.spla.tuts.sistema.comptes.Compte;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ViewModelLlistaComptes_Fabrica_Impl implements ViewModelLlistaComptes.Fabrica {
  private final ViewModelLlistaComptes_Factory delegateFactory;

  ViewModelLlistaComptes_Fabrica_Impl(ViewModelLlistaComptes_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelLlistaComptes crea(Compte compte, FontDeComptes fontComptes) {
    return delegateFactory.get(compte, fontComptes);
  }

  /**
   * Wraps one adapter in a provider that returns that same object on every get, so each request
   * shares the same Fabrica.
   */
  public static Provider<ViewModelLlistaComptes.Fabrica> create(
      ViewModelLlistaComptes_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelLlistaComptes_Fabrica_Impl(delegateFactory));
  }

  /**
   * Same result as create, typed with Dagger's internal Provider interface.
   */
  public static dagger.internal.Provider<ViewModelLlistaComptes.Fabrica> createFactoryProvider(
      ViewModelLlistaComptes_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelLlistaComptes_Fabrica_Impl(delegateFactory));
  }
}
