/*
 * Adapts KeyModule.provide() to a Dagger Factory<Boolean>. Both get() and the static provide()
 * return the module's constant true, and create() returns one shared instance.
 */
package ai.meltenix.parent.feature.today;

import dagger.internal.Factory;

public final class AddChildViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AddChildViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AddChildViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class is initialized on the first call to create(), so this single instance is
     * built lazily and once.
     */
    private static final AddChildViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddChildViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
