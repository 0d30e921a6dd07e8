package cat.spla.tuts.funcionalitats.etiqueta;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ViewModelEtiquetes_HiltModules {
  private ViewModelEtiquetes_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ViewModelEtiquetes.class)
    public static boolean provide() {
      // The value true only marks ViewModelEtiquetes's presence. The class key carries the
      // meaning.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Lookup by ViewModelEtiquetes yields its Fabrica, not a ready instance.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ViewModelEtiquetes.class)
    public abstract Object bind(ViewModelEtiquetes.Fabrica fabrica);
  }
}
