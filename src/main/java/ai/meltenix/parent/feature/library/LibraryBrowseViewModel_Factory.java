/*
 * Creates LibraryBrowseViewModel objects for Dagger from three providers: the saved-state handle,
 * the API client and the session store. get() reads each provider in turn and passes the values to
 * newInstance, which calls the constructor in the same argument order.
 */
package ai.meltenix.parent.feature.library;

import ai.meltenix.parent.data.SessionStore;
import ai.meltenix.parent.data.api.MozhiApi;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LibraryBrowseViewModel_Factory implements Factory<LibraryBrowseViewModel> {
  /**
   * Unlike the other two dependencies, this handle is per view model state. It must be read inside
   * each get() call so the new instance receives the handle supplied for its own creation, not one
   * kept from an earlier call.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MozhiApi> apiProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public LibraryBrowseViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MozhiApi> apiProvider, Provider<SessionStore> sessionStoreProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.apiProvider = apiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public LibraryBrowseViewModel get() {
    // The arguments follow the constructor's order: handle, API client, session store.
    return newInstance(savedStateHandleProvider.get(), apiProvider.get(), sessionStoreProvider.get());
  }

  public static LibraryBrowseViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<MozhiApi> apiProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new LibraryBrowseViewModel_Factory(savedStateHandleProvider, apiProvider, sessionStoreProvider);
  }

  /**
   * Callers who use this static path must supply a SavedStateHandle themselves, because no
   * provider is involved.
   */
  public static LibraryBrowseViewModel newInstance(SavedStateHandle savedStateHandle, MozhiApi api,
      SessionStore sessionStore) {
    return new LibraryBrowseViewModel(savedStateHandle, api, sessionStore);
  }
}
