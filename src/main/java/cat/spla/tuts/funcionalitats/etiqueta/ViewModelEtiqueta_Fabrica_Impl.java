/*
 * Implements ViewModelEtiqueta.Fabrica by forwarding crea's runtime arguments, an account and a
 * tag source, to ViewModelEtiqueta_Factory, which supplies the injected dependencies and builds
 * the view model.
 */
package cat.spla.tuts.funcionalitats.etiqueta;

import cat.spla.tuts.sistema.comptes.Compte;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ViewModelEtiqueta_Fabrica_Impl implements ViewModelEtiqueta.Fabrica {
  private final ViewModelEtiqueta_Factory delegateFactory;

  ViewModelEtiqueta_Fabrica_Impl(ViewModelEtiqueta_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ViewModelEtiqueta crea(Compte compte, FontDEtiqueta font) {
    return delegateFactory.get(compte, font);
  }

  public static Provider<ViewModelEtiqueta.Fabrica> create(
      ViewModelEtiqueta_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelEtiqueta_Fabrica_Impl(delegateFactory));
  }

  /**
   * Does the same as create but is typed with Dagger's own Provider interface; each call wraps a
   * new implementation in an InstanceFactory.
   */
  public static dagger.internal.Provider<ViewModelEtiqueta.Fabrica> createFactoryProvider(
      ViewModelEtiqueta_Factory delegateFactory) {
    return InstanceFactory.create(new ViewModelEtiqueta_Fabrica_Impl(delegateFactory));
  }
}
