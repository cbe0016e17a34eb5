/*
 * Supplies the OkHttpClient built by HiltModuleNetwork's provideOkHttpClientPiano, giving that
 * method a DataStore taken from the injected provider each time get() runs. The static create and
 * provideOkHttpClientPiano methods let callers build the factory or the client without holding an
 * instance.
 */
package com.velmelor.app.hilt;

import com.velmelor.app.data.DataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HiltModuleNetwork_ProvideOkHttpClientPianoFactory implements Factory<OkHttpClient> {
  private final Provider<DataStore> dataStoreProvider;

  public HiltModuleNetwork_ProvideOkHttpClientPianoFactory(Provider<DataStore> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClientPiano(dataStoreProvider.get());
  }

  public static HiltModuleNetwork_ProvideOkHttpClientPianoFactory create(
      Provider<DataStore> dataStoreProvider) {
    return new HiltModuleNetwork_ProvideOkHttpClientPianoFactory(dataStoreProvider);
  }

  public static OkHttpClient provideOkHttpClientPiano(DataStore dataStore) {
    // A null return from the module throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(HiltModuleNetwork.INSTANCE.provideOkHttpClientPiano(dataStore));
  }
}
