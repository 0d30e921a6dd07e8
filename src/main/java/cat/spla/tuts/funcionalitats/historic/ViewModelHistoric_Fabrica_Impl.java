/*
 * Adapts ViewModelHistoric.Fabrica onto a ViewModelHistoric_Factory. crea passes the Compte and
 * tut id straight to the delegate, which supplies the injected dependencies. Both static methods
 * wrap one new adapter in an InstanceFactory, so every get on the returned provider gives back
 * that same adapter.
 */
package cat.spla.tuts.funcionalitats.historic;

import cat.spla.tuts.sistema.comptes.Compte;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ViewModelHistoric_Fabrica_Impl implements ViewModelHistoric.Fabrica {
  private final ViewModelHistoric_Factory delegateFactory;

  ViewModelHistoric_Fabrica_Impl(ViewModelHistoric_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelHistoric crea(Compte compte, String idTut) {
    return delegateFactory.get(compte, idTut);
  }

  public static Provider<ViewModelHistoric.Fabrica> create(
      ViewModelHistoric_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelHistoric_Fabrica_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ViewModelHistoric.Fabrica> createFactoryProvider(
      ViewModelHistoric_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelHistoric_Fabrica_Impl(delegateFactory));
  }
}
