/*
 * Declares the Dagger component tree that Hilt uses: SingletonC is the root, and each nested
 * subcomponent is reachable only from the parent whose module list names its builder module. The
 * seven interfaces at the end each register one subcomponent and bind its nested Builder to Hilt's
 * generic builder type. Hilt's component managers reach those builders through the entry-point
 * interfaces that each parent implements. Components must be built top-down: SingletonC first,
 * then ActivityRetainedC from it, then ActivityC or ViewModelC from that, and so on, so a child
 * sees every binding of its ancestors. Each view model's KeyModule sits in ActivityRetainedC,
 * while its BindsModule sits in ViewModelC.
 */
package ai.meltenix.parent;

import ai.meltenix.parent.di.AppModule;
import ai.meltenix.parent.di.NetworkModule;
import ai.meltenix.parent.feature.classroom.ClassroomViewModel_HiltModules;
import ai.meltenix.parent.feature.library.DraftViewModel_HiltModules;
import ai.meltenix.parent.feature.library.ImportCandidateViewModel_HiltModules;
import ai.meltenix.parent.feature.library.LibraryBrowseViewModel_HiltModules;
import ai.meltenix.parent.feature.library.LibrarySetViewModel_HiltModules;
import ai.meltenix.parent.feature.library.LibraryViewModel_HiltModules;
import ai.meltenix.parent.feature.mine.LockViewModel_HiltModules;
import ai.meltenix.parent.feature.mine.MineViewModel_HiltModules;
import ai.meltenix.parent.feature.mine.RewardsViewModel_HiltModules;
import ai.meltenix.parent.feature.report.ReportViewModel_HiltModules;
import ai.meltenix.parent.feature.report.ReportWrongViewModel_HiltModules;
import ai.meltenix.parent.feature.scan.BindOkViewModel_HiltModules;
import ai.meltenix.parent.feature.scan.ProvisionViewModel_HiltModules;
import ai.meltenix.parent.feature.scan.ScanViewModel_HiltModules;
import ai.meltenix.parent.feature.setup.SetupViewModel_HiltModules;
import ai.meltenix.parent.feature.today.AddChildViewModel_HiltModules;
import ai.meltenix.parent.feature.today.TasksViewModel_HiltModules;
import ai.meltenix.parent.feature.today.TodayViewModel_HiltModules;
import ai.meltenix.parent.feature.welcome.LoginViewModel_HiltModules;
import ai.meltenix.parent.ui.AppViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * A container of nested Hilt components.
 *
 * Application-scoped
 * ↳ Activity-retained
 *   ↳ ViewModel-lifecycle
 *   ↳ Activity-scoped
 *     ↳ Fragment-scoped
 *       ↳ View-with-fragment-scoped
 *     ↳ View-scoped
 * ↳ Service-scoped
 */
public final class MozhiApp_HiltComponents {
  /**
   * The private constructor stops anyone from creating an instance, because the class only groups
   * the nested component and module types.
   */
  private MozhiApp_HiltComponents() {
  }

  /**
   * A component whose lifetime is the life of the application.
   */
  @Singleton
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          MozhiApp_HiltComponents.ActivityRetainedCBuilderModule.class,
          MozhiApp_HiltComponents.ServiceCBuilderModule.class,
          NetworkModule.class
      }
  )
  public abstract static class SingletonC implements MozhiApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * A component whose lifetime is the life of the service.
   */
  @ServiceScoped
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * A builder of {@link ServiceC}.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the activity retained lifecycle.
   */
  @ActivityRetainedScoped
  @Subcomponent(
      modules = {
          AddChildViewModel_HiltModules.KeyModule.class,
          AppViewModel_HiltModules.KeyModule.class,
          BindOkViewModel_HiltModules.KeyModule.class,
          ClassroomViewModel_HiltModules.KeyModule.class,
          DraftViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          ImportCandidateViewModel_HiltModules.KeyModule.class,
          LibraryBrowseViewModel_HiltModules.KeyModule.class,
          LibrarySetViewModel_HiltModules.KeyModule.class,
          LibraryViewModel_HiltModules.KeyModule.class,
          LockViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MineViewModel_HiltModules.KeyModule.class,
          MozhiApp_HiltComponents.ActivityCBuilderModule.class,
          MozhiApp_HiltComponents.ViewModelCBuilderModule.class,
          ProvisionViewModel_HiltModules.KeyModule.class,
          ReportViewModel_HiltModules.KeyModule.class,
          ReportWrongViewModel_HiltModules.KeyModule.class,
          RewardsViewModel_HiltModules.KeyModule.class,
          ScanViewModel_HiltModules.KeyModule.class,
          SetupViewModel_HiltModules.KeyModule.class,
          TasksViewModel_HiltModules.KeyModule.class,
          TodayViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * A builder of {@link ActivityRetainedC}.
     */
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is a ViewModelWrapper.
   */
  @ViewModelScoped
  @Subcomponent(
      modules = {
          AddChildViewModel_HiltModules.BindsModule.class,
          AppViewModel_HiltModules.BindsModule.class,
          BindOkViewModel_HiltModules.BindsModule.class,
          ClassroomViewModel_HiltModules.BindsModule.class,
          DraftViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          ImportCandidateViewModel_HiltModules.BindsModule.class,
          LibraryBrowseViewModel_HiltModules.BindsModule.class,
          LibrarySetViewModel_HiltModules.BindsModule.class,
          LibraryViewModel_HiltModules.BindsModule.class,
          LockViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MineViewModel_HiltModules.BindsModule.class,
          ProvisionViewModel_HiltModules.BindsModule.class,
          ReportViewModel_HiltModules.BindsModule.class,
          ReportWrongViewModel_HiltModules.BindsModule.class,
          RewardsViewModel_HiltModules.BindsModule.class,
          ScanViewModel_HiltModules.BindsModule.class,
          SetupViewModel_HiltModules.BindsModule.class,
          TasksViewModel_HiltModules.BindsModule.class,
          TodayViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    /**
     * A builder of {@link ViewModelC}.
     */
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the activity.
   */
  @ActivityScoped
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          MozhiApp_HiltComponents.FragmentCBuilderModule.class,
          MozhiApp_HiltComponents.ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * A builder of {@link ActivityC}.
     */
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the fragment.
   */
  @FragmentScoped
  @Subcomponent(
      modules = MozhiApp_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * A builder of {@link FragmentC}.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of a view attached to a fragment.
   */
  @ViewScoped
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * A builder of {@link ViewWithFragmentC}.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the view.
   */
  @ViewScoped
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * A builder of {@link ViewC}.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Naming ServiceC as a subcomponent makes ServiceC.Builder injectable wherever this module is
   * installed. SingletonC lists this module, so each service component is a direct child of the
   * application component and sees singleton bindings but nothing activity-related. If the module
   * is dropped from SingletonC's list, Dagger cannot resolve the builder.
   */
  @Module(
      subcomponents = MozhiApp_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Exposes the concrete ServiceC.Builder under the generic ServiceComponentBuilder type.
     * SingletonC implements ServiceComponentManager.ServiceComponentBuilderEntryPoint, which is
     * how a service obtains this builder to create its component.
     */
    @Binds
    ServiceComponentBuilder bind(MozhiApp_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * SingletonC installs this module, so each ActivityRetainedC is a child of the application
   * component. Through it, the retained component and every component below it can use singleton
   * bindings from AppModule and NetworkModule.
   */
  @Module(
      subcomponents = MozhiApp_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Binds ActivityRetainedC.Builder to ActivityRetainedComponentBuilder. SingletonC hands it out
     * through the ActivityRetainedComponentBuilderEntryPoint it implements, and one retained
     * component is then built per retained activity lifecycle.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(
        MozhiApp_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * ActivityRetainedC installs this module, so every ViewModelC is a child of the retained
   * component rather than of an activity. A view model can therefore use retained and singleton
   * bindings, and it outlives configuration changes that rebuild ActivityC. The view model
   * KeyModules in the parent and the BindsModules in this child have to stay paired, one of each
   * per view model.
   */
  @Module(
      subcomponents = MozhiApp_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(MozhiApp_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * ActivityRetainedC installs this module, so ActivityC sits below the retained component.
   * Activities created within one retained lifecycle share its bindings, while each activity
   * instance gets its own ActivityC.
   */
  @Module(
      subcomponents = MozhiApp_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Binds ActivityC.Builder to ActivityComponentBuilder. ActivityRetainedC implements
     * ActivityComponentManager.ActivityComponentBuilderEntryPoint, which the activity side uses to
     * reach this builder.
     */
    @Binds
    ActivityComponentBuilder bind(MozhiApp_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * ActivityC installs this module, so each FragmentC is a child of its host activity's component
   * and can use activity-scoped, retained and singleton bindings.
   */
  @Module(
      subcomponents = MozhiApp_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Binds FragmentC.Builder to FragmentComponentBuilder. ActivityC implements
     * FragmentComponentManager.FragmentComponentBuilderEntryPoint to hand this builder to
     * fragments.
     */
    @Binds
    FragmentComponentBuilder bind(MozhiApp_HiltComponents.FragmentC.Builder builder);
  }

  @Module(
      subcomponents = MozhiApp_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Binds ViewWithFragmentC.Builder to ViewWithFragmentComponentBuilder. FragmentC implements
     * ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, which supplies it.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(MozhiApp_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  /**
   * ActivityC installs this module, so a plain ViewC is a child of the activity component and
   * never sees fragment bindings. Views that need fragment bindings go through ViewWithFragmentC
   * instead.
   */
  @Module(
      subcomponents = MozhiApp_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Binds ViewC.Builder to ViewComponentBuilder. ActivityC implements
     * ViewComponentManager.ViewComponentBuilderEntryPoint, which lets a view fetch this builder
     * from its activity's component.
     */
    @Binds
    ViewComponentBuilder bind(MozhiApp_HiltComponents.ViewC.Builder builder);
  }
}
