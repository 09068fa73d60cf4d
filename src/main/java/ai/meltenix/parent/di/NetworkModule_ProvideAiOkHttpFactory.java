/*
 * Exposes NetworkModule.provideAiOkHttp to Dagger as a factory for OkHttpClient: get() fetches an
 * AuthInterceptor and an ErrorInterceptor from the stored providers and passes both to the module
 * singleton. Its output is the same type that the Retrofit factories take through their
 * clientProvider.
 */
package ai.meltenix.parent.di;

import ai.meltenix.parent.data.api.AuthInterceptor;
import ai.meltenix.parent.data.api.ErrorInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideAiOkHttpFactory implements Factory<OkHttpClient> {
  private final Provider<AuthInterceptor> authInterceptorProvider;

  private final Provider<ErrorInterceptor> errorInterceptorProvider;

  public NetworkModule_ProvideAiOkHttpFactory(Provider<AuthInterceptor> authInterceptorProvider,
      Provider<ErrorInterceptor> errorInterceptorProvider) {
    this.authInterceptorProvider = authInterceptorProvider;
    this.errorInterceptorProvider = errorInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideAiOkHttp(authInterceptorProvider.get(), errorInterceptorProvider.get());
  }

  public static NetworkModule_ProvideAiOkHttpFactory create(
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<ErrorInterceptor> errorInterceptorProvider) {
    return new NetworkModule_ProvideAiOkHttpFactory(authInterceptorProvider, errorInterceptorProvider);
  }

  public static OkHttpClient provideAiOkHttp(AuthInterceptor authInterceptor,
      ErrorInterceptor errorInterceptor) {
    // The result passes through checkNotNullFromProvides, which throws on a null client; the
    // module method, not this class, decides how the two interceptors are attached.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAiOkHttp(authInterceptor, errorInterceptor));
  }
}
