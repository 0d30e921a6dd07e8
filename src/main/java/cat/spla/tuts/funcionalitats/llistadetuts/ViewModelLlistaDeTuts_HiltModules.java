package cat.spla.tuts.funcionalitats.llistadetuts;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelLlistaDeTuts_HiltModules {
  private ViewModelLlistaDeTuts_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Maps the ViewModel class to its Fabrica, so a lookup by class finds the assisted factory.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ViewModelLlistaDeTuts.class)
    public abstract Object bind(ViewModelLlistaDeTuts.Fabrica vmf);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Registers the class in a separate class-keyed map; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ViewModelLlistaDeTuts.class)
    public static boolean provide() {
      return true;
    }
  }
}
