/*
 * Exposes KeyModule's constant true binding to Dagger as a Factory, with both get and the static
 * provide delegating to KeyModule.provide.
 */
package cat.spla.tuts.funcionalitats.etiqueta;

import dagger.internal.Factory;

public final class ViewModelEtiquetes_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ViewModelEtiquetes_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ViewModelEtiquetes_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder idiom: the single shared instance is created when create first touches this class.
   */
  private static final class InstanceHolder {
    static final ViewModelEtiquetes_HiltModules_KeyModule_ProvideFactory INSTANCE = new ViewModelEtiquetes_HiltModules_KeyModule_ProvideFactory();
  }
}
