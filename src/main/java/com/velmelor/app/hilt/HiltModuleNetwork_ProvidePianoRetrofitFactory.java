/*
 * Supplies a Retrofit through HiltModuleNetwork's providePianoRetrofit, feeding it the
 * OkHttpClient its provider yields. The client chosen for this provider is set by the component's
 * bindings, not by this class.
 */
package com.velmelor.app.hilt;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class HiltModuleNetwork_ProvidePianoRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public HiltModuleNetwork_ProvidePianoRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return providePianoRetrofit(okHttpClientProvider.get());
  }

  public static HiltModuleNetwork_ProvidePianoRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new HiltModuleNetwork_ProvidePianoRetrofitFactory(okHttpClientProvider);
  }

  public static Retrofit providePianoRetrofit(OkHttpClient okHttpClient) {
    // The module result is checked for null, which throws a NullPointerException rather than
    // injecting null.
    return Preconditions.checkNotNullFromProvides(HiltModuleNetwork.INSTANCE.providePianoRetrofit(okHttpClient));
  }
}
