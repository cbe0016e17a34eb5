/*
 * Dagger members injector that assigns a BaseRepository into a MyFirebaseMessagingService's field.
 */
package com.velmelor.app;

import com.velmelor.app.repository.BaseRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MyFirebaseMessagingService_MembersInjector implements MembersInjector<MyFirebaseMessagingService> {
  private final Provider<BaseRepository> baseRepositoryProvider;

  public MyFirebaseMessagingService_MembersInjector(
      Provider<BaseRepository> baseRepositoryProvider) {
    this.baseRepositoryProvider = baseRepositoryProvider;
  }

  public static MembersInjector<MyFirebaseMessagingService> create(
      Provider<BaseRepository> baseRepositoryProvider) {
    return new MyFirebaseMessagingService_MembersInjector(baseRepositoryProvider);
  }

  @Override
  public void injectMembers(MyFirebaseMessagingService instance) {
    // Each call asks the provider again, so whether instances share one repository depends on that
    // binding's scope.
    injectBaseRepository(instance, baseRepositoryProvider.get());
  }

  public static void injectBaseRepository(MyFirebaseMessagingService instance,
      BaseRepository baseRepository) {
    // Direct assignment requires baseRepository to be non-private and visible from this package.
    instance.baseRepository = baseRepository;
  }
}
