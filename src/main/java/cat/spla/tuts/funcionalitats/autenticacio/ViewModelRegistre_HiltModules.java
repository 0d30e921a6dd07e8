package cat.spla.tuts.funcionalitats.autenticacio;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that register the ViewModelRegistre factory in the ViewModel maps keyed by class.
 */
public final class ViewModelRegistre_HiltModules {
  private ViewModelRegistre_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the Fabrica rather than the ViewModel under the ViewModelRegistre key, because the
     * ViewModel needs instancia to be built. The map values are typed Object.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ViewModelRegistre.class)
    public abstract Object bind(ViewModelRegistre.Fabrica fabrica);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true. Only the presence of the ViewModelRegistre key carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ViewModelRegistre.class)
    public static boolean provide() {
      return true;
    }
  }
}
