/*
 * Implements ViewModelAccionsDeTut.Fabrica by forwarding to the injection factory. The caller
 * passes only the account, and every other dependency comes from the injection graph.
 */
package cat.spla.tuts.funcionalitats.timeline;

import cat.spla.tuts.sistema.comptes.Compte;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ViewModelAccionsDeTut_Fabrica_Impl implements ViewModelAccionsDeTut.Fabrica {
  private final ViewModelAccionsDeTut_Factory delegateFactory;

  ViewModelAccionsDeTut_Fabrica_Impl(ViewModelAccionsDeTut_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelAccionsDeTut crea(Compte compte) {
    // Each call builds a new ViewModelAccionsDeTut through the delegate's get.
    return delegateFactory.get(compte);
  }

  public static Provider<ViewModelAccionsDeTut.Fabrica> create(
      ViewModelAccionsDeTut_Factory delegateFactory) {
    // Wraps one adapter instance, so the provider returns that same adapter on every get.
    return InstanceFactory.create(new ViewModelAccionsDeTut_Fabrica_Impl(delegateFactory));
  }

  // Same wrapping as create, but typed as Dagger's internal Provider instead of
  // javax.inject.Provider; each call wraps a new adapter.
  public static dagger.internal.Provider<ViewModelAccionsDeTut.Fabrica> createFactoryProvider(
      ViewModelAccionsDeTut_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelAccionsDeTut_Fabrica_Impl(delegateFactory));
  }
}
