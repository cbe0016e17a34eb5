/*
 * Supplies SharedPreferences by passing the Context from its provider to
 * HiltModuleSharedPreferences's provideDataStore on every get(). SharedPreferences is also the
 * type DataStore_Factory takes as its second dependency.
 */
package com.velmelor.app.hilt;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltModuleSharedPreferences_ProvideDataStoreFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public HiltModuleSharedPreferences_ProvideDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideDataStore(contextProvider.get());
  }

  public static HiltModuleSharedPreferences_ProvideDataStoreFactory create(
      Provider<Context> contextProvider) {
    return new HiltModuleSharedPreferences_ProvideDataStoreFactory(contextProvider);
  }

  public static SharedPreferences provideDataStore(Context context) {
    // A null from the module raises a NullPointerException here instead of being injected.
    return Preconditions.checkNotNullFromProvides(HiltModuleSharedPreferences.INSTANCE.provideDataStore(context));
  }
}
