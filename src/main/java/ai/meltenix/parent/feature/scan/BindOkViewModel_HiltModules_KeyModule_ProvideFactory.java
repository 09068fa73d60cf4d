/*
 * Adapts KeyModule.provide() to a Dagger Factory<Boolean>. Both get() and the static provide()
 * return the module's constant true, and create() returns one shared instance.
 */
package ai.meltenix.parent.feature.scan;

import dagger.internal.Factory;

public final class BindOkViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BindOkViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BindOkViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class is initialized only when create() first reads INSTANCE, so the singleton is
     * built lazily and once.
     */
    private static final BindOkViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BindOkViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
