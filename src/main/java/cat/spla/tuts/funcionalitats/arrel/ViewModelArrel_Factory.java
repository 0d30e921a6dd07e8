/*
 * Builds ViewModelArrel objects from four stored providers. create only keeps the providers. Each
 * get call reads one value from every provider and passes them to newInstance, which calls the
 * constructor in a fixed argument order. newInstance can also be called directly with ready
 * objects, which skips the providers.
 */
package cat.spla.tuts.funcionalitats.arrel;

import android.content.Context;

import cat.spla.tuts.sistema.comptes.GestorComptes;
import cat.spla.tuts.sistema.preferencies.GestorPreferencies;
import cat.spla.tuts.sistema.xarxa.GestorIncidencies;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ViewModelArrel_Factory implements Factory<ViewModelArrel> {
  private final Provider<GestorComptes> gestorComptesProvider;

  private final Provider<GestorPreferencies> preferenciesProvider;

  private final Provider<GestorIncidencies> incidenciesProvider;

  private final Provider<Context> contextProvider;

  private ViewModelArrel_Factory(Provider<GestorComptes> gestorComptesProvider,
      Provider<GestorPreferencies> preferenciesProvider,
      Provider<GestorIncidencies> incidenciesProvider, Provider<Context> contextProvider) {
    this.gestorComptesProvider = gestorComptesProvider;
    this.preferenciesProvider = preferenciesProvider;
    this.incidenciesProvider = incidenciesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModelArrel get() {
    // The providers are read on every call and nothing is kept here. Whether the four objects are
    // shared between ViewModels therefore depends on the providers themselves. The argument order
    // must match the ViewModelArrel constructor.
    return newInstance(gestorComptesProvider.get(), preferenciesProvider.get(), incidenciesProvider.get(), contextProvider.get());
  }

  public static ViewModelArrel_Factory create(Provider<GestorComptes> gestorComptesProvider,
      Provider<GestorPreferencies> preferenciesProvider,
      Provider<GestorIncidencies> incidenciesProvider, Provider<Context> contextProvider) {
    return new ViewModelArrel_Factory(gestorComptesProvider, preferenciesProvider, incidenciesProvider, contextProvider);
  }

  public static ViewModelArrel newInstance(GestorComptes gestorComptes,
      GestorPreferencies preferencies, GestorIncidencies incidencies, Context context) {
    return new ViewModelArrel(gestorComptes, preferencies, incidencies, context);
  }
}
