/*
 * Builds ViewModelAutenticacio objects from a GestorComptes provider and a Context provider.
 * create stores both providers. Each get call reads them and forwards the values to newInstance,
 * which calls the two-argument constructor; newInstance can also be used directly.
 */
package cat.spla.tuts.funcionalitats.autenticacio;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.GestorComptes;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ViewModelAutenticacio_Factory implements Factory<ViewModelAutenticacio> {
  private final Provider<GestorComptes> gestorComptesProvider;

  private final Provider<Context> contextProvider;

  private ViewModelAutenticacio_Factory(Provider<GestorComptes> gestorComptesProvider,
      Provider<Context> contextProvider) {
    this.gestorComptesProvider = gestorComptesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModelAutenticacio get() {
    // Both providers are read again on every call, so this factory caches nothing between
    // ViewModels.
    return newInstance(gestorComptesProvider.get(), contextProvider.get());
  }

  public static ViewModelAutenticacio_Factory create(
      Provider<GestorComptes> gestorComptesProvider, Provider<Context> contextProvider) {
    return new ViewModelAutenticacio_Factory(gestorComptesProvider, contextProvider);
  }

  public static ViewModelAutenticacio newInstance(GestorComptes gestorComptes, Context context) {
    return new ViewModelAutenticacio(gestorComptes, context);
  }
}
