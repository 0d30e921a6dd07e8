/*
 * Adapts ViewModelCerca_Factory to the ViewModelCerca.Fabrica interface, so a caller that holds
 * only a Compte can get a ViewModelCerca whose other dependencies come from the factory's
 * providers. Both static methods wrap one new adapter in an InstanceFactory, so every get on the
 * returned provider yields that same adapter.
 */
package cat.spla.tuts.funcionalitats.cerca;

import cat.spla.tuts.sistema.comptes.Compte;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ViewModelCerca_Fabrica_Impl implements ViewModelCerca.Fabrica {
  private final ViewModelCerca_Factory delegateFactory;

  ViewModelCerca_Fabrica_Impl(ViewModelCerca_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelCerca crea(Compte compte) {
    return delegateFactory.get(compte);
  }

  public static Provider<ViewModelCerca.Fabrica> create(ViewModelCerca_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelCerca_Fabrica_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ViewModelCerca.Fabrica> createFactoryProvider(
      ViewModelCerca_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelCerca_Fabrica_Impl(delegateFactory));
  }
}
