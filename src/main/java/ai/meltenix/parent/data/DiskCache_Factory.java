/*
 * Supplies DiskCache objects to Dagger: get() reads a Context and a Json from the two stored
 * providers and hands them, in that order, to newInstance, which calls the DiskCache constructor.
 */
package ai.meltenix.parent.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class DiskCache_Factory implements Factory<DiskCache> {
  private final Provider<Context> contextProvider;

  private final Provider<Json> jsonProvider;

  public DiskCache_Factory(Provider<Context> contextProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public DiskCache get() {
    // Both providers are queried on every call, so whether instances are shared depends on how
    // they are scoped.
    return newInstance(contextProvider.get(), jsonProvider.get());
  }

  public static DiskCache_Factory create(Provider<Context> contextProvider,
      Provider<Json> jsonProvider) {
    return new DiskCache_Factory(contextProvider, jsonProvider);
  }

  public static DiskCache newInstance(Context context, Json json) {
    return new DiskCache(context, json);
  }
}
