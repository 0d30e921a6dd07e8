/*
 * Adapts ViewModelConversa_Factory to the ViewModelConversa.Fabrica interface, so a caller
 * supplies only a Compte and a tut id and the remaining dependencies come from the factory's
 * providers. Both static methods wrap one new adapter in an InstanceFactory, so the returned
 * provider always hands back that same adapter.
 */
package cat.spla.tuts.funcionalitats.conversa;

import cat.spla.tuts.sistema.comptes.Compte;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ViewModelConversa_Fabrica_Impl implements ViewModelConversa.Fabrica {
  private final ViewModelConversa_Factory delegateFactory;

  ViewModelConversa_Fabrica_Impl(ViewModelConversa_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelConversa crea(Compte compte, String idTut) {
    return delegateFactory.get(compte, idTut);
  }

  public static Provider<ViewModelConversa.Fabrica> create(
      ViewModelConversa_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelConversa_Fabrica_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ViewModelConversa.Fabrica> createFactoryProvider(
      ViewModelConversa_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelConversa_Fabrica_Impl(delegateFactory));
  }
}
