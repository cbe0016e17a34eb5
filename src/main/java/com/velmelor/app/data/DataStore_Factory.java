/*
 * Builds the app's DataStore for the Dagger graph from three providers: a preferences DataStore,
 * SharedPreferences and the client logging service. get() resolves the first two right away and
 * hands the logging service over as a Lazy, so that service is created only when DataStore first
 * asks for it.
 */
package com.velmelor.app.data;

import android.content.SharedPreferences;

import androidx.datastore.preferences.core.Preferences;

import com.velmelor.app.util.ClientLoggingService;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataStore_Factory implements Factory<DataStore> {
  private final Provider<androidx.datastore.core.DataStore<Preferences>> dataStoreProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ClientLoggingService> clientLoggingServiceProvider;

  public DataStore_Factory(Provider<androidx.datastore.core.DataStore<Preferences>> dataStoreProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ClientLoggingService> clientLoggingServiceProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.clientLoggingServiceProvider = clientLoggingServiceProvider;
  }

  @Override
  public DataStore get() {
    // DoubleCheck.lazy makes the Lazy call the provider at most once and cache the result, instead
    // of resolving the logger every time a DataStore is built.
    return newInstance(dataStoreProvider.get(), sharedPreferencesProvider.get(), DoubleCheck.lazy(clientLoggingServiceProvider));
  }

  public static DataStore_Factory create(Provider<androidx.datastore.core.DataStore<Preferences>> dataStoreProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ClientLoggingService> clientLoggingServiceProvider) {
    return new DataStore_Factory(dataStoreProvider, sharedPreferencesProvider, clientLoggingServiceProvider);
  }

  /**
   * Builds a DataStore from values that are already resolved; get() routes through here after
   * pulling from its providers.
   */
  public static DataStore newInstance(androidx.datastore.core.DataStore<Preferences> dataStore,
      SharedPreferences sharedPreferences, Lazy<ClientLoggingService> clientLoggingService) {
    return new DataStore(dataStore, sharedPreferences, clientLoggingService);
  }
}
