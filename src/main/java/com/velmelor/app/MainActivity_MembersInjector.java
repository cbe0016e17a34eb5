/*
 * Dagger members injector that assigns a ClientLoggingService into a MainActivity's field.
 */
package com.velmelor.app;

import com.velmelor.app.util.ClientLoggingService;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ClientLoggingService> clientLoggingServiceProvider;

  public MainActivity_MembersInjector(Provider<ClientLoggingService> clientLoggingServiceProvider) {
    this.clientLoggingServiceProvider = clientLoggingServiceProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<ClientLoggingService> clientLoggingServiceProvider) {
    return new MainActivity_MembersInjector(clientLoggingServiceProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each call asks the provider again, so whether activities share one logging service depends
    // on how that binding is scoped.
    injectClientLoggingService(instance, clientLoggingServiceProvider.get());
  }

  public static void injectClientLoggingService(MainActivity instance,
      ClientLoggingService clientLoggingService) {
    // Direct assignment requires clientLoggingService to be non-private and visible from this
    // package.
    instance.clientLoggingService = clientLoggingService;
  }
}
