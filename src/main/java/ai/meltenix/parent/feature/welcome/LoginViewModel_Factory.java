/*
 * Supplies LoginViewModel instances to Dagger. Each get() resolves a MozhiApi and a TokenStore
 * from their providers, in that order, and hands both to newInstance, which calls the constructor
 * with the same argument order.
 */
package ai.meltenix.parent.feature.welcome;

import ai.meltenix.parent.data.TokenStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  public LoginViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.apiProvider = apiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public LoginViewModel get() {
    return newInstance(apiProvider.get(), tokenStoreProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<TokenStore> tokenStoreProvider) {
    return new LoginViewModel_Factory(apiProvider, tokenStoreProvider);
  }

  /**
   * Being static, it needs no factory object when both dependencies are already resolved.
   */
  public static LoginViewModel newInstance(MozhiApi api, TokenStore tokenStore) {
    return new LoginViewModel(api, tokenStore);
  }
}
