package ai.meltenix.parent.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

/**
 * Supplies the Json from NetworkModule.provideJson. It has no dependencies, so one shared factory
 * instance serves every caller.
 */
public final class NetworkModule_ProvideJsonFactory implements Factory<Json> {
  @Override
  public Json get() {
    return provideJson();
  }

  public static NetworkModule_ProvideJsonFactory create() {
    // The same instance is returned every time, because the factory holds no state.
    return InstanceHolder.INSTANCE;
  }

  public static Json provideJson() {
    // If provideJson() returns null, this throws here, so null never enters the graph.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideJson());
  }

  /**
   * The holder class is loaded on the first create() call, and class loading makes that one-time
   * build thread-safe without a lock.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ProvideJsonFactory INSTANCE = new NetworkModule_ProvideJsonFactory();
  }
}
