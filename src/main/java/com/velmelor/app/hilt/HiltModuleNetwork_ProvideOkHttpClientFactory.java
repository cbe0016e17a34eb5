/*
 * Supplies an OkHttpClient built by HiltModuleNetwork's provideOkHttpClient. The client is made
 * from the DataStore that get() fetches from its provider on each call.
 */
package com.velmelor.app.hilt;

import com.velmelor.app.data.DataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HiltModuleNetwork_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<DataStore> dataStoreProvider;

  public HiltModuleNetwork_ProvideOkHttpClientFactory(Provider<DataStore> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(dataStoreProvider.get());
  }

  public static HiltModuleNetwork_ProvideOkHttpClientFactory create(
      Provider<DataStore> dataStoreProvider) {
    return new HiltModuleNetwork_ProvideOkHttpClientFactory(dataStoreProvider);
  }

  public static OkHttpClient provideOkHttpClient(DataStore dataStore) {
    // checkNotNullFromProvides rejects a null client with a NullPointerException, so a module that
    // returns null fails at the point of injection.
    return Preconditions.checkNotNullFromProvides(HiltModuleNetwork.INSTANCE.provideOkHttpClient(dataStore));
  }
}
