package cat.spla.tuts.funcionalitats.notificacions;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelNotificacions_HiltModules {
  private ViewModelNotificacions_HiltModules() {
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
    @LazyClassKey(ViewModelNotificacions.class)
    public abstract Object bind(ViewModelNotificacions.Fabrica vmf);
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
    @LazyClassKey(ViewModelNotificacions.class)
    public static boolean provide() {
      return true;
    }
  }
}
