/*
 * Creates ImportCandidateViewModel objects for Dagger. The factory holds one provider for the API
 * client, and each get() reads it and passes the value to newInstance.
 */
package ai.meltenix.parent.feature.library;

import ai.meltenix.parent.data.api.MozhiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImportCandidateViewModel_Factory implements Factory<ImportCandidateViewModel> {
  private final Provider<MozhiApi> aiApiProvider;

  public ImportCandidateViewModel_Factory(Provider<MozhiApi> aiApiProvider) {
    this.aiApiProvider = aiApiProvider;
  }

  @Override
  public ImportCandidateViewModel get() {
    // The provider is read again on every call rather than cached, so the binding's own scope
    // decides whether instances are shared.
    return newInstance(aiApiProvider.get());
  }

  public static ImportCandidateViewModel_Factory create(Provider<MozhiApi> aiApiProvider) {
    return new ImportCandidateViewModel_Factory(aiApiProvider);
  }

  /**
   * This static path builds the view model directly from a client the caller already has.
   */
  public static ImportCandidateViewModel newInstance(MozhiApi aiApi) {
    return new ImportCandidateViewModel(aiApi);
  }
}
