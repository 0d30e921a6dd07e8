/*
 * Implements ViewModelEtiquetes.Fabrica by forwarding crea's single runtime argument, the account,
 * to ViewModelEtiquetes_Factory, which adds the injected dependencies and builds the view model.
 */
package cat.spla.tuts.funcionalitats.etiqueta;

import cat.spla.tuts.sistema.comptes.Compte;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ViewModelEtiquetes_Fabrica_Impl implements ViewModelEtiquetes.Fabrica {
  private final ViewModelEtiquetes_Factory delegateFactory;

  ViewModelEtiquetes_Fabrica_Impl(ViewModelEtiquetes_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelEtiquetes crea(Compte compte) {
    return delegateFactory.get(compte);
  }

  public static Provider<ViewModelEtiquetes.Fabrica> create(
      ViewModelEtiquetes_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelEtiquetes_Fabrica_Impl(delegateFactory));
  }

  /**
   * Does the same as create but is typed with Dagger's own Provider interface; each call wraps a
   * new implementation in an InstanceFactory.
   */
  public static dagger.internal.Provider<ViewModelEtiquetes.Fabrica> createFactoryProvider(
      ViewModelEtiquetes_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelEtiquetes_Fabrica_Impl(delegateFactory));
  }
}
