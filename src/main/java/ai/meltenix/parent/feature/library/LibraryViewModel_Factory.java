/*
 * Creates LibraryViewModel objects for Dagger from providers for the API client, the session store
 * and the disk cache. Each get() reads all three and passes them to newInstance, which calls the
 * constructor in that argument order.
 */
package ai.meltenix.parent.feature.library;

import ai.meltenix.parent.data.DiskCache;
import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LibraryViewModel_Factory implements Factory<LibraryViewModel> {
  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  /**
   * This provider supplies the disk cache, which the other library view model factories do not
   * take.
   */
  private final Provider<DiskCache> diskCacheProvider;

  public LibraryViewModel_Factory(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<DiskCache> diskCacheProvider) {
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.diskCacheProvider = diskCacheProvider;
  }

  @Override
  public LibraryViewModel get() {
    // The providers are read again on every call, in the order of the constructor's arguments: API
    // client, session store, disk cache.
    return newInstance(apiProvider.get(), sessionStoreProvider.get(), diskCacheProvider.get());
  }

  public static LibraryViewModel_Factory create(Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<DiskCache> diskCacheProvider) {
    return new LibraryViewModel_Factory(apiProvider, sessionStoreProvider, diskCacheProvider);
  }

  /**
   * This static path builds the view model directly from dependencies the caller already has.
   */
  public static LibraryViewModel newInstance(MozhiApi api, SessionStore sessionStore,
      DiskCache diskCache) {
    return new LibraryViewModel(api, sessionStore, diskCache);
  }
}
