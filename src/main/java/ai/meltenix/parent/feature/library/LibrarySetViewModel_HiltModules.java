/*
 * Adds LibrarySetViewModel to Hilt's view model lookup. BindsModule puts the injected instance
 * into the ViewModel map under its class key, and KeyModule adds the same key to the key set.
 */
package ai.meltenix.parent.feature.library;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class LibrarySetViewModel_HiltModules {
  private LibrarySetViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The abstract binding uses the injected LibrarySetViewModel directly as the map value for its
     * class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(LibrarySetViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(LibrarySetViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * This entry adds the class to the key set, and its constant value true is never changed.
     */
    @Provides
    @IntoMap
    @LazyClassKey(LibrarySetViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
