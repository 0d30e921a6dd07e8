package cat.spla.tuts.funcionalitats.perfil;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelLlistaComptes_HiltModules {
  private ViewModelLlistaComptes_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Maps the class to its assisted factory, because its inputs exist only when it is created.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ViewModelLlistaComptes.class)
    public abstract Object bind(ViewModelLlistaComptes.Fabrica fabrica);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Registers the class as a key; the value true carries no other meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ViewModelLlistaComptes.class)
    public static boolean provide() {
      return true;
    }
  }
}
