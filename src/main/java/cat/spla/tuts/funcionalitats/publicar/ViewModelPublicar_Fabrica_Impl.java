/*
 * Adapts the injection factory to the ViewModelPublicar.Fabrica interface. The caller supplies an
 * account and a Compositor at run time, and every other dependency comes from the injection graph;
 * crea passes each call on to the delegate.
 */
package cat.spla.tuts.funcionalitats.publicar;

import cat.spla.tuts.sistema.comptes.Compte;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ViewModelPublicar_Fabrica_Impl implements ViewModelPublicar.Fabrica {
  private final ViewModelPublicar_Factory delegateFactory;

  ViewModelPublicar_Fabrica_Impl(ViewModelPublicar_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelPublicar crea(Compte compte, Compositor obert) {
    // Each call builds a new ViewModelPublicar through the delegate's get.
    return delegateFactory.get(compte, obert);
  }

  public static Provider<ViewModelPublicar.Fabrica> create(
      ViewModelPublicar_Factory delegateFactory) {
    // Wraps one adapter instance, so the returned provider hands back that same adapter on every
    // get.
    return InstanceFactory.create(new ViewModelPublicar_Fabrica_Impl(delegateFactory));
  }

  // Same wrapping as create, but typed as Dagger's internal Provider instead of
  // javax.inject.Provider; each call wraps a new adapter.
  public static dagger.internal.Provider<ViewModelPublicar.Fabrica> createFactoryProvider(
      ViewModelPublicar_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelPublicar_Fabrica_Impl(delegateFactory));
  }
}
