/*
 * Implements ViewModelRegistre.Fabrica by passing each crea call, with its instancia string, to
 * ViewModelRegistre_Factory.get, which adds the injected dependencies. Each static method wraps
 * one new implementation in an InstanceFactory. They differ only in whether the returned provider
 * type comes from javax.inject or from Dagger's internal package.
 */
package cat.spla.tuts.funcionalitats.autenticacio;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ViewModelRegistre_Fabrica_Impl implements ViewModelRegistre.Fabrica {
  private final ViewModelRegistre_Factory delegateFactory;

  ViewModelRegistre_Fabrica_Impl(ViewModelRegistre_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelRegistre crea(String instancia) {
    return delegateFactory.get(instancia);
  }

  public static Provider<ViewModelRegistre.Fabrica> create(
      ViewModelRegistre_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelRegistre_Fabrica_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ViewModelRegistre.Fabrica> createFactoryProvider(
      ViewModelRegistre_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelRegistre_Fabrica_Impl(delegateFactory));
  }
}
