/*
 * Adapts KeyModule.provide() to a Dagger Factory<Boolean>. Both get() and the static provide()
 * return the module's constant true, and create() always returns the same instance.
 */
package ai.meltenix.parent.feature.scan;

import dagger.internal.Factory;

public final class ProvisionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProvisionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProvisionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * JVM lazy class initialization builds this single instance the first time create() touches
     * InstanceHolder.
     */
    private static final ProvisionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProvisionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
