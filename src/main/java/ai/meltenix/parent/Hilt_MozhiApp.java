/*
 * Makes MozhiApp the owner of the app-wide component. The component manager holds a supplier that
 * builds the component with this application as its context module. onCreate injects the
 * application once, before the platform's onCreate, and generatedComponent and componentManager
 * both hand callers that same manager's component.
 */
package ai.meltenix.parent;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of MozhiApp: builds the singleton component on first use and injects the application
 * before its own onCreate runs.
 */
public abstract class Hilt_MozhiApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The application itself is passed to ApplicationContextModule, so the graph's application
   * context is this object.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerMozhiApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_MozhiApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection runs first, so the fields are already set when the platform onCreate runs.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      // Safe because MozhiApp is the only subclass.
      ((MozhiApp_GeneratedInjector) generatedComponent()).injectMozhiApp(UnsafeCasts.<MozhiApp>unsafeCast(this));
    }
  }
}
