/*
 * Adapts ViewModelLlistaDeTuts.Fabrica onto a ViewModelLlistaDeTuts_Factory. crea forwards the
 * Compte and FontDeTuts unchanged to the delegate, which adds the injected collaborators. Both
 * static methods wrap a single new adapter in an InstanceFactory, so every get on the returned
 * provider gives back that same adapter.
 */
package cat.spla.tuts.funcionalitats.llistadetuts;

import cat.spla.tuts.sistema.comptes.Compte;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ViewModelLlistaDeTuts_Fabrica_Impl implements ViewModelLlistaDeTuts.Fabrica {
  private final ViewModelLlistaDeTuts_Factory delegateFactory;

  ViewModelLlistaDeTuts_Fabrica_Impl(ViewModelLlistaDeTuts_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelLlistaDeTuts crea(Compte compte, FontDeTuts font) {
    return delegateFactory.get(compte, font);
  }

  public static Provider<ViewModelLlistaDeTuts.Fabrica> create(
      ViewModelLlistaDeTuts_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelLlistaDeTuts_Fabrica_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ViewModelLlistaDeTuts.Fabrica> createFactoryProvider(
      ViewModelLlistaDeTuts_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelLlistaDeTuts_Fabrica_Impl(delegateFactory));
  }
}
