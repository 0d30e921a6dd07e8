/*
 * Adapts ViewModelNotificacions.Fabrica onto a ViewModelNotificacions_Factory. crea takes only a
 * Compte and forwards it to the delegate, which adds the injected collaborators. Both static
 * methods wrap one new adapter in an InstanceFactory, so every get on the returned provider gives
 * back that same adapter.
 */
package cat.spla.tuts.funcionalitats.notificacions;

import cat.spla.tuts.sistema.comptes.Compte;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ViewModelNotificacions_Fabrica_Impl implements ViewModelNotificacions.Fabrica {
  private final ViewModelNotificacions_Factory delegateFactory;

  ViewModelNotificacions_Fabrica_Impl(ViewModelNotificacions_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelNotificacions crea(Compte compte) {
    return delegateFactory.get(compte);
  }

  public static Provider<ViewModelNotificacions.Fabrica> create(
      ViewModelNotificacions_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelNotificacions_Fabrica_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ViewModelNotificacions.Fabrica> createFactoryProvider(
      ViewModelNotificacions_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelNotificacions_Fabrica_Impl(delegateFactory));
  }
}
