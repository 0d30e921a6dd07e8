package cat.spla.tuts.funcionalitats.cerca;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelCerca_HiltModules {
  private ViewModelCerca_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The class key is bound to the Fabrica rather than the view model, so the map yields a
     * factory that still needs an account.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ViewModelCerca.class)
    public abstract Object bind(ViewModelCerca.Fabrica fabrica);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true only records that the key is present in the map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ViewModelCerca.class)
    public static boolean provide() {
      return true;
    }
  }
}
