/*
 * Supplies SessionStore objects to Dagger: get() pulls a Context and a Json from the stored
 * providers and passes them to newInstance, which calls the SessionStore constructor.
 */
package ai.meltenix.parent.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class SessionStore_Factory implements Factory<SessionStore> {
  private final Provider<Context> contextProvider;

  private final Provider<Json> jsonProvider;

  public SessionStore_Factory(Provider<Context> contextProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public SessionStore get() {
    return newInstance(contextProvider.get(), jsonProvider.get());
  }

  public static SessionStore_Factory create(Provider<Context> contextProvider,
      Provider<Json> jsonProvider) {
    return new SessionStore_Factory(contextProvider, jsonProvider);
  }

  /**
   * Static entry point for building a SessionStore from values already in hand, without going
   * through the providers.
   */
  public static SessionStore newInstance(Context context, Json json) {
    return new SessionStore(context, json);
  }
}
