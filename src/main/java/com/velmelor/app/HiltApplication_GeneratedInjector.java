/*
 * Injector interface that the root singleton component implements to inject HiltApplication.
 */
package com.velmelor.app;

public interface HiltApplication_GeneratedInjector {
  void injectHiltApplication(HiltApplication hiltApplication);
}
