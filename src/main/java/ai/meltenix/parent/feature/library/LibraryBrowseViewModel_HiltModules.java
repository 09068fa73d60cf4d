/*
 * Adds LibraryBrowseViewModel to Hilt through two Dagger modules. BindsModule maps its class key
 * to the injected instance, and KeyModule adds the same key, with the value true, to the set of
 * classes Hilt can build.
 */
package ai.meltenix.parent.feature.library;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers LibraryBrowseViewModel in the Hilt view model maps.
 */
public final class LibraryBrowseViewModel_HiltModules {
  private LibraryBrowseViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LibraryBrowseViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(LibraryBrowseViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the key enters the lookup, so the boolean is constant.
     */
    @Provides
    @IntoMap
    @LazyClassKey(LibraryBrowseViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
