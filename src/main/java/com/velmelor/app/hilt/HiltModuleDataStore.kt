/*
 * Supplies a Preferences DataStore, backed by a file named "settings", to Hilt's application-wide
 * component, so every injected class receives the instance this provider returns.
 */
package com.velmelor.app.hilt

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import javax.inject.Singleton

/** The app's preferences store; the singleton provider below makes it once per application. */
val Context.dataStore: DataStore<Preferences>
    get() = PreferenceDataStoreFactory.create { preferencesDataStoreFile("settings") }

/**
 * Installed in SingletonComponent, so the binding lives as long as the application.
 */
@Module
@InstallIn(SingletonComponent::class)
object HiltModuleDataStore {

    /**
     * Uses the application context, so the store never holds an activity alive.
     */
    @Provides
    @Singleton
    fun provideDataStore(@ApplicationContext context: Context): DataStore<Preferences> = context.dataStore

}
