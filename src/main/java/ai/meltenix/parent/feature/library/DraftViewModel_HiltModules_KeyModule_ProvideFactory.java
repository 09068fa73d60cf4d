/*
 * A Dagger factory for DraftViewModel's key-set entry. Both get and provide defer to
 * KeyModule.provide, so they return true, and create hands back one shared instance.
 */
package ai.meltenix.parent.feature.library;

import dagger.internal.Factory;

public final class DraftViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DraftViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DraftViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is first initialized when create is called, so the JVM builds the single
   * instance lazily and only once.
   */
  private static final class InstanceHolder {
    private static final DraftViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DraftViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
