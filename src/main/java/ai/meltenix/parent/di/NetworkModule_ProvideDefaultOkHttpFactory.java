/*
 * Exposes NetworkModule.provideDefaultOkHttp to Dagger: get() fetches an AuthInterceptor and an
 * ErrorInterceptor and passes both to the module singleton. Its inputs and shape match the Ai
 * OkHttp factory; the two differ only in which module method they call, so any difference between
 * the resulting clients lives in NetworkModule.
 */
package ai.meltenix.parent.di;

import ai.meltenix.parent.data.api.AuthInterceptor;
import ai.meltenix.parent.data.api.ErrorInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideDefaultOkHttpFactory implements Factory<OkHttpClient> {
  private final Provider<AuthInterceptor> authInterceptorProvider;

  private final Provider<ErrorInterceptor> errorInterceptorProvider;

  public NetworkModule_ProvideDefaultOkHttpFactory(
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<ErrorInterceptor> errorInterceptorProvider) {
    this.authInterceptorProvider = authInterceptorProvider;
    this.errorInterceptorProvider = errorInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideDefaultOkHttp(authInterceptorProvider.get(), errorInterceptorProvider.get());
  }

  public static NetworkModule_ProvideDefaultOkHttpFactory create(
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<ErrorInterceptor> errorInterceptorProvider) {
    return new NetworkModule_ProvideDefaultOkHttpFactory(authInterceptorProvider, errorInterceptorProvider);
  }

  public static OkHttpClient provideDefaultOkHttp(AuthInterceptor authInterceptor,
      ErrorInterceptor errorInterceptor) {
    // checkNotNullFromProvides turns a null return from the module into an immediate exception
    // rather than an injected null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDefaultOkHttp(authInterceptor, errorInterceptor));
  }
}
