/*
 * A Dagger factory for LibrarySetViewModel's key-set entry. get and provide both defer to
 * KeyModule.provide, which returns true, and create returns one shared instance.
 */
package ai.meltenix.parent.feature.library;

import dagger.internal.Factory;

public final class LibrarySetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LibrarySetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LibrarySetViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is created when this holder class is first initialized, on the first create call,
   * and JVM class loading makes that happen only once.
   */
  private static final class InstanceHolder {
    private static final LibrarySetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LibrarySetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
