/*
 * Builds ProvisionViewModel objects for Dagger. Each get() asks the held provider for a Context
 * and passes it to newInstance, which calls the constructor. create() wraps a provider in a new
 * factory.
 */
package ai.meltenix.parent.feature.scan;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProvisionViewModel_Factory implements Factory<ProvisionViewModel> {
  private final Provider<Context> contextProvider;

  public ProvisionViewModel_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ProvisionViewModel get() {
    // A Context is requested on every call, so which Context instance is injected depends on the
    // provider's binding.
    return newInstance(contextProvider.get());
  }

  public static ProvisionViewModel_Factory create(Provider<Context> contextProvider) {
    return new ProvisionViewModel_Factory(contextProvider);
  }

  public static ProvisionViewModel newInstance(Context context) {
    return new ProvisionViewModel(context);
  }
}
