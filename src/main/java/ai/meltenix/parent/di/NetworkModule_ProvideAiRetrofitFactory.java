/*
 * Exposes NetworkModule.provideAiRetrofit to Dagger: get() takes an OkHttpClient and a Json from
 * the stored providers and has the module singleton build a Retrofit from them. That Retrofit is
 * the type the MozhiApi factories consume, so the chain runs interceptors, client, Retrofit, then
 * API.
 */
package ai.meltenix.parent.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAiRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvideAiRetrofitFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Retrofit get() {
    return provideAiRetrofit(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideAiRetrofitFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideAiRetrofitFactory(clientProvider, jsonProvider);
  }

  public static Retrofit provideAiRetrofit(OkHttpClient client, Json json) {
    // A null result from the module throws here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAiRetrofit(client, json));
  }
}
