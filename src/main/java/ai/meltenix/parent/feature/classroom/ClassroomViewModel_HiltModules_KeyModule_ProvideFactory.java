/*
 * Exposes KeyModule.provide to Dagger as a Factory<Boolean>; the static provide returns that
 * method's value, and get() returns the same value boxed.
 */
package ai.meltenix.parent.feature.classroom;

import dagger.internal.Factory;

public final class ClassroomViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ClassroomViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ClassroomViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class keeps one shared factory instance, created by the JVM only when create() first
   * touches it.
   */
  private static final class InstanceHolder {
    private static final ClassroomViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ClassroomViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
