/*
 * Supplies the base Retrofit to the Dagger graph: get() takes an OkHttpClient from its provider
 * and passes it to HiltModuleNetwork's provideBaseRetrofit on every call.
 */
package com.velmelor.app.hilt;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class HiltModuleNetwork_ProvideBaseRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public HiltModuleNetwork_ProvideBaseRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideBaseRetrofit(okHttpClientProvider.get());
  }

  public static HiltModuleNetwork_ProvideBaseRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new HiltModuleNetwork_ProvideBaseRetrofitFactory(okHttpClientProvider);
  }

  public static Retrofit provideBaseRetrofit(OkHttpClient okHttpClient) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so a
    // missing Retrofit fails at injection time instead of at first use.
    return Preconditions.checkNotNullFromProvides(HiltModuleNetwork.INSTANCE.provideBaseRetrofit(okHttpClient));
  }
}
