package ai.meltenix.parent.feature.today;

import dagger.internal.Factory;

/**
 * Stateless source of TasksViewModel's key-map marker, so one shared instance serves all callers.
 */
public final class TasksViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TasksViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TasksViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder builds the single instance on first create() call, initialized exactly once by the
   * JVM.
   */
  private static final class InstanceHolder {
    private static final TasksViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TasksViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
