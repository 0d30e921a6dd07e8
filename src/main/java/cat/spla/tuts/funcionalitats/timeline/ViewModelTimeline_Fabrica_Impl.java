/*
 * Implements ViewModelTimeline.Fabrica by forwarding to the injection factory. The caller supplies
 * the account and the TipusTimeline at run time, and the other dependencies come from the
 * injection graph.
 */
package cat.spla.tuts.funcionalitats.timeline;

import cat.spla.tuts.sistema.comptes.Compte;
import cat.spla.tuts.sistema.dades.TipusTimeline;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ViewModelTimeline_Fabrica_Impl implements ViewModelTimeline.Fabrica {
  private final ViewModelTimeline_Factory delegateFactory;

  ViewModelTimeline_Fabrica_Impl(ViewModelTimeline_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelTimeline crea(Compte compte, TipusTimeline tipusTimeline) {
    // Each call builds a new ViewModelTimeline through the delegate's get, passing both run-time
    // arguments in order.
    return delegateFactory.get(compte, tipusTimeline);
  }

  public static Provider<ViewModelTimeline.Fabrica> create(ViewModelTimeline_Factory delegateFactory) {
    // Wraps one adapter instance, so the provider returns that same adapter on every get.
    return InstanceFactory.create(new ViewModelTimeline_Fabrica_Impl(delegateFactory));
  }

  // Same wrapping as create, but typed as Dagger's internal Provider instead of
  // javax.inject.Provider; each call wraps a new adapter.
  public static dagger.internal.Provider<ViewModelTimeline.Fabrica> createFactoryProvider(
      ViewModelTimeline_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelTimeline_Fabrica_Impl(delegateFactory));
  }
}
