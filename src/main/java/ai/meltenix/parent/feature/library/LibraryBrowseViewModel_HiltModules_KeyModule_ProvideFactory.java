package ai.meltenix.parent.feature.library;

import dagger.internal.Factory;

/**
 * Stateless source of LibraryBrowseViewModel's key-map marker, so one shared instance serves all callers.
 */
public final class LibraryBrowseViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LibraryBrowseViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LibraryBrowseViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final LibraryBrowseViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LibraryBrowseViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
