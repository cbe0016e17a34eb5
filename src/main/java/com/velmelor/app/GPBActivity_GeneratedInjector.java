/*
 * Injector interface that the activity component implements to inject GPBActivity.
 */
package com.velmelor.app;

public interface GPBActivity_GeneratedInjector {
  void injectGPBActivity(GPBActivity gPBActivity);
}
