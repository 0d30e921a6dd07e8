package cat.spla.tuts.funcionalitats.publicar;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelPublicar_HiltModules {
  private ViewModelPublicar_HiltModules() {
  }

  /**
   * Registers the Fabrica under ViewModelPublicar's class key, so this view model is built through
   * the assisted factory.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ViewModelPublicar.class)
    public abstract Object bind(ViewModelPublicar.Fabrica factory);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value only marks the key as present; it carries no other data.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ViewModelPublicar.class)
    public static boolean provide() {
      return true;
    }
  }
}
