package cat.spla.tuts.funcionalitats.perfil;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelEditarPerfil_HiltModules {
  private ViewModelEditarPerfil_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Maps the class to its assisted factory rather than to an instance, because the view model
     * needs a Compte.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ViewModelEditarPerfil.class)
    public abstract Object bind(ViewModelEditarPerfil.Fabrica fabrica);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Registers the class as a key; the value true carries no other meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ViewModelEditarPerfil.class)
    public static boolean provide() {
      return true;
    }
  }
}
