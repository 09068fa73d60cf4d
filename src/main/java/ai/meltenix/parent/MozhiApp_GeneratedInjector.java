/*
 * Member-injection entry for MozhiApp; the application-wide SingletonC component implements it.
 */
package ai.meltenix.parent;

public interface MozhiApp_GeneratedInjector {
  void injectMozhiApp(MozhiApp mozhiApp);
}
