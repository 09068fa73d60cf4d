/*
 * Registers ClassroomViewModel with Hilt's view model support through two Dagger modules:
 * BindsModule puts the view model into the HiltViewModelMap keyed by its class, and KeyModule adds
 * the same class key to the HiltViewModelMap.KeySet.
 */
package ai.meltenix.parent.feature.classroom;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class ClassroomViewModel_HiltModules {
  /**
   * The private constructor keeps this holder class from being instantiated; it only groups the
   * two modules.
   */
  private ClassroomViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ClassroomViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ClassroomViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ClassroomViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
