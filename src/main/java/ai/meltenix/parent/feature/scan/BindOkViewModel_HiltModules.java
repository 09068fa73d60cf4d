/*
 * Registers BindOkViewModel with Hilt's view-model multibindings. BindsModule puts the instance
 * into the ViewModel map under its class key. KeyModule puts a true entry under the same key into
 * the key set, so the class is listed among the injectable view models.
 */
package ai.meltenix.parent.feature.scan;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class BindOkViewModel_HiltModules {
  /**
   * The private constructor keeps this holder of modules from being instantiated.
   */
  private BindOkViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BindOkViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(BindOkViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BindOkViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean value carries no meaning of its own; the entry's key is what matters.
      return true;
    }
  }
}
