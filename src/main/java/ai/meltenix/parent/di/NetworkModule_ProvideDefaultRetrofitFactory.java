/*
 * Exposes NetworkModule.provideDefaultRetrofit to Dagger: get() takes an OkHttpClient and a Json
 * from the stored providers and has the module singleton build a Retrofit. It mirrors the Ai
 * Retrofit factory except for the module method it calls.
 */
package ai.meltenix.parent.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideDefaultRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvideDefaultRetrofitFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Retrofit get() {
    return provideDefaultRetrofit(clientProvider.get(), jsonProvider.get());
  }

  /**
   * Only stores the providers; neither the client nor the Json is requested until get() runs.
   */
  public static NetworkModule_ProvideDefaultRetrofitFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideDefaultRetrofitFactory(clientProvider, jsonProvider);
  }

  public static Retrofit provideDefaultRetrofit(OkHttpClient client, Json json) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDefaultRetrofit(client, json));
  }
}
