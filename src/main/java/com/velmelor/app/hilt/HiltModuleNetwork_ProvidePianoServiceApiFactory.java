/*
 * Supplies PianoApi by taking a Retrofit from its provider and handing it to HiltModuleNetwork's
 * providePianoServiceApi. get() repeats both steps on every call, with no caching in this factory.
 */
package com.velmelor.app.hilt;

import com.velmelor.app.api.PianoApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class HiltModuleNetwork_ProvidePianoServiceApiFactory implements Factory<PianoApi> {
  private final Provider<Retrofit> retrofitProvider;

  public HiltModuleNetwork_ProvidePianoServiceApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PianoApi get() {
    return providePianoServiceApi(retrofitProvider.get());
  }

  public static HiltModuleNetwork_ProvidePianoServiceApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new HiltModuleNetwork_ProvidePianoServiceApiFactory(retrofitProvider);
  }

  public static PianoApi providePianoServiceApi(Retrofit retrofit) {
    // A NullPointerException is thrown here when the module returns null, so consumers of PianoApi
    // never see null.
    return Preconditions.checkNotNullFromProvides(HiltModuleNetwork.INSTANCE.providePianoServiceApi(retrofit));
  }
}
