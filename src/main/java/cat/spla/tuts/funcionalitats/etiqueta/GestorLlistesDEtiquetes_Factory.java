/*
 * Supplies GestorLlistesDEtiquetes objects to Dagger by reading a DAO from a stored provider and
 * passing it to the manager's constructor.
 */
package cat.spla.tuts.funcionalitats.etiqueta;

import cat.spla.tuts.sistema.dades.LlistesDEtiquetesDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GestorLlistesDEtiquetes_Factory implements Factory<GestorLlistesDEtiquetes> {
  private final Provider<LlistesDEtiquetesDao> daoProvider;

  private GestorLlistesDEtiquetes_Factory(Provider<LlistesDEtiquetesDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public GestorLlistesDEtiquetes get() {
    // The provider is asked again on every get, so each call builds a new manager; whether the DAO
    // is shared depends on that provider's scope.
    return newInstance(daoProvider.get());
  }

  public static GestorLlistesDEtiquetes_Factory create(
      Provider<LlistesDEtiquetesDao> daoProvider) {
    return new GestorLlistesDEtiquetes_Factory(daoProvider);
  }

  public static GestorLlistesDEtiquetes newInstance(LlistesDEtiquetesDao dao) {
    return new GestorLlistesDEtiquetes(dao);
  }
}
