/*
 * Builds ScanViewModel objects for Dagger. Each get() asks the held provider for a MozhiApi and
 * hands it to newInstance, which calls the constructor. create() wraps a provider in a new
 * factory.
 */
package ai.meltenix.parent.feature.scan;

import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScanViewModel_Factory implements Factory<ScanViewModel> {
  private final Provider<MozhiApi> apiProvider;

  public ScanViewModel_Factory(Provider<MozhiApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ScanViewModel get() {
    // The API is fetched from the provider on each call rather than cached in this factory.
    return newInstance(apiProvider.get());
  }

  public static ScanViewModel_Factory create(Provider<MozhiApi> apiProvider) {
    return new ScanViewModel_Factory(apiProvider);
  }

  public static ScanViewModel newInstance(MozhiApi api) {
    return new ScanViewModel(api);
  }
}
