/*
 * Supplies ClientLogsApi by taking a Retrofit from its provider and asking HiltModuleNetwork to
 * build the API from it. Which Retrofit arrives depends on how the component binds this provider.
 */
package com.velmelor.app.hilt;

import com.velmelor.app.api.ClientLogsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class HiltModuleNetwork_ProvideClientLogsApiFactory implements Factory<ClientLogsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public HiltModuleNetwork_ProvideClientLogsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ClientLogsApi get() {
    return provideClientLogsApi(retrofitProvider.get());
  }

  public static HiltModuleNetwork_ProvideClientLogsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new HiltModuleNetwork_ProvideClientLogsApiFactory(retrofitProvider);
  }

  public static ClientLogsApi provideClientLogsApi(Retrofit retrofit) {
    // A null result from the module is turned into a NullPointerException here rather than being
    // injected.
    return Preconditions.checkNotNullFromProvides(HiltModuleNetwork.INSTANCE.provideClientLogsApi(retrofit));
  }
}
