/*
 * Supplies ServiceApi to the Dagger graph: get() obtains a Retrofit from its provider and passes
 * it to HiltModuleNetwork's provideServiceApi, returning the module's result for each call.
 */
package com.velmelor.app.hilt;

import com.velmelor.app.api.ServiceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class HiltModuleNetwork_ProvideServiceApiFactory implements Factory<ServiceApi> {
  private final Provider<Retrofit> retrofitProvider;

  public HiltModuleNetwork_ProvideServiceApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ServiceApi get() {
    return provideServiceApi(retrofitProvider.get());
  }

  public static HiltModuleNetwork_ProvideServiceApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new HiltModuleNetwork_ProvideServiceApiFactory(retrofitProvider);
  }

  public static ServiceApi provideServiceApi(Retrofit retrofit) {
    // checkNotNullFromProvides turns a null module result into a NullPointerException at injection
    // time rather than at the first API call.
    return Preconditions.checkNotNullFromProvides(HiltModuleNetwork.INSTANCE.provideServiceApi(retrofit));
  }
}
