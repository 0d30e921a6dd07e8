package cat.spla.tuts.funcionalitats.etiqueta;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelEtiqueta_HiltModules {
  private ViewModelEtiqueta_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ViewModelEtiqueta.class)
    public static boolean provide() {
      // The value true only marks ViewModelEtiqueta's presence. The class key carries the meaning.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Lookup by ViewModelEtiqueta yields its Fabrica, not a ready instance.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ViewModelEtiqueta.class)
    public abstract Object bind(ViewModelEtiqueta.Fabrica fabrica);
  }
}
