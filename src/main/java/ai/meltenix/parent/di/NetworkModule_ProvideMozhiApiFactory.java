/*
 * Exposes NetworkModule.provideMozhiApi to Dagger: get() takes a Retrofit from the stored provider
 * and has the module singleton create a MozhiApi. It parallels the Ai variant, which calls
 * provideAiMozhiApi instead.
 */
package ai.meltenix.parent.di;

import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMozhiApiFactory implements Factory<MozhiApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideMozhiApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MozhiApi get() {
    return provideMozhiApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMozhiApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMozhiApiFactory(retrofitProvider);
  }

  public static MozhiApi provideMozhiApi(Retrofit retrofit) {
    // A null MozhiApi from the module throws here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMozhiApi(retrofit));
  }
}
