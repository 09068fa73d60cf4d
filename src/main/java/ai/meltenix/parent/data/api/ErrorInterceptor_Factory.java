/*
 * Supplies ErrorInterceptor objects to Dagger: get() fetches a TokenStore and a Json from the
 * stored providers and passes them to newInstance, which calls the ErrorInterceptor constructor.
 * An ErrorInterceptor is one of the two inputs that the OkHttp client factories in this package
 * tree receive.
 */
package ai.meltenix.parent.data.api;

import ai.meltenix.parent.data.TokenStore;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class ErrorInterceptor_Factory implements Factory<ErrorInterceptor> {
  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<Json> jsonProvider;

  public ErrorInterceptor_Factory(Provider<TokenStore> tokenStoreProvider,
      Provider<Json> jsonProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ErrorInterceptor get() {
    return newInstance(tokenStoreProvider.get(), jsonProvider.get());
  }

  /**
   * Only stores the providers without calling them, so nothing is built until get() runs.
   */
  public static ErrorInterceptor_Factory create(Provider<TokenStore> tokenStoreProvider,
      Provider<Json> jsonProvider) {
    return new ErrorInterceptor_Factory(tokenStoreProvider, jsonProvider);
  }

  public static ErrorInterceptor newInstance(TokenStore tokenStore, Json json) {
    return new ErrorInterceptor(tokenStore, json);
  }
}
