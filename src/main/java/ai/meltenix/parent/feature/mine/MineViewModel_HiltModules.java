/*
 * Registers MineViewModel with Hilt's view-model maps, using MineViewModel.class as the lazy class
 * key in both modules. KeyModule puts a true entry in the key set; BindsModule binds the concrete
 * view model as a ViewModel under that key.
 */
package ai.meltenix.parent.feature.mine;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class MineViewModel_HiltModules {
  /**
   * The private constructor means this outer class only groups the two modules.
   */
  private MineViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MineViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key of this entry matters; the constant true adds no data.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MineViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MineViewModel vm);
  }
}
