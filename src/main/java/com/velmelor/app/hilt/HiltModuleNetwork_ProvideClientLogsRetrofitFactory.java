/*
 * Supplies the Retrofit used for client logs: get() pulls an OkHttpClient from its provider and
 * hands it to HiltModuleNetwork's provideClientLogsRetrofit, returning the module's result for
 * each call.
 */
package com.velmelor.app.hilt;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class HiltModuleNetwork_ProvideClientLogsRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public HiltModuleNetwork_ProvideClientLogsRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideClientLogsRetrofit(okHttpClientProvider.get());
  }

  public static HiltModuleNetwork_ProvideClientLogsRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new HiltModuleNetwork_ProvideClientLogsRetrofitFactory(okHttpClientProvider);
  }

  public static Retrofit provideClientLogsRetrofit(OkHttpClient okHttpClient) {
    // A null return from the module throws a NullPointerException here, so callers of get() never
    // receive a null Retrofit.
    return Preconditions.checkNotNullFromProvides(HiltModuleNetwork.INSTANCE.provideClientLogsRetrofit(okHttpClient));
  }
}
