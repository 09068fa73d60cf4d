/*
 * Member-injection entry for MainActivity; the activity-scoped component ActivityC implements it.
 */
package ai.meltenix.parent;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
