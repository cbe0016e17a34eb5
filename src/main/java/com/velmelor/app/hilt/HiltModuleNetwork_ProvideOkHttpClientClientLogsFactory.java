/*
 * Supplies the OkHttpClient for client logs by resolving the app's DataStore and passing it to
 * HiltModuleNetwork's provideOkHttpClientClientLogs. The DataStore is fetched from its provider on
 * each get(), so any sharing of it comes from the component's scoping.
 */
package com.velmelor.app.hilt;

import com.velmelor.app.data.DataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HiltModuleNetwork_ProvideOkHttpClientClientLogsFactory implements Factory<OkHttpClient> {
  private final Provider<DataStore> dataStoreProvider;

  public HiltModuleNetwork_ProvideOkHttpClientClientLogsFactory(
      Provider<DataStore> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClientClientLogs(dataStoreProvider.get());
  }

  public static HiltModuleNetwork_ProvideOkHttpClientClientLogsFactory create(
      Provider<DataStore> dataStoreProvider) {
    return new HiltModuleNetwork_ProvideOkHttpClientClientLogsFactory(dataStoreProvider);
  }

  public static OkHttpClient provideOkHttpClientClientLogs(DataStore dataStore) {
    // A null from the module becomes a NullPointerException instead of a null client.
    return Preconditions.checkNotNullFromProvides(HiltModuleNetwork.INSTANCE.provideOkHttpClientClientLogs(dataStore));
  }
}
