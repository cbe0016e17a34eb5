/*
 * Injector interface that the service component implements to inject MyFirebaseMessagingService.
 */
package com.velmelor.app;

public interface MyFirebaseMessagingService_GeneratedInjector {
  void injectMyFirebaseMessagingService(MyFirebaseMessagingService myFirebaseMessagingService);
}
