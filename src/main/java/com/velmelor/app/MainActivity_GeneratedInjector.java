/*
 * Injector interface that the activity component implements to inject MainActivity.
 */
package com.velmelor.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
