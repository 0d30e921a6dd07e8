package cat.spla.tuts.funcionalitats.perfil;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelPerfil_HiltModules {
  private ViewModelPerfil_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Maps the class to its assisted factory, because the compte and id are known only at
     * creation.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ViewModelPerfil.class)
    public abstract Object bind(ViewModelPerfil.Fabrica fabrica);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Registers the class as a key; the value true carries no other meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ViewModelPerfil.class)
    public static boolean provide() {
      return true;
    }
  }
}
