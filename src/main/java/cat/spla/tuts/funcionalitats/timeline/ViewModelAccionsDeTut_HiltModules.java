package cat.spla.tuts.funcionalitats.timeline;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelAccionsDeTut_HiltModules {
  private ViewModelAccionsDeTut_HiltModules() {
  }

  /**
   * Puts the Fabrica into the map under ViewModelAccionsDeTut's class key, so construction goes
   * through the assisted factory.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ViewModelAccionsDeTut.class)
    public abstract Object bind(ViewModelAccionsDeTut.Fabrica factory);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Presence marker only; the value true carries no further meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ViewModelAccionsDeTut.class)
    public static boolean provide() {
      return true;
    }
  }
}
