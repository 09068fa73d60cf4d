/*
 * Exposes NetworkModule.provideAiMozhiApi to Dagger: get() takes a Retrofit from the stored
 * provider and asks the module singleton to build a MozhiApi from it.
 */
package ai.meltenix.parent.di;

import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAiMozhiApiFactory implements Factory<MozhiApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideAiMozhiApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MozhiApi get() {
    return provideAiMozhiApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAiMozhiApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAiMozhiApiFactory(retrofitProvider);
  }

  public static MozhiApi provideAiMozhiApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module method returns null, so a missing API fails
    // here instead of later at its point of use.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAiMozhiApi(retrofit));
  }
}
